/*
 * Base for plain activities. It fixes portrait orientation with a translucent status bar and
 * offers title and back-button helpers for layouts that contain tv_title and btn_back. It also
 * starts and stops NetProcess as the app enters or leaves the foreground with auto-login on. The
 * MaApplication foreground flag is shared by all activities, so only the first activity to resume
 * runs setup and only the stop that finds the app gone runs destroy.
 */
package com.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.MaApplication;
import com.seldeto.manage.NetProcess;
import com.cyrevik.R;
import com.util.SharedPreferencesUtil;

public class MaBaseActivity extends Activity
{
	protected final int LOADING_VIEW_DISMISS = 0;
	protected final int LOADING_VIEW_SHOW = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	@Override
	public void setTitle(int titleId)
	{
		((TextView) findViewById(R.id.tv_title)).setText(titleId);
	}
	
	public void setTitle(String title)
	{
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}
	
	public void setBackButton()
	{
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first back event closes the screen; repeats from a held key fall
				// through. Every path returns false.
				if (event.getRepeatCount() == 0) {
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					return false;
				}
				break;
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		// Setup runs only when the flag says background but the app is now in front, and the flag
		// is set first, so later resumes skip it.
		if(!MaApplication.getIsAppForeground()&&MaApplication.isAppMainThreadOnForeground()
				&&SharedPreferencesUtil.isAutoLogin())
		{
			MaApplication.setIsAppOnForeground(true);
			NetProcess.setup(this);
		}
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		// The mirror check: the flag still says foreground but the app is no longer in front, so
		// this stop is the one that leaves the foreground.
		if(MaApplication.getIsAppForeground()&&!MaApplication.isAppMainThreadOnForeground()
				&&SharedPreferencesUtil.isAutoLogin())
		{
			MaApplication.setIsAppOnForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}
}
