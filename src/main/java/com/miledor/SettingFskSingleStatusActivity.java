/*
 * Shows the status of one wireless device as a list of name and value rows read from the host.
 * onCreate sends a status request for the position given in the intent and starts the spinner. The
 * handler accepts only replies labelled "GetWlsStatus" and rebuilds the rows from the reply's
 * fields when its error code is "00". A timeout stops the spinner and shows a network toast.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingFskSingleStatusActivity extends MaBaseActivity
{
	/**
	 * Device position from the "POSITION" extra, 0 if absent, sent with the status request; m_code
	 * from "CODE" is used only as the title.
	 */
	private int m_position;
	private String m_code;
	/**
	 * m_arrayOption gives the row names by fixed index 0 to 3 for number, battery, tamper and
	 * status; m_arrayDevStatusType turns a numeric status code into text.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayDevStatusType;
	private List<StructEditItem> m_list;
	private ListView m_lvSetting;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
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
				StructDocument stDoc = (StructDocument) msg.obj;
				LogUtil.d("stDocument.getLabel() = " + stDoc.getLastLabel());
				if (stDoc.getLastLabel() != null)
				{
					// Replies with any other last label are ignored and leave the spinner running.
					if(stDoc.getLastLabel().equals("GetWlsStatus"))
					{
						changeState(0);
						HashMap<String, String> hashMapTp = XmlDevice.parseThird(stDoc.getDocument());
						// When Err is missing or not "00", the previous rows stay in place, though
						// the adapter is still notified.
						if(XmlDevice.getLabelResult(hashMapTp.get("Err")) != null && XmlDevice.getLabelResult(hashMapTp.get("Err")).equals("00"))
						{
							m_list.clear();
							// Each row is added only when its key is present, so the list holds
							// zero to four rows, always in the order number, battery, tamper,
							// status.
							if(hashMapTp.containsKey("Num"))
							{
								String sTmp = XmlDevice.getLabelResult(hashMapTp.get("Num"));
								StructEditItem stItem = new StructEditItem(m_arrayOption[0], sTmp, 1);
								m_list.add(stItem);
							}
							if(hashMapTp.containsKey("Bat"))
							{
								String sTmp = XmlDevice.getLabelResult(hashMapTp.get("Bat"));
								// battery value without a decimal point; non-numeric values are shown empty
								String sBat = null;
								// A numeric value gets a decimal point before its last digit: "37"
								// gives "3.7", "125" gives "12.5", and a single digit "5" gives
								// "0.5"; a non-numeric value leaves sBat null.
								if (StringUtil.isNumeric(sTmp))
								{
									int iStrLen = sTmp.length();
									if (iStrLen >= 2)
									{
										sBat = sTmp.substring(0, iStrLen - 1) + "."
												+ sTmp.substring(iStrLen - 1);
									} else
									{
										sBat = "0." + sTmp;
									}
								}
								StructEditItem stItem = new StructEditItem(m_arrayOption[1], sBat, 1);
								m_list.add(stItem);
							}
							if(hashMapTp.containsKey("Tamp"))
							{
								String sTmp = XmlDevice.getLabelResult(hashMapTp.get("Tamp"));
								// Only the exact value "T" shows tamper on; any other value,
								// including null, shows off.
								if(sTmp != null && sTmp.equals("T"))
								{
									StructEditItem stItem = new StructEditItem(m_arrayOption[2], SettingFskSingleStatusActivity.this.getString(R.string.setting_tamper_on), 1);
									m_list.add(stItem);
								}else
								{
									StructEditItem stItem = new StructEditItem(m_arrayOption[2], SettingFskSingleStatusActivity.this.getString(R.string.setting_tamper_off), 1);
									m_list.add(stItem);
								}
							}
							if(hashMapTp.containsKey("Status"))
							{
								String sTmp = XmlDevice.getLabelResult(hashMapTp.get("Status"));
								// If parsing fails, iDevStatus stays 0, so the first status text
								// is shown.
								int iDevStatus = 0;
								try
								{
									iDevStatus = Integer.parseInt(sTmp);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								// Codes at or beyond the array length fall back to entry 0; with
								// four entries, a code of 7 shows entry 0.
								if(iDevStatus < m_arrayDevStatusType.length)
								{
									StructEditItem stItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[iDevStatus], 1);
									m_list.add(stItem);
								}else
								{
									StructEditItem stItem = new StructEditItem(m_arrayOption[3], m_arrayDevStatusType[0], 1);
									m_list.add(stItem);
								}
							}
						}
						m_simpleTextAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			// request timed out
			case MsgDef.CMD_TIME_OUT:
			{
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			default:
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		m_position = intent.getIntExtra("POSITION", 0);
		m_code = intent.getStringExtra("CODE");
		setContentView(R.layout.activity_setting_system);
		setTitle(m_code);
		setBackButton();
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.GetFskDevStatus);
		m_arrayDevStatusType = getResources().getStringArray(R.array.FskDevStatusType);
		m_list = new ArrayList<StructEditItem>();
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		CtrlManage.getSingleton().reqFskSingleDevStatus(m_handler, m_position);
		changeState(1);
	}
	
	/**
	 * Unlike the save-button screens, this only toggles the spinner: 0 stops and hides it, 1 shows
	 * and starts it.
	 */
	private void changeState(int iState)
	{
		switch(iState)
		{
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
	}
}
