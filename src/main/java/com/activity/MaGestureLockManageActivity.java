/*
 * Shows the gesture-lock settings: a slide switch for the lock and a change-pattern row, both
 * driven by the stored switch flag. Each switch toggle and each tap on the row opens
 * MaGestureLockActivity for a result. onActivityResult then rereads preferences to set the switch
 * and the row's visibility, so the screen ends up showing what was actually saved.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevik.R;
import com.util.ButtonUtil;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

public class MaGestureLockManageActivity extends MaBaseActivity
{
	/**
	 * Read once in onCreate and not updated afterwards; onActivityResult reads preferences
	 * directly instead.
	 */
	private boolean m_bIsEnableFlag;
	
	// 用于控制是否启用图形密码锁
	private SlipButton m_sbtnGestureLock;
	
	private LinearLayout m_llChangePwd;
	
	private Context m_context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;
		
		setContentView(R.layout.activity_ma_setting_gesturelock);
		
		((TextView)findViewById(R.id.tv_title)).setText(R.string.setting_title_gesture_pwd);
		
		m_llChangePwd = (LinearLayout) findViewById(R.id.layout_change_pwd);
		m_llChangePwd.setOnClickListener(m_onClickListener);
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		m_sbtnGestureLock = (SlipButton) findViewById(R.id.sbtn_gestruelock);
		
		// 获取当前是否启用密码锁
		m_bIsEnableFlag = SharedPreferencesUtil.getGestureSwitch();
		m_sbtnGestureLock.setOnChangedListener(m_changedListener);
		m_sbtnGestureLock.setCheck(m_bIsEnableFlag);
		
		// 如果没有启用密码锁就不支持修改密码
		if (!m_bIsEnableFlag){
			// INVISIBLE hides the row but keeps its layout space.
			m_llChangePwd.setVisibility(View.INVISIBLE);
		}
		
	}
	
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener()
	{
		@Override
		public void OnChanged(View v, boolean checkState)
		{
			/** 开关的开关动作开展手势密码的设置界面,传递type为"ENABLE" */
			Intent intent = new Intent(m_context,MaGestureLockActivity.class);
			intent.putExtra("ACTIVITY_TYPE", "ENABLE");
			// Both launches use request code 1. onActivityResult does not check it and acts on
			// resultCode alone.
			startActivityForResult(intent, 1);
		}
	};
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btn_back)
			{
				finish();
			}
			else if (id == R.id.layout_change_pwd)
			{
				Intent intent = new Intent(m_context,MaGestureLockActivity.class);
				intent.putExtra("ACTIVITY_TYPE", "CHANGE_PWD");
				startActivityForResult(intent, 1);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_OK refreshes the UI, and state is reread from preferences rather than
		// trusted from the switch. On any other result the switch is put back to the stored value.
		switch (resultCode)
		{
		case RESULT_OK:
			// 根据手势开关状态显示或隐藏修改密码入口
			boolean gestureSwitch = SharedPreferencesUtil.getGestureSwitch();
			// The row becomes visible after a new pattern is saved with the switch on, and is
			// hidden again after the lock is turned off.
			if(gestureSwitch)
			{
				m_llChangePwd.setVisibility(View.VISIBLE);
			}
			else {
				m_llChangePwd.setVisibility(View.INVISIBLE);
			}
			
			m_sbtnGestureLock.setCheck(SharedPreferencesUtil.getGestureSwitch());
			break;
		default:
			m_sbtnGestureLock.setCheck(SharedPreferencesUtil.getGestureSwitch());
			break;
		}
	}
}
