/*
 * Keeps one process-wide manager around a native NetCore handle for a peer-to-peer device network.
 * It opens the handle, adds and removes devices by did, sends each device a login request, and
 * tracks each device's login result and connection mode. Calls must come in order: openHandle
 * first, then setServer and startRun, then addDevice. Several calls do nothing while the handle is
 * 0. Replies reach NACallBack, which updates the login and mode maps and forwards parsed XML
 * documents to the registered Handler. resetManageAll drops the devices and zeroes the handle
 * without closing it, so the caller must save and close the handle itself.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;

import com.seldeto.api.NetCore;
import com.cyrevik.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

// 恩智的P2P连接的管理类
public class NetManageDorvoBex {

    public static final int MODE_RELAY = 0; // 中转
    public static final int MODE_P2P = 1; // 直连

    public static final int LOGIN_FAILURE = 0; // 登录失败
    public static final int LOGIN_SUCCESS = 1; // 登录成功

    /**
     * Native handle returned by NAOpenHandle; 0 means not open, and the guards in this class test
     * for exactly that value.
     */
    private long m_s64NetManageBase = 0; // 连接管理

    private static NetManageDorvoBex m_singleton = null;
    /**
     * Registered devices, mapping did to password; it is the duplicate check in addDevice and the
     * set that resetManageAll removes from the native side.
     */
    private HashMap<String, String> m_hmDid = null;
    /**
     * Per-did login state, and on the next line the connection mode; both are set to failure and
     * relay when a device is added and are updated from replies in NACallBack.
     */
    private HashMap<String, Integer> m_hmP2pLogin = new HashMap<String, Integer>();
    private HashMap<String, Integer> m_hmP2pMode = new HashMap<String, Integer>();

    private Handler m_handler;

    private NetManageDorvoBex() {
        m_hmDid = new HashMap<String, String>();
    }

    public static NetManageDorvoBex getSingleton() {
        if (m_singleton == null) {
            synchronized (NetManageDorvoBex.class) {
                if (m_singleton == null) {
                    m_singleton = new NetManageDorvoBex();
                }
            }
        }
        return m_singleton;
    }

    /**
     * An unknown did yields a null Integer whose unboxing throws, and the catch turns that into
     * LOGIN_FAILURE.
     */
    public int getP2pLogin(String did) {
        try {
            return m_hmP2pLogin.get(did);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return LOGIN_FAILURE;
    }

    public int getP2pMode(String did) {
        return m_hmP2pMode.get(did);
    }

    public void registerHandler(Handler handler) {
        m_handler = handler;
    }

    /**
     * The handle is opened only while the field is 0, and this object is registered with NetCore
     * as the callback target; once resetManageAll zeroes the field, a new handle can be opened.
     */
    public void openHandle(int port) {
        if (m_s64NetManageBase == 0) {
            m_s64NetManageBase = NetCore.NAOpenHandle(port);
            NetCore.NASetCallBack(m_s64NetManageBase, this);
        }
    }

    public void setServer(String domain) {
        NetCore.NASetServer(m_s64NetManageBase, domain);
    }

    public void setNetInfo(StructNetInfo sni) {
        if (m_s64NetManageBase != 0) {
            try {
                ByteArrayOutputStream baos = sni.getByteArrayOutputStream();
                NetCore.NASetNetInfo(m_s64NetManageBase, baos.toByteArray(), baos.size());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void startRun() {
        if (m_s64NetManageBase != 0) {
            NetCore.NAStartRun(m_s64NetManageBase);
        }
    }

    public void startSearchInfo() {
        if (m_s64NetManageBase != 0) {
            NetCore.NAStartSearchInfo(m_s64NetManageBase);
        }
    }

    public void stopSearchInfo() {
        if (m_s64NetManageBase != 0) {
            NetCore.NAStopSearchInfo(m_s64NetManageBase);
        }
    }

    public long getManageAll() {
        return m_s64NetManageBase;
    }

    /**
     * Removes every registered did from the native handle, then forgets them and zeroes the field;
     * the handle is not stopped or closed here, so read it with getManageAll first.
     */
    public void resetManageAll() {
        for (String k : m_hmDid.keySet()) {
            NetCore.NADelDev(m_s64NetManageBase, k);
        }

        m_hmDid.clear();
        m_s64NetManageBase = 0;
    }

    public void resetDidList() {
        m_hmDid.clear();
    }

    public boolean isConnected(String did) {
        return NetCore.NAIsConnected(m_s64NetManageBase, did);
    }

    /**
     * Null, empty or already registered dids are ignored; the did is stored before the native add,
     * so a repeat call with the same did does nothing even if that add threw.
     */
    public void addDevice(String did, String psw, String domain, int port) {
        if (did == null || did.isEmpty()) {
            return;
        }

        if (!m_hmDid.containsKey(did)) {
            m_hmDid.put(did, psw);
        } else {
            return;
        }

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(domain);
        netInfo.setPort(port);

        netInfo.setDid(did);
        netInfo.setId("admin"); // 用户名固定 admin 密码用户指定
        netInfo.setPsw(psw);

        try {
            ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
            NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Login state starts as failure and relay so readers see that until a Login reply arrives
        // in NACallBack.
        m_hmP2pLogin.put(netInfo.getDid(), LOGIN_FAILURE);
        m_hmP2pMode.put(netInfo.getDid(), MODE_RELAY);

        // The login goes out on a separate thread, so this method returns before the request is
        // sent.
        reqLogin(netInfo.getDid(), netInfo.getId(), netInfo.getPsw());
    }

    /**
     * Same steps as the other overload, but domain and port are left unset in the serialised net
     * info.
     */
    public void addDevice(String did, String psw) {
        if (did == null || did.isEmpty()) {
            return;
        }

        if (!m_hmDid.containsKey(did)) {
            m_hmDid.put(did, psw);
        } else {
            return;
        }

        StructNetInfo netInfo = new StructNetInfo();

        netInfo.setDid(did);
        netInfo.setId("admin"); // 用户名固定 admin 密码用户指定
        netInfo.setPsw(psw);

        try {
            ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
            NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
        } catch (IOException e) {
            e.printStackTrace();
        }

        m_hmP2pLogin.put(netInfo.getDid(), LOGIN_FAILURE);
        m_hmP2pMode.put(netInfo.getDid(), MODE_RELAY);

        reqLogin(netInfo.getDid(), netInfo.getId(), netInfo.getPsw());
    }

    /**
     * Only dids added through addDevice are removed natively; their entries in the login and mode
     * maps are kept.
     */
    public void delDevice(String did) {
        if (did == null || did.isEmpty()) {
            return;
        }

        if (m_hmDid.containsKey(did)) {
            NetCore.NADelDev(m_s64NetManageBase, did);
            m_hmDid.remove(did);
        } else {
            return;
        }
    }

    /**
     * Handles a byte packet of more than 8 bytes in one of two forms. A binary header starting
     * 0x55 0xAA is read only to log a command timeout. Any other packet is taken as a 32-byte GBK
     * did followed by an XML document.
     */
    public void NACallBack(byte[] netByte) {
        LogUtil.d("NACallBack data = " + new String(netByte));

        if (netByte.length > 8) {
            ByteArrayInputStream bais = new ByteArrayInputStream(netByte);
            ReverseDataInput rdis = new ReverseDataInput(new DataInputStream(bais));

            // 判断是否为自定义头
            if (((netByte[0] & 0xff) == 0x55) && ((netByte[1] & 0xff) == 0xaa)) {
                StructHeader header = new StructHeader();

                try {
                    header.readObject(rdis);

                    if (header.getLength() == 0xffff) { // 命令超时
                        LogUtil.i("CMD 0x" + Integer.toHexString(header.getCommand()) + "timeout");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else { // 32字节序列号 ＋ xml字符串
                try {
                    // Reading through rdis moves bais forward by 32 bytes, so the parser below
                    // starts at the first XML byte.
                    String did = StreamUtil.readStringGbk(rdis, 32);

                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document curDocument = db.parse(bais);

                    String[] labels = XmlDevice.getXmlLabel(curDocument);
                    if (labels == null) {
                        return;
                    }

                    // Branches are tested in order. Keep-alive and online notices and Alarm/Info
                    // reports are dropped. An offline notice resets login and mode. Any other
                    // document with at least three labels is wrapped and forwarded.
                    if ((labels[0] != null && labels[0].equals("Alive")) || (labels[0] != null && labels[0].equals("NmxOnline"))) {

                    } else if (labels[0] != null && labels[0].equals("NmxOffline")) {
                        m_hmP2pLogin.put(did, LOGIN_FAILURE);
                        m_hmP2pMode.put(did, MODE_RELAY);
                    } else if ((labels[1] != null && labels[1].equals("Alarm")) && (labels[2] != null && labels[2].equals("Info"))) {

                    } else if (labels.length >= 3) {
                        StructDocument document = new StructDocument();
                        document.setDocument(curDocument);
                        document.setArrayLabels(labels);

                        // For a reply whose last label is Login, native keep-alive is turned on
                        // and its Err value is read. Only "00" counts as success, and then the
                        // mode depends on whether the native link to that did is direct.
                        if (labels[2] != null && "Login".equals(labels[labels.length - 1])) {
                            if (m_s64NetManageBase != 0) {
                                NetCore.NAKeepAlive(m_s64NetManageBase, did, true);
                            }

                            Map<String, String> mapList = XmlDevice.parseThird(curDocument);
                            String retErr = XmlDevice.getLabelResult(mapList.get("Err"));

                            if (retErr.equals("00")) { // 登录成功
                                m_hmP2pLogin.put(did, LOGIN_SUCCESS);

                                if (NetCore.NAIsP2pMode(m_s64NetManageBase, did)) { // 是否直连
                                    m_hmP2pMode.put(did, MODE_P2P);
                                } else { // 中转
                                    m_hmP2pMode.put(did, MODE_RELAY);
                                }
                            } else { // 登录失败
                                m_hmP2pLogin.put(did, LOGIN_FAILURE);
                                m_hmP2pMode.put(did, MODE_RELAY);
                            }
                        }

                        // 信息反馈
                        Message msg = new Message();
                        // Every forwarded document is posted with code 4660, whether or not it is
                        // a Login reply; nothing is sent when no handler is registered.
                        msg.what = 4660;
                        msg.obj = document;

                        if (m_handler != null) {
                            m_handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the Client/Login XML from the user id and password, each passed through an XmlDevice
     * value helper, and sends it on a new thread. The handle is checked only when that thread
     * runs, so a request made after a reset is dropped.
     */
    public void reqLogin(final String strDid, final String strUserId, final String strPsw) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("UserId", XmlDevice.setStrValue(strUserId));
                map.put("UserPsw", XmlDevice.setPwdValue(strPsw));

                byte[] loginByte = XmlDevice.setSimplePara("Client", "Login", map, R.array.ClientLogin);
                if (m_s64NetManageBase != 0) {
                    NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, loginByte, loginByte.length);
                }
            }
        }).start();
    }
}
