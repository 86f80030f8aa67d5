/*
 * Lets the user type a Wi-Fi SSID and password and sends them to a device with an EsptouchTask on
 * a background AsyncTask, showing progress and results in one shared ProgressDialog. onResume
 * fills the SSID field from the current connection and builds a pickable list of the phone's saved
 * networks. Pressing the config button starts EsptouchAsyncTask3 and a ThreadTime counter thread
 * together. The counter posts elapsed seconds to m_handler, which dismisses the dialog once 20
 * seconds have passed. The shared flag m_bIsOpenThreadTime keeps the counter looping and is
 * cleared by that handler, by dialog dismissal and by onStop.
 */
package com.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.cyrevik.R;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.NetworkManager;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**在配置smartconfig界面，WIFI联网
 */
public class MaWifiSmartConfigEsptouchActivity extends MaBaseActivity
{
	/**
	 * Message selectors for showUserDialog; each one picks a single string resource for the alert
	 * body.
	 */
	private final int DIALOG_CONNECTION_SUCCESS = 0;
	private final int DIALOG_CONNECTION_FAILURE = 1;
	private final int DIALOG_NO_NETWORK = 2;
	private final int DIALOG_CONNECTION_TIMEOUT = 3;
	
	private EspWifiAdminSimple m_wifiAdmin;
	private WifiManager m_wifiManager;
	private ProgressDialog m_progressDialog;
	private EditText m_etSsid;
	private EditText m_etPsw;
	private LinearLayout m_layoutListSsid;
	private ListView m_lvSsid;
	/**
	 * Saved-network SSIDs with surrounding quotes removed, rebuilt on each onResume; it stays null
	 * when there are no saved networks, and the wifi-icon button then keeps the list hidden.
	 */
	private String[] m_ssidArray;
	
