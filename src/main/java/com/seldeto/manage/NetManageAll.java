/*
 * Keeps one process-wide manager that opens a NetCore handle, adds devices by id, sends login and
 * XML requests through it, and receives every reply in NACallBack. Replies are parsed into XML
 * documents and routed by their labels. Some update the cached StructP2pDevInfo list, some answer
 * heartbeats, and the rest are posted to the stored Handler as StructDocument messages. The handle
 * field is shared by all calls, and most methods do nothing while it is 0, so init must run before
 * devices are added or requests sent. Each request method that takes a Handler replaces the stored
 * one, so callbacks go to whichever caller sent last.
 */
package com.seldeto.manage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.cyrevik.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.IntentUtil;
import com.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 视频网络连接管理类
 */

public class NetManageAll {
	
	/**
	 * Receives callback messages; it is overwritten by registerHandler and by each request method
	 * that takes a Handler.
	 */
	private Handler m_handler;
	/**
	 * Last arming status parsed from a CurrentStatus or SetAlarmStatus reply. It is kept across
	 * callbacks, so a CurrentStatus reply without DevStatus reuses the previous value.
	 */
	private int m_s32DevStatus = 0;
	
	/**
	 * Handle returned by NAOpenHandle; 0 means no handle is open, and most methods check this
	 * before calling NetCore.
	 */
	private long m_s64NetManageBase = 0;	/*网络所有操作管理器*/
	/**
	 * Local port that addDevice packs into each StructNetInfo.
	 */
	private int m_s32P2pLocalPort = 8800;	/*默认本地P2P端口号*/
	/**
	 * Did most recently passed to addDevice; isConnected checks only this one.
	 */
	private String m_strDid = "";
	
	/**
	 * Cache of known devices; addIpcInfo keeps at most one entry per did.
	 */
	private List<StructP2pDevInfo> m_listP2pDevInfo = new ArrayList<StructP2pDevInfo>();	/*所有通道列表*/

