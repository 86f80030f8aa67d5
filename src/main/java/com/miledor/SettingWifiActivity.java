/*
 * Shows the device's Wi-Fi access point settings, lets the user edit the SSID, security type and
 * password in child screens, sends the edited set back, and then offers a reboot. onCreate
 * requests GetWifiAp through CtrlManage. The reply reaches m_handler, which fills m_listXmlParam
 * and m_mapLabel and sets m_bIsEdit, the flag that enables row clicks. onActivityResult writes
 * each child screen's result into both the row and m_mapLabel, and the save button sends that map
 * as SetWifiAp. A successful SetWifiAp reply opens the reboot dialog, and changeState swaps the
 * header between the spinner and the save button while requests are pending.
 */
package com.miledor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.tech.custom.CustomDialog;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWifiActivity extends MaBaseActivity
{
	private WifiManager m_wifiManager;
	/**
	 * Results of the most recent scan, read again on every onResume.
	 */
	private List<ScanResult> m_localList;
	/**
	 * Security code per scan result, index-aligned with m_ssidArray: 1 if the capabilities mention
	 * WEP, 2 if they mention WPA, otherwise 0.
	 */
	private int[] m_wifiResultsEncodeTypes;
	/**
	 * SSIDs from the latest non-empty scan; when present, the SSID row offers a pick list instead
	 * of free text. A scan with no results leaves the previous array in place.
	 */
	private String[] m_ssidArray;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * One row per label whose reply value was non-empty, so a row's index need not match its
	 * label's index in m_arrayLabel.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private ListView m_lvSettingWifi;
	/**
	 * Display names and protocol labels, paired by index, loaded from the two GetWifiSetting
	 * arrays.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	/**
	 * Label-to-value map from the GetWifiAp reply and the map sent on save; it stays null until
	 * the first successful read, which the save button checks.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * Password part of the Pwd value; an empty value makes saving ask for confirmation first.
	 */
	private String m_strPassword;

	private final int REQUEST_CODE_SSID = 1;
	private final int REQUEST_CODE_SECURE = 2;
	private final int REQUEST_CODE_PWD = 3;
	
	/**
	 * Set after the first successful GetWifiAp reply; until then row clicks are ignored, and after
	 * it later GetWifiAp replies do not rebuild the list.
	 */
	private boolean m_bIsEdit;
	private LoadingDialog m_dialogWait;

	/**
	 * Codes understood by showCodeDialog.
	 */
	private final int CODE_DIALOG_WIFI_PSW_NULL = 3;
	private final int CODE_DIALOG_REBOOT = 4;
	/**
	 * Security type names; onActivityResult maps positions 0 to 2 of this list to fixed protocol
	 * values.
	 */
	private String[] m_wifiEncodeTypeArray;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_network_wifi);

		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		// The animation is the view's background drawable, so changeState can start and stop it.
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView
				.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetWifiSettingOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWifiSettingLabel);
		m_wifiEncodeTypeArray = getResources().getStringArray(R.array.WifiEncodeType);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingWifi = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setSelectors(m_wifiEncodeTypeArray);
		m_lvSettingWifi.setAdapter(m_adapterSetting);

		m_lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Rows are not editable until the device values have loaded.
				if (!m_bIsEdit)
				{
					return;
				}
				
				StructXmlParam xmlParam = m_listXmlParam.get(position);
				String sxmlTitle = xmlParam.getLabel();
				Intent intent = new Intent();

				intent.putExtra("TITLE", xmlParam.getOptionName());
				// POSITION is sent to the child and returned, so onActivityResult can find the row
				// to update.
				intent.putExtra("POSITION", position);
				// Branches on the protocol label stored in the row, not on the display name.
				if ("Secure".equals(sxmlTitle))
				{
					intent.setClass(SettingWifiActivity.this,
							SettingSimpleListActivity.class);
					intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
					intent.putExtra("SEL_ITEM_POS", xmlParam.getSelPosition());
					startActivityForResult(intent, REQUEST_CODE_SECURE);
				} else if ("Ssid".equals(sxmlTitle))
				{
					// With scan results, the SSID is picked from the scanned names with the first
					// one preselected; otherwise it is typed in.
					if (m_ssidArray != null && m_ssidArray.length > 0)
					{
						intent.setClass(SettingWifiActivity.this,
								SettingSimpleListActivity.class);
						intent.putExtra("STRING_LIST", m_ssidArray);
						intent.putExtra("SEL_ITEM_POS", 0);
						startActivityForResult(intent, REQUEST_CODE_SSID);
					} else
					{
						intent.setClass(SettingWifiActivity.this,
								SettingEditParaActivity.class);
						intent.putExtra("PARA", xmlParam.getXmlVal());
						startActivityForResult(intent, REQUEST_CODE_SSID);
					}
				} else if ("Pwd".equals(sxmlTitle))
				{
					intent.setClass(SettingWifiActivity.this,
							SettingEditParaActivity.class);
					intent.putExtra("PARA", xmlParam.getXmlVal());
					startActivityForResult(intent, REQUEST_CODE_PWD);
				}
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Save does nothing until a successful GetWifiAp reply has filled the map.
				if (m_mapLabel!=null)
				{	
					// An empty password first asks for confirmation; that dialog's OK button sends
					// the same request.
					if (TextUtils.isEmpty(m_strPassword))
					{
						showCodeDialog(CODE_DIALOG_WIFI_PSW_NULL);
					} else
					{
						CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetWifiAp", m_mapLabel, m_arrayLabel);
						// Hiding the save button while the request is pending keeps it from being
						// sent twice before the reply or timeout arrives.
						changeState(1);
						MaApplication.setIsSetPara(true);
					}
				}
			}
		});

		// Initial read of the current settings; the spinner runs until the reply or a timeout
		// reaches m_handler.
		CtrlManage
				.getSingleton()
				.reqSimpleGetParam(m_handler, "Host", "GetWifiAp", R.array.GetWifiSettingLabel);
		changeState(1);
		
		m_wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		m_dialogWait = new LoadingDialog(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled child screens change nothing.
		if (resultCode==RESULT_OK)
		{
			int position = data.getIntExtra("POSITION", 0);
			String sxmlTitle = m_listXmlParam.get(position).getLabel();
			
			Bundle bundle = data.getExtras();
			String strPara = bundle.getString("PARA");
			LogUtil.d("strPara = "+strPara);
			// Replies have the form "value|index"; for example "TYP,WEP|1" splits into two parts
			// and selPos becomes 1. With any other part count, or a non-numeric index, selPos
			// stays -1.
			String[] strParaArray = strPara.split("\\|");
			int selPos = -1;
			if (strParaArray.length == 2)
			{
				try
				{
					selPos = Integer.parseInt(strParaArray[1]);
				}catch (Exception e){
					e.printStackTrace();
					selPos = -1;
				}
			}
			
			switch (requestCode)
			{
				case REQUEST_CODE_SSID:
					// In list mode, the returned index selects a scanned SSID, which is wrapped by
					// XmlDevice.setStrValue; an index outside the array is ignored.
					if (m_ssidArray != null && m_ssidArray.length > 0)
					{
						if (selPos!=-1)
						{
							if (selPos<m_ssidArray.length)
							{
								m_listXmlParam.get(position).setXmlVal(XmlDevice.setStrValue(m_ssidArray[selPos]));
								m_mapLabel.put(sxmlTitle,  XmlDevice.setStrValue(m_ssidArray[selPos]));
							}
						}
					}else
					{
						// In typed mode, the whole reply string is stored unchanged, and only when
						// it has two parts.
						if (strParaArray.length == 2)
						{
							m_listXmlParam.get(position).setXmlVal(strPara);
							m_mapLabel.put(sxmlTitle,  strPara);
						}
					}
					break;
				case REQUEST_CODE_SECURE:
					if (selPos!=-1)
					{
						// Positions 0, 1 and 2 get fixed values. Any later position inside the
						// array falls back to the OPEN value, and positions past the end are
						// ignored.
						if (selPos<m_wifiEncodeTypeArray.length)
						{
							String newXmlValString;
							if (selPos == 0)
							{
								newXmlValString = "TYP,OPEN|0";
							} else if (selPos == 1)
							{
								newXmlValString = "TYP,WEP|1";
							} else if (selPos == 2)
							{
								newXmlValString = "TYP,WAP|2";
							} else
							{
								newXmlValString = "TYP,OPEN|0";
							}
							m_listXmlParam.get(position).setXmlVal(newXmlValString);
							m_mapLabel.put(sxmlTitle, newXmlValString);
						}
					}
					
					break;
				case REQUEST_CODE_PWD:
					// A password reply with no second part clears m_strPassword so the
					// empty-password prompt appears. The row and m_mapLabel take the empty value
					// too, so that empty value is what gets sent.
					if (strParaArray.length==1)
					{
						m_strPassword="";
						m_listXmlParam.get(position).setXmlVal(strPara);
						m_mapLabel.put(sxmlTitle, strPara);
					}else if (strParaArray.length == 2)
					{
						// The part after the bar becomes the password checked on save, while the
						// row and the map keep the whole reply string.
						m_strPassword = strParaArray[1];
						m_listXmlParam.get(position).setXmlVal(strPara);
						m_mapLabel.put(sxmlTitle, strPara);
					}
					break;
			}
			// Redraws the rows after any accepted result, even when no row changed.
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 means idle (spinner stopped, save shown) and state 1 means busy (save hidden,
	 * spinner running); other values do nothing.
	 */
	private void changeState(int newState)
	{
		switch (newState)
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
			default:
				break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// getScanResults returns the last scan the system made; no new scan is started here.
		m_localList = m_wifiManager.getScanResults();
		int resultsItemCount = m_localList.size();
		if (resultsItemCount>0)
		{
			m_ssidArray = new String[resultsItemCount];
			m_wifiResultsEncodeTypes = new int[resultsItemCount];
			for (int i=0;i<resultsItemCount;i++)
			{
				ScanResult scanResult = m_localList.get(i);
				m_ssidArray[i] = scanResult.SSID;
				
				// WEP is tested before WPA, so capabilities that mention both count as WEP; null
				// capabilities give 0.
				if (scanResult.capabilities != null
						&& (scanResult.capabilities.contains("wep") || scanResult.capabilities
								.contains("WEP")))
				{
					m_wifiResultsEncodeTypes[i]=1;
				} else if (scanResult.capabilities != null
						&& (scanResult.capabilities.contains("wpa") || scanResult.capabilities
								.contains("WPA")))
				{
					m_wifiResultsEncodeTypes[i]=2;
				} else
				{
					m_wifiResultsEncodeTypes[i] = 0;
				}
			}
		}
	}

	/**
	 * Builds a two-button confirmation dialog for the given code; any other code shows a dialog
	 * with only the title.
	 */
	public void showCodeDialog(int codeType)
	{
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.all_tips);
		switch (codeType)
		{
			case CODE_DIALOG_WIFI_PSW_NULL:
				customBuilder.setMessage(getString(R.string.setting_wifi_password_empty));
				customBuilder.setPositiveButton(R.string.all_sure,new DialogInterface.OnClickListener()
						 {
							 @Override
							 public void onClick(DialogInterface dialog,int which)
							 {
								 dialog.cancel();

								 // Sends the settings with the empty password, as the save button
								 // does when a password is set.
								 CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetWifiAp", m_mapLabel, m_arrayLabel);
								 changeState(1);
								 MaApplication.setIsSetPara(true);
							 }
						 });
				customBuilder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener()
						 {
							 @Override
							 public void onClick(DialogInterface dialog,int which)
							 {
								 dialog.cancel();
							 }
						 });
				break;
			case CODE_DIALOG_REBOOT:
				customBuilder.setMessage(getString(R.string.setting_wifi_reboot_now));
				customBuilder.setPositiveButton(R.string.all_sure,new DialogInterface.OnClickListener()
						 {
							 @Override
							 public void onClick(DialogInterface dialog,int which)
							 {
								 dialog.cancel();
								 // The wait dialog stays up until a reply labelled "Reset"
								 // arrives or the request times out.
								 CtrlManage.getSingleton().reqReboot(m_handler);
								 m_dialogWait.show();
							 }
						 });
				customBuilder.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener()
						 {
							 @Override
							 public void onClick(DialogInterface dialog,int which)
							 {
								 dialog.cancel();
							 }
						 });
				break;
			default:
				break;
		}

		CustomDialog customDialog = customBuilder.create();
		customDialog.show();
	}
	/**
	 * Created while the activity is constructed, so it uses the main thread's looper and its
	 * callbacks may touch views directly.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what)
			{
				case MsgDef.CMD_TIME_OUT://socket time out
				{
					// Both a timeout and any device reply end the busy state and bring the save
					// button back.
					changeState(0);
					if (m_dialogWait.isShowing())
					{
						m_dialogWait.dismiss();
					}
					ToastUtil.showToastTips(R.string.all_network_timeout);
				}
					break;
				case 0xA106:// xml reply from the device
				{
					changeState(0);
					StructDocument xmlName = (StructDocument)msg.obj;
					// The last label names the command this reply answers.
					String commandString = xmlName.getLastLabel();
					Document rootElement = xmlName.getDocument();
					if (TextUtils.isEmpty(commandString))
					{
						break;
					}
					
					if (commandString.equals("GetWifiAp"))
					{
						if (XmlDevice.parseReqIsSuccess(rootElement))
						{
							// Only the first successful read builds the list, so a later reply
							// cannot overwrite the user's edits.
							if (!m_bIsEdit)
							{
								m_listXmlParam.clear();
								m_mapLabel = XmlDevice.parseThird(rootElement);
								// Rows follow the order of m_arrayLabel; labels that are missing
								// or empty in the reply get no row.
								for (int i = 0; i < m_arrayLabel.length; i++)
								{
									if (m_mapLabel.containsKey(m_arrayLabel[i]))
									{
										if (!TextUtils.isEmpty(m_mapLabel.get(m_arrayLabel[i])))
										{
											StructXmlParam xmlParam = new StructXmlParam();
											xmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
											xmlParam.setOptionName(m_arrayOption[i]);
											xmlParam.setLabel(m_arrayLabel[i]);
											if (m_arrayLabel[i].equals("Secure"))
											{
												xmlParam.setSelectorNames(m_wifiEncodeTypeArray);
											}
											if (m_arrayLabel[i].equals("Pwd"))
											{
												// Keeps only the string result of the Pwd value for
												// the empty-password check on save.
												m_strPassword = XmlDevice.getStrResult(m_mapLabel.get(m_arrayLabel[i]));
											}
											m_listXmlParam.add(xmlParam);
										}
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
						}else
						{
							// After a failed read the save button stays hidden and m_mapLabel
							// stays null, so nothing can be saved.
							m_btnSave.setVisibility(View.INVISIBLE);
						}
					}else if (commandString.equals("SetWifiAp"))
					{
						if (XmlDevice.parseReqIsSuccess(rootElement))
						{
							// A successful write offers a reboot.
							showCodeDialog(CODE_DIALOG_REBOOT);
							ToastUtil.showToastTips(R.string.all_ctrl_success);
						}else
						{
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}else if (commandString.equals("Reset")){
						// A Reset reply closes the wait dialog opened by the reboot request; only
						// failure is reported.
						if (m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}
						if (!XmlDevice.parseReqIsSuccess(rootElement))
						{
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
					break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

}
