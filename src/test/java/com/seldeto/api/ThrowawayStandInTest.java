package com.seldeto.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNetCore.class, ShadowPushCore.class}, instrumentedPackages = {"com.seldeto.api.NetCore", "com.seldeto.api.PushCore"})
public class ThrowawayStandInTest {
    final List<StructDocument> docs = new ArrayList<StructDocument>();
    Handler h;

    public static class PushReceiver {
        public final List<String> got = new ArrayList<String>();
        public void XPCallBack(byte[] data) { got.add(new String(data, 32, data.length - 32)); }
    }

    @Before
    public void setUp() {
        ShadowNetCore.reset();
        ShadowPushCore.reset();
        h = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                if (msg.what == 41222) docs.add((StructDocument) msg.obj);
                return true;
            }
        });
    }

    String last() {
        shadowOf(Looper.getMainLooper()).idle();
        if (docs.isEmpty()) return null;
        StructDocument d = docs.remove(docs.size() - 1);
        return XmlDevice.getXmlNoPrefix(new javax.xml.transform.dom.DOMSource(d.getDocument().getDocumentElement()));
    }

    void connect(String host) {
        CtrlManage.getSingleton().finalClose();
        StructNetInfo ni = new StructNetInfo();
        ni.setDomain(host);
        ni.setPort(18034);
        CtrlManage.getSingleton().setNetInfo(ni);
    }

    @Test
    public void flow() throws Exception {
        connect("127.0.0.1");
        CtrlManage.getSingleton().login(h, "10001", "wrong");
        System.out.println("BADPWD " + last());
        CtrlManage.getSingleton().login(h, "10001", "admin123");
        System.out.println("LOGIN " + last());
        CtrlManage.getSingleton().reqP2PServer(h);
        System.out.println("P2P " + last());
        CtrlManage.getSingleton().reqListbyName(h, 0, "IpcList");
        System.out.println("IPC " + last());
        CtrlManage.getSingleton().reqSimpleGetParam(h, "Host", "GetVersion", new String[]{"Dev", "Ver", "DevType"});
        System.out.println("VER " + last());
        CtrlManage.getSingleton().reqListbyName(h, 8, "GetZone");
        System.out.println("ZONE8 " + last());
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("Pos", "S32,0,255|2"); m.put("Name", "STR,16|Lounge");
        CtrlManage.getSingleton().reqSimpleSet(h, "Host", "SetZone", m, new String[]{"Pos", "Name", "Type", "Voice", "Bell"});
        System.out.println("SETZONE " + last());
        CtrlManage.getSingleton().reqListbyName(h, 0, "GetZone");
        System.out.println("ZONE0 " + last());
        CtrlManage.getSingleton().reqSettingByway(h, 3, "T");
        System.out.println("BYWAY " + last());
        m = new HashMap<String, String>(); m.put("Pos", "S32,0,255|0"); m.put("En", "BOL|T");
        CtrlManage.getSingleton().reqSimpleSet(h, "Host", "OpSwitch", m, new String[]{"Pos", "En", "Status"});
        System.out.println("OPSW " + last());
        CtrlManage.getSingleton().reqGetSendby(h, "1131");
        System.out.println("SENDBY " + "(needs R.array) skipped");
        CtrlManage.getSingleton().reqWirelessStudy(h);
        String study = last();
        System.out.println("STUDY " + study);
        CtrlManage.getSingleton().reqFskWirelessStudy(h, true);
        System.out.println("FSK " + last());
        CtrlManage.getSingleton().reqFskSingleDevStatus(h, 2);
        System.out.println("FSKST " + last());

        // push
        PushReceiver rx = new PushReceiver();
        long px = PushCore.XPOpenHandle();
        PushCore.XPSetCallBack(px, rx);
        ByteArrayOutputStream os = ni("localhost").getByteArrayOutputStream();
        PushCore.XPSetNetInfo(px, os.toByteArray(), os.size());
        byte[] reg = XmlServer.pushRegister2("10002");
        PushCore.XPReqXml(px, reg, reg.length);
        PushCore.XPStartRun(px);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PUSHREG " + rx.got);
        rx.got.clear();
        System.out.println("TRIGGER disarmed zone1 " + ShadowNetCore.triggerZone("10001", 1));
        System.out.println("TRIGGER disarmed zone7(fire) " + ShadowNetCore.triggerZone("10001", 7));
        m = new HashMap<String, String>(); m.put("DevStatus", "TYP,ARM|0");
        CtrlManage.getSingleton().reqSimpleSet(h, "Host", "SetAlarmStatus", m, new String[]{"DevStatus"});
        System.out.println("ARM " + last());
        System.out.println("TRIGGER bypassed zone4 " + ShadowNetCore.triggerZone("10001", 4));
        System.out.println("TRIGGER armed zone1 " + ShadowNetCore.triggerZone("10001", 1));
        shadowOf(Looper.getMainLooper()).idle();
        for (String s : rx.got) System.out.println("PUSH " + s);
        CtrlManage.getSingleton().reqSimpleGetParam(h, "Host", "GetAlarmStatus", new String[]{"DevStatus"});
        System.out.println("STATUS " + last());
        CtrlManage.getSingleton().reqListbyName(h, 0, "GetLog");
        System.out.println("LOG " + last());
        m = new HashMap<String, String>(); m.put("Did", "STR,32|FOUS-000009-ZZZZZ"); m.put("UserId", "STR,32|admin"); m.put("UserPsw", "PWD,16|x"); m.put("Zone", "S32,0,256|3"); m.put("Enable", "BOL|T");
        CtrlManage.getSingleton().reqSimpleSet(h, "Host", "IpcAdd", m, new String[]{"Did", "UserId", "UserPsw", "Zone", "Enable"});
        System.out.println("IPCADD " + last());
        m = new HashMap<String, String>(); m.put("Did", "STR,32|FOUS-000001-ABCDE");
        CtrlManage.getSingleton().reqSimpleSet(h, "Host", "IpcDel", m, new String[]{"Did"});
        System.out.println("IPCDEL " + last());
        CtrlManage.getSingleton().reqListbyName(h, 0, "IpcList");
        System.out.println("IPC " + last());
        CtrlManage.getSingleton().reqFactoryReset(h);
        System.out.println("FRESET " + last());
        CtrlManage.getSingleton().reqListbyName(h, 0, "IpcList");
        System.out.println("IPC " + last());
        CtrlManage.getSingleton().reqUnLogin(h);
        System.out.println("UNLOGIN " + last());

        connect("10.255.255.1");
        CtrlManage.getSingleton().login(h, "10001", "admin123");
        System.out.println("UNREACHABLE " + last());
        byte[] ip = new byte[16];
        System.out.println("DNS " + NetCore.SIDomainToIp(ip, "localhost") + " " + new String(ip).trim());
    }

    StructNetInfo ni(String host) { StructNetInfo n = new StructNetInfo(); n.setDomain(host); n.setPort(18034); return n; }
}
