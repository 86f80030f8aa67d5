/*
 * Shows and edits the phone numbers and format fields of the host's "center tel" setting. onCreate
 * builds the list and sends a "GetTel" request, and m_handler turns the reply into list rows.
 * Tapping a row or editing it inline updates both the row and m_mapLabel. Save first sends the
 * format fields as one "SetTel" request. Each later "SetTel" reply then sends the next phone
 * number, so the numbers go out one per round trip, with m_bReqListPos counting them.
 */
package com.miledor;

import android.app.Activity;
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
import android.widget.Toast;

import com.MaApplication;
import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/******************************************************************************

 @file : SettingCenterTelActivity.java
 @brief : 电话中心设置
 
******************************************************************************/

public class SettingCenterTelActivity extends MaBaseActivity {
	/**
	 * Backs the ListView; it holds the format-field rows first, then the numbered phone rows built
	 * from the reply's list data.
	 */
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam;
	private StructMuxData m_stSettingCenterTel;
	/**
	 * Label-to-value map taken from the parsed "GetTel" reply; edits are written back into it and
	 * it becomes the payload of the first "SetTel" request.
	 */
	private HashMap<String, String> m_mapLabel;
	private ImageView m_loadingView;  // 进度条
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	
	private String[] m_arrayFormatLabel;
	private String[] m_arrayFormatOption;
	private String[] m_arraySendFormatLabel;
	