	static private NetManageAll m_singleton = null;
	/**
	 * Creates the instance lazily and checks again inside the class lock, so two threads that both
	 * see null cannot both construct it.
	 */
	static public NetManageAll getSingleton(){
		if(m_singleton == null){
			synchronized(NetManageAll.class){
				if(m_singleton == null){
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}
	
	private NetManageAll(){
		
	}
	
	public void registerHandler(Handler handler){
		m_handler = handler;
	}
	
	/**
	 * Serialises the struct and passes its bytes and length. Nothing is sent while no handle is
	 * open, and an IOException from serialisation is only printed.
	 */
	public void setNetInfo(StructNetInfo structNetInfo){
		if(0 != m_s64NetManageBase){
		    ByteArrayOutputStream byteArrayOutputStream;
		    try {
		            byteArrayOutputStream = structNetInfo.getByteArrayOutputStream();
		            NetCore.NASetNetInfo(m_s64NetManageBase, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
		    } catch (IOException e) {
		            e.printStackTrace();
		    }
		}
	}
	
    /**
     * @Description: 设置P2P服务器的地址
     */	
	public void setP2pServerAddr(String strAddr){
		// The handle is passed without a check, so call this after init.
		NetCore.NASetServer(m_s64NetManageBase, strAddr);
	}
	
	/**
     * @Description: 初始化网络所有操作管理
     */
	public void init(){
		// The handle is opened only once, and a second call while it is non-zero does nothing. The
		// callback is set to this object before NAInit, so replies reach NACallBack.
		if(0 == m_s64NetManageBase){
			m_s64NetManageBase = NetCore.NAOpenHandle(4);
			NetCore.NASetCallBack(m_s64NetManageBase, this);//设置P2P服务回调函数
			NetCore.NAInit(m_s64NetManageBase);
		}
	}
	
	/**
     * @Description: 运行网络所有操作管理
     */	
	public void startRun(){
		NetCore.NAStartRun(m_s64NetManageBase);
	}
	
	/**
     * @Description: 获取网络所有操作管理是否在运行
     */	
	public boolean isRunning(){
		boolean bReturn = false;
		if(0 != m_s64NetManageBase){
			bReturn = NetCore.NAIsRunning(m_s64NetManageBase);
		}
		return bReturn;
	}
	
	/**
     * @Description: 销毁网络所有操作管理
     */
	public void destroy(){
		// Closes the handle only if one is open, then zeroes it so a later init opens a new one.
		if(0 != m_s64NetManageBase){
			NetCore.NACloseHandle(m_s64NetManageBase);
		}
		m_s64NetManageBase = 0;
	}
	
	/**
     * @Description: 直接重置网络管理线程
     */
	public void resetManageAll(){
		// Zeroes the handle without closing it, so the next init opens a fresh handle.
		m_s64NetManageBase = 0;		
	}
	
	/**
     * @Description: 获取网络所有管理句柄
     */
	public long getManageAll(){
		return m_s64NetManageBase;
	}
	
	/**
     * @Description: 获取是否已经连接设备
     */
	public boolean isConnected(){
		boolean isConnect = false;
		// Returns false unless addDevice has set a did and a handle is open.
		if((m_strDid != "") && (m_s64NetManageBase != 0)){
			isConnect = NetCore.NAIsConnected(m_s64NetManageBase, m_strDid);
		}
		return isConnect;
	}
	
	/**
     * @Description: 获取单一登录的did
     */	
	public String getDid(){
		return m_strDid;
	}
	
	/**
     * @Description: 增加网络设备
     */
	public int addDevice(String strDid){
		// Records the did as current even when no handle is open. Returns NAAddDev's result, or -1
		// when the handle is 0 or serialisation fails.
		StructNetInfo structNetInfo = new StructNetInfo();
		structNetInfo.setDid(strDid);
		structNetInfo.setPort(m_s32P2pLocalPort);		
	    ByteArrayOutputStream byteArrayOutputStream;
	    m_strDid = strDid;
	    try {
	            byteArrayOutputStream = structNetInfo.getByteArrayOutputStream();
	            if(0 != m_s64NetManageBase){
	            	return NetCore.NAAddDev(m_s64NetManageBase, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
	            }
	    } catch (IOException e) {
	            e.printStackTrace();
	    }
	    return -1;
	}

	/**
     * @Description: 设备登录
     */
	public void reqLogin(Handler handler, String strDid, String strUser, String strPass){
		m_handler = handler;		
		// Each value is written as a tag, its byte length in the default charset, a '|' and the
		// text, so "admin" becomes "STR,5|admin". A null password becomes "PWD,0|", while a null
		// user leaves UserId out of the map.
		HashMap<String,String> loginMap = new HashMap<String,String>();  
	    if (strUser != null){		  
	    	loginMap.put("UserId", "STR," + strUser.getBytes().length + "|" + strUser);
	    } 
	    if (strPass != null){
	    	loginMap.put("UserPsw", "PWD," + strPass.getBytes().length + "|" + strPass);
	    }
	    else {
	    	loginMap.put("UserPsw", "PWD,0|");
	    } 
	    
	    byte[] loginXmlBytes = XmlDevice.setSimpleParaNoPrefix("Client", "Login",
	    		loginMap, R.array.LoginLabel);
	    		    
	    if (0 != m_s64NetManageBase){
	    	NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, loginXmlBytes, loginXmlBytes.length);
	    }
	}	
	
	
	
	/**
     * @Description: 异步请求xml
     */	
	public void reqDeviceXml(Handler handler, String cmdDid, byte[] cmdXml){
		m_handler = handler;
	    // Nothing is sent when cmdDid is null.
	    if (cmdDid != null){	    	
	    	 NetCore.NAReqDeviceXml(m_s64NetManageBase, cmdDid, cmdXml, cmdXml.length);	    	 
	    }
	}

	
	/**
     * @Description: 异步设置传输参数
     */	
	public void reqSimpleSet(Handler handler, String strDid, String mainType, String subType, HashMap<String,String> xmlParaMap, int strPointer){
		// Label names come from the string-array resource whose id is strPointer.
		byte[] xmlBytes = XmlDevice.setSimpleParaNoPrefix(mainType, subType, 
				xmlParaMap, MaApplication.getContext().getResources().getStringArray(strPointer));
		reqDeviceXml(handler, strDid, xmlBytes);
	}
	
	public void reqSimpleSet(Handler handler, String strDid, String mainType, String subType, HashMap<String,String> xmlParaMap, String[] labelArray){
		byte[] xmlBytes = XmlDevice.setSimpleParaNoPrefix(mainType, subType, 
				xmlParaMap, labelArray);
		reqDeviceXml(handler, strDid, xmlBytes);
	}
	
	/**
     * @Description: 	搜索局域网ipc
     */
	public void startSearchInfo(Handler handler){
		m_handler = handler;
	    if(0 != m_s64NetManageBase){
	    	NetCore.NASearchOnce(m_s64NetManageBase);
	    }
	}
	
	/**
	 * Called by NetCore with each reply. The first 32 bytes are a GBK device id, and the rest, if
	 * any, is parsed as XML from the same stream, which is already past those bytes. Any exception
	 * is logged, and no message is sent.
	 */
	public void NACallBack(byte[] aSendBytes)
	{
		LogUtil.d("NACallBack data = " + aSendBytes.length);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(aSendBytes);
	    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
	    ReverseDataInput reverseDataInput = new ReverseDataInput(dataInputStream);
	    try {
			String strId = StreamUtil.readStringGbk(reverseDataInput, 32);			
			Message msg = new Message();
			//xml格式
			if (strId.equals("0000-000000-00000"))
			{
				// Exactly 32 bytes means an id with no payload, so code 12285 is posted with no
				// object.
				if (aSendBytes.length == 32)//客户端请求连接回调消息
				{
					msg.what = 12285;
					if (m_handler != null)
						m_handler.sendMessage(msg);
				} 
				else if(aSendBytes.length > 32){//查询客户端连接信息回调
					Document doc = XmlDevice.parseInStreamToDoc(byteArrayInputStream);	// 解析xml指令
					String[] labelArray = XmlDevice.getXmlLabel(doc);// 获取标签
					if (labelArray == null)
						return;

					// The deepest non-null of the first three labels becomes the last label, and
					// the document is posted with code 4660.
					if(labelArray.length >= 3){
						StructDocument stXmlData = new StructDocument();
						stXmlData.setDocument(doc);
						
						if (labelArray[2] != null)
							stXmlData.setLastLabel(labelArray[2]);
						else if (labelArray[1] != null)
							stXmlData.setLastLabel(labelArray[1]);
						else if (labelArray[0] != null)
							stXmlData.setLastLabel(labelArray[0]);
						
						msg.what = 4660;
						msg.obj = stXmlData;
						
						if (m_handler!=null)
							m_handler.sendMessage(msg);
					}
				}
			} 
			//具体回调协议
			else {
				Document doc = XmlDevice.parseInStreamToDoc(byteArrayInputStream);	// 解析xml指令
				String[] labelArray = XmlDevice.getXmlLabel(doc);// 获取标签
				if (labelArray == null)
					return;	
					
				// Dispatch on labels works as follows. Alive is answered by sending the root XML
				// back to the same id, and NmxOnline is ignored. NmxOffline sets the cached
				// device's run flag to 1, and a lone Root label is only logged. Alarm/Info builds
				// a document but posts nothing, so only the remaining replies with at least three
				// labels reach the handler.
				if(labelArray[0] != null && labelArray[0].equals("Alive")){
                    //服务器心跳包回调
				    byte[] rootBytes = XmlDevice.root();
				    if(0 != m_s64NetManageBase){
				    	NetCore.NAReqDeviceXml(m_s64NetManageBase, strId, rootBytes, rootBytes.length);
				    }
					LogUtil.i("Req a alive to server");
				} else if(labelArray[0] != null && labelArray[0].equals("NmxOnline")){
					//设备上线广播回调，不做处理
					
				} else if(labelArray[0] != null && labelArray[0].equals("NmxOffline")){
					//设备下线广播回调
					updateDevOnlineStatus(strId, 1);
					
                } else if(labelArray[0] != null && labelArray[0].equals("Root") && labelArray[1] == null){
                    //服务器心跳回包
                    LogUtil.i("Recv a alive from server");
                } else if(labelArray[1] != null && labelArray[1].equals("Alarm") && (labelArray[2] != null)
				    		&& labelArray[2].equals("Info")){
					//client接收到的报警信息
					StructDocument stXmlData = new StructDocument();
					stXmlData.setDocument(doc);
				    
				}	
				//其他具体指令的回调
				else if(labelArray.length >= 3){//client端的
					StructDocument stXmlData = new StructDocument();
				    stXmlData.setDocument(doc);
					if (labelArray[2] != null){
						stXmlData.setLastLabel(labelArray[2]);
						
					    if(labelArray[2] != null && 
					    		labelArray[2].equals("Login")){
				            
							// A Login reply turns on keep-alive for the id before its fields are
							// applied through processDevLogin.
							if(0 != m_s64NetManageBase){
				    			NetCore.NAKeepAlive(m_s64NetManageBase, strId, true);
				    		}
				            HashMap<String,String> resultMap = XmlDevice.parseThird(stXmlData.getDocument());				            
				            processDevLogin(resultMap, strId);
				        } else if(labelArray[2] != null && 
				        		labelArray[2].equals("CurrentStatus")){
						    //设备的布防or撤防状态							    
						    HashMap<String,String> resultMap = XmlDevice.parseThird(stXmlData.getDocument());
						    // A DevStatus value that fails to parse leaves the previous status in
						    // place; updateDevStatus runs either way.
						    if(resultMap.containsKey("DevStatus")){
						    	String dev_status = XmlDevice.getLabelResult(resultMap.get("DevStatus"));
							    try{
								    m_s32DevStatus = Integer.parseInt(dev_status);	
							    }catch(Exception e){
							    	
							    }
						    }
						    updateDevStatus(strId, m_s32DevStatus);
						    
						} else if(labelArray[2] != null && 
								labelArray[2].equals("SetAlarmStatus")){
						    //设备的布防or撤防状态							    
						    HashMap<String,String> resultMap = XmlDevice.parseThird(stXmlData.getDocument());
						    String err_status = XmlDevice.getLabelResult(resultMap.get("Err"));
							// Only error code "00" updates the status.
							if(err_status != null&&"00".equals(err_status)){  //没错误
						    	if(resultMap.containsKey("DevStatus")){
								    m_s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(resultMap.get("DevStatus")));
								    updateDevStatus(strId, m_s32DevStatus);
							    }
						    }
						}
					} else if (labelArray[1] != null){
						stXmlData.setLastLabel(labelArray[1]);
					} else if (labelArray[0] != null){
						stXmlData.setLastLabel(labelArray[0]);
					}
					
					// Every reply in this branch, including Login and status replies, is also
					// posted with code 4660.
					msg.what = 4660;
					msg.obj = stXmlData;
					if (m_handler!=null)
						m_handler.sendMessage(msg);

					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			LogUtil.e("NACallBack Exception:");
		}
		
		LogUtil.d("NACallBack finish");
		return;
	}
	
	public StructP2pDevInfo getIpcInfo(int position){
		// Returns null when position is at or past the list size.
		if(position < m_listP2pDevInfo.size()){
			return m_listP2pDevInfo.get(position);
		}
		return null;
	}

	public List<StructP2pDevInfo> getIpcInfoList() {
		return m_listP2pDevInfo;
	}

	/**
	 * Linear search by did; returns -1 for a null did or when nothing matches.
	 */
	public int getIpcPosition(String strDes){	
		for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
			StructP2pDevInfo stP2PDevInfo = m_listP2pDevInfo.get(i);
			if (stP2PDevInfo.getDid() != null && strDes != null && strDes.equals(stP2PDevInfo.getDid()))
			{
				return i;
			}
		}
		return -1;
	}
	
	public synchronized StructP2pDevInfo getIpcInfo(String strDes){
		// Returns null for a null or empty did; otherwise returns the first entry with an equal
		// did.
		if (strDes == null || strDes.equals(""))
			return null;
		for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
			StructP2pDevInfo stP2PDevInfo = m_listP2pDevInfo.get(i);
			if (stP2PDevInfo.getDid() != null && strDes.equals(stP2PDevInfo.getDid()))
			{
				return stP2PDevInfo;
			}
		}		
		return null;
	}
	
	/**
	 * Ignores empty dids and dids already in the list. A new entry is appended and logged in as
	 * "admin" with its stored password, unless its did splits on '-' into exactly three parts
	 * whose third part is "KNLG". For example, "A-B-KNLG" is stored without a login, while "A-B-C"
	 * logs in.
	 */
	public void addIpcInfo(StructP2pDevInfo info) {
		String strDid = info.getDid();
		if (TextUtils.isEmpty(strDid))
			return;
		
		boolean isAdd = true;
		//校验设备列表是否有相同的did
		for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
			if (m_listP2pDevInfo.get(i).getDid().equals(strDid)) {
				isAdd = false;
			}
		}
		if (isAdd) {
			m_listP2pDevInfo.add(info);
			String[] strings = strDid.split("-");
			if (!(strings.length == 3  && "KNLG".equals(strings[2]))) {
				reqSingleDevLogin(info);
			}
		}
	}
		
	/**
     * @Description: 删除一个通道信息
     */	
	public void deleteOneIpcInfo(String strDid){
		// Removes each matching entry, and also deletes it from NetCore when a handle is open.
		for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
			StructP2pDevInfo stP2PDevInfo = m_listP2pDevInfo.get(i);
			if(stP2PDevInfo!=null){ 
				if(stP2PDevInfo.getDid()!=null){
					if(stP2PDevInfo.getDid().equals(strDid)){
						if(0 != m_s64NetManageBase){
		    				NetCore.NADelDev(m_s64NetManageBase, stP2PDevInfo.getDid());
		    			}		
					    m_listP2pDevInfo.remove(i);
					}
				}
			}
		}
	}
	
	/**
     * @Description: 清除所有通道信息
     */	
	public void clearAllDeviceIpc(){
		// Deletes every did from NetCore while a handle is open, then empties the list whether or
		// not a handle was open.
		if(m_listP2pDevInfo!=null){
			for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
				StructP2pDevInfo stP2PDevInfo = m_listP2pDevInfo.get(i);
				if(stP2PDevInfo!=null){     				
	    			if(stP2PDevInfo.getDid()!=null){
	    				if(0 != m_s64NetManageBase){
	    					NetCore.NADelDev(m_s64NetManageBase, stP2PDevInfo.getDid());	    					
	    				}
	    			}
				}
			}
			m_listP2pDevInfo.clear();
		}
	}
			
