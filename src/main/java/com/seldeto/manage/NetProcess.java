/*
 * Starts and stops the whole network stack. setup initialises the SDK, logs in the user with
 * stored credentials through CtrlManage, then opens both peer-to-peer managers and adds the user's
 * saved cameras to each. destroy tears down in reverse: first the user manager, then both P2P
 * handles, then the SDK.
 */
package com.seldeto.manage;

import android.content.Context;

import com.MaApplication;
import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.util.SharedPreferencesUtil;

import java.util.List;

public class NetProcess {

    public static void setup(Context context) {
        LogUtil.e("setup()");

        NetCore.NCSdkInit();

        String host = SharedPreferencesUtil.getLoginIp();
        int port = SharedPreferencesUtil.getLoginPort();
        String userId = SharedPreferencesUtil.getLoginUserId();
        String userPsw = SharedPreferencesUtil.getLoginUserPwd();

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(host);
        netInfo.setPort(port);
        netInfo.setId(userId);
        netInfo.setPsw(userPsw);

        CtrlManage.getSingleton().setNetInfo(netInfo);

        CtrlManage.getSingleton().login(netInfo.getId(), netInfo.getPsw());
        // The ThreadP2pInfo constructor already opens and starts both managers on the calling
        // thread; only the loading of devices from the database runs in the background.
        new ThreadP2pInfo().start();

        LogUtil.e("setup() finish!");
    }

    public static void destroy(Context context) {
        LogUtil.e("destroy()");

        // The handle is read before resetManage because the stop and close calls below still need
        // it after the reset.
        long s64UserManageBase = CtrlManage.getSingleton().getManage();
        if (s64UserManageBase != 0) {
            CtrlManage.getSingleton().resetManage();
            NetCore.CMStopRun(s64UserManageBase);
            NetCore.CMCloseHandle(s64UserManageBase);
        }

        // run is called directly, so teardown finishes on this thread before NCSdkUnInit.
        new ThreadP2pDestroy().run();

        LogUtil.e("destroy() finish!");

        NetCore.NCSdkUnInit();
    }

    static class ThreadP2pInfo extends Thread {
        ThreadP2pInfo() {
            NetManageAll.getSingleton().init();
            NetManageAll.getSingleton().setP2pServerAddr(SharedPreferencesUtil.getLoginP2pAddr());
            NetManageAll.getSingleton().startRun();

            NetManageDorvoBex.getSingleton().openHandle(7);
            NetManageDorvoBex.getSingleton().setServer("p2p.server.example"); // 恩智p2p服务器
            NetManageDorvoBex.getSingleton().startRun();
        }

        @Override
        public void run() {
            String userId = SharedPreferencesUtil.getLoginUserId();

            MaDataBase db = new MaDataBase(MaApplication.getContext());
            List<StructP2pDevInfo> list = db.fetchIpcListDataWithUser(userId);

            // Each saved camera is added to both managers with run flag 1; NetManageDorvoBex
            // receives port 0, and its addDevice skips dids it already holds.
            for (int i = 0; i < list.size(); i++) {
                StructP2pDevInfo p2pInfo = new StructP2pDevInfo();
                p2pInfo.setDid(list.get(i).getDid());
                p2pInfo.setPsw(list.get(i).getPsw());
                p2pInfo.setRunFlag(1);

                NetManageAll.getSingleton().addIpcInfo(p2pInfo);
                NetManageDorvoBex.getSingleton().addDevice(p2pInfo.getDid(), p2pInfo.getPsw(), "p2p.server.example", 0);
            }
        }
    }

    static class ThreadP2pDestroy extends Thread {
        @Override
        public void run() {
            NetManageAll.getSingleton().clearAllDeviceIpc();

            // Each manager follows the same order of save, reset, stop and close, because
            // resetManageAll zeroes the field that getManageAll returns.
            long s64NetManageBase = NetManageAll.getSingleton().getManageAll();
            if (s64NetManageBase != 0) {
                NetManageAll.getSingleton().resetManageAll();
                NetCore.NAStopRun(s64NetManageBase);
                NetCore.NACloseHandle(s64NetManageBase);
            }

            long s64DorvoBexManageBase = NetManageDorvoBex.getSingleton().getManageAll();
            if (s64DorvoBexManageBase != 0) {
                NetManageDorvoBex.getSingleton().resetManageAll();
                NetCore.NAStopRun(s64DorvoBexManageBase);
                NetCore.NACloseHandle(s64DorvoBexManageBase);
            }
        }
    }
}
