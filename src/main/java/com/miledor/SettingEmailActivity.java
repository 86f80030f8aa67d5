/*
 * Shows the device's email settings as an editable list and sends them back on save. onCreate asks
 * CtrlManage for the GetEmail parameters. The reply reaches m_handler as message 0xA106 carrying a
 * StructDocument; it is parsed into m_mapLabel, and one row is built for each GetEmailLabel entry
 * that has a value. Tapping a type-1 row opens SettingEditParaActivity with the row position as
 * request code, and its result updates both the row and m_mapLabel. Save sends the whole map
 * through reqSimpleSet, and changeState swaps the spinner and the save button while a request is
 * pending.
 */
package com.miledor;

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
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件设置功能跳转页面
 */
public class SettingEmailActivity extends MaBaseActivity {
	private ListView m_lvSettingEmail;

	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam;
	private Button m_btnSave;
	/**
	 * Label-to-value map from the last GetEmail reply. Edits update it and save sends it, so it
	 * stays null until the first reply arrives.
	 */
	private HashMap<String, String> m_mapLabel;
	
	private boolean m_bIsEdit = false; // 是否已获取参数，可进入编辑
	
	// 设置配置参数列表
 	private String[] m_arrayLabel;
 	/**
 	 * GetEmailOption and GetEmailLabel are paired by index: entry i of m_arrayOption is the row
 	 * name for label i.
 	 */
 	private String[] m_arrayOption;
 	
 	private ImageView m_loadingView;	// 加载图片
 	private AnimationDrawable m_loadAnim;//加载动画
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
	
		setTitle(R.string.setting_email);
		setBackButton();
		
		m_lvSettingEmail = (ListView) findViewById(R.id.lv_setting_system);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		// EMAIL资源文件
		m_arrayOption = getResources().getStringArray(R.array.GetEmailOption);	
		m_arrayLabel = getResources().getStringArray(R.array.GetEmailLabel); 	
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(SettingEmailActivity.this, m_listXmlParam);
		m_lvSettingEmail.setAdapter(m_adapterSetting);
		m_lvSettingEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored until a successful GetEmail reply has built the list.
				if (m_bIsEdit) {
					// 类型1为可编辑的参数值
					if (m_listXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingEmailActivity.this, SettingEditParaActivity.class);
						// The row position doubles as request code so onActivityResult can find
						// the row again.
						startActivityForResult(intent, position);
					}
				}	
			}	
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nSel, int nCurPos, String strXmlVal) {
				// Selection 0 from the adapter stores the new value in both the map and the row;
				// any other selection only redraws the list.
				if (nSel == 0) {
					m_mapLabel.put(m_listXmlParam.get(nCurPos).getLabel(), strXmlVal);
					m_listXmlParam.get(nCurPos).setXmlVal(strXmlVal);
				}
				m_adapterSetting.notifyDataSetChanged();
			}	
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saving does nothing until a GetEmail reply has created m_mapLabel.
				if (m_mapLabel != null) {
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetEmail", m_mapLabel, m_arrayLabel);
					// Hides save and shows the spinner until the SetEmail reply or a timeout calls
					// changeState(0).
					changeState(1);
					MaApplication.setIsSetPara(true); //标记正在配置参数
				}	
			}	
		});

		// 获取邮件参数
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetEmail", R.array.GetEmailLabel);
		// m_btnSave is looked up above before this call because changeState changes its
		// visibility.
		changeState(1);
	}
	/**
	 * 对于后台的返回信息，进行处理
	 */
    private Handler m_handler=new Handler(new Handler.Callback() {
		// Created as a field, so it exists before onCreate hands it to CtrlManage. Returning false
		// lets the Handler run its own handleMessage as well.
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case MsgDef.CMD_TIME_OUT:// 网络超时
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			case 0xA106:// 设备反馈信息
				// Every 0xA106 reply ends the loading state before its label is inspected.
				changeState(0);
				 StructDocument SD_msg = (StructDocument)msg.obj;	
				if ( (SD_msg.getLastLabel() != null) && SD_msg.getLastLabel().equals("GetEmail"))
				{
					m_mapLabel = XmlDevice.parseThird( SD_msg.getDocument() );
					if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null) {
						// Rows are built only on the first reply whose Err result is "00". Later
						// GetEmail replies still replace m_mapLabel but leave the rows as they
						// are.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") && (!m_bIsEdit)) {
							m_listXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++)
							{
								// Labels missing from the reply, or mapped to null, get no row, so
								// row positions need not match label indexes.
								if (m_mapLabel.containsKey(m_arrayLabel[i]) && (m_mapLabel.get(m_arrayLabel[i]) != null)) {
									StructXmlParam sXmlParam = new StructXmlParam();
									sXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									sXmlParam.setOptionName(m_arrayOption[i]);
									sXmlParam.setLabel(m_arrayLabel[i]);
									m_listXmlParam.add(sXmlParam);
								}
							}
							
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
					// The save button appears after any GetEmail reply, even one whose Err result
					// is not "00".
					m_btnSave.setVisibility(View.VISIBLE);
				}
				else if ((SD_msg.getLastLabel() != null) && SD_msg.getLastLabel().equals("SetEmail")) {
					if (XmlDevice.parseSetIsSuccess(SD_msg.getDocument(), "Host", "SetEmail")){
						ToastUtil.showToastTips(R.string.all_ctrl_success);
    				}
    				else {
    					ToastUtil.showToastTips(R.string.all_ctrl_fail);
    				}
				}
				break;		
			}
			return false;
		}
	});

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult = " + requestCode);
		
		// The size check rejects request codes that are not row positions. Updating the map makes
		// the next save send the edited value.
		if (resultCode == RESULT_OK && m_mapLabel != null && requestCode < m_listXmlParam.size()) {
			String strPara = data.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

    /**
     * 改变界面操作时状态
     * @param bState 当前状态
     */
	private void changeState(int bState) {
		// State 0 stops the animation and shows save; state 1 hides save and animates the spinner;
		// any other value does nothing.
		switch (bState) {
		case 0:// 初始化状态
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:// 加载状态
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
