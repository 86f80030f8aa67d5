/*
 * Lets the user pick or type a Wi-Fi SSID and password and broadcast them to a device through the
 * FirstTimeConfig smart-config library, with one button that starts and stops sending. onResume
 * fills the SSID field from the current connection and lists the last scan results, while a
 * broadcast receiver registered in onCreate keeps that field in step with Wi-Fi state changes. The
 * config button calls sendPacketData, which starts or stops sending depending on the isCalled flag
 * it shares with stopPacketData. Library events come back through onFirstTimeConfigEvent and are
 * posted to the handler as CC3XConstants codes. The handler maps them to dialog codes for
 * showUserDialog and then stops sending on every message.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.integrity_project.smartconfiglib.FirstTimeConfig;
import com.integrity_project.smartconfiglib.FirstTimeConfigListener;
import com.cyrevik.R;
import com.tech.util.ToastUtil;
import com.util.NetworkManager;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaWifiSmartConfigAcitvity extends Activity implements FirstTimeConfigListener{
	
	/**
	 * Codes for showUserDialog only; they differ from the CC3XConstants codes that travel through
	 * the handler, and the handler translates one set into the other.
	 */
	private static final int DIALOG_CONNECTION_SUCCESS = 0;
	private static final int DIALOG_CONNECTION_FAILURE = 1;
	private static final int DIALOG_NO_NETWORK = 2;
	private static final int DIALOG_CONNECTION_TIMEOUT = 3;
	
	private Button mBtnConfig;
	private NetworkManager m_wifiManager;
	private EditText m_etSsid;
	private EditText m_etPsw;
	private ListView m_lvSsid;
	/**
	 * SSIDs from the last scan that had results, in list-row order; it stays null until such a
	 * scan is seen.
	 */
	private String[] m_ssidArray;
	private List<ScanResult> m_localList;
	private LinearLayout layout_listssid;
	/**
	 * True while the library is sending; sendPacketData sets it and stopPacketData clears it, so
	 * button presses alternate between start and stop.
	 */
	public boolean isCalled;
	private ProgressBar mConfigProgress;
	private FirstTimeConfig firstConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);		
        //状态栏透明
		
		setContentView(R.layout.activity_ma_wifi_smart_config);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		TextView tv=(TextView)findViewById(R.id.tv_title);
		tv.setText(R.string.smartconfig_title);
		
		m_etSsid =(EditText)findViewById(R.id.et_ssid);
		m_etPsw=(EditText)findViewById(R.id.et_psw);
		m_lvSsid=(ListView)findViewById(R.id.lv_list);
		layout_listssid=(LinearLayout)findViewById(R.id.layout_list_ssid);
		mConfigProgress=(ProgressBar)findViewById(R.id.config_progress);
		
		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		mBtnConfig = (Button)ViewUtil.setViewListener(this, R.id.btn_config, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_wifi_icon, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.et_ssid, m_onClickListener);
		
		// The receiver registered here is unregistered in onDestroy; unregistering a receiver that
		// was never registered throws IllegalArgumentException, so the two calls must stay paired.
		IntentFilter filter =new IntentFilter();
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		//注册wifi状态广播
		registerReceiver(broadcastReceiver, filter);
		
		// onResume and the receiver's CONNECTED branch both call m_wifiManager, so it must be
		// created here.
		m_wifiManager=new NetworkManager(this);
		
    }
	
	public final OnClickListener m_onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back:
				backToActivity();
				break;
			case R.id.btn_config:
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				
				// checkNetwork shows its own no-network dialog when it returns false. Any
				// exception escaping sendPacketData is reported as a generic failure toast.
				if (checkNetwork())
				{
					try {
						sendPacketData();
					} catch (Exception e) {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
				//选择ssid
			case R.id.et_ssid:
			case R.id.ibtn_wifi_icon:

				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// The list toggles only when a scan produced SSIDs; otherwise it is forced hidden,
				// so the field then acts as a plain text box.
				if(m_ssidArray!=null&&m_ssidArray.length>0) {
					if(layout_listssid.isShown()){
						layout_listssid.setVisibility(View.GONE);
					}else{
						layout_listssid.setVisibility(View.VISIBLE);
					}
				}else{
					layout_listssid.setVisibility(View.GONE);
				}
				
				break;

			default:
				break;
			}
		}
	};
	

	@Override
	protected void onResume() {
		super.onResume();
		
		if(m_wifiManager.isWifiConnected()){
			m_etSsid.setText(m_wifiManager.getCurrentSSID());
		}
		
		// 添加list数据到ListView中
		m_localList=m_wifiManager.getWifiManager().getScanResults();
        
        int ScanResultNum=m_localList.size();
		if(ScanResultNum>0){
			m_ssidArray = new String[ScanResultNum];
			for(int i=0;i<ScanResultNum;i++){
				ScanResult sr;
				sr=m_localList.get(i);
				m_ssidArray[i]=sr.SSID;
			}
		}
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		if(m_ssidArray!=null&&m_ssidArray.length>0) {
			for(String ssid : m_ssidArray) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ssid", ssid);
	            list.add(map);
			}
			//创建适配器对象
	        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.item_wifi_ssid_name, new String[]{"ssid"}, new int[]{R.id.tv_title});
	        m_lvSsid.setAdapter(adapter);
	        
	        m_lvSsid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					layout_listssid.setVisibility(View.GONE);
					
					// Guards the row index against the array, which onResume may replace between
					// showing the list and the tap.
					if(position<m_ssidArray.length){
						m_etSsid.setText(m_ssidArray[position]);
					}
				}
			});
		}
        
	}

	@Override
	public void onFirstTimeConfigEvent(FtcEvent value, Exception except) {
        // Events are posted to the handler instead of showing dialogs here. The handler was built
        // with no Looper argument during activity construction, so its messages run on the main
        // thread.
        switch(value) {
        // Connection Success
        case FTC_SUCCESS:
        		handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_SUCCESS);
            break;
            
        // Error
        case FTC_ERROR:
        		handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_FAILURE);
            break;
            
        // Timeout Error
        case FTC_TIMEOUT:
        		handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_TIMEOUT);
            break;
            
        default:
            break;
        }
		
	}

	/**
	 * Message codes for the handler; only the three connection results are sent in this class.
	 */
	public class CC3XConstants {

		public static final int CC3X_SPLASH_DELAY = 1500;
		public static final int DLG_NO_WIFI_AVAILABLE = 1;
		public static final int DLG_SSID_INVALID = 2;
		public static final int DLG_PASSWORD_INVALID = 3;
		public static final int DLG_GATEWAY_IP_INVALID = 4;
		public static final int DLG_KEY_INVALID = 5;
		public static final int DLG_CONNECTION_SUCCESS = 6;
		public static final int DLG_CONNECTION_FAILURE = 7;
		public static final int DLG_CONNECTION_TIMEOUT = 8;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		 // For example, a DLG_CONNECTION_TIMEOUT (8) message shows dialog
		 // DIALOG_CONNECTION_TIMEOUT (3), the timeout text. Sending then stops whatever the
		 // message was.
		 public void handleMessage(Message msg) {
			 switch(msg.what) {
			 
				case CC3XConstants.DLG_CONNECTION_SUCCESS:
					showUserDialog(DIALOG_CONNECTION_SUCCESS);
					break;
					
				case CC3XConstants.DLG_CONNECTION_FAILURE:
					showUserDialog(DIALOG_CONNECTION_FAILURE);
					break;
					
				case CC3XConstants.DLG_CONNECTION_TIMEOUT:
					showUserDialog(DIALOG_CONNECTION_TIMEOUT);
					break;
			 }
			 stopPacketData();
		 }
	};
	
	/**
	 * Will show a warning to the user when no wifi connection is available
	 * @return true if there is a wifi connection
	 */
	private boolean checkNetwork() {
		if(!m_wifiManager.isWifiConnected()) {
			showUserDialog(DIALOG_NO_NETWORK);
			return false;
		}
		return true;
	}

	/**
	 * A code matching no branch still shows a dialog, with only the title and OK button.
	 */
	public void showUserDialog(int which) {

		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		if(which == DIALOG_NO_NETWORK) {
			builder.setMessage(getString(R.string.alert_no_network_title));
		} else if(which == DIALOG_CONNECTION_FAILURE) {
			builder.setMessage(getString(R.string.alert_network_connect_fail));
		} else if(which == DIALOG_CONNECTION_TIMEOUT) {
			builder.setMessage(getString(R.string.all_network_timeout));
		} else if(which == DIALOG_CONNECTION_SUCCESS) {
			builder.setMessage(getString(R.string.alert_network_connect_ok));
		}
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Send the wifi credentials to the gateway
	 * @throws Exception 
	 */
	private void sendPacketData()throws Exception
	{   
		//未运行
		if(!isCalled) 
		{  
		   //运行中
		   isCalled = true;  
		   // The button label switches to stop at once; if creating the config fails, isCalled
		   // and the label return to idle, so the next press starts again.
		   mBtnConfig.setText(this.getResources().getString(R.string.smartconfig_stop));
		   
		   try{
			   firstConfig = getFirstTimeConfigInstance(this);
		   }catch(Exception e){
			   isCalled = false;
			   mBtnConfig.setText(this.getResources().getString(R.string.smartconfig_start));
			   ToastUtil.showToastTips(R.string.all_ctrl_fail);
			   return;
		   }

		   //运行
		   firstConfig.transmitSettings();
		   // The red button and the visible progress bar mark the sending state; stopPacketData
		   // resets both.
		   mBtnConfig.setBackgroundResource(R.drawable.skin_common_btn_red);
		   mConfigProgress.setVisibility(View.VISIBLE);
		   
		}
		else
		{
			// A press while sending is a stop request.
			if(firstConfig != null) {
				   //停止
				   stopPacketData();
			}
		}
	}
	
	/**
	 * 停止发送数据到model
	 */
	private void stopPacketData() {
		
		// Does nothing when not sending, so the handler, the back button and onDestroy may each
		// call it freely.
		if(isCalled){
			
			try {
				
				isCalled = false;  
				mBtnConfig.setText(this.getResources().getString(R.string.smartconfig_start));
				mBtnConfig.setBackgroundResource(R.drawable.skin_common_btn_blue_unpressed);
				if(mConfigProgress!=null){
					mConfigProgress.setVisibility(View.INVISIBLE);
				}
				// The UI is reset to idle before the library is told to stop; a failure here is
				// only logged.
				firstConfig.stopTransmitting();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Both fields are trimmed, so leading and trailing spaces never reach the device. The gateway
	 * address comes from the currently connected network.
	 */
	private FirstTimeConfig getFirstTimeConfigInstance(FirstTimeConfigListener listener)throws Exception{
		
        String ssid = m_etSsid.getText().toString().trim();
		
        String pswd = m_etPsw.getText().toString().trim();
		
		//实例化FirstTimeConfig
		return new FirstTimeConfig(listener, pswd, null, m_wifiManager.getGatewayIpAddress(), ssid, "CC300");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPacketData();
		// Drops queued result messages so no dialog is shown for a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(broadcastReceiver);
	}
	
	//广播接受者,继承BroadcastReceiver
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	
			String action = intent.getAction();
			// A supplicant disconnect clears the SSID field, since the shown name no longer
			// matches a live connection.
			if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				if (!intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false))
				{
					m_etSsid.setText("");
				}
	
			}
	
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				int networkType = networkInfo.getType();
	
				DetailedState state = networkInfo.getDetailedState();
				// On connect, the field is filled and locked against typing and focus; nothing in
				// this class unlocks it, so later edits come only from code.
				if (state == DetailedState.CONNECTED) {
					// 取得wifi名称
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					
					m_etSsid.setText(m_wifiManager.getCurrentSSID());
		        	m_etSsid.setEnabled(false);
		        	m_etSsid.setFocusable(false);
		        	m_etSsid.setFocusableInTouchMode(false);
				}
			}
	
		}
	};
	
	/**
	 * Sending is stopped before finishing so no transmission outlives the screen.
	 */
	private void backToActivity() {
		stopPacketData();
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
