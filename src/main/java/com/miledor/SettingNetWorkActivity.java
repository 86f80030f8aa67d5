/*
 * Reads the host's network parameters, shows them as an editable list and writes them back.
 * onCreate picks one of two label sets, requests the GetNet values through CtrlManage and shows a
 * loading state, and the replies come back to m_handler. A successful GetNet reply fills
 * m_mapLabel and builds m_listXmlParam once; after that, rows can be edited either in
 * SettingEditParaActivity or through the adapter callback. Every edit is written into both the row
 * and m_mapLabel, and Save sends the whole map as a SetNet request with the same label set.
 */
package com.miledor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.define.DevTypeDef;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 此类描述的是：网络设置-网络配置
 */
public class SettingNetWorkActivity extends MaBaseActivity {

	private ListView m_lvSettingNetwork;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam; // 设备参数列表
	/**
	 * Parallel arrays: the label at index i in m_getNetLabel names the value whose display name is
	 * m_arrayOption[i]. The New pair works the same way and is used when the DHCP field exists.
	 */
	private String[] m_arrayOption, m_arrayOptionNew, m_getNetLabel, m_getNetLabelNew;
	/**
	 * Label-to-value map from the latest GetNet reply, updated by edits. It stays null until that
	 * reply arrives, and while it is null both Save and onActivityResult do nothing.
	 */
	private HashMap<String, String> m_mapLabel;
	private AnimationDrawable m_loadAnim;
	private ImageView m_loadingView;
	private Button m_btnSave;
	/**
	 * m_bIsEdit becomes true after the first successful GetNet; it enables row editing and stops
	 * later replies from rebuilding the list. m_bIsHaveDhcp selects the label set for both the
	 * read and the write request.
	 */
	private boolean m_bIsEdit, m_bIsHaveDhcp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_network);
		setBackButton();
		
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		m_arrayOption = getResources().getStringArray(R.array.GetNetOption);
		m_arrayOptionNew = getResources().getStringArray(R.array.GetNetOptionNew);
		m_getNetLabel = getResources().getStringArray(R.array.GetNetLabel);
		m_getNetLabelNew = getResources().getStringArray(R.array.GetNetLabel_New);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingNetwork = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingNetwork.setAdapter(m_adapterSetting);
		m_lvSettingNetwork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows of type 1 open the editor. The position doubles as the request code,
				// so onActivityResult knows which row to update.
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingNetWorkActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int state, int tag, String msg) {
				// Here tag is a row index. State 0 stores msg in both the row and m_mapLabel, and
				// any other state only refreshes the list.
				if (state == 0) {
					m_mapLabel.put(m_listXmlParam.get(tag).getLabel(), msg);
					m_listXmlParam.get(tag).setXmlVal(msg);
				}
				m_adapterSetting.notifyDataSetChanged();
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before GetNet has answered, the map is null and the tap does nothing. The label
				// array matches the one used for reading, so the write covers the same fields.
				if (m_mapLabel != null) {
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetNet", m_mapLabel, m_bIsHaveDhcp ? m_getNetLabelNew : m_getNetLabel);
					changeState(1);
				}
			}
		});
		
		m_bIsHaveDhcp = getIsHaveDhcp(); // 获取是否存在dhcp字段
		// changeState(1) hides Save and starts the spinner until the handler gets a reply or a
		// timeout.
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetNet", m_bIsHaveDhcp ? R.array.GetNetLabel_New : R.array.GetNetLabel);
		changeState(1);
	}
	
	/** 获取是否有dhcp字段 */
	private boolean getIsHaveDhcp() {
		int devVersion = SharedPreferencesUtil.getLoginDevVersion();
		int devType = SharedPreferencesUtil.getLoginDevType();
		// Returns true only for the default host type at device version 0x2D or higher; every
		// other combination uses the older label set.
		if (devVersion >= 0x2D && devType == DevTypeDef.DEV_TYPE_HOST_DEFAULT) {
			return true;
		}
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case 41222:
				// Any reply in this case ends the loading state, whether it carries GetNet, SetNet
				// or nothing usable.
				changeState(0);
				StructDocument docGet = (StructDocument) msg.obj;
				if (docGet != null && docGet.getLastLabel() != null) {
					if (docGet.getLastLabel().equals("GetNet")) {
						m_mapLabel = XmlDevice.parseThird(docGet.getDocument());
						// The list is built only when the result of the Err field is "00";
						// otherwise nothing changes on screen.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							if (!m_bIsEdit) {
								m_listXmlParam.clear();
								// For Host-WiFi a tips row of type 17 comes first, shifting every
								// parameter row down by one. Because it is not type 1, it can't be
								// opened for editing.
								if (SharedPreferencesUtil.getLoginDevType() == DevTypeDef.DEV_TYPE_HOST_WIFI) {
									StructXmlParam xmlTips = new StructXmlParam();
									xmlTips.setType(17);
									xmlTips.setOptionName(getString(R.string.setting_param_tips));
									m_listXmlParam.add(xmlTips);
								}
								if (m_bIsHaveDhcp) {
									for (int i = 0; i < m_getNetLabelNew.length; i++) {
										// Labels that are missing from the reply or hold null are
										// skipped, so the list can be shorter than the label array
										// while keeping its order. If only the third of four
										// labels is absent, the rows hold labels 1, 2 and 4.
										if (m_mapLabel.containsKey(m_getNetLabelNew[i]) && m_mapLabel.get(m_getNetLabelNew[i]) != null) {
											StructXmlParam param = new StructXmlParam();
											param.setXmlVal(m_mapLabel.get(m_getNetLabelNew[i]));
											param.setOptionName(m_arrayOptionNew[i]);
											param.setLabel(m_getNetLabelNew[i]);
											m_listXmlParam.add(param);
										}
									}
								} else {
									for (int i = 0; i < m_getNetLabel.length; i++) {
										if (m_mapLabel.containsKey(m_getNetLabel[i]) && m_mapLabel.get(m_getNetLabel[i]) != null) {
											StructXmlParam param = new StructXmlParam();
											param.setXmlVal(m_mapLabel.get(m_getNetLabel[i]));
											param.setOptionName(m_arrayOption[i]);
											param.setLabel(m_getNetLabel[i]);
											m_listXmlParam.add(param);
										}
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
								// With nothing to edit, Save is hidden again after changeState(0)
								// showed it.
								if (m_listXmlParam.size() < 1) {
									m_btnSave.setVisibility(View.INVISIBLE);
								}
							}
						}
					} else if (docGet.getLastLabel() != null && docGet.getLastLabel().equals("SetNet")) {
						// The application-wide flag is set on any SetNet reply, before checking
						// whether the write succeeded.
						MaApplication.setIsSetPara(true);
						if (XmlDevice.parseSetIsSuccess(docGet.getDocument(), "Host", "SetNet")) {
							ToastUtil.showToastTips(R.string.all_ctrl_success);
						} else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
				break;
			case MsgDef.CMD_TIME_OUT:
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult = " + requestCode);
		// requestCode is the row position from the click handler. The size check guards against a
		// list shorter than that position.
		if (resultCode == RESULT_OK && m_mapLabel != null && requestCode < m_listXmlParam.size()) {
			Bundle bundle = data.getExtras();
			String strPara = bundle.getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			// The edit goes into both the row and the map so that the next Save sends it.
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 0 is idle (spinner stopped, Save shown) and state 1 is busy (Save hidden, spinner
	 * running); other values are ignored.
	 */
	private void changeState(int state) {
		switch (state) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