	/**
	 * Labels for the per-number "SetTel" requests, which carry the keys "Type", "Pos" and "Num".
	 */
	private String[] m_arraySendListLabel;
	private boolean m_bIsSaving;
	/**
	 * Index of the next phone number to send; save resets it to 0 and each "SetTel" reply
	 * increments it.
	 */
	private int m_bReqListPos;
	/**
	 * Becomes true after the first "GetTel" reply that has list data; until then rows can't be
	 * tapped.
	 */
	private boolean m_bIsRecvFinshed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_center_tel_platform);
		setBackButton();

		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();  

		// The format labels and option names are read by the same index, so these two arrays must
		// line up entry for entry.
		m_arrayFormatLabel = getResources().getStringArray(R.array.GetCenterTelFormatLabel);
		m_arrayFormatOption = getResources().getStringArray(R.array.GetCenterTelFormatOption);
		m_arraySendFormatLabel = getResources().getStringArray(R.array.SetTelFormatLabel);
		m_arraySendListLabel =getResources().getStringArray(R.array.SetTelListLabel);
		
		ListView lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		lvSetting.setAdapter(m_adapterSetting);
		
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of type 1 open the editor, and the row position is used as the request
                // code so onActivityResult knows which row to update.
                if (m_bIsRecvFinshed && (m_listXmlParam.get(position).getType() == 1)) {
					Intent intent = new Intent();
		            intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
		            intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
		            intent.setClass(SettingCenterTelActivity.this, SettingEditParaActivity.class);
		            startActivityForResult(intent, position);
	            }
            }
        });

		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int type, int num, String strPara) {
				// Type 0 is an inline edit of row num, so both the map and the row take the new
				// value.
				if (type == 0) {
					m_mapLabel.put(m_listXmlParam.get(num).getLabel(), strPara);
					m_listXmlParam.get(num).setXmlVal(strPara);
				}
				
				m_adapterSetting.notifyDataSetChanged();
			}
			
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent until a "GetTel" reply has filled m_mapLabel.
				if (!m_bIsSaving && m_mapLabel != null) {
					// Marks this first request as the format part; the numbers follow one by one
					// from the handler.
					m_mapLabel.put("Type", "TYP,F|0");
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetTel", m_mapLabel, m_arraySendFormatLabel);
					
					changeState(1);  // 进度条动态显示
				    m_bReqListPos = 0;
				}
			}
		});
		
		m_stSettingCenterTel = new StructMuxData();
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "Host", "GetTel", R.array.GetCenterTelFormatLabel);
		
		changeState(1);  // 进度条动态显示
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult = " + requestCode);
		 
		// The size check drops a result whose request code no longer points at a row, for example
		// after the list was rebuilt.
		if (resultCode == Activity.RESULT_OK && m_mapLabel != null && requestCode < m_listXmlParam.size()) {
			Bundle bundle = data.getExtras();
			String strPara = bundle.getString("PARA");				 
		    
			LogUtil.d("strPara = " + strPara); 
			m_listXmlParam.get(requestCode).setXmlVal(strPara);

			// Numbered phone rows have no label, so they change only the row, not m_mapLabel.
			if (m_listXmlParam.get(requestCode).getLabel() != null)
			{
				m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			}
		 
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * 0 stops the spinner and shows save, 1 hides save and starts the spinner; other values do
	 * nothing.
	 */
	private void changeState(int iStatus) {
		switch(iStatus) {
		 case 0:  // 停止
		     m_loadAnim.stop();
		     m_loadingView.setVisibility(View.INVISIBLE);
		     
		     m_btnSave.setVisibility(View.VISIBLE);
		     break;
		 case 1:  // 开始
		     m_btnSave.setVisibility(View.INVISIBLE);
		
		     m_loadingView.setVisibility(View.VISIBLE);
		     m_loadAnim.start();
		     break;
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			
			switch (msg.what) {
			// A timeout only stops the spinner, so the list keeps whatever it last showed.
			case MsgDef.CMD_TIME_OUT:  // 网络超时
				changeState(0);
				Toast.makeText(SettingCenterTelActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				break;

			case 41222:  // 收到设备回复
				StructDocument stDocument = (StructDocument) msg.obj;
				
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLastLabel());
				if ((stDocument.getLastLabel() != null) && stDocument.getLastLabel().equals("GetTel")) {
					changeState(0);

					m_stSettingCenterTel = XmlDevice.parseMuxData(stDocument.getDocument(), "Host", "GetTel");
					
					// A repeated "GetTel" reply would otherwise add its rows after the old ones.
					if (m_bIsRecvFinshed) {
						m_listXmlParam.clear();
					}
					
					if (m_stSettingCenterTel.getMapLabel() != null) {
						m_mapLabel = m_stSettingCenterTel.getMapLabel();
					 
						// Format rows are built only when the reply's "Err" result reads "00"; a
						// format label is skipped when it is missing from the map or holds null.
						if ((XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null) 
							 && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
						    if (m_listXmlParam.size() > 0) {
					  	       m_listXmlParam.clear();
							}

						    for (int i = 0; i < m_arrayFormatLabel.length; ++i) {
								if (m_mapLabel.containsKey(m_arrayFormatLabel[i]) && (m_mapLabel.get(m_arrayFormatLabel[i]) != null)) {
									StructXmlParam stXmlPara = new StructXmlParam();
								
									stXmlPara.setXmlVal(m_mapLabel.get(m_arrayFormatLabel[i]));
		    					    stXmlPara.setOptionName(m_arrayFormatOption[i]);
		    						stXmlPara.setLabel(m_arrayFormatLabel[i]);
			    					m_listXmlParam.add(stXmlPara);
								}
						    }
					    }
					}
					
					StructXmlParam stXmlPara;
					if (m_stSettingCenterTel.getListData() != null) {
						StructMuxList stMuxList = m_stSettingCenterTel.getListData();
					
						// Each phone number becomes a row named with a 1-based index, for example
						// "…1:" for entry 0, and keeps its 0-based position.
						for (int i = 0; i < stMuxList.getStringData().size(); ++i) {
							stXmlPara = new StructXmlParam();
							stXmlPara.setXmlVal(stMuxList.getStringData().get(i));
	    					stXmlPara.setOptionName(getString(R.string.setting_phone_telnum) + (i + 1) + ":");
						    stXmlPara.setSelPosition(i);
		    				m_listXmlParam.add(stXmlPara);
						}

						m_adapterSetting.notifyDataSetChanged();
						m_bIsRecvFinshed = true;
					} else {
						// With no list data there is nothing to edit or save, so the save button
						// stays hidden.
						m_btnSave.setVisibility(View.INVISIBLE);
					}
				} else if ((stDocument.getLastLabel() != null) && stDocument.getLastLabel().equals("SetTel")) {
				 	MaApplication.setIsSetPara(true);
				
				    changeState(0);
				
					if (XmlDevice.parseSetSuccess(stDocument.getDocument(), "SetTel")) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
					
					// 逐条发送号码列表
					if (m_bReqListPos < m_stSettingCenterTel.getListData().getTotal()) {
						StructXmlParam stXmlPara = m_listXmlParam.get(m_listXmlParam.size() - m_stSettingCenterTel.getListData().getTotal() + m_bReqListPos);
						String strSend = stXmlPara.getXmlVal();  
						// A row with no value is not sent, but the position still advances, so the
						// next reply moves on to the following number.
						if (strSend != null){
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("Type", "TYP,L|1");
							hashMap.put("Pos", "S32,0,255|" + m_bReqListPos);
							hashMap.put("Num", strSend);
							CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetTel", hashMap, m_arraySendListLabel);
						}
						m_bReqListPos++;
					} else {
						// All numbers have been sent, so another save is allowed.
						m_bIsSaving = false;
					}
					
				}

				break;

			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}

			// Returning false means the message is not marked as handled, so the Handler may still
			// pass it on to its own handleMessage.
			return false;
		}
	});
	
}
