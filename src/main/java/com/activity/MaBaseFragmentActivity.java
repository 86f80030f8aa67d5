/*
 * Same base behaviour as MaBaseActivity for fragment-hosting activities: portrait, translucent
 * status bar, title and back helpers, and NetProcess setup or teardown driven by the shared
 * MaApplication foreground flag when auto-login is on. It also keeps a flag telling subclasses
 * whether onDestroy has run.
 */
package com.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.MaApplication;
import com.seldeto.manage.NetProcess;
import com.cyrevik.R;
import com.util.SharedPreferencesUtil;

public class MaBaseFragmentActivity extends FragmentActivity
{
	/**
	 * This is false from each onResume until onDestroy sets it to true.
	 */
	protected boolean m_bIsActivityFinished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
		m_bIsActivityFinished = false;
		// Setup runs only when the shared flag says background but the app is now in front. The
		// flag is set before setup so other activities skip it.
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
		// Teardown runs only when the flag still says foreground but the app has left the front,
		// so a stop caused by moving between screens of the app does nothing.
		if(MaApplication.getIsAppForeground()&&!MaApplication.isAppMainThreadOnForeground()
					&&SharedPreferencesUtil.isAutoLogin())
		{
			MaApplication.setIsAppOnForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		m_bIsActivityFinished = true;
		super.onDestroy();
	}
}