	//单个设备添加并登录
	private void reqSingleDevLogin(StructP2pDevInfo stP2pDevInfo){
		// Adds the device first so NetCore knows the did before the login request. The stored
		// handler is passed on, so replies go to the last registered caller.
		addDevice(stP2pDevInfo.getDid());
		reqLogin(m_handler, stP2pDevInfo.getDid(), "admin", stP2pDevInfo.getPsw()); 
	}

	
	/**
	 * Applies a successful login reply; any error code other than "00" is dropped. Missing fields
	 * stay 0 or null. Version parse errors are swallowed, while other number parse errors reach
	 * NACallBack's catch. When the did is cached, the entry is filled in, its run flag is cleared
	 * to 0 and an online broadcast is sent.
	 */
	private void processDevLogin(HashMap<String,String> map, String strDid){		
	    String err_status = XmlDevice.getLabelResult(map.get("Err"));
	    if(!err_status.equals("00")){//除去返回错误的回包
	    	return ;
	    } 
	    int dev_status = 0;
	    int dev_type = 0;
	    int version = 0;
	    int channel = 0;
	    int channel_status = 0;
	    String dev_name = null;
	    int user_id = 0;
	    
	    if(map.containsKey("DevStatus")){
	    	dev_status = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevStatus")));
		}
	    
	    if(map.containsKey("DevType")){
	    	dev_type = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevType")));
	    } 
	    
	    if(map.containsKey("Version")){
	    	try{
	    		version = Integer.parseInt(XmlDevice.getLabelResult(map.get("Version")));
	    	}catch(Exception e){
	    		
	    	}
	    }
	    
	    if(map.containsKey("Ch")){
	    	channel = Integer.parseInt(XmlDevice.getLabelResult(map.get("Ch")));		    	
	    }
	    
	    if(map.containsKey("VideoStatus")){
	    	channel_status = Integer.parseInt(XmlDevice.getLabelResult(map.get("VideoStatus")));		    			    	
	    }
	    
	    if(map.containsKey("DevName")){
	    	if(map.get("DevName") != null){
	    		dev_name = XmlDevice.getStrResult(map.get("DevName"));
	    	}
	    }
	    
	    if(map.containsKey("UserNo")){
	    	if(map.get("UserNo") != null){
	    		user_id = XmlDevice.getS32Value(map.get("UserNo"));
	    	}
	    }
	    
	    final int position = getIpcPosition(strDid);
	    if(position != -1){
	    	StructP2pDevInfo stP2pDevInfo = getIpcInfo(position);
	    	if(stP2pDevInfo != null){
	    		LogUtil.d("processDevLogin() stP2pDevInfo");
	    		stP2pDevInfo.setDevStatus(dev_status);
	    		stP2pDevInfo.setDevType(dev_type);
	    		stP2pDevInfo.setVersion(version);
	    		stP2pDevInfo.setVideoCh(channel);
	    		stP2pDevInfo.setVideoStatus(channel_status);
	    		stP2pDevInfo.setRunFlag(0);
	    		stP2pDevInfo.setName(dev_name);
	    		stP2pDevInfo.setDevNum(user_id);
	    		// Writes the same object back at its own index.
	    		m_listP2pDevInfo.set(position, stP2pDevInfo);
	    		sendBroadcastOnline(strDid);
	    	}
	    }		    
	}
	
