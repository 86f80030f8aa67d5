/*
 * A started background service that keeps one native PushCore connection to a push server and
 * turns its alarm messages into log rows, notifications or broadcasts. startServerConnect opens
 * the handle with the server address from the start intent or saved preferences, registers the ID
 * and starts it. The native side hands raw bytes to XPCallBack, which parses the XML and posts it
 * to m_handler. The handler does the database and notification work. m_s64AlivePush links onStart,
 * startServerConnect and onDestroy, with 0 meaning no handle is open.
 */
package com.cyrevik;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.database.MaDataBase;
import com.seldeto.api.PushCore;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;
import com.util.IntentUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.util.StreamUtil;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * 推送服务
 */
public class PushService extends Service
{
	/**
	 * Only messages with what 4660, as posted by XPCallBack, are processed; all others are just
	 * logged, and the callback returns false either way.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean bRtn = false;
			switch(msg.what)
			{
				case 4660:
					break;
					
				default:
				{
					LogUtil.e("CMD = " + msg.what);
				}
				break;
			}
			
			if (msg.what == 4660)
			{
				StructDocument stDoc = (StructDocument) msg.obj;
				String strLable = stDoc.getLastLabel();
				if (!TextUtils.isEmpty(strLable) && strLable.equals("Alarm"))
				{
					HashMap<String, String> hashData = XmlDevice.parseThird(stDoc.getDocument());
					MaDataBase dataBase = new MaDataBase(PushService.this);

					// With double push enabled, an alarm goes on only when isInsertAlarmId returns
					// true for its Aid; a missing or empty Aid drops it before anything is logged.
					if (SharedPreferencesUtil.isDoublePush()) {
						String strAid = null;
						if (hashData.containsKey("Aid"))
							strAid = XmlDevice.getLabelResult(hashData.get("Aid"));
						if (!TextUtils.isEmpty(strAid)) {
							if (!dataBase.isInsertAlarmId(strAid))
								return bRtn;
						} else
							return bRtn;
					}

					String strCid = null;
					if (hashData.containsKey("Cid"))
						strCid = XmlDevice.getLabelResult(hashData.get("Cid"));
					String strZone = null;
					if (hashData.containsKey("Zone"))
						strZone = XmlDevice.getLabelResult(hashData.get("Zone"));
					String strZoneName = null;
					int nZoneIndex = -1;
					// ZoneName is expected as "<lang>,...|<hex>", split on '|' into exactly two
					// parts; for "UTF,1|<hex>" the tag is "UTF" and the hex is decoded as UTF-8.
					// "GBA" selects GB2312, any other tag keeps the hex text, and any other part
					// count gives an empty name.
					if (hashData.containsKey("ZoneName")) {
						strZoneName = hashData.get("ZoneName");
						if (!TextUtils.isEmpty(strZoneName)) {
							String strValue[] = strZoneName.split("\\|");
							if (strValue.length == 2) {
								String strLangType = strValue[0].split(",")[0];
								strZoneName = strValue[1];
								if (strLangType != null && strLangType.equals("GBA"))
									strZoneName = StringUtil.HexStringToFormatCode(strValue[1], "GB2312");
								else if (strLangType != null && strLangType.equals("UTF"))
									strZoneName = StringUtil.HexStringToFormatCode(strValue[1], "UTF-8");
							} else
								strZoneName = "";
						}
					}
					String strTime = null;
					if (hashData.containsKey("Time"))
						strTime = XmlDevice.getLabelResult(hashData.get("Time"));

					// The alarm log table is created on demand so the insert below has a table to
					// write to.
					if (!dataBase.isTableExist(MaDataBase.TABLE_ALARM_LOG)){
						dataBase.createTableAlarmLog();
					}
					// Rows need both Cid and Time; Zone and ZoneName may be null.
					if (!TextUtils.isEmpty(strCid) && !TextUtils.isEmpty(strTime))
						dataBase.insertAlarmLogsData(strCid, strTime, strZone, strZoneName);

					// When the main activity is gone, the service notifies the user itself;
					// otherwise it broadcasts the raw fields for the activity to handle.
					if (PushUtil.isDestroyMainActivity()) {
						// Notifications need a 4-character Cid; a missing Cid shows nothing.
						if (strCid != null && strCid.length() == 4) {
							// Only this path formats the time; the broadcast below carries it
							// unformatted.
							strTime = StringUtil.formatDateTime(strTime);
							// nZoneIndex stays -1 when Zone is missing or not a number, because
							// parseInt throws NumberFormatException for both.
							try {
								nZoneIndex = Integer.parseInt(strZone);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// These three Cids build a status message: title and content use the
							// same resource, and the body is "<time> <zone> <status>". For
							// example, zone name "Door" with index 3 gives a zone part of
							// alarm_zone + "Door(3)". Every other 4-character Cid goes to the
							// alarm notification and popup instead.
							if (strCid.equals("3441") || strCid.equals("1401") || strCid.equals("3401")) {
								String strTitle = "", strContent = "";
								StringBuilder builder = new StringBuilder();
								builder.append(getString(R.string.alarm_zone));
								if (TextUtils.isEmpty(strZoneName))
									builder.append(nZoneIndex);
								else {
									builder.append(strZoneName);
									builder.append("(");
									builder.append(nZoneIndex);
									builder.append(")");
								}
								String strZoneMsg = builder.toString();
								// The builder is cleared and reused for the full body, which wraps
								// strZoneMsg.
								builder.delete(0, builder.length());
								builder.append(strTime);
								builder.append(" ");
								builder.append(strZoneMsg);
								builder.append(" ");
								if (strCid.equals("3441")) {
									strTitle = getString(R.string.alarm_3441);
									strContent = getString(R.string.alarm_3441);
									builder.append(getString(R.string.all_system_stay));
								} else if (strCid.equals("1401")) {
									strTitle = getString(R.string.alarm_1401);
									strContent = getString(R.string.alarm_1401);
									builder.append(getString(R.string.all_system_disarm));
								} else if (strCid.equals("3401")) {
									strTitle = getString(R.string.alarm_3401);
									strContent = getString(R.string.alarm_3401);
									builder.append(getString(R.string.all_system_arm));
								}
								PushUtil.notifyMessage(strTitle, strContent, builder.toString());
							} else {
								PushUtil.notifyAlarmMessage(nZoneIndex, strZoneName, strCid, strTime);
								MaApplication.popupAlarmNormal(nZoneIndex, strZoneName, strCid, strTime);
							}
						}
					} else {
						Intent intent = new Intent(IntentUtil.ACTION_PUSH_NAME);
						intent.putExtra("ALARM_CID", strCid);
						intent.putExtra("ALARM_ZONE", strZone);
						intent.putExtra("ALARM_ZONE_NAME", strZoneName);
						intent.putExtra("ALARM_TIME", strTime);
						sendBroadcast(intent);
					}
				}
			}
			
			return bRtn;
		}
	});
	
	private String m_strId;
	private String m_strServerIp;
	private int m_s32ServerPort;
	private long m_s64AlivePush;
	private StructNetInfo m_stNetInfo;
	
	/**
	 * The first start connects. Later starts reconnect only when the intent carries a non-empty
	 * IP, stopping and closing the old handle first so only one stays open.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{			
		LogUtil.e("onStart");
		MaApplication.setIsRunning(MaApplication.checkMainAppIsRunning());
		if (m_s64AlivePush == 0)
			startServerConnect(intent);
		else {
			if (!TextUtils.isEmpty(intent.getStringExtra("IP"))) {
				PushCore.XPStopRun(m_s64AlivePush);
				PushCore.XPCloseHandle(m_s64AlivePush);
				m_s64AlivePush = 0;
				startServerConnect(intent);
			}
		}
	}

	/**
	 * A non-empty IP in the intent is saved along with its port (default 18034) and ID. Otherwise,
	 * or with a null intent, the last saved values are used. The handle is then opened, given this
	 * object as callback, given the net info and register request, and started in that order. With
	 * no IP at all, nothing is opened and m_s64AlivePush keeps its value.
	 */
	private void startServerConnect(final Intent intent)
	{
		if(intent != null){
			 m_strServerIp = intent.getStringExtra("IP");
			 m_s32ServerPort = intent.getIntExtra("PORT", 18034);
			 m_strId = intent.getStringExtra("ID");
			 if (!TextUtils.isEmpty(m_strServerIp)) {
				 SharedPreferencesUtil.savePushIp(m_strServerIp);
				 SharedPreferencesUtil.savePushPort(m_s32ServerPort);
				 SharedPreferencesUtil.savePushId(m_strId);
			 } else {
				 m_strServerIp = SharedPreferencesUtil.getPushIp();
				 m_s32ServerPort = SharedPreferencesUtil.getPushPort();
				 m_strId = SharedPreferencesUtil.getPushId();
			 }
		}else{
			m_strServerIp = SharedPreferencesUtil.getPushIp();
			m_s32ServerPort = SharedPreferencesUtil.getPushPort();
			m_strId = SharedPreferencesUtil.getPushId();
		}
		
		if(!TextUtils.isEmpty(m_strServerIp)) {
			m_stNetInfo = new StructNetInfo();
			m_stNetInfo.setDomain(m_strServerIp);
			m_stNetInfo.setPort(m_s32ServerPort);
			m_s64AlivePush = PushCore.XPOpenHandle();
            PushCore.XPSetCallBack(m_s64AlivePush, this);

            // If serializing the net info fails, registration and start still go ahead.
            try {
				ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
				PushCore.XPSetNetInfo(m_s64AlivePush, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] aryXmlData = XmlServer.pushRegister2(m_strId);
            PushCore.XPReqXml(m_s64AlivePush, aryXmlData, aryXmlData.length);

			PushCore.XPStartRun(m_s64AlivePush);
		}else {
			LogUtil.d("m_strIp == null");
		}
	}
	
	/**
	 * Called with each raw push packet. Any parse failure is caught and logged, and then nothing
	 * is posted to the handler.
	 */
	public void XPCallBack(byte[] data)
	{
		LogUtil.e("美安推送");
        LogUtil.d("XPCallBack data = " + (new String(data)));
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		ReverseDataInput rdis = new ReverseDataInput(dis);
		try
		{
			// skip the 32-byte header before the XML body
			StreamUtil.readStringGbk(rdis, 32);
			Message msg = new Message();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// With this feature, a document containing a DOCTYPE fails to parse and ends in
				// the catch below; a parser without the feature keeps its defaults.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature; keep defaults
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(bis);
			String strLabel = XmlDevice.getHostThirdLabel(document);
			StructDocument doc = new StructDocument();
			doc.setLastLabel(strLabel);
			doc.setDocument(document);
			// The parsed document is handed to m_handler, so the database and notification work
			// runs on the handler's thread, not the caller's.
			msg.what = 4660;
			msg.obj = doc;
			m_handler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        LogUtil.d("XPCallback finish");
	}
	
	/**
	 * The run is stopped before the handle is closed, and the handle is reset to 0.
	 */
	@Override
	public void onDestroy(){
		PushCore.XPStopRun(m_s64AlivePush);
		PushCore.XPCloseHandle(m_s64AlivePush);
		m_s64AlivePush = 0;
		super.onDestroy();
	}
	
    /**
     * Only started use is supported; binding returns no interface.
     */
    @Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
