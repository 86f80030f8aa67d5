/*
 * Puts the alarm host into wireless-detector learning mode and shows a radiating animation while
 * it waits. Tapping the config icon toggles m_bIsAdding. Starting plays the animation and sends
 * reqWirelessAlarmStudy with m_handler as the reply target. Stopping only ends the animation and
 * resets the label. When the ConfigWlWaring reply arrives in m_handler, the animation stops, the
 * flag is cleared and a success or failure toast is shown.
 */
package com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;
import com.view.RadiationView;

public class MaAlarmSettingActivity extends MaBaseActivity
{
	private RadiationView m_radiationView;
	private boolean m_bIsAdding = false;
	private TextView m_tvStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm_setting);
		setTitle(R.string.wireless_alarm_code);
		setBackButton();
		ViewUtil.setViewListener(this, R.id.iv_config, m_clickListener);
		loadAnim();
		m_tvStart = (TextView)findViewById(R.id.tv_start);
	}
	
	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_config:
				// Stopping sends nothing to the host. It only changes the animation and the button
				// text.
				if(m_bIsAdding)
				{
					m_radiationView.stopRadiate();
					m_tvStart.setText(getString(R.string.all_start));
				}
				else
				{
					m_radiationView.startRadiate();
					CtrlManage.getSingleton().reqWirelessAlarmStudy(m_handler);
					m_tvStart.setText(getString(R.string.all_stop));
				}
				m_bIsAdding=!m_bIsAdding;
				break;
			default:
				break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 41222:
				StructDocument rsDoc = (StructDocument) msg.obj;
				// A reply with no document or no last label is ignored, and so is a reply whose
				// label is not ConfigWlWaring.
				if (rsDoc == null || rsDoc.getLastLabel() == null)
				{
					break;
				}
				if (rsDoc.getLastLabel().equals("ConfigWlWaring"))
				{
					m_radiationView.stopRadiate();
					m_bIsAdding = false;
					// The label always goes back to Start, whatever the result; only the toast
					// text depends on the parsed result.
					boolean bSettingResult = XmlDevice.parseSetIsSuccess(rsDoc.getDocument(), "Host", "ConfigWlWaring");
					if (bSettingResult)
					{
						m_tvStart.setText(getString(R.string.all_start));
						ToastUtil.showToastTips(R.string.setting_add_alarm);
					}
					else
					{
						m_tvStart.setText(getString(R.string.all_start));
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The base class already finishes on a first back press. This override also finishes, and
		// always returns false.
		super.onKeyDown(keyCode, event);
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					finish();
					return false;
				}
				break;
		}
		return false;
	}
	
	private void loadAnim()
	{
		// This must run after setContentView, because it looks up rv_view in the inflated layout.
		m_radiationView = (RadiationView) findViewById(R.id.rv_view);
		m_radiationView.setMinRadius(80);
		m_radiationView.setSpeed(15);
	}
}
