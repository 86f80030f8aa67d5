/*
 * Settings menu screen that can sit behind a gesture lock: a grid of setting entries opens a
 * different activity for each position, and a pattern panel covers the grid until the stored
 * gesture is drawn. onCreate builds the position-to-activity map, prepares the pattern view,
 * registers for MAIN_TAB_CHANGED broadcasts and then decides whether the lock or the grid is
 * shown. The gesture callback and the broadcast receiver both switch the same two panels,
 * m_layoutPwd and m_layoutGridviewMenu, and each switch leaves one visible and the other gone. The
 * stored pattern is reread on every resume so that the next lock prompt checks the current one.
 */
package com.miledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSettingGridViewAdapter;
import com.cyrevik.Manifest;
import com.cyrevik.R;
import com.tech.custom.ContentView;
import com.tech.custom.Drawl;
import com.tech.define.DevTypeDef;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;

public class SettingMenuWithGestureLockActivity extends MaBaseActivity {
	
	/**
	 * Container that initGestureLock attaches the pattern view to.
	 */
	private FrameLayout m_layoutBody;
	private RelativeLayout m_layoutPwd;
	private LinearLayout m_layoutGridviewMenu;
	private ContentView m_contentView;
	/**
	 * Stored gesture pattern, read in initGestureLock and again in each onResume;
	 * displayGestureLock hands it to m_contentView as the expected answer.
	 */
	private String m_strPsw;
	private TextView m_tvTips;
	/**
	 * Keys are grid positions written as decimal strings, so a click on position 3 looks up "3".
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_menu_gesturelock);
		
		m_layoutPwd = (RelativeLayout) findViewById(R.id.layout_pwd);
		m_layoutGridviewMenu = (LinearLayout) findViewById(R.id.layout_gridview_menu);
		
		GridView gvSetting = (GridView) findViewById(R.id.gv_setting);
		gvSetting.setAdapter(new MaSettingGridViewAdapter(this));
		gvSetting.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The target is chosen only by position, so the map built below must list
				// activities in the same order as the grid shows its items. The map is filled
				// later in onCreate, but it is only read here once a click happens.
				intent.setClass(SettingMenuWithGestureLockActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		findViewById(R.id.btn_ctrl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Host-WiFi logins go to SettingOthersActivity from this button, and every other
				// device type goes to the version page.
				if (SharedPreferencesUtil.getLoginDevType() == DevTypeDef.DEV_TYPE_HOST_WIFI) {
					intent.setClass(SettingMenuWithGestureLockActivity.this, SettingOthersActivity.class);
				} else {
					intent.setClass(SettingMenuWithGestureLockActivity.this, SettingAboutVersionActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		// Grid position -> target activity; some entries are skipped depending on the device type
		m_hmGoToClass = new HashMap<String, Class<?>>();
		int position = 0;
		// Each put uses the current position and then advances it, so a skipped entry moves every
		// later one up by one. When both type-2 checks skip, positions run Center 0, network 1,
		// System 2, Phone 3, Wireless 4, Zone 5, Alarm 6, AlarmGprs 7, TimeDefense 8 and
		// TimeServer 9. Otherwise Rfid takes 6, Email takes 10 and TimeServer ends at 11.
		m_hmGoToClass.put(String.valueOf(position++), SettingCenterActivity.class);
		if (SharedPreferencesUtil.getLoginDevType() == DevTypeDef.DEV_TYPE_HOST_WIFI) {
			// Position 1 is the network entry in both branches: the Host-WiFi type gets the
			// combined network menu, and other types go straight to the network parameter page.
			m_hmGoToClass.put(String.valueOf(position++), SettingNetConfigActivity.class);
		} else {
			m_hmGoToClass.put(String.valueOf(position++), SettingNetWorkActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(position++), SettingSystemActivity.class);
		m_hmGoToClass.put(String.valueOf(position++), SettingPhoneActivity.class);
		m_hmGoToClass.put(String.valueOf(position++), SettingWirelessActivity.class);
		m_hmGoToClass.put(String.valueOf(position++), SettingZoneActivity.class);
		if (SharedPreferencesUtil.getLoginDevType() != 2) {
			m_hmGoToClass.put(String.valueOf(position++), SettingRfidActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(position++), SettingAlarmActivity.class);
		m_hmGoToClass.put(String.valueOf(position++), SettingAlarmGprsActivity.class);
		m_hmGoToClass.put(String.valueOf(position++), SettingTimeDefenseActivity.class);
		if (SharedPreferencesUtil.getLoginDevType() != 2) {
			m_hmGoToClass.put(String.valueOf(position++), SettingEmailActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(position++), SettingTimeServerActivity.class);
		
		// initGestureLock must run before displayGestureLock, which writes to m_tvTips and
		// m_contentView, both set up by initGestureLock.
		initGestureLock();
		registerBoradcastReceiver();
		displayGestureLock(true);
	}

	private void initGestureLock() {
		m_layoutBody = (FrameLayout) findViewById(R.id.body_layout);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		m_strPsw = SharedPreferencesUtil.getGestureLockPwd();
		// Of the callback hooks, only onGestureEvent acts; the others are left empty.
		m_contentView = new ContentView(this, m_strPsw, new Drawl.GestureCallBack() {
			@Override
			public void onSavePwd(String pwd) {
			}
			
			@Override
			public void onInputPwd(int count) {
			}
			
			@Override
			public void onGestureEvent(boolean success) {
				// A correct pattern swaps the lock panel for the grid. A wrong one keeps the lock
				// and shows the error tip.
				if (success) {
					m_layoutPwd.setVisibility(View.GONE);
					m_layoutGridviewMenu.setVisibility(View.VISIBLE);
				} else {
					m_tvTips.setText(getString(R.string.setting_title_gesture_err));
				}
			}
			
			@Override
			public void onUnmatchedExceedBoundary() {
			}
			
			@Override
			public void onBlockSelected(int cId) {
			}
		});
		m_contentView.setParentView(m_layoutBody);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press sends the whole task to the background instead of finishing this
		// screen, and returns false. Repeats from a held key and all other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("MAIN_TAB_CHANGED".equals(intent.getAction())) {
				// OPEN value 1 asks for the lock again, which is shown only if the gesture switch
				// is on, and 2 removes it. A missing extra reads as 0 and, like any other value,
				// changes nothing.
				int state = intent.getIntExtra("OPEN", 0);
				if (state == 1) {
					displayGestureLock(true);
				} else if (state == 2) {
					displayGestureLock(false);
				}
			}
		}
	};
	
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MAIN_TAB_CHANGED");
		// From API 33 a runtime receiver must declare whether it is exported. Marking it not
		// exported keeps other apps from sending MAIN_TAB_CHANGED to this screen; below API 33 the
		// app's signature permission does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcastReceiver, myIntentFilter, Manifest.permission.C2D_MESSAGE, null);
		}
	}
	
	/**
	 * The lock appears only when the gesture switch is on and bFirst is true. In every other case
	 * the grid is shown directly, so passing false always unlocks.
	 */
	private void displayGestureLock(boolean bFirst) {
		if (SharedPreferencesUtil.getGestureSwitch() && bFirst) {
			m_tvTips.setText(getString(R.string.setting_title_gesture_draw));
			// The tip text and the expected pattern are reset each time the lock is shown, so an
			// earlier error message or an old pattern does not carry over.
			m_contentView.setAnswer(m_strPsw);
			m_layoutPwd.setVisibility(View.VISIBLE);
			m_layoutGridviewMenu.setVisibility(View.GONE);
		} else {
			m_layoutPwd.setVisibility(View.GONE);
			m_layoutGridviewMenu.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a pattern changed on another screen; it takes effect the next time
		// displayGestureLock(true) runs.
		m_strPsw = SharedPreferencesUtil.getGestureLockPwd();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is released here, before the activity is torn down.
		if (m_broadcastReceiver != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}
}
