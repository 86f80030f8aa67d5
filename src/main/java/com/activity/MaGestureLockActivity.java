/*
 * Runs the gesture-lock screen in a mode chosen by the ACTIVITY_TYPE extra, starting from the
 * switch flag and pattern saved in preferences. In ENABLE mode with the lock on, a matching
 * gesture clears the stored pattern and turns the switch off. With the lock off, the user draws a
 * new pattern instead. In CHANGE_PWD mode the old pattern must match first. A new pattern arrives
 * in onSavePwd, which stores it, turns the switch on and finishes with RESULT_OK.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.custom.ContentView;
import com.tech.custom.Drawl;
import com.tech.util.ToastUtil;
import com.util.SharedPreferencesUtil;

public class MaGestureLockActivity extends Activity {
	/**要激活或者改变密码的标识 ture表示启用手势锁，false表示关闭手势锁*/
	private boolean m_bIsEnableFlag;
	/**通过Intent传值，标记各个页面传值过来的类型*/
	private String m_strActivityType; 
	
	private FrameLayout m_layoutBody;
	private TextView m_tvTips;
	
	private ContentView m_contentView;
	private String m_strPsw;
	
	private final int SET_SUCCESS = 1;
	private final int SET_FAIL = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 实现全透明状态栏 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Callers must pass this extra, because it is compared with equals both below and in the
		// callback. Values other than ENABLE and CHANGE_PWD leave the view without an answer set,
		// and on a match they finish with RESULT_CANCELED.
		m_strActivityType = getIntent().getStringExtra("ACTIVITY_TYPE");

		setContentView(R.layout.activity_gesture_lock_pic);

		m_layoutBody = (FrameLayout) findViewById(R.id.body_layout);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		

		// 获取当前是否启用密码锁
		m_bIsEnableFlag = SharedPreferencesUtil.getGestureSwitch();
		m_strPsw = SharedPreferencesUtil.getGestureLockPwd();

		m_contentView = new ContentView(this, m_strPsw, new Drawl.GestureCallBack() {

			@Override
			public void onGestureEvent(boolean matched) {
				// 手势校验成功
				if (matched) {
					if (m_strActivityType.equals("ENABLE")) {
						// Turning the lock off writes an empty pattern and a false switch
						// together. When the lock is off, a match does nothing here, because that
						// mode ends in onSavePwd instead.
						if(m_bIsEnableFlag)
						{
							SharedPreferencesUtil.saveGestureLockPwd("");
							SharedPreferencesUtil.saveGestureSwitch(false);
							
							ToastUtil.showToastTips(R.string.all_ctrl_success);
							setResult(RESULT_OK, new Intent());
							finish();
						}
						
					} else if (m_strActivityType.equals("CHANGE_PWD")) {
						// Once the old pattern matches, the view gets the same call used below for
						// a fresh pattern, so the rest of the change follows the set-pattern flow.
						m_tvTips.setText(R.string.setting_title_gesture_first);
						m_contentView.setFirstAnswer(0);
						
					} else {
						setResult(RESULT_CANCELED, new Intent());
						finish();
					}
				}
				// 手势校验失败
				else {
					m_tvTips.setText(R.string.setting_title_gesture_err);
				}

			}

			@Override
			public void onInputPwd(int what) {
				// Code 1 prompts for the confirming second drawing, and code 2 shows the
				// set-pattern error tip. Any other code leaves the tip unchanged.
				if (what == 1) {
					m_tvTips.setText(R.string.setting_title_gesture_second);
				} else if (what == 2) {
					m_tvTips.setText(R.string.setting_title_gesture_setpwd_err);
				}

			}

			@Override
			public void onBlockSelected(int cId) {

			}

			@Override
			public void onUnmatchedExceedBoundary() {

			}

			@Override
			public void onSavePwd(String pwd) {
				SharedPreferencesUtil.saveGestureLockPwd(pwd);
				SharedPreferencesUtil.saveGestureSwitch(true);
				
				ToastUtil.showToastTips(R.string.setting_title_gesture_setpwd_success);
				setResult(RESULT_OK, new Intent());
				finish();
				
			}

		});
		// 改变密码都要求开关是开启的，设置密码或者解决密码则是开关关闭的
		if (m_strActivityType.equals("ENABLE")) {
			if(m_bIsEnableFlag)
			{
				m_tvTips.setText(R.string.setting_title_gesture_draw);
				m_contentView.setAnswer(m_strPsw);
			}
			else
			{
				m_tvTips.setText(R.string.setting_title_gesture_first);
				m_contentView.setFirstAnswer(0);
			}
		} else if (m_strActivityType.equals("CHANGE_PWD")) {
			m_tvTips.setText(R.string.setting_title_gesture_draw);
			m_contentView.setAnswer(m_strPsw);
		}
		((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED makes the manager screen reset its switch from preferences, so a
				// cancelled toggle does not stick.
				setResult(RESULT_CANCELED, new Intent());
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_contentView.setParentView(m_layoutBody);

	}

}
