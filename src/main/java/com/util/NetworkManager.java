/*
 * Reports the phone's Wi-Fi link, network name and DHCP gateway through the WifiManager fetched
 * once in the constructor. Whether any network is up and whether location is on are answered
 * statically through MaApplication.getContext() on each call, and showOpenGpsDialog leads the user
 * to the location settings.
 */
package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.MaApplication;
import com.cyrevik.R;

/**
 * Wi-Fi state of the phone (instance methods) and general network and location state (static).
 */
public class NetworkManager {

	private Context m_context;
	private WifiManager m_wifiManager;

	public NetworkManager(Context context) {
		// The application context is kept, not the one passed in, so a long-lived instance does
		// not hold an activity.
		m_context = context.getApplicationContext();
		m_wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return m_wifiManager;
	}

	/** Wi-Fi是否已连接 */
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is asked about, so a phone on mobile data alone gets false here
		// while isNetworkConnected returns true.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/** 当前Wi-Fi名称, without the quotes that getSSID puts around it; "" when unknown */
	public String getCurrentSSID() {
		WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return "";
		}
		String strSsid = wifiInfo.getSSID();
		// Example: the system gives "Home" with its quotes, which becomes Home; a single quote
		// character is too short to strip and stays.
		if (strSsid.length() >= 2 && strSsid.startsWith("\"") && strSsid.endsWith("\"")) {
			strSsid = strSsid.substring(1, strSsid.length() - 1);
		}
		// The system's placeholder for an unreadable name also becomes "", so callers test one
		// empty value.
		return "<unknown ssid>".equals(strSsid) ? "" : strSsid;
	}

	/** 网关地址 as dotted text; DhcpInfo holds it with the first byte lowest */
	public String getGatewayIpAddress() {
		int s32Gateway = m_wifiManager.getDhcpInfo().gateway;
		return (s32Gateway & 0xFF) + "." + ((s32Gateway >> 8) & 0xFF) + "."
				+ ((s32Gateway >> 16) & 0xFF) + "." + ((s32Gateway >> 24) & 0xFF);
	}

	/** 网络是否可用 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) MaApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 定位服务是否打开 */
	public static boolean isLocationEnabled() {
		LocationManager lm = (LocationManager) MaApplication.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		// From Android 9 the manager answers for the location switch as a whole; before it, either
		// the GPS or the network provider being on counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return lm.isLocationEnabled();
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 提示打开定位, OK opens the location settings */
	public static void showOpenGpsDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.network_open_gps_tips);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
