/*
 * Wraps a single native control handle from NetCore as a process-wide singleton. setNetInfo opens
 * the handle, makes this object its callback target, passes the network info and starts it; most
 * request methods then build XML with XmlDevice or XmlServer and send it through that handle,
 * usually after making the caller's Handler the reply target. Native replies come back through
 * XPCallBack, which parses them and posts them with what 41222 to m_handler. It then acts on the
 * last XML label: heartbeat replies, IPC delete/edit/add database and NetManageAll updates, and
 * forwarding to m_handlerAlarm. stopRun, startRun, resetManage and finalClose manage the handle
 * afterwards.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * 所有操纵通过 m_s64CtrlManage 句柄进行
 * 得到请求要处理的结果使用callback方式
 *
 */

public class CtrlManage {

    // the object or this class
    private static CtrlManage m_singleton = null;

    // parent handle , updating info must be relayed out by this handler
    private Handler m_handler;
    /**
     * Second reply target, set by setAlarmHandler and null until then; it receives forwarded
     * "Alarm" documents and successful "IpcDel" documents.
     */
    private Handler m_handlerAlarm;

    //** ctrl handle
    private long m_s64CtrlManage = 0;

    /**
     * Last value given to setDevStatus; it is only read back through getDevStatus and is never
     * included in the posted message.
     */
    private int m_s32DevStatus;
    /**
     * Counter behind getPackNum; it starts at 0, so the first number handed out is 1.
     */
    private int m_s32PackNum = 0;

    /**
     * Fixed prefix returned by getP2pCodeHead; nothing in this class changes it.
     */
    private String m_strP2pCodeHead = "FOUS";
    /**
     * Null until setHostId is called.
     */
    private String m_strHostId = null;

    /**
     * Private so that instances come only from getSingleton.
     */
    private CtrlManage() {}