	/**
	 * Loop condition for ThreadTime, written on the UI thread and read by the counter thread;
	 * clearing it stops the counter within about one second.
	 */
	private boolean m_bIsOpenThreadTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_wifi_smart_config_esptouch);
		
		setBackButton();
		setTitle(R.string.smartconfig_title);
		
		m_wifiAdmin = new EspWifiAdminSimple(this);
		m_progressDialog = new ProgressDialog(this);
		m_etSsid = (EditText)findViewById(R.id.et_ssid);
		m_etPsw = (EditText)findViewById(R.id.et_psw);
		m_lvSsid = (ListView)findViewById(R.id.lv_list);
		m_layoutListSsid = (LinearLayout)findViewById(R.id.layout_list_ssid);
		
		ButtonUtil.setButtonListener(this, R.id.btn_config, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_wifi_icon, m_onClickListener);
		
		m_wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// 弹出Gps对话框
		if (!NetworkManager.isLocationEnabled())
		{
			NetworkManager.showOpenGpsDialog(this);
		}
	}

	// 判断wifi是否链接
	public boolean isWifiConnect()
	{
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network's state is checked, so a phone connected through mobile data
		// alone returns false here.
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		return false;
	}
	
	protected void onResume()
	{
		super.onResume();
		
		// 显示wifi的名称
		if (m_wifiManager.isWifiEnabled() && isWifiConnect())
		{
			// getSSID returns the name wrapped in double quotes when it is readable text, for
			// example "\"HomeNet\"", which the next step turns into HomeNet.
			String strSsid = m_wifiManager.getConnectionInfo().getSSID(); 
			
			if (!TextUtils.isEmpty(strSsid))
			{	
				if (strSsid.startsWith("\"") && strSsid.endsWith("\""))
				{
					strSsid = strSsid.substring(1, strSsid.length() - 1);
				}
				
				// contains is used rather than equals, so the platform placeholder matches even
				// with the angle brackets around it.
				if (!strSsid.contains("unknown ssid"))
				{
					m_etSsid.setText(strSsid);
					m_etSsid.setSelection(strSsid.length());
				}
			}
		}
		
		// 显示已经联网过的wifi
		List<WifiConfiguration> wifiConfiguredList = m_wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, so both null and an empty list leave m_ssidArray
		// as it was.
		if (wifiConfiguredList != null && wifiConfiguredList.size() > 0)
		{
			int nSize = wifiConfiguredList.size();
			m_ssidArray = new String[nSize];
			for (int i=0; i<nSize; i++)
			{
				String strSsid = wifiConfiguredList.get(i).SSID;
				if (!TextUtils.isEmpty(strSsid))
				{
					if (strSsid.startsWith("\"") && strSsid.endsWith("\""))
					{
						strSsid = strSsid.substring(1, strSsid.length() - 1);
					}
				}
				
				// Null or empty SSIDs are stored unchanged, so the list can show blank rows.
				m_ssidArray[i] = strSsid;
			}
		}
		
		// 设置SSID的列表
		if (m_ssidArray != null && m_ssidArray.length > 0)
		{
			List<Map<String, String>> listData = new ArrayList<Map<String,String>>();
			for (String ssid : m_ssidArray)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("ssid", ssid);
				listData.add(map);
			}
			// The "ssid" key of each map is bound to the tv_title view of one row layout.
			SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.item_wifi_ssid_name, 
					new String[] {"ssid"}, new int[] {R.id.tv_title});
			m_lvSsid.setAdapter(adapter);
			m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					// Choosing a row closes the list and copies that SSID into the field, with the
					// cursor placed at its end.
					m_layoutListSsid.setVisibility(View.GONE);
					// 设置
					if (position < m_ssidArray.length)
					{
						m_etSsid.setText(m_ssidArray[position]);
						m_etSsid.setSelection(m_etSsid.getText().length());
					}
				}
			});
		}
	}

	/**
	 * 弹出用户提示对话框
	 * @param dialogId
	 */
	private void showUserDialog(int dialogId)
	{
		// An id that matches none of the branches shows an alert with only the title and the
		// confirm button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		
		if (dialogId == DIALOG_NO_NETWORK)
		{
			builder.setMessage(getString(R.string.alert_no_network_title));
		}
		else if (dialogId == DIALOG_CONNECTION_FAILURE)
		{
			builder.setMessage(getString(R.string.alert_network_connect_fail));
		}
		else if (dialogId == DIALOG_CONNECTION_TIMEOUT)
		{
			builder.setMessage(getString(R.string.all_network_timeout));
		}
		else if (dialogId == DIALOG_CONNECTION_SUCCESS)
		{
			builder.setMessage(getString(R.string.alert_network_connect_ok));
		}
		
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	
	/**
	 * Expects four string params in order: SSID, BSSID, password and the number of device results
	 * to wait for.
	 */
	private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>>
	{
		/**
		 * Guards mEsptouchTask between its creation in doInBackground and the cancel listener, so
		 * a cancel that arrives during setup waits until the task exists before interrupting it.
		 */
		private final Object mLock = new Object();

		@Override
		protected void onPreExecute()
		{
			m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_configuring));
			m_progressDialog.setCanceledOnTouchOutside(false);
			
			// 当对话框取消
			m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					synchronized (mLock)
					{
						if (mEsptouchTask != null)
						{
							mEsptouchTask.interrupt();
						}
					}
				}
			});
			
			// button
			m_progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.all_please_wait), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			m_progressDialog.show();
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			// Any way the dialog closes, whether by the timer, by onStop or by the final button,
			// stops the ThreadTime loop.
			m_progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{	
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					m_bIsOpenThreadTime = false;
				}
			});
		}

		private IEsptouchTask mEsptouchTask;

		@Override
		protected List<IEsptouchResult> doInBackground(String... params)
		{
			int taskResultCount = -1;
			synchronized (mLock)
			{
				String apSsid = m_wifiAdmin.getWifiConnectedSsidAscii(params[0]);
				String apBssid = params[1];
				String apPassword = params[2];
				String taskResultCountStr = params[3];
				// The click handler passes "1", so the task waits for one device.
				taskResultCount = Integer.parseInt(taskResultCountStr);
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, MaWifiSmartConfigEsptouchActivity.this);
				// The listener is called off the UI thread, so the toast is posted with
				// runOnUiThread.
				mEsptouchTask.setEsptouchListener(new IEsptouchListener()
				{
					@Override
					public void onEsptouchResultAdded(final IEsptouchResult result)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								String text = result.getBssid() + getString(R.string.smartconfig_esptouch_connected);
								ToastUtil.showToastTips(text);
							}
						});
					}
				});
			}
			List<IEsptouchResult> resultList = null;
			try
			{
				// Any exception leaves resultList null, and onPostExecute then shows the failure
				// message.
				resultList = mEsptouchTask.executeForResults(taskResultCount);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result)
		{
			// Enables the button and relabels it as confirm; its click handler does nothing, so
			// the dialog's default button handling closes it.
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.all_sure);
			if (result == null)
			{
				m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_failed));
				return;
			}
			IEsptouchResult firstResult = result.get(0);
			// check whether the task is cancelled and no results received
			if (!firstResult.isCancelled())
			{
				if (firstResult.isSuc())
				{
					StringBuilder sb = new StringBuilder();
					// 最多显示7条结果
					int count = 0;
					for (IEsptouchResult resultInList : result)
					{
						// Each line shows the device's BSSID and its IP address as text.
						sb.append(getString(R.string.smartconfig_esptouch_success) + "! SSID=" 
					+ resultInList.getBssid() + ", IP=" + resultInList.getInetAddress().getHostAddress() + "\n");
						count++;
						if (count > 6)
						{
							break;
						}
					}
					m_progressDialog.setMessage(sb.toString());
				}
				else
				{
					m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_failed));
				}
			}
		}
	}
	
	/**
	 * 点击监听
	 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int nId = v.getId();
				switch (nId)
				{
					case R.id.btn_config:
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        // Hides the keyboard before the progress dialog covers the form.
				        imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        
						if (m_wifiManager.isWifiEnabled())
						{
							String ssid = m_etSsid.getText().toString();
							String psw = m_etPsw.getText().toString();
							// The BSSID comes from the phone's current connection, not from the
							// typed SSID.
							String bssid = m_wifiAdmin.getWifiConnectedBssid();
							String taskCount = Integer.toString(1);
							
							EsptouchAsyncTask3 esptouchAsyncTask3 = new EsptouchAsyncTask3();
							esptouchAsyncTask3.execute(ssid, bssid, psw, taskCount);
							
							// The flag is set before the thread starts so its first loop check
							// passes.
							m_bIsOpenThreadTime = true;
							ThreadTime thread = new ThreadTime();
							thread.start();
						}
						else
						{
							showUserDialog(DIALOG_NO_NETWORK);
						}
						break;
					}
					
					case R.id.ibtn_wifi_icon:
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        
						if (m_ssidArray != null && m_ssidArray.length > 0)
						{
							{
								// Toggles the saved-network list between shown and hidden.
								if (m_layoutListSsid.isShown())
								{
									m_layoutListSsid.setVisibility(View.GONE);
								}
								else
								{
									m_layoutListSsid.setVisibility(View.VISIBLE);
								}
							}
						}
						else
						{
							m_layoutListSsid.setVisibility(View.GONE);
						}
						break;
					}
					
				}
			}
		};
	
	/**
	 * 计时处理，超过20秒关闭进度对话框
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// arg1 holds elapsed seconds: the first message carries 0, and the one carrying 20
			// arrives about 20 seconds after the button press.
			if (msg.arg1 >= 20) // 大于20秒dismiss对话框
			{
				m_bIsOpenThreadTime = false;
				if (m_progressDialog.isShowing())
				{
					m_progressDialog.dismiss();
				}
			}
			return false;
		}
	});
	
	/**
	 *	计时线程，每秒发送一次已过秒数
	 */
	private class ThreadTime extends Thread
	{
		public void run()
		{
			int time = 0;
			// Sends a message at once with time 0, then one per second, until the flag is cleared.
			while(m_bIsOpenThreadTime)
			{
				Message msg = new Message(); 
				msg.arg1 = time;
				m_handler.sendMessage(msg); 
				SystemClock.sleep(1000);
				time++;
			}
			
		}
	}
	
	@Override
	protected void onStop()
	{
		// Dismissing here also triggers the dialog's dismiss listener; the flag is cleared again
		// for the case where the dialog was not showing.
		if (m_progressDialog.isShowing())
		{
			m_progressDialog.dismiss();
		}
		
		m_bIsOpenThreadTime = false;
		super.onStop();
	}
}
