/*
 * Lists the host's smart switches page by page, lets each switch be toggled in place or opened in
 * a detail editor, and sends each toggle to the host. Pages come from "GetSwitchInfo" list
 * requests through CtrlManage. Each reply is parsed into display rows in m_list and raw entry maps
 * in m_stMutlHashMapList, and the two lists are kept index-aligned so that one row position picks
 * the same switch in both. onLoad starts a fetch, and processGetSwitchInfo requests the following
 * offsets, up to five more per pull. A toggle sends "OpSwitch" with the switch number and its new
 * state, and m_bIsSetting blocks further toggles until the reply comes or two seconds pass.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.DevTypeDef;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 智能开关
 */
public class SettingSmartSwtichActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	
	private PullableLoadMoreListView m_lvSettingSmart;
	private List<StructXmlParam> m_list;
	/**
	 * The counter carries across pages, so unnamed switches keep counting: three unnamed entries
	 * on the first page get 1 to 3, and the next page starts at 4.
	 */
	private int m_s32CurrentPosition;//用于显示编号的变量
	/**
	 * Holds the raw entry maps plus the total and offset from the last reply; onLoad compares its
	 * size with the total to decide whether more remain.
	 */
	private StructMutilHashMapList m_stMutlHashMapList;
	private AdapterXmlParam m_simpleTextAdapter;
	/**
	 * Counts the follow-up page requests since the last onLoad, which reset it to 0; the chain
	 * stops at 5.
	 */
	private int m_s32ReqCnt;
	/**
	 * Starts true, but onLoad does not read it before the first fetch because m_bIsFirstLoad
	 * starts false.
	 */
	private boolean m_bIsLoading;
	private LoadingDialog m_dialogWait;
	/**
	 * Stays false until the first onLoad, so that first call always sends a request from the
	 * current count.
	 */
	private boolean m_bIsFirstLoad;
	/**
	 * Set from sending a toggle until the "OpSwitch" reply arrives, the two-second timer fires, or
	 * an item is opened.
	 */
	private boolean m_bIsSetting;
	private int m_s32Position;
	private String[] m_arrayOpSendLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		
		setTitle(R.string.setting_smart);
		setBackButton();
		
		m_lvSettingSmart = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvSettingSmart.setOnLoadListener(this);
		m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
		m_stMutlHashMapList = new StructMutilHashMapList();
		
		m_list = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_lvSettingSmart.setAdapter(m_simpleTextAdapter);
		m_lvSettingSmart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opening the editor closes any waiting dialog and clears the toggle guard.
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}

				m_bIsSetting = false;
				Intent intent = new Intent(SettingSmartSwtichActivity.this, SettingSingleSwitchEditActivity.class);
				intent.putExtra("TITLE", m_list.get(position).getOptionName());
				intent.putExtra("POSITION", position);
				// Passes the raw map at the same index as the tapped row, which relies on the two
				// lists being aligned.
				intent.putExtra("HM_DATA", (Serializable) m_stMutlHashMapList.getList().get(position));
				startActivityForResult(intent, position);
				SettingSmartSwtichActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		m_s32CurrentPosition = 1;
		
		//点击Switch操作
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int s32Channel, int s32Index, String sStatus) {
				// While a toggle is pending, the else branch redraws the row from its stored
				// status, undoing the tap, and asks the user to retry later.
				if (!m_bIsSetting) {
					// The daemon timer clears the guard after 2000 ms even when no reply arrives,
					// so a lost reply does not lock out toggles.
					Timer timer = new Timer(true);
					TimerTask task = new TimerTask() {
						
						@Override
						public void run() {
							m_bIsSetting = false;
						}
					};
					timer.schedule(task, 2000);
					
					//获得当前点击开关的编号，该编号在界面上是显示编号，在133%或者140%主机中，界面显示编号和实际编号是一致的
					//但是在135%主机中，列表中是实际存在的开关，而编号不连续，所以需要获取实际编号
					if(SharedPreferencesUtil.getLoginDevType() == DevTypeDef.DEV_TYPE_HOST_WIFI) {						
						try {
							m_s32Position = Integer.parseInt(((HashMap<String, String>) m_stMutlHashMapList.getList().get(s32Index)).get("Num"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						m_s32Position = s32Index;
					}
					
					//点击就上传
					((HashMap<String, String>) m_stMutlHashMapList.getList().get(s32Index)).put("Status", 
							"TYP,NONE|" + ("T".equals(sStatus) ? 1 : 0));
					// The raw map and the row both get "TYP,NONE|1" for "T" or "TYP,NONE|0"
					// otherwise before the request is sent, so the list shows the new state at
					// once.
					m_list.get(s32Index).setSwitchStatusXmlVal("TYP,NONE|" + ("T".equals(sStatus) ? 1 : 0));
					m_simpleTextAdapter.notifyDataSetChanged();
					
					HashMap<String, String> hashMap = new HashMap<String, String>();
					// For example, turning on switch 4 sends "S32,0,255|4" under "Pos" and "BOL|T"
					// under "En".
					hashMap.put("Pos", "S32,0,255|" + m_s32Position);
					hashMap.put("En", "BOL|" + sStatus);
					
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "OpSwitch", hashMap, m_arrayOpSendLabel);
					m_bIsSetting = true;
					// The dialog is created only at the end of onCreate, hence the null check.
					if (m_dialogWait != null) {
						m_dialogWait.show();
					}
				} else {
					m_simpleTextAdapter.notifyDataSetChanged();
					ToastUtil.showToastTips(R.string.all_ctrl_retry_later);
				}
			}
		});
		
		m_dialogWait = new LoadingDialog(this);
		m_bIsLoading = true;
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			
			switch (msg.what) {
			// A timeout ends any list loading and closes the dialog, but m_bIsSetting is left for
			// the two-second timer to clear.
			case MsgDef.CMD_TIME_OUT:
				// 网络超时
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				m_bIsLoading = false;
				m_lvSettingSmart.finishLoading();
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			case 41222:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument == null || stDocument.getLastLabel() == null) {
					break;
				}
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLastLabel());
				
				//获取智能开关
				if (stDocument.getLastLabel().equals("GetSwitchInfo")) {
					processGetSwitchInfo(stDocument);
				} else if (stDocument.getLastLabel().equals("OpSwitch")) {
					// The guard is cleared as soon as the toggle reply arrives, whether or not the
					// host reports success.
					m_bIsSetting = false;
					if (XmlDevice.parseReqIsSuccess(stDocument.getDocument())) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	/**
	 * Appends one page and chains the next request from offset plus count: offset 0 with 10
	 * entries and a total of 25 requests from 10, as long as fewer than five follow-ups have been
	 * sent.
	 */
	private void processGetSwitchInfo(StructDocument stDocument) {
		StructMutilList list = XmlDevice.parseMultilList(stDocument.getDocument(), "GetSwitchInfo");
		
		// A reply that cannot be parsed ends the pull and marks the list as fully loaded.
		if(list == null){
			m_lvSettingSmart.finishAllLoading();
			return;
		}
		
		for (int hMapIndex = 0; hMapIndex < list.getList().size(); hMapIndex++) {
			// 获取每个条目的数据
			HashMap<String, String> hashMap = (HashMap<String, String>) list.getList().get(hMapIndex);
			// Entries without a "Status" value get a row too, drawn as off, so rows stay in step
			// with m_stMutlHashMapList below and with the position sent to the host.
			StructXmlParam xmlParam = new StructXmlParam();
			xmlParam.setType(14);
			
			String sNameVal = XmlDevice.getStrResult(hashMap.get("Name"));
			//在获取失败的时候也显示开关，编号从1按顺序显示
			if(TextUtils.isEmpty(sNameVal)) {
				xmlParam.setOptionName(getResources().getString(R.string.smart_wireless_switch) + " " + m_s32CurrentPosition);//显示“智能开关”加上编号，编号从1开始
			} else {
				// Names typed "STR" are shown as they are; other names are hex text decoded as
				// GB2312 through StringUtil.
				if(XmlDevice.getStringType(hashMap.get("Name")).equals("STR")) {
					xmlParam.setOptionName(sNameVal);
				} else {
					xmlParam.setOptionName(StringUtil.HexStringToFormatCode(sNameVal, "GB2312"));
				}
			}
			
			xmlParam.setSwitchStatusXmlVal(hashMap.get("Status"));
			m_list.add(xmlParam);
			
			m_s32CurrentPosition++;
		}
		
		// The raw maps are appended in the same order as the rows added above, which keeps the
		// indexes aligned.
		m_stMutlHashMapList.getList().addAll(list.getList());
		m_stMutlHashMapList.setTotal(list.getTotal());
		m_stMutlHashMapList.setOffset(list.getOffset());
		m_simpleTextAdapter.notifyDataSetChanged();
		
		int s32ReqNumber = list.getList().size();
		int s32Start = list.getOffset() + s32ReqNumber;
		
		if(m_s32ReqCnt < 5 && s32Start < list.getTotal()) {
			CtrlManage.getSingleton().reqListbyName(m_handler, s32Start, "GetSwitchInfo");
			m_s32ReqCnt++;
			m_bIsLoading = true;
		} else {
			m_lvSettingSmart.finishLoading();
			m_bIsLoading = false;
			// The list is marked fully loaded only when the stored count exactly equals the
			// reported total.
			if(m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size()) {
				m_lvSettingSmart.finishAllLoading();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			// Falls back to the request code, which was the row position when the editor was
			// started.
			int s32Position = data.getIntExtra("POSITION", requestCode);
			
			HashMap<String, String> hashMap = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
			if(hashMap == null) {
				return;
			}
			// Replaces the raw map with the edited one and refreshes the row's status and name
			// from it.
			m_stMutlHashMapList.getList().set(s32Position, hashMap);
			m_list.get(s32Position).setSwitchStatusXmlVal(hashMap.get("Status"));
			
			if(XmlDevice.getStringType(hashMap.get("Name")).equals("STR")) {
				m_list.get(s32Position).setOptionName(XmlDevice.getLabelResult(hashMap.get("Name")));
			} else {
				m_list.get(s32Position).setOptionName(StringUtil.HexStringToFormatCode(XmlDevice.getLabelResult(hashMap.get("Name")), "GB2312"));
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	} 
	
	@Override
	public void onLoad(PullableLoadMoreListView view) {
		int s32ListCount = m_stMutlHashMapList.getList().size();
		// After the first fetch, a pull while a request is pending only sets the list state to 1,
		// and a pull with everything stored only ends loading. Otherwise it requests from the
		// stored count, so with 10 of 25 stored and no request pending it asks from 10 and resets
		// the follow-up counter.
		if (m_bIsFirstLoad && (m_bIsLoading || s32ListCount >= m_stMutlHashMapList.getTotal())) {
			if (m_bIsLoading) {
				m_lvSettingSmart.changeState(1);
			} else {
				m_lvSettingSmart.finishLoading();
				m_bIsLoading = false;
			}
		}else {
			CtrlManage.getSingleton().reqListbyName(m_handler, s32ListCount, "GetSwitchInfo");
			m_bIsLoading = true;
			m_s32ReqCnt = 0;
			m_bIsFirstLoad = true;
		}
	}
}
