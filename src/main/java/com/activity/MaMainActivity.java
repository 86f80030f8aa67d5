/*
 * Hosts the app's three bottom tabs (home, settings menu, help) in one activity group, each tab
 * running its own child activity. A tab switch recolors icons and titles, then broadcasts
 * "MAIN_TAB_CHANGED" with OPEN set to 1 when the settings tab is entered and 2 otherwise. Leaving
 * the settings tab arms a one-shot 3-second timer that sends "ProgramFinish" to the host only if
 * the user is still off that tab and a setting change was flagged. onResume and onStop set up and
 * tear down the network layer when the application-wide foreground flags say the whole app entered
 * or left the foreground.
 */
package com.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.MaApplication;
import com.miledor.SettingMenuWithGestureLockActivity;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetProcess;
import com.cyrevik.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaMainActivity extends ActivityGroup{
	
	private TabHost m_tabHost;
	private TabWidget m_tabWidget;
	/**
	 * Timer and task of the pending ProgramFinish request, kept so a later tab switch can cancel
	 * them before scheduling again.
	 */
	private TimerTask m_task;
	private Timer m_timer;

	
	/**
	 * Receives replies to reqSimpleSet; every path returns false, and a 41222 reply is only
	 * checked for a document with a last label.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 41222:
				StructDocument doc = (StructDocument) msg.obj;
				if(doc == null || doc.getLastLabel() == null){
					return false;
				}
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The layout must be set before createTabs looks up the tab host and widget.
		setContentView(R.layout.activity_main);
		createTabs();
		
		// Offers a shortcut to notification settings each time the activity is created with
		// notifications disabled.
		if(!PushUtil.isNotificationEnable()){
			showNotificationDialog();
		}
	}
	
	private void createTabs(){
		m_tabHost = (TabHost) this.findViewById(R.id.tabhost);
		m_tabWidget = (TabWidget)findViewById(android.R.id.tabs);
		m_tabWidget.setStripEnabled(false);
		// Setup with the local activity manager is required for tabs whose content is an Intent.
		m_tabHost.setup(this.getLocalActivityManager());
		// Trims 4 pixels from the bottom padding, leaving the other sides unchanged.
		m_tabHost.setPadding(m_tabHost.getPaddingLeft(), m_tabHost.getPaddingTop(), m_tabHost.getPaddingRight(), m_tabHost.getPaddingBottom()-4);
		
		Intent devicesIntent = null;
		// Login device type 2 selects the extended home page; any other value uses the standard
		// one.
		if(SharedPreferencesUtil.getLoginDevType() == 2){
			devicesIntent = new Intent(m_tabHost.getContext(), MaIndexExActivity.class);//首页
		}else{
			devicesIntent = new Intent(m_tabHost.getContext(), MaIndexActivity.class);//首页
		}
		// The tags Device, Manage and Help are matched again in the tab listener and in
		// setRefreshGestureLock, so a rename must change all three places.
		m_tabHost.addTab(m_tabHost.newTabSpec("Device")
				.setIndicator(getString(R.string.all_index), getResources().getDrawable(R.drawable.all_index_sel))
				.setContent(devicesIntent));
		
		Intent menuIntent = new Intent(m_tabHost.getContext(), SettingMenuWithGestureLockActivity.class);
		m_tabHost.addTab(m_tabHost.newTabSpec("Manage")
				.setIndicator(getString(R.string.all_setting), getResources().getDrawable(R.drawable.all_manage))
				.setContent(menuIntent));
		
		Intent helpIntent = new Intent(m_tabHost.getContext(), MaSettingActivity.class);
		m_tabHost.addTab(m_tabHost.newTabSpec("Help")
				.setIndicator(getString(R.string.all_help), getResources().getDrawable(R.drawable.all_help))
				.setContent(helpIntent));
		
		// The change listener is attached only afterwards, so the starting colors are applied here
		// by hand: the current tab's title gets the selected color, the others the body color.
		m_tabHost.setCurrentTab(0);
		for(int i=0; i<m_tabWidget.getChildCount(); i++){
			m_tabWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bottom_bg));
			TextView tv = (TextView) m_tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if(m_tabHost.getCurrentTab() == i){
				tv.setTextColor(getResources().getColor(R.color.bottom_text_sel));
			}else{
				tv.setTextColor(getResources().getColor(R.color.body_text));
			}
		}
		
		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			public void onTabChanged(String tabId){
				// Resets all three icons and titles to unselected, then highlights the one
				// matching tabId; indexes 0 to 2 rely on the three tabs added above, in this
				// order.
				ImageView iconOne = (ImageView)m_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
				iconOne.setImageDrawable(MaMainActivity.this.getResources().getDrawable(R.drawable.all_index));
				ImageView iconTwo = (ImageView)m_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
				iconTwo.setImageDrawable(getResources().getDrawable(R.drawable.all_manage));
				ImageView iconThree = (ImageView)m_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
				iconThree.setImageDrawable(getResources().getDrawable(R.drawable.all_help));
				TextView textOne = (TextView)m_tabWidget.getChildAt(0).findViewById(android.R.id.title);
				TextView textTwo = (TextView)m_tabWidget.getChildAt(1).findViewById(android.R.id.title);
				TextView textThree = (TextView)m_tabWidget.getChildAt(2).findViewById(android.R.id.title);
				textOne.setTextColor(getResources().getColor(R.color.body_text));
				textTwo.setTextColor(getResources().getColor(R.color.body_text));
				textThree.setTextColor(getResources().getColor(R.color.body_text));
				if(tabId.equals("Device")){
					iconOne.setImageDrawable(getResources().getDrawable(R.drawable.all_index_sel));
					textOne.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}else if(tabId.equals("Manage")){
					iconTwo.setImageDrawable(getResources().getDrawable(R.drawable.all_manage_sel));
					textTwo.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}else if(tabId.equals("Help")){
					iconThree.setImageDrawable(getResources().getDrawable(R.drawable.all_help_sel));
					textThree.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
				
				//改变保持在(设置)页面的值
				setRefreshGestureLock();
			}
		});
	}
	
	//防止点fragment的返回键退出整个页面
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // A first back press moves the task to the background instead of finishing, so the tabs
	    // and their child activities stay alive; repeats and other keys return false.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
	        moveTaskToBack(false);  
	        return true;
	    }  
	    return false;
	}
	
	private void setRefreshGestureLock(){
		Intent it = new Intent("MAIN_TAB_CHANGED");
		// The current tag is read after the switch, so it names the newly selected tab.
		if(m_tabHost.getCurrentTabTag().equals("Manage")){//在(设置)页面，要求立即刷新手势锁密码
			it.putExtra("OPEN", 1);
			sendBroadcast(it);
			MaApplication.setIsSettingPage(true);
		}else{//不在(设置)页面，要求发送"ProgramFinish"命令
			it.putExtra("OPEN", 2);
			sendBroadcast(it);
			// isSettingPage still holds the previous tab's state here because it is updated only
			// afterwards; so Manage to Help starts the timer, but Device to Help does not.
			if(MaApplication.isSettingPage()){//上一个页面为(设置)页面时，定时发送"ProgramFinish"命令
				startTimerTask();
			}
			MaApplication.setIsSettingPage(false);
		}
	}
	
	private void startTimerTask(){
		// Cancelling the old timer and task first leaves only the latest 3-second countdown
		// pending after rapid switches.
		if(m_timer != null){
			m_timer.cancel();
		}
		if(m_task != null){
			m_task.cancel();
		}
		m_timer = new Timer();
		m_task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread; checking again when it fires means that returning to
				// settings within 3 seconds skips the request, and clearing the flag first makes
				// one settings session send one ProgramFinish.
				if(!MaApplication.isSettingPage() && MaApplication.isSetPara()){//不在(设置)页面且有(设置)动作，才请求命令"ProgramFinish"
					MaApplication.setIsSetPara(false);
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "ProgramFinish", new HashMap<String, String>(), null);
				}else{
					LogUtil.d("Not send");
				}
			}
		};
		
		m_timer.schedule(m_task, 3000);
	}
	
	@Override
	protected void onResume() {
		// The foreground flag is set before NetProcess.setup, so a later resume while still
		// flagged does not set up again.
		if(!MaApplication.getIsAppForeground() && MaApplication.isAppMainThreadOnForeground()){
			MaApplication.setIsAppOnForeground(true);
			NetProcess.setup(this);
		}
		super.onResume();
	}
	
	private void showNotificationDialog(){
		// Confirming opens the system notification settings; both buttons close the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_push);
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PushUtil.goToSetNotification(MaMainActivity.this);
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onStop() {
		// Mirrors onResume: tears down the network layer once, when the app is flagged as
		// foreground but its main thread no longer is.
		if(MaApplication.getIsAppForeground() && !MaApplication.isAppMainThreadOnForeground()){
			MaApplication.setIsAppOnForeground(false);
			NetProcess.destroy(this);
		}
		super.onStop();
	}
}
