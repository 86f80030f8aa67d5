/*
 * Picks an hour and minute in a dialog shown over the settings layout and returns them as "HH:MM".
 * The dialog opens at once with both wheels at zero. OK formats the wheels and returns POSITION
 * and CONTENT with RESULT_OK, and Cancel closes without a result. The screen's back button returns
 * the incoming TXTCONTENT unchanged.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.cyrevik.R;
import com.util.WheelUtil;

public class SimpleTimeWheelActivity extends MaBaseActivity
{
	private String	m_tile;
	private String	m_content;
	private int		m_position;
	private String	mTime;
	private Dialog		m_winDialog;
	private WheelUtil m_wheelUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_position = intent.getIntExtra("POSITION", 0);
		m_content = intent.getStringExtra("TXTCONTENT");
		
		((TextView) findViewById(R.id.tv_title)).setText(m_tile);

		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// mTime is never assigned in this class, so m_content keeps its value while mTime is null.
				if (mTime != null)
				{
					m_content = mTime;
				}
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		View timePick = inflater.inflate(R.layout.dialog_hour_minute, null);
		((TextView) timePick.findViewById(R.id.tv_channel)).setText(m_tile);
		m_wheelUtil = new WheelUtil(timePick);
		// The wheels always start at 00:00; TXTCONTENT does not preset them.
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();

		((Button) timePick.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The wheel values are read after dismissing, from the inflated view that
				// m_wheelUtil still holds.
				m_winDialog.dismiss();

				int hour = m_wheelUtil.gethours();
				int min = m_wheelUtil.getmins();
				// Zero-padded to two digits each: hour 7 and minute 5 give "07:05".
				m_content = String.format("%02d:%02d", hour, min);

				Intent intent = new Intent();
				intent.putExtra("POSITION", m_position);
				intent.putExtra("CONTENT", m_content);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		((Button) timePick.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel sets no result, so the caller sees RESULT_CANCELED.
				m_winDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// The dialog is created after its buttons are wired; those listeners read m_winDialog only
		// when clicked, by which time it is set.
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(timePick);
		m_winDialog.show();

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("POSITION", m_position);
				// Returns the original content, so leaving this way still reports RESULT_OK with
				// the unchanged value.
				intent.putExtra("CONTENT", m_content);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

	}

	@Override
	protected void onStop()
	{
		// Dismisses a still-showing dialog whenever the activity stops, so it does not stay
		// attached to a window no longer in the foreground.
		if (m_winDialog != null && m_winDialog.isShowing())
		{
			m_winDialog.dismiss();
		}
		super.onStop();
	}
}
