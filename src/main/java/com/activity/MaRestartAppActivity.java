/*
 * Rebuilds the app's connections behind the splash layout, then opens the next screen. It reads
 * the saved login settings and that user's stored device list, then in the background sets the
 * server and logs in, starts both network managers and adds every stored device to each. When the
 * task is done it picks the next activity from the TARGET_ACTIVITY extra and finishes itself.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.MaApplication;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetManageDorvoBex;
import com.cyrevik.R;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.util.SharedPreferencesUtil;

import java.util.List;

public class MaRestartAppActivity extends Activity {

	private List<StructP2pDevInfo> m_listIpcInfo;

	private String m_strIp;
	private int m_s32Port;
	private String m_strUserId;
	private String m_strUserPwd;
	private String m_strP2pAddr;

	private String m_strTargetActivity;
	/**
	 * Set to true in onPostExecute before loginSucess runs, so on this path IS_BACKTO_MAIN is
	 * always "TRUE".
	 */
	private boolean m_bIsBackToMainActivity;

	@SuppressLint("StaticFieldLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		setContentView(R.layout.activity_ma_splash);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_strTargetActivity = getIntent().getStringExtra("TARGET_ACTIVITY");
		m_strIp = SharedPreferencesUtil.getLoginIp();
		m_s32Port = SharedPreferencesUtil.getLoginPort();
		m_strUserId = SharedPreferencesUtil.getLoginUserId();
		m_strUserPwd = SharedPreferencesUtil.getLoginUserPwd();
		m_strP2pAddr = SharedPreferencesUtil.getLoginP2pAddr();

		MaDataBase mMaDbBase = new MaDataBase(this);
		// Loaded on the main thread before the task starts; the background loop only reads it.
		m_listIpcInfo = mMaDbBase.fetchIpcListDataWithUser(SharedPreferencesUtil.getLoginUserId());

		// The order matters: network info is set before login, and each manager is started before
		// any device is added to it.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				StructNetInfo netInfo = new StructNetInfo();
				netInfo.setDomain(m_strIp);
				netInfo.setPort(m_s32Port);
				CtrlManage.getSingleton().setNetInfo(netInfo);
				CtrlManage.getSingleton().login(m_strUserId, m_strUserPwd);

				NetManageAll.getSingleton().init();
				NetManageAll.getSingleton().setP2pServerAddr(m_strP2pAddr);
				NetManageAll.getSingleton().startRun();

				NetManageDorvoBex.getSingleton().openHandle(7);
				NetManageDorvoBex.getSingleton().setServer("p2p-relay.example");
				NetManageDorvoBex.getSingleton().startRun();

				StructP2pDevInfo p2pDevInfo;
				for (int i = 0; i < m_listIpcInfo.size(); i++) {
					p2pDevInfo = new StructP2pDevInfo();
					p2pDevInfo.setDid(m_listIpcInfo.get(i).getDid());
					p2pDevInfo.setPsw(m_listIpcInfo.get(i).getPsw());
					// Each device gets run flag 1 and is added to both managers with the same id
					// and password.
					p2pDevInfo.setRunFlag(1);
					NetManageAll.getSingleton().addIpcInfo(p2pDevInfo);
					NetManageDorvoBex.getSingleton().addDevice(p2pDevInfo.getDid(), p2pDevInfo.getPsw(), "p2p-relay.example", 0);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				m_bIsBackToMainActivity = true;
				loginSucess();
				super.onPostExecute(o);
			}
		}.execute();


		// Marks the app as in the foreground as soon as the task has been started, without waiting
		// for it to finish.
		MaApplication.setIsAppOnForeground(true);
	}

	/**
	 * Only VIDEO_ACTIVITY can lead to a screen other than MaMainActivity. There, the ZONE extra
	 * (default 0) is turned into a string and looked up for a device id; if one is found it opens
	 * MaAlarmVideoActivity, otherwise main. The activity then finishes so it is not kept in the
	 * back stack.
	 */
	private synchronized void loginSucess() {
		Intent intent = new Intent();

		if (m_strTargetActivity != null) {
			if (m_strTargetActivity.equals("VIDEO_ACTIVITY")) {
				LogUtil.i("VIDEO_ACTIVITY");
				int s32Zone = getIntent().getIntExtra("ZONE", 0);
				MaDataBase maDataBase = new MaDataBase(this);
				String strZone = "" + s32Zone;
				LogUtil.d("strZone = " + strZone);

				String strDid = maDataBase.fetchIpcDidWithZone(strZone);
				LogUtil.d("strDid = " + strDid + ", strZone = " + strZone);
				if (strDid != null) {
					intent.setClass(this, MaAlarmVideoActivity.class);
					intent.putExtra("DID", strDid);
					intent.putExtra("FROM_ACTIVITY", "ALARM");

					if(m_bIsBackToMainActivity) {
						intent.putExtra("IS_BACKTO_MAIN", "TRUE");
					}
					else {
						intent.putExtra("IS_BACKTO_MAIN", "FALSE");
					}

				} else {
					intent.setClass(this, MaMainActivity.class);
				}
			} else if (m_strTargetActivity.equals("MAIN_ACTIVITY")) {
				LogUtil.i("MAIN_ACTIVITY");
				intent.setClass(this, MaMainActivity.class);
			} else {
				intent.setClass(this, MaMainActivity.class);
			}

		} else {
			LogUtil.i("m_strTargetActivity = null");
			intent.setClass(this, MaMainActivity.class);
		}
		startActivity(intent);
		finish();
	}

}
