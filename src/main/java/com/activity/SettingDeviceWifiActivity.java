/*
 * Reads a device's Wi-Fi parameters over the network and lets the user edit them and send them
 * back. onCreate sends a GetWiFiPara request through NetManageAll for the DID given in the intent.
 * m_handler receives the reply, parses it into m_mapLabel and builds one list row for each
 * configured label that has a non-null value. Tapping an editable row opens
 * SettingEditParaActivity with the row position as request code, and onActivityResult writes the
 * returned value into both the row and m_mapLabel. Save sends m_mapLabel back as SetWiFiPara, and
 * changeState switches between the loading animation and the save button around each request.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.miledor.SettingEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *	设备WiFi参数设置
 */
public class SettingDeviceWifiActivity extends MaBaseActivity
{
	/**
	 * Request code for results from a Wi-Fi selection screen; results from row edits use the row
	 * position as their code.
	 */
	private static final int ACT_SELECT_WIFI = 99;
	
	private Context m_context;
	private ListView m_lvSettingCenter;
	private AnimationDrawable m_animLoad;
	private ImageView m_ivLoadingView;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listStructXmlParam;

	private String m_strDid;
	/**
	 * Parallel to m_arrayOption: label i is shown under option name i.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	
	/**
	 * Path labels for the request; the Get and Set replies are told apart by their last label.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetWiFiPara";
	private static String m_strThirdLabelGet = "GetWiFiPara";
	/**
	 * Becomes true only after a Get reply whose Err result is "00"; until then row taps are
	 * ignored.
	 */
	private boolean m_bIsEdit = false;
	/**
	 * Label-to-value map from the last Get reply; edits are written into it and Save sends it.
	 */
	private HashMap<String, String> m_mapLabel;
	private Button m_btnSave;
	
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Reply from the network layer; the spinner is stopped first so it also stops when
				// the reply has no last label.
				case 4660:
				{
					changeState(0);
					StructDocument strDocument = (StructDocument) msg.obj;
					if (strDocument.getLastLabel() == null)
					{
						break;
					}

					if (strDocument.getLastLabel().equals(m_strThirdLabelGet))
					{
						m_mapLabel = XmlDevice.parseThird(strDocument.getDocument());
						
						// When the result is not "00" the rows stay as they were, but the save
						// button is still shown.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
								&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
						{
							m_listStructXmlParam.clear();
							for (int i = 0; i < m_arrayLabel.length; i++)
							{
								// Labels that are missing or have null values are skipped, so row
								// positions can differ from label indexes; each row therefore
								// stores its own label.
								if (m_mapLabel.containsKey(m_arrayLabel[i]))
								{
									if (m_mapLabel.get(m_arrayLabel[i]) != null)
									{
										StructXmlParam structXmlParam = new StructXmlParam();
										structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structXmlParam.setOptionName(m_arrayOption[i]);
										structXmlParam.setLabel(m_arrayLabel[i]);
										m_listStructXmlParam.add(structXmlParam);
									}
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
						m_btnSave.setVisibility(View.VISIBLE);
					}

					else if (strDocument.getLastLabel().equals(m_strThirdLabelSet))
					{
						XmlDevice.showXmlResultToastTips(strDocument.getDocument());
					}
					break;
				}
				// 超时
				case MsgDef.CMD_TIME_OUT:
				{
					changeState(0);
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
				}

			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;

		m_strDid = getIntent().getStringExtra("DID");
		setContentView(R.layout.activity_setting_system);
		
		setTitle(R.string.login_wificonfig);
		setBackButton();
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		// Hidden until a reply arrives, so nothing can be saved before the values are loaded.
		m_btnSave.setVisibility(View.INVISIBLE);
		
		m_ivLoadingView = (ImageView) findViewById(R.id.iv_more);

		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.GetWifiParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWiFiParamLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (m_bIsEdit)
				{
					// 非可编辑项点击无反应
					if (m_listStructXmlParam.get(position).getType() == 1 || m_listStructXmlParam.get(position).getType() == 31)
					{
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position)
								.getOptionName());
						intent.putExtra("PARA",
								m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(m_context, SettingEditParaActivity.class);
						// 想要保存在列表中，为了返回修改项
						startActivityForResult(intent, position);
					}
				}
			}

		});

		m_btnSave.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				if (m_mapLabel != null)
				{
					
					if (m_mapLabel.containsKey("Err"))
					{
						// Err came from the Get reply and is removed so it is not sent back with
						// the parameters.
						m_mapLabel.remove("Err");
					}
					NetManageAll.getSingleton().reqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet,
							m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});

		// 初始化先获取参数
		NetManageAll.getSingleton().reqSimpleSet(m_handler, m_strDid, m_strSecondLabel,
				m_strThirdLabelGet, new HashMap<String, String>(), R.array.GetWiFiParamLabel);
		
		// Shows the loading state until the handler receives a reply or a timeout.
		changeState(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			// PARA is the value shown in the row; PARA_SAVE, when present, replaces the value
			// stored in m_mapLabel, so the shown and sent values can differ.
			String setting = data.getExtras().getString("PARA");
			String settingSave = data.getExtras().getString("PARA_SAVE");
			// SSID
			if (requestCode == ACT_SELECT_WIFI)
			{
				// Assumes row 0 holds the SSID and row 2 the encryption mode.
				m_listStructXmlParam.get(0).setXmlVal(setting);
				m_mapLabel.put(m_listStructXmlParam.get(0).getLabel(), setting);
				// type为31的表示来自选择WIFI的界面
				m_listStructXmlParam.get(0).setType(31);
				
				// 有保存值时以保存值为准
				if (settingSave != null)
				{
					m_mapLabel.put(m_listStructXmlParam.get(0).getLabel(), settingSave);
				}
				
				// 加密模式
				String encrySave = data.getExtras().getString("AUTH_MODE");
				if (encrySave != null)
				{
					m_mapLabel.put(m_listStructXmlParam.get(2).getLabel(), encrySave);
					m_listStructXmlParam.get(2).setXmlVal(encrySave);
				}
			}
			else
			{
				// Every other request code is a row position from the item click listener.
				m_listStructXmlParam.get(requestCode).setXmlVal(setting);
				m_mapLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), setting);

				if (settingSave != null)
				{
					m_mapLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), settingSave);
				}

			}
			m_adapterSetting.notifyDataSetChanged();
		}

	}

	/*****************************************************************************************************************
	 *
	 *UI效果的改变
	 ******************************************************************************************************************/
	private void changeState(int modeType)
	{
		// 0 means idle (spinner stopped, save shown) and 1 means loading (save hidden, spinner
		// running); other values change nothing.
		switch (modeType)
		{
			case 0:
			{
				m_animLoad.stop();
				m_ivLoadingView.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			}
			case 1:
			{
				m_btnSave.setVisibility(View.INVISIBLE);
				m_ivLoadingView.setVisibility(View.VISIBLE);
				m_animLoad.start();
				break;
			}
		}

	}

}
