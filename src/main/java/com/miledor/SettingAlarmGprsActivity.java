/*
 * Shows the device's GPRS settings as an editable list and sends edits back to the device.
 * onCreate asks CtrlManage for "GetGprs" and starts the spinner. m_handler takes the reply, parses
 * it into m_mapLabel and builds one row for each label in the GetGprsLabel array that the reply
 * contains. After that first load, m_bIsEdit opens row taps to SettingEditParaActivity, and edits
 * from the editor and from the adapter's switches are written into m_mapLabel. The save button
 * sends the whole map as "SetGprs", and the handler reports the result as a toast.
 */
package com.miledor;

import android.annotation.SuppressLint;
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

import com.MaApplication;
import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.tech.custom.CallBackListener;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAlarmGprsActivity extends MaBaseActivity {
	private ListView m_lvSettingAlarmGprs;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSetting;
	private ImageView m_loadingView;
	private Button m_btnSave;

	/**
	 * Parallel arrays: the display name at index i belongs to the reply label at the same index.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	/**
	 * Null until the first GetGprs reply arrives. Both save and onActivityResult do nothing while
	 * it is null.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * Stays false until the list has been built once. Row taps and list rebuilding both depend on
	 * it.
	 */
	private boolean m_bIsEdit = false;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_alarm_gprs);
		setBackButton();

		initView();
		initData();
        // The reply arrives in m_handler as message 41222 with last label "GetGprs", or as
        // CMD_TIME_OUT if the device does not answer.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler,"Host", "GetGprs", R.array.GetGprsLabel);
		// State 1 hides save and runs the spinner until the handler calls changeState(0).
		changeState(1);
	}


	private void initView() {
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		// The cast relies on loading_anim being an animation drawable.
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		
		
		m_lvSettingAlarmGprs = (ListView)findViewById(R.id.lv_setting_system);
	}

	private void initData()
	{
		m_arrayOption = getResources().getStringArray(R.array.GetGprsOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetGprsLabel);

		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_bIsEdit = false;

		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingAlarmGprs.setAdapter(m_adapterSetting);
		m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type-1 rows open the editor, and only after the first load.
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingAlarmGprsActivity.this, SettingEditParaActivity.class);
					// The row position is used as the request code, so onActivityResult can find
					// the row the result belongs to.
					startActivityForResult(intent, position);
				}
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int id, int videoType, String extra) {
				if (id == 0) {
					// A slid switch: videoType is the row, extra the new value sent on save.
					m_mapLabel.put(m_listXmlParam.get(videoType).getLabel(), extra);
				}
			}
		});
		// Save stays hidden until a reply or a timeout calls changeState(0).
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_mapLabel != null) {
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetGprs",
							m_mapLabel, m_arrayLabel);
					// The spinner runs until the SetGprs reply or a timeout arrives.
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is a row index, so it is bounds-checked before use. Cancelled results
		// are ignored.
		if (resultCode == Activity.RESULT_OK && m_mapLabel != null && requestCode < m_listXmlParam.size()) {
			String strPara = data.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			// The list copy updates the display and the map copy is what save sends. Nothing is
			// sent until save is pressed.
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * 0 ends loading and shows save; 1 hides save and starts the spinner; any other value does
	 * nothing.
	 */
	private void changeState(int state)
	{
		switch (state) {
		case 0:
		{
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
		case 1:
		{
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 描述：处理handler传过来的消息.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case MsgDef.CMD_TIME_OUT: //网络超时
			{
				// After a timeout, save is shown again so the user can retry.
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			case 41222: //接收xml命令
			{
				// Any XML reply ends the loading state, even one this screen ignores.
				changeState(0);
				StructDocument structDocument = (StructDocument)msg.obj;
				if (structDocument == null || structDocument.getLastLabel() == null) {
					break;
				}

				if (structDocument.getLastLabel().equals("GetGprs")) {
					// Each GetGprs reply replaces m_mapLabel, even when the list is not rebuilt.
					m_mapLabel = XmlDevice.parseThird(structDocument.getDocument());
					if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null) {
						// Only the result "00" fills the list; any other result leaves it empty
						// with no message.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							if (!m_bIsEdit) {
								m_listXmlParam.clear();
								for (int i = 0; i < m_arrayLabel.length; i++) {
									// Labels that are missing or null get no row, so row positions
									// can drift from array indices. For example, if label 1 of
									// three is absent, row 1 holds label 2 with option name 2.
									if (m_mapLabel.containsKey(m_arrayLabel[i])
											&& m_mapLabel.get(m_arrayLabel[i]) != null) {
										StructXmlParam structMenu = new StructXmlParam();
										structMenu.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structMenu.setOptionName(m_arrayOption[i]);
										structMenu.setLabel(m_arrayLabel[i]);
										m_listXmlParam.add(structMenu);
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								// From here on, later GetGprs replies skip the rebuild.
								m_bIsEdit = true;
							}
						}
					}
				} else if (structDocument.getLastLabel().equals("SetGprs")) {
					// The success check reads the Host/SetGprs node of the reply.
					if (XmlDevice.parseSetIsSuccess(structDocument.getDocument(), "Host", "SetGprs")) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			default:
				break;
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