	/**
	 * Does nothing for an unknown did. Otherwise it sets the cached status and posts code 4660
	 * with a StructDocument that holds only the last label CurrentStatus and no XML.
	 */
	public void updateDevStatus(String strDid, int status) {
		StructP2pDevInfo stP2pDevInfo = getIpcInfo(strDid);
		if (null != stP2pDevInfo) {
			stP2pDevInfo.setDevStatus(status);
			Message msg = new Message();
			StructDocument stDoc = new StructDocument();
			stDoc.setLastLabel("CurrentStatus");
			msg.what = 4660;
			msg.obj = stDoc;
			if (null != m_handler) {
				m_handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Called with 1 for an offline broadcast; processDevLogin sets the flag back to 0.
	 */
	private void updateDevOnlineStatus(String strDid, int runFlag) {
		StructP2pDevInfo stP2pDevInfo = getIpcInfo(strDid);
		if (null != stP2pDevInfo) {
			stP2pDevInfo.setRunFlag(runFlag);
		}
	}
	
	private void sendBroadcastOnline(String strDid){
		// Sends the did as the "Did" extra on an ACTION_DEVICE_ONLINE broadcast through the
		// application context.
		Intent refreshLeftMenuCountReceiver = new Intent(IntentUtil.ACTION_DEVICE_ONLINE);
        refreshLeftMenuCountReceiver.putExtra("Did",  strDid);
        MaApplication.getContext().sendBroadcast(refreshLeftMenuCountReceiver);
	}

		

}
