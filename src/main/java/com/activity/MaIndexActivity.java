/*
 * Serves as the main alarm-host screen. It has a status line, four buttons that send arm, stay,
 * disarm and clear-alarm commands for "Host", and a list of modules that each open another
 * activity. Requests go through the CtrlManage singleton with m_handler as the reply target. The
 * handler tells a status read from a status write by the last label of the returned document. The
 * status is requested again on every onResume and is also updated from ARM_STATUS_CHANGED
 * broadcasts, and both paths end in setAlarmStatus. The back key sends the task to the background
 * instead of closing the screen.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.miledor.SettingBypassActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaIndexActivity extends MaBaseActivity
{
	// Controls
	private ListView m_lvIndexList; 
	// Variables
	private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;
	
	private TextView m_tvStatus;
	
	/**
	 * These are the numeric DevStatus codes, and the same numbers are appended to the commands the
	 * buttons send. ALARM_STATUM_CLEAR has no case in setAlarmStatus and falls through to the
	 * disarmed text.
	 */
	private final int ALARM_STATUM_ARM = 0;
	private final int ALARM_STATUM_DISARM = 1;
	private final int ALARM_STATUM_STAY = 2;
	private final int ALARM_STATUM_CLEAR = 3;
	
	/**
	 * One row of the module list: the icon resource, title, description and the activity class
	 * opened on tap.
	 */
	public class B2cIndexInfo
	{
		int s32IconId;
		String strMoudle;
		String strMoudleDescription;
		Class<?> clazz;
	}

	/**
	 * Reads m_listB2cIndexInfos directly, so that list must be filled before the adapter is
	 * attached. getItemId simply returns the position.
	 */
	public class AdapterB2cIndex extends BaseAdapter
	{
		private LayoutInflater m_inflater;

		AdapterB2cIndex(Context context)
		{
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return m_listB2cIndexInfos.size();
		}

		@Override
		public B2cIndexInfo getItem(int position)
		{
			return m_listB2cIndexInfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = m_inflater.inflate(R.layout.item_index_module, null);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvModule = (TextView) view.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
			
			ivIcon.setBackgroundResource(getItem(position).s32IconId);
			tvModule.setText(getItem(position).strMoudle);
			tvDescription.setText(getItem(position).strMoudleDescription);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);
		// Controls
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		ButtonUtil.setButtonListener(this, R.id.btn_leaveDefense, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_stayDefense, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_cancelDefense, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_clearAlarm, m_onClickListener);
		
		m_lvIndexList = (ListView) findViewById(R.id.lv_module);
		// Variables
		m_arrayLabel =getResources().getStringArray(R.array.GetAlarmStatusLabel);; 
		
		// The receiver and handler are registered before the list is built. The receiver is
		// released in onDestroy.
		registerBoradcastReceiver();
		// 注册监听监听模块
		CtrlManage.getSingleton().registerHandler(m_handler);
		
		initListView();
	}

	/**
	 * Builds one row per entry in the icon array, pairing each by index with the option and
	 * description strings and with the class list.
	 */
	private void initListView() 
	{
		m_listB2cIndexInfos = new ArrayList<B2cIndexInfo>();

		ArrayList<Class<?>> clazz=new ArrayList<>();
		// Indexes 0 to 3 are shared by both login modes, and the admin branch appends a fifth
		// class. So the admin arrays line up with five classes and the user arrays with four.
		clazz.add(0,SettingBypassActivity.class);
		clazz.add(1,SettingSmartSwtichActivity.class);
		clazz.add(2,SettingLogActivity.class);
		clazz.add(3,MaAlarmLogsActivity.class);
		String strOption[];
		String strDescription[];
		TypedArray arrayIcon;
		
		if (SharedPreferencesUtil.getLoginMode()) // 管理员登录
		{
			clazz.add(4,MaIpcListActivity.class);
			strOption = getResources().getStringArray(R.array.IndexOption);
			strDescription = getResources().getStringArray(R.array.IndexDescription);
			arrayIcon = getResources().obtainTypedArray(R.array.IndexIcon); 
		}
		else
		{
			strOption = getResources().getStringArray(R.array.IndexOption2);
			strDescription=getResources().getStringArray(R.array.IndexDescription2);
			arrayIcon = getResources().obtainTypedArray(R.array.IndexIcon2); // 用户登录
		}

		
		// The icon array sets the count, so the string arrays and the class list must each hold at
		// least that many entries. For example, a user icon array of five would throw at
		// clazz.get(4).
		for (int s32Cnt = 0; s32Cnt < arrayIcon.length(); s32Cnt++)
		{
			B2cIndexInfo b2cIndexInfo = new B2cIndexInfo();
			b2cIndexInfo.s32IconId = arrayIcon.getResourceId(s32Cnt, 0);
			b2cIndexInfo.strMoudle = strOption[s32Cnt];
			b2cIndexInfo.strMoudleDescription=strDescription[s32Cnt];
			b2cIndexInfo.clazz=clazz.get(s32Cnt);
			m_listB2cIndexInfos.add(b2cIndexInfo);
		}
		// The TypedArray is recycled only after every resource id has been copied out.
		arrayIcon.recycle();
		
		AdapterB2cIndex adapter = new AdapterB2cIndex(MaIndexActivity.this);
		m_lvIndexList.setAdapter(adapter);
		
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position maps straight back to the list entry, so the class order above is
				// also the order of the rows.
				Intent intent = new Intent(MaIndexActivity.this, m_listB2cIndexInfos.get(position).clazz);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	@Override
	protected void onResume() 
	{
		// The host status is requested on every resume, so coming back from a module screen
		// refreshes the status line. The reply returns to m_handler tagged with thirdLabelGet.
		super.onResume();
		// 获取主机防区布撤状态
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
				thirdLabelGet, R.array.GetAlarmStatusLabel);	
	}
	
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
				// strConfig stays null for any other view id, and the isEmpty check below then
				// skips the request.
				String strConfig = null;
				int id = v.getId();
				if (id == R.id.btn_leaveDefense) // 离家布防
				{
					// Each command is the mode name plus its status code. For example, leave-arm
					// gives TYP,ARM|0 and stay gives TYP,STAY|2.
					strConfig = "TYP,ARM|" + 0;
				}
				else if (id == R.id.btn_stayDefense) // 留守布防
				{
					strConfig = "TYP,STAY|" + 2;
				}
				else if (id == R.id.btn_cancelDefense) // 撤销布防
				{
					strConfig = "TYP,DISARM|" + 1;
				}
				else if (id == R.id.btn_clearAlarm) // 清除报警
				{
					strConfig = "TYP,CLEAR|" + 3;
				}
				if (!TextUtils.isEmpty(strConfig))
				{
					HashMap<String, String> hmFirst = new HashMap<String, String>();
					hmFirst.put("DevStatus", strConfig);
					// The reply is tagged with thirdLabelSet so the handler can tell it apart from
					// a status read.
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host",
							thirdLabelSet, hmFirst, m_arrayLabel);
				}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" +  Integer.toHexString(msg.what));
			switch (msg.what)
			{
			// A timeout only shows a toast; the status line keeps its previous text.
			case MsgDef.CMD_TIME_OUT: // 网络连接超时
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			case 41222: // XML 响应接收完成
				StructDocument structDocument = (StructDocument) msg.obj;
				Document doc = structDocument.getDocument();
				
				String[] arrayLabel = structDocument.getArrayLabels();
				// The last label names the request that produced this reply, so the label array
				// must not be empty.
				String strLastLable = arrayLabel[arrayLabel.length-1];
				
				if (thirdLabelGet.equals(strLastLable))
				{
					// The status changes only when the reply reports success. The DevStatus text
					// is turned into a number and passed to setAlarmStatus.
					if (XmlDevice.parseReqIsSuccess(doc)){
						HashMap<String, String> hmThird = XmlDevice.parseThird(doc);
						String strRecStatus = hmThird.get("DevStatus");
						int s32RecStatus = XmlDevice.getS32Value(strRecStatus);
						setAlarmStatus(s32RecStatus);
					}
				}
				else if (thirdLabelSet.equals(strLastLable))
				{
					// A status write marks the application as having set parameters and shows the
					// reply's result. The status line is not refreshed here; it waits for a
					// broadcast or the next resume.
					MaApplication.setIsSetPara(true);
					XmlDevice.showXmlResultToastTips(doc);
				}
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	/**
	 * The status prefix is followed by one state word. Only 0, 1 and 2 have their own text, so any
	 * other value shows disarmed. For example, 3 or a -1 from a broadcast both read as disarmed.
	 */
	private void setAlarmStatus(int s32AlarmStatus)
	{	
			switch (s32AlarmStatus)
			{
			case ALARM_STATUM_ARM:	
				m_tvStatus.setText(getString(R.string.device_index_status)+ getString(R.string.all_system_arm));
				break;
			case ALARM_STATUM_DISARM:
				m_tvStatus.setText(getString(R.string.device_index_status)+ getString(R.string.all_system_disarm));
				break;
			case ALARM_STATUM_STAY:
				m_tvStatus.setText(getString(R.string.device_index_status)+ getString(R.string.all_system_stay));
				break;
			default:
				m_tvStatus.setText(getString(R.string.device_index_status)+ getString(R.string.all_system_disarm));
				break;
			}
	};

	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ARM_STATUS_CHANGED");
		//注册广播         
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcastReceiver, myIntentFilter);
		}
	}

	//接收主机布撤防状态变化的广播并刷新显示
	BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver(){               
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("ARM_STATUS_CHANGED".equals(action)){
				// -1 is used when the extra is absent, and setAlarmStatus shows it as disarmed.
				int current = intent.getIntExtra("ARM_STATUS", -1);
				setAlarmStatus(current);
			}
		}
	}; 


	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered; the field is set when the activity is
		// constructed.
		if(m_broadcastReceiver!=null){
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, sends the task to the background without
		// finishing the activity. Other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(true); 
			return false;
		}
		return super.onKeyDown(keyCode, event);
    }  

	private String thirdLabelGet = "GetAlarmStatus"; // 获取当前主机布撤状态
	/**
	 * The last label of a status-write reply; m_handler matches against it to route the response.
	 */
	private String thirdLabelSet = "SetAlarmStatus";
	/**
	 * Resolved from GetAlarmStatusLabel in onCreate and sent with set requests. The get request in
	 * onResume passes that array's resource id instead.
	 */
	private String m_arrayLabel[];
}