    //* get the only instance
    public static CtrlManage getSingleton() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (m_singleton == null) {
            synchronized (CtrlManage.class) {
                if (m_singleton == null)
                    m_singleton = new CtrlManage();
            }
        }
        return m_singleton;
    }

    /**
     * 注册接收回调结果的handler
     *
     * @param handler
     */
    public void registerHandler(Handler handler) {
        // There is one reply target for all replies, and most request methods below overwrite it,
        // so whoever set it last also receives unrelated replies such as heartbeats.
        this.m_handler = handler;
    }

    public void setNetInfo(StructNetInfo netinfo) {
        // A handle of 0 means not open, so only the first call opens and starts one; later calls
        // ignore their netinfo until resetManage or finalClose sets the handle back to 0.
        if (m_s64CtrlManage == 0) {
            m_s64CtrlManage = NetCore.CMOpenHandle();
            //** just one callback
            NetCore.CMSetCallBack(m_s64CtrlManage, this);

            // If serializing the net info throws, the trace is printed and the handle is still
            // started below without net info.
            try {
                ByteArrayOutputStream os = netinfo.getByteArrayOutputStream();
                NetCore.CMSetNetInfo(m_s64CtrlManage, os.toByteArray(), os.size());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Started only after the callback and net info are set, so the first native callback
            // already reaches this object.
            NetCore.CMStartRun(m_s64CtrlManage);
        }
    }

    public int getPackNum() {
        // Increment first, then wrap: 9999 becomes 10000, which is above 9999, so 1 is returned;
        // the values cycle through 1 to 9999.
        m_s32PackNum++;
        if (m_s32PackNum > 9999) {
            m_s32PackNum = 1;   // 1~9999
        }
        return m_s32PackNum;
    }

    /**
     * NDK 底层的 callback
     *
     * @param data : 底层返回的XML数据
     */
    public void XPCallBack(byte[] data) {
        // Any exception in parsing or dispatch is printed and the remaining steps for this reply
        // are skipped.
        try {
            // Logs the raw reply, decoded with the platform default charset.
            LogUtil.d(new String(data));

            /*Document 对象*/
            Document document = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(data));

            // An unparseable reply is dropped without notifying any handler.
            if (document == null) {
                LogUtil.d("Document is null");
                return;
            }
            String arrayLabels[] = XmlDevice.getXmlLabel(document);
            // Replies with fewer than three labels are dropped before anything is posted, so the
            // last-label lookup below always has an element to read.
            if (arrayLabels == null || arrayLabels.length < 3) {
                LogUtil.d("ArrayLabels is null or ArrayLabels.length < 3 !");
                return;
            }
            /*构建Message对象发送到主界面*/
            Message msg = new Message();
            // Bundles the parsed document, its full label list and its last label, so receivers
            // can choose how to handle the reply without parsing again.
            StructDocument stDocument = new StructDocument();
            stDocument.setDocument(document);
            stDocument.setArrayLabels(arrayLabels);

            //** 得到返回数据的最后一个xml标签，根据标签处理不同结果
            String strLabel = arrayLabels[arrayLabels.length - 1];
            // The last label drives the branches below; for example, a reply whose labels end in
            // "Alarm" is also forwarded to the alarm handler.
            stDocument.setLastLabel(strLabel);
            msg.obj = stDocument;
            // Alarm and delete forwards use the same code, 41222, so receivers tell replies apart
            // by the StructDocument's last label.
            msg.what = 41222;

            // Without a registered reply handler the method returns here, which also skips the
            // heartbeat reply and every database or NetManageAll update below.
            if (m_handler != null) {
                m_handler.sendMessage(msg);
            } else {
                LogUtil.d("m_handler is null or stDocument is null");
                return;
            }
            // An empty last label was already posted above and gets no further action.
            if (TextUtils.isEmpty(strLabel)) {
                return;
            }
            // A successful heartbeat is answered through the native handle.
            if (strLabel.equals("Client")) {  //** 心跳消息 发送心跳回复
                if (XmlDevice.parseReqIsSuccess(document)) {
                    NetCore.CMKeepAlive(m_s64CtrlManage, true);
                }
            } else if (strLabel.equals("IpcDel")) {
                // On success the Did is taken from the third-level fields and the IPC is removed
                // from the logged-in user's database rows and from NetManageAll before the
                // document is forwarded.
                if (XmlDevice.parseReqIsSuccess(document)) {
                    //** remove ipc from database and from NetManageAll
                    /* 取出Did */
                    HashMap<String, String> hm = XmlDevice.parseThird(document);
                    String did = XmlDevice.getStrResult(hm.get("Did"));
                    MaDataBase DB = new MaDataBase(MaApplication.getContext());
                    DB.deleteOneIpcData(SharedPreferencesUtil.getLoginUserId(), did);

                    /* Delete IPC */
                    NetManageAll.getSingleton().deleteOneIpcInfo(did);

                    // A new Message is built because msg has already been posted to m_handler, and
                    // an Android Message cannot be queued twice.
                    Message deliverMsg = new Message();
                    deliverMsg.what = 41222;
                    deliverMsg.obj = stDocument;
                    m_handlerAlarm.sendMessage(deliverMsg);
                }
            } else if (strLabel.equals("IpcEdit")) {
                if (XmlDevice.parseReqIsSuccess(document)) {
                    /* 取出Did,UserId,UserPsw,Zone,Enable这5个参数 */
                    HashMap<String, String> hm = XmlDevice.parseThird(document);

                    // An edit only rewrites the database row with the five returned fields; unlike
                    // an add, it does not touch NetManageAll.
                    StructP2pDevInfo deviceInfo = new StructP2pDevInfo();
                    deviceInfo.setDid(XmlDevice.getStrResult(hm.get("Did")));
                    deviceInfo.setUserId(XmlDevice.getStrResult(hm.get("UserId")));
                    deviceInfo.setPsw(XmlDevice.getStrResult(hm.get("UserPsw")));
                    deviceInfo.setZone(XmlDevice.getStrResult(hm.get("Zone")));
                    deviceInfo.setEnable(XmlDevice.getStrResult(hm.get("Enable")));

                    MaDataBase DB = new MaDataBase(MaApplication.getContext());
                    DB.updateOneIpcData(SharedPreferencesUtil.getLoginUserId(), deviceInfo);

                }
            } else if (strLabel.equals("IpcAdd")) { //** if add a device
                if (XmlDevice.parseReqIsSuccess(document)) {
                    /* 取出Did,UserId,UserPsw,Zone,Enable这5个参数 */
                    HashMap<String, String> hm = XmlDevice.parseThird(document);

                    /* Set Ipc info */
                    StructP2pDevInfo deviceInfo = new StructP2pDevInfo();
                    deviceInfo.setDid(XmlDevice.getStrResult(hm.get("Did")));
                    deviceInfo.setUserId(XmlDevice.getStrResult(hm.get("UserId")));
                    deviceInfo.setPsw(XmlDevice.getStrResult(hm.get("UserPsw")));
                    deviceInfo.setZone(XmlDevice.getStrResult(hm.get("Zone")));
                    deviceInfo.setEnable(XmlDevice.getStrResult(hm.get("Enable")));
                    // The run flag is set only when adding, before the info is handed to
                    // NetManageAll.
                    deviceInfo.setRunFlag(1);

                    /* Add Ipc */
                    NetManageAll.getSingleton().addIpcInfo(deviceInfo);

                    MaDataBase DB = new MaDataBase(MaApplication.getContext());
                    // Adding also goes through updateOneIpcData, with the same logged-in user id
                    // as the edit path.
                    DB.updateOneIpcData(SharedPreferencesUtil.getLoginUserId(), deviceInfo);
                }
            } else if (strLabel.equals("Alarm")) {
                //** deliver msg to the alarm handler
                if (m_handlerAlarm != null) {
                    // A separate Message for the same reason as the delete path: msg is already
                    // queued on m_handler.
                    Message deliverMsg = new Message();
                    deliverMsg.what = 41222;
                    deliverMsg.obj = stDocument;
                    m_handlerAlarm.sendMessage(deliverMsg);
                } else {
                    LogUtil.d("m_handlerAlarm is null !");
                }
            }
            LogUtil.d("XPCallback() finish");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 登录,并设置接收结果的handler
     * @param handler
     * @param strName
     * @param strPass
     */
    public void login(Handler handler, String strName, String strPass) {
        // The reply target is set before sending so the login answer reaches this handler; the
        // request goes out on whatever handle is held, which is 0 if setNetInfo has not run.
        m_handler = handler;
        byte data[] = XmlServer.login(strName, strPass);
        NetCore.CMReqXmlLogin(m_s64CtrlManage, data, data.length);
    }



    /**
     * 登录
     * @param strName
     * @param strPass
     */
    public void login(String strName, String strPass) {
        // Leaves the current reply target unchanged.
        byte data[] = XmlServer.login(strName, strPass);

        /*c 发送登录请求*/
        NetCore.CMReqXmlLogin(m_s64CtrlManage, data, data.length);
    }

    public void setDevStatus(int status) {

        // Only the last label "CurrentStatus" is set on the document; receivers of what 4660 must
        // call getDevStatus to read the new value.
        StructDocument stCurrentStatus = new StructDocument();
        stCurrentStatus.setLastLabel("CurrentStatus");
        m_s32DevStatus = status;
        Message msg = new Message();
        msg.what = 4660;
        msg.obj = stCurrentStatus;
        // Without a reply handler the status is still stored, but no message is posted.
        if (m_handler != null)
            m_handler.sendMessage(msg);
    }

    public int getDevStatus() {
        return m_s32DevStatus;
    }

    public String getHostId() {
        return m_strHostId;
    }

    public String getP2pCodeHead() {
        return m_strP2pCodeHead;
    }

    public void setHostId(String strHostId) {
        m_strHostId = strHostId;
    }


    /**
     * Returns 0 while no handle is open or after resetManage or finalClose.
     */
    public long getManage() {
        return m_s64CtrlManage;
    }

    public void resetManage() {
        // Zeroes the stored handle without calling CMCloseHandle, so the next setNetInfo opens a
        // new handle.
        m_s64CtrlManage = 0;
    }

    public void stopRun() {
        LogUtil.i("stopRun");
        // Stopping is skipped when no handle is open; the handle stays open and can be restarted.
        if (m_s64CtrlManage != 0)
            NetCore.CMStopRun(m_s64CtrlManage);
    }

    public void startRun() {
        // Restarts the current handle with the net info it already has; setNetInfo will not run
        // again while the handle is non-zero.
        NetCore.CMStartRun(m_s64CtrlManage);
    }

    public boolean isRunning() {
        return NetCore.CMIsRunning(m_s64CtrlManage);
    }


    // the only exit way to destroy the ctrlHandle;
    public void finalClose() {
        // Closes the native handle if one is open and then zeroes it, so a later setNetInfo opens
        // and starts a fresh one.
        if (m_s64CtrlManage != 0)
            NetCore.CMCloseHandle(m_s64CtrlManage);
        m_s64CtrlManage = 0;
    }

    /**
     * 使用ndk发送XML请求,获取P2P服务器地址
     *
     * @param handler
     */
    public void reqP2PServer(Handler handler) {
        // Same pattern as the other requests: route replies to the caller's handler, build the
        // XML, then send it on the shared handle.
        m_handler = handler;
        byte[] data = XmlDevice.getP2PServer();                  //* xml format

        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);    //* send the xml to server
    }

    /**
     * 使用ndk发送XML请求,同步token
     *
     */
    public void syncToken() {
        LogUtil.d("syncToken");
        // Does not change m_handler, so the token reply goes to the most recently registered
        // handler.
        byte[] data = XmlDevice.getTokenServer();
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,设置接口,有线和无线切换
     *
     * @param handler
     * @param chIndex
     * @param strName
     */
    public void reqSettingByway(Handler handler, int chIndex, String strName) {
        m_handler = handler;
        // chIndex and strName are passed straight into the XML builder without checks here.
        byte[] data = XmlDevice.setByway(chIndex, strName);   //* xml format
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    public void reqSimpleSet(Handler handler, byte[] data) {
        // Sends caller-built XML bytes unchanged; data must not be null, because its length is
        // read.
        m_handler = handler;
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,无线普通通道设置
     *
     * @param handler
     * @param strName
     * @param enable
     * @param channel
     */
    public void reqSetWirelessByName(Handler handler, String strName, int enable, String channel) {
        m_handler = handler;
        // enable and channel are passed to the builder as given.
        byte[] data = XmlDevice.SetWireless(strName, enable, channel);   //* xml format
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,无线普通通道学习
     *
     * @param handler
     */
    public void reqWirelessStudy(Handler handler) {
        m_handler = handler;
        byte[] data = XmlDevice.getWirelessStudy();   //* xml format
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,无线报警通道学习
     *
     * @param handler
     */
    public void reqWirelessAlarmStudy(Handler handler) {
        m_handler = handler;
        byte[] data = XmlDevice.getWirelessAlarmStudy();   //* xml format
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,开启WIFI FSK无线开关学习or关闭 插座学习功能
     *
     * @param handler
     * @param is_enable : true = 开启WIFI开关学习，false = 关闭插座功能学习
     */
    public void reqFskWirelessStudy(Handler handler, boolean is_enable) {
        m_handler = handler;
        // true starts the switch learning and false stops the socket learning, according to the
        // parameter note above.
        byte[] data = XmlDevice.startFskWirelessStudy(is_enable);   //* xml format
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }


    /**
     * 使用ndk发送XML请求,保存以识别的无线开关
     *
     * @param handler
     * @param stInfo
     */
    public void reqWirelessSave(Handler handler, StructSettingWirelessAutoCode stInfo) {
        m_handler = handler;
        // The recognized switch described by stInfo is serialized by XmlDevice.setWirelessSave
        // before sending.
        byte[] data = XmlDevice.setWirelessSave(stInfo);   //* xml format
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,获取无线报警功能的列表
     *
     * @param handler
     * @param strType
     */
    public void reqGetSendby(Handler handler, String strType) {
        m_handler = handler;
        byte[] data = XmlDevice.getSendby(strType);   //* xml format
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }


    /**
     * Wifi开关功能列表上删除一个wifi开关
     *
     * @param handler
     * @param slotId
     */
    public void deleteFskWirelessDev(Handler handler, int slotId) {
        m_handler = handler;
        // slotId picks the switch to delete and is placed into the XML as given.
        byte[] data = XmlDevice.deleteFskWirelessDev(slotId);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 获取单个WiFi开关的状态
     *
     * @param handler
     * @param slotId
     */
    public void reqFskSingleDevStatus(Handler handler, int slotId) {
        m_handler = handler;
        // Asks for the status of the single switch at slotId; the answer comes back through
        // XPCallBack to the handler set here.
        byte[] data = XmlDevice.getFskSingleDevStatus(slotId);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }
    /**
     * 重启
     *
     * @param handler
     */
    public void reqReboot(Handler handler) {
        m_handler = handler;
        // Only the request is sent here; any loss of connection during the restart is left to the
        // native layer and its callbacks.
        byte[] data = XmlDevice.reqRebootHost();
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 恢复出厂设置
     *
     * @param handler
     */
    public void reqFactoryReset(Handler handler) {
        m_handler = handler;
        byte[] data = XmlDevice.reqFactoryReset();
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 扫描无线开关
     *
     * @param handler
     */
    public void reqScanWirelessSwitch(Handler handler) {
        m_handler = handler;
        byte[] data = XmlDevice.scanWirelessSwitch();
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    public void setAlarmHandler(Handler handlerAlarm) {
        // Only replaces the alarm target; m_handler is not affected.
        m_handlerAlarm = handlerAlarm;
    }

    /*
        ============================================================================
            单个节点设置
        ============================================================================
     */

    /**
     * 使用ndk发送XML请求,简单操作参数获取
     *
     * @param handler
     * @param strType
     * @param strItem
     * @param sameLabelNum
     */
    public void reqSimpleGetParam(Handler handler, String strType, String strItem, int sameLabelNum) {
        m_handler = handler;
        // sameLabelNum is handed to the XML builder along with type and item.
        byte[] data = XmlDevice.reqSimpleGet(strType, strItem, sameLabelNum);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,简单操作参数获取,这边优化了获取相同labaler的参数设置
     *
     * @param handler
     * @param strType
     * @param strItem
     * @param params
     */
    public void reqSimpleGetParam(Handler handler, String strType, String strItem, String[] params) {
        m_handler = handler;
        // This overload names each parameter in params instead of passing a repeat count.
        byte[] data = XmlDevice.reqSimpleGet(strType, strItem, params);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,简单操作参数设置
     *
     * @param handler
     * @param strType
     * @param strItem
     * @param hm
     * @param keys
     */
    public void reqSimpleSet(Handler handler, String strType, String strItem, HashMap<String, String> hm, String[] keys) {
        m_handler = handler;
        // The keys array fixes the order in which the values in hm are written into the request.
        byte[] data = XmlDevice.setSimpleParaOrderly(strType, strItem, hm, keys);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,简单操作参数设置
     * 这边优化了获取相同labaler的参数设置
     *
     * @param handler
     * @param strType
     * @param strItem
     * @param hm
     * @param sameLabelNum
     */
    public void reqSimpleSet(Handler handler, String strType, String strItem, HashMap<String, String> hm, int sameLabelNum) {
        m_handler = handler;
        // Same as the keys overload, but the builder receives sameLabelNum in place of an explicit
        // key order.
        byte[] data = XmlDevice.setSimpleParaOrderly(strType, strItem, hm, sameLabelNum);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /*
        ============================================================================
            list节点设置
      ============================================================================
   */

    /**
     * 使用ndk发送XML请求,获取列表信息
     *
     * @param handler
     * @param actionName
     */
    public void reqListbyName(Handler handler, int count, String actionName) {
        m_handler = handler;
        // count and actionName go directly into the list request.
        byte[] data = XmlDevice.getList(count, actionName);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,获取列表信息
     *
     * @param handler
     * @param actionName
     */
    public void reqListbyName(Handler handler, int count, String actionName, String strItem, int paramsArr) {
        m_handler = handler;
        // paramsArr is a string-array resource id, resolved through the application context into
        // the parameter names sent with the list request.
        String[] params = MaApplication.getContext().getResources().getStringArray(paramsArr);
        byte[] data = XmlDevice.getList(count, actionName, strItem, params);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 使用ndk发送XML请求,获取列表信息
     *
     * @param handler
     * @param actionName
     * @param params
     */
    public void reqListbyName(Handler handler, int count, String actionName, String strItem, String[] params) {
        m_handler = handler;
        // Same request as the resource overload, with the parameter names given directly.
        byte[] data = XmlDevice.getList(count, actionName, strItem, params);
        NetCore.CMReqXml(m_s64CtrlManage, data, data.length);
    }

    /**
     * 登出
     *
     * @param handler
     */
    public void reqUnLogin(Handler handler) {
        m_handler = handler;
        // No XML is built on the Java side; the native layer forms the logout request for the
        // current handle.
        NetCore.CMReqXmlUnLogin(m_s64CtrlManage);
    }

}
