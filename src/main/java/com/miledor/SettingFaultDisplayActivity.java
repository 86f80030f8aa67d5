/*
 * Shows the host's fault-display settings as an editable list and sends edited values back to the
 * host. onCreate loads option names and labels from resources, binds the list to an adapter, sends
 * the get request and starts the spinner. The handler keeps the reply's label map and builds one
 * row for each display label found in it. Edits reported by the adapter callback go into that same
 * map, and the save button sends the map back as the set request. changeState switches between the
 * spinner and the save button while a request is pending.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingFaultDisplayActivity extends MaBaseActivity
{
	/**
	 * m_arrayOption and m_arrayDisplayLabel are used as parallel arrays: index k of the first
	 * gives the shown name for the label at index k of the second.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayDisplayLabel;
	private ListView m_lvSendby;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_list;
	/**
	 * Label-to-value map from the last get reply; it is both where edits are written and what save
	 * sends, so save does nothing until a get reply has arrived.
	 */
	private HashMap<String, String> m_mapLabel;
	private Button m_btnSave;
	private String m_thirdLabelGet = "GetKeyboardFault";
	private String m_thirdLabelSet = "SetKeyboardFault";
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Set after the first successful get reply, so later get replies still replace m_mapLabel but
	 * never add the rows a second time.
	 */
	private boolean m_bIsEdit;
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			int msgType = msg.what;
			switch (msgType)
			{
			// response to a request
			case 41222:
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply tells which request it answers, which separates get
				// replies from set replies.
				String stThirdLabel = arrayLabels[arrayLabels.length - 1];
				if(m_thirdLabelGet.equals(stThirdLabel))
				{
					changeState(0);
					if(XmlDevice.parseReqIsSuccess(document))
					{
						m_mapLabel = XmlDevice.parseThird(document);
						if(!m_bIsEdit)
						{
							for(int k = 0 ; k < m_arrayDisplayLabel.length ; ++ k)
							{
								// Only labels present in the reply with a non-null value become
								// rows, so row positions can differ from array indices: if the
								// second of three labels is missing, row 1 holds the third label.
								if(m_mapLabel.containsKey(m_arrayDisplayLabel[k]) && m_mapLabel.get(m_arrayDisplayLabel[k]) != null)
								{
									StructXmlParam stParam = new StructXmlParam();
									stParam.setXmlVal(m_mapLabel.get(m_arrayDisplayLabel[k]));
									stParam.setOptionName(m_arrayOption[k]);
									stParam.setLabel(m_arrayDisplayLabel[k]);
									m_list.add(stParam);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				}else if(m_thirdLabelSet.equals(stThirdLabel))
				{
					changeState(0);
					XmlDevice.showXmlResultToastTips(document);
				}
				break;
			}
			// request timed out
			case MsgDef.CMD_TIME_OUT:
			{
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
			}
			default:
				break;
			}
			return false;
		}
	});

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_fault_display);
		setBackButton();
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.SingleFaultDiplayOption);
		m_arrayDisplayLabel = getResources().getStringArray(R.array.GetFaultDisplayLabel);;
		m_list = new ArrayList<StructXmlParam>();
		m_lvSendby = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_list);
		m_lvSendby.setAdapter(m_adapterSetting);
		m_adapterSetting.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int type, int arg0, String arg1)
			{
				if(type == 0)
				{
					// Type 0 reports an edit: arg0 is the row index and arg1 the new value, stored
					// under that row's own label rather than an array index.
					m_mapLabel.put(m_list.get(arg0).getLabel(), arg1);
				}
			}
		});
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(m_mapLabel != null)
				{
					// The whole map is sent, including entries the user did not change.
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", m_thirdLabelSet, m_mapLabel, R.array.GetFaultDisplayLabel);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", m_thirdLabelGet, R.array.GetFaultDisplayLabel);
		changeState(1);
	}

	/**
	 * State 0 stops and hides the spinner and shows save; state 1 hides save, so no further set
	 * can be sent while busy, and runs the spinner; other values change nothing.
	 */
	private void changeState(int iState)
	{
		switch(iState)
		{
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
		}
	}
}
