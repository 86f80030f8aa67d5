/*
 * Drives the login screen: it restores a saved account from the local database, lets the user pick
 * another from a dropdown, and sends a login request through the CtrlManage singleton. Every reply
 * arrives as a message on one Handler, which steps through a chain keyed by the reply's last XML
 * label: Client, then optionally P2p and paged IpcList requests, then GetVersion, after which the
 * login details are written to shared preferences and the main screen opens. A one-shot 60-second
 * Timer posts a timeout message to the same Handler. Dismissing the waiting dialog always stops
 * that timer and, unless login has succeeded, also shuts the network layer. Before each login, a
 * domain host is resolved to an address, and resolved addresses are cached in a database table.
 */
package com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.MaApplication;
import com.adapter.AdapterAccount;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetManageDorvoBex;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructAccount;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.NetworkManager;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;
import com.util.ViewUtil;
import com.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Login screen activity; it implements PermissionInterface so PermissionHelper can ask it which
 * permissions to request and report the outcome back to it.
 */
@SuppressLint("HandlerLeak")
public class MaLoginActivity extends Activity implements PermissionInterface {

    /**
     * Created in onCreate with this activity as both context and callback target; it requests the
     * permissions listed in getPermissions.
     */
    private PermissionHelper mPermissionHelper;

    /**
     * Opened in initDb; it holds the account table shown in the dropdown and the domain-to-address
     * cache used by login.
     */
    private MaDataBase m_dataBase;

    /**
     * 登录对话框
     */
    private LoadingDialog m_dialogWait;
    /**
     * 账户弹出框
     */
    private PopupWindow m_popupAccount;
    /**
     * 用户名布局框
     */
    private LinearLayout m_layoutUserId;
    /**
     * 用户名文本框
     */
    private TextView m_tvUserId;
    private EditText m_edtPsw;

    /**
     * The single account being edited and logged in with; it is filled from a database row in
     * onResume or by a dropdown pick, and the password field overwrites its password just before
     * login.
     */
    private StructAccount m_stAccount;

    /**
     * 多少秒后判断socket连接是否断开<br>
     * 如果断开,刷新界面提示登陆失败
     */
    private static final int HEARTBEAT_TIMER_TIMEOUT = 60 * 1000;

    /**
     * Total IpcList entry count reported by the first page (offset 0); paging stops once
     * m_s32IpcOffset reaches it.
     */
    private int m_s32IpcTotal;
    /**
     * Running count of IpcList entries received so far; it doubles as the offset for the next page
     * request.
     */
    private int m_s32IpcOffset;

    /**
     * One-shot timeout timer; a new Timer is built on every login because a cancelled Timer cannot
     * be scheduled again.
     */
    private Timer m_timer;
    private HeartbeatTask m_task;

    /**
     * 是否重新更新数据库
     */
    private boolean m_bIsNeedRetry;

    /**
     * Set only in loginSuccess; the dismiss listener reads it so that a successful login leaves
     * the network running when the dialog closes.
     */
    private boolean m_bIsLoginSuccess;

    /**
     * 登录模式(1:请求P2P服务器)
     */
    private int m_s32Mode;

    /**
     * Address and credentials captured when the login request is sent; saveLoginInfo writes these
     * snapshots rather than re-reading m_stAccount.
     */
    private String m_strIp;
    private int m_s32Port;
    private String m_strUserId;
    private String m_strUserPwd;

    /**
     * Runs whenever m_dialogWait closes, whether from a failure, a timeout, onStop or a successful
     * finish, so every exit path stops the timer; only the paths taken before m_bIsLoginSuccess is
     * set also close the connection.
     */
    DialogInterface.OnDismissListener m_onDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!m_bIsLoginSuccess) {
                closeNet();
            }
            stopTimeTask();
        }
    };

    /**
     * Shared click handler for the four views wired in onCreate; the account and wifi buttons also
     * stop the timer because they leave this screen while a login may still be pending.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_account: {
                    startActivity(new Intent(MaLoginActivity.this, MaAccountActivity.class));
                    stopTimeTask();
                    break;
                }

                case R.id.btn_login: {
                    // Checked first, so an offline device never shows the wait dialog or opens a
                    // socket.
                    if (!NetworkManager.isNetworkConnected()) {
                        ToastUtil.showToastTips(R.string.alert_network_connect_fail);
                        return;
                    }

                    // The user-id view shows the account name and is only tested for emptiness
                    // here; the id actually sent is m_stAccount.getId().
                    String strUserId = m_tvUserId.getText().toString();
                    String strPwd = m_edtPsw.getText().toString();
                    if (TextUtils.isEmpty(strUserId) || TextUtils.isEmpty(strPwd)) {
                        ToastUtil.showToastTips(R.string.login_fail);
                        return;
                    }

                    // Only the password is read from the screen, so a password the user edited
                    // replaces the stored one for this attempt.
                    m_stAccount.setPsw(strPwd);
                    login();
                    break;
                }

                case R.id.layout_userId: {
                    showPopupWindow();
                    break;
                }

                case R.id.btn_wifi: // wifi config
                    // 选择不同的wifi配置页面
                    showSelectWifiConfigDialog();
                    stopTimeTask();
                    break;
            }
        }
    };

    /**
     * Offers two setup screens in a list dialog; item 0 opens MaWifiSmartConfigAcitvity and item 1
     * opens MaWifiSmartConfigEsptouchActivity, and the dialog is dismissed after either choice.
     */
    private void showSelectWifiConfigDialog() {
        String[] configItems = new String[]{
                getString(R.string.smartconfig_blue_host),
                getString(R.string.smartconfig_color_host)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(MaLoginActivity.this);
        builder.setTitle(R.string.smartconfig_dialog_select_title);
        builder.setItems(configItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 蓝色主机配置方式
                        startActivity(new Intent(MaLoginActivity.this, MaWifiSmartConfigAcitvity.class));
                        break;

                    case 1: // 彩色主机配置方式
                        startActivity(new Intent(MaLoginActivity.this, MaWifiSmartConfigEsptouchActivity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Dropdown selection: it closes the popup first, then copies every column of the chosen cursor
     * row into m_stAccount and saves the row's key id so onResume restores this account next time.
     */
    AdapterView.OnItemClickListener m_itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            m_popupAccount.dismiss();

            Cursor cursor = (Cursor) ((ListView) parent).getItemAtPosition(position);
            SharedPreferencesUtil.saveLoginDbKeyId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));

            m_stAccount.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
            m_stAccount.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
            m_stAccount.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
            m_stAccount.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
            m_stAccount.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
            m_stAccount.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
            m_stAccount.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
            m_stAccount.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

            m_tvUserId.setText(m_stAccount.getAccount());
            m_edtPsw.setText(m_stAccount.getPsw());
        }
    };

    /**
     * Drives the login sequence on the main thread; network replies and the timer's timeout
     * message both arrive here, so every UI change in the flow happens in this callback.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Messages with this what value carry a StructDocument whose label array names the
                // XML path; the last label tells which request the reply answers.
                case 41222: { // XML文档反馈
                    StructDocument stDoc = (StructDocument) msg.obj;
                    Document document = stDoc.getDocument();
                    String[] paserLabels = stDoc.getArrayLabels();

                    String strLastLabel = paserLabels[paserLabels.length - 1];
                    if ("Client".equals(strLastLabel)) {
                        // 登录
                        boolean isSuccess = XmlDevice.parseReqIsSuccess(document);
                        // On success the next request depends on Mode; on failure the wait dialog
                        // is dismissed, which through the dismiss listener also closes the
                        // network.
                        if (isSuccess) {
                            HashMap<String, String> hashMap = (HashMap<String, String>) XmlDevice.parseThird(document);
                            // A missing or null Mode is treated the same as a non-1 mode: login
                            // mode false and straight to GetVersion.
                            if (hashMap.containsKey("Mode") && null != hashMap.get("Mode")) {
                                m_s32Mode = XmlDevice.getS32Value(hashMap.get("Mode"));
                                if (1 == m_s32Mode) {
                                    SharedPreferencesUtil.saveLoginMode(true);
                                    CtrlManage.getSingleton().reqP2PServer(m_handler);
                                } else {
                                    SharedPreferencesUtil.saveLoginMode(false);
                                    CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion", R.array.GetVersionLabel);
                                }
                            } else {
                                SharedPreferencesUtil.saveLoginMode(false);
                                CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion", R.array.GetVersionLabel);
                            }

                            // DevVersion and DevType default to 0 when absent; the DevType saved
                            // here can be overwritten later by the GetVersion reply.
                            if (hashMap.containsKey("DevVersion") && null != hashMap.get("DevVersion")) {
                                SharedPreferencesUtil.saveLoginDevVersion(XmlDevice.getS32Value(hashMap.get("DevVersion")));
                            } else {
                                SharedPreferencesUtil.saveLoginDevVersion(0);
                            }

                            if (hashMap.containsKey("DevType") && null != hashMap.get("DevType")) {
                                SharedPreferencesUtil.saveLoginDevType(XmlDevice.getS32Value(hashMap.get("DevType")));
                            } else {
                                SharedPreferencesUtil.saveLoginDevType(0);
                            }

                            // Double push is enabled whenever a Version key is present, even if
                            // its value is null.
                            SharedPreferencesUtil.setIsDoublePush(hashMap.containsKey("Version"));

                        } else {
                            m_dialogWait.dismiss();

                            stopTimeTask();
                            ToastUtil.showToastTips(R.string.login_fail);
                        }
                    } else if ("P2p".equals(strLastLabel)) {
                        // P2P获取地址服务器
                        HashMap<String, String> hashmap = (HashMap<String, String>) XmlDevice.parseThird(document);
                        // Both network managers are started only when an Addr is returned; the
                        // IpcList request at the end is sent either way.
                        if (hashmap.containsKey("Addr") && null != hashmap.get("Addr")) {
                            String strAddr = XmlDevice.getStrResult(hashmap.get("Addr"));
                            SharedPreferencesUtil.saveLoginP2pAddr(strAddr);

                            // init and setP2pServerAddr come before startRun so the manager runs
                            // with the freshly received address.
                            NetManageAll.getSingleton().init();
                            NetManageAll.getSingleton().setP2pServerAddr(strAddr);
                            NetManageAll.getSingleton().startRun();
                            NetManageDorvoBex.getSingleton().openHandle(7);
                            NetManageDorvoBex.getSingleton().setServer("p2p.relay.example");
                            NetManageDorvoBex.getSingleton().startRun();
                        }
                        if (hashmap.containsKey("Flag") && null != hashmap.get("Flag")) {
                            SharedPreferencesUtil.saveLoginP2pFlag(XmlDevice.getStrResult(hashmap.get("Flag")));
                        }

                        // Starts device-list paging at offset 0, which makes the IpcList branch
                        // reset its counters.
                        CtrlManage.getSingleton().reqListbyName(m_handler, 0, "IpcList");
                    } else if ("IpcList".equals(strLastLabel)) {
                        // IPC设备列表
                        if (XmlDevice.parseReqIsSuccess(document)) {
                            // Each page reports its own offset, a total, and a list of entries as
                            // string maps.
                            StructMutilList stMutilList = XmlDevice.parseMultilList(document, "IpcList");

                            // Counters are reset only on the first page, so later pages add to the
                            // running total. Example: total 25 with pages of 10 gives offsets 10,
                            // 20, 25, and requests go out from 10 and 20 before paging stops.
                            if (0 == stMutilList.getOffset()) {
                                m_s32IpcTotal = stMutilList.getTotal();
                                m_s32IpcOffset = 0;
                            }

                            // The full page size is counted, including entries skipped below for a
                            // missing or empty Did, so skipped entries still move paging forward.
                            m_s32IpcOffset += stMutilList.getList().size();

                            for (int index = 0; index < stMutilList.getList().size(); index++) {
                                HashMap<String, String> devinfo = (HashMap<String, String>) stMutilList.getList().get(index);

                                // Entries without a usable Did are ignored; the other fields are
                                // read without a presence check.
                                if (devinfo.containsKey("Did") && null != devinfo.get("Did")) {
                                    String strDid = XmlDevice.getStrResult(devinfo.get("Did"));
                                    if (TextUtils.isEmpty(strDid)) {
                                        continue;
                                    }

                                    StructP2pDevInfo stDevInfo = new StructP2pDevInfo();
                                    stDevInfo.setDid(strDid);
                                    stDevInfo.setUserId(XmlDevice.getStrResult(devinfo.get("UserId")));
                                    stDevInfo.setPsw(XmlDevice.getStrResult(devinfo.get("UserPsw")));
                                    stDevInfo.setZone(XmlDevice.getStrResult(devinfo.get("Zone")));
                                    stDevInfo.setEnable(XmlDevice.getStrResult(devinfo.get("Enable")));
                                    // Every added device starts with run flag 1.
                                    stDevInfo.setRunFlag(1);

                                    // Each device is registered with both managers; the second
                                    // gets the Did, the password and the relay host string.
                                    NetManageAll.getSingleton().addIpcInfo(stDevInfo);
                                    NetManageDorvoBex.getSingleton().addDevice(strDid, stDevInfo.getPsw(), "p2p.relay.example", 0);
                                }
                            }

                            // Requests the next page starting at the current count; once the total
                            // is reached, the collected list is stored under the user id and
                            // GetVersion is requested. A failed IpcList reply also moves on to
                            // GetVersion.
                            if (m_s32IpcOffset < m_s32IpcTotal) {
                                CtrlManage.getSingleton().reqListbyName(m_handler, m_s32IpcOffset, "IpcList");
                            } else {
                                m_dataBase.insertIpcListData(m_strUserId, NetManageAll.getSingleton().getIpcInfoList());

                                // 获取版本号
                                CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion", R.array.GetVersionLabel);
                            }
                        } else {
                            // 获取版本号
                            CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion", R.array.GetVersionLabel);
                        }
                    } else if ("GetVersion".equals(strLastLabel)) {
                        // A failed GetVersion reply takes no action here, so the dialog stays up
                        // until the timer posts CMD_TIME_OUT.
                        if (XmlDevice.parseReqIsSuccess(document)) {
                            HashMap<String, String> hashMap = (HashMap<String, String>) XmlDevice.parseThird(document);
                            // A "WIFI" type maps to 1, a numeric 2 is kept as 2, and anything else
                            // is saved as 0.
                            if (hashMap.containsKey("DevType")) {
                                String strTemp = hashMap.get("DevType");
                                if ("WIFI".equals(XmlDevice.getStringTypeValue(strTemp))) {
                                    SharedPreferencesUtil.saveLoginDevType(1);
                                } else {
                                    if (2 == XmlDevice.getS32Value(strTemp)) {
                                        SharedPreferencesUtil.saveLoginDevType(XmlDevice.getS32Value(strTemp));
                                    } else {
                                        SharedPreferencesUtil.saveLoginDevType(0);
                                    }
                                }
                            }

                            if (hashMap.containsKey("Dev")) {
                                String strDev = XmlDevice.getStrResult(hashMap.get("Dev"));
                                // Logins to the three listed Dev names are refused with a fail
                                // toast; the early return skips saving Dev and loginSuccess.
                                if ((!TextUtils.isEmpty(strDev)) && ("SECURLAB".equals(strDev) || "SECURLAB DESK".equals(strDev) || "SECURLAB_WIFI".equals(strDev))) {
                                    ToastUtil.showToastTips(R.string.login_fail);
                                    // Dismissing here also closes the network and stops the timer
                                    // through the dismiss listener.
                                    if (null != m_dialogWait) {
                                        m_dialogWait.dismiss();
                                    }

                                    return false;
                                }

                                // An absent Dev key is stored as an empty string so no value from
                                // an earlier login remains.
                                SharedPreferencesUtil.saveLoginDev(strDev);
                            } else {
                                SharedPreferencesUtil.saveLoginDev("");
                            }

                            // The flag guard lets loginSuccess run only once even if another
                            // GetVersion reply arrives.
                            if (!m_bIsLoginSuccess) {
                                loginSuccess();
                            }
                        }
                    } else {
                        // Any unexpected label ends the attempt: the label is logged, then the
                        // dialog is dismissed, the timer stopped and a fail toast shown.
                        LogUtil.d("strLastLabel = " + strLastLabel);

                        m_dialogWait.dismiss();

                        stopTimeTask();
                        ToastUtil.showToastTips(R.string.login_fail);
                    }

                    break;
                }
                // Posted by HeartbeatTask 60 seconds after login() unless stopTimeTask cancelled
                // it first.
                case MsgDef.CMD_TIME_OUT: { // 等待超时
                    m_dialogWait.dismiss();

                    stopTimeTask();
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                }

                default:
                    LogUtil.d("CMD = " + msg.what);
            }
            return false;
        }
    });

    /**
     * 启用线程等待请求反馈
     */
    class HeartbeatTask extends TimerTask {

        /**
         * No state; the task only needs the outer handler.
         */
        public HeartbeatTask() {

        }

        /**
         * Runs on the Timer's own thread, so it hands the timeout to m_handler instead of touching
         * views here.
         */
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MsgDef.CMD_TIME_OUT;
            m_handler.sendMessage(msg);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_ma_login);

        // Locks portrait, so the activity is not recreated by rotation in the middle of a login.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_stAccount = new StructAccount();

        m_tvUserId = (TextView) findViewById(R.id.tv_userId);
        m_edtPsw = (EditText) findViewById(R.id.edv_psw);

        // One dialog is reused for every attempt; its dismiss listener is the single place where a
        // failed attempt closes the network.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setOnDismissListener(m_onDismissListener);
        // Outside touches cannot dismiss the dialog, so an attempt ends only through the flow, a
        // timeout, onStop or a back press.
        m_dialogWait.setCanceledOnTouchOutside(false);

        ViewUtil.setViewListener(this, R.id.btn_login, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_account, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_wifi, m_onClickListener);
        // The user-id row is kept because the dropdown takes its width from it and anchors under
        // it.
        m_layoutUserId = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_userId, m_onClickListener);

        // Runs before onResume, which reads the account table.
        initDb();

        // 动态权限请求
        mPermissionHelper = new PermissionHelper(this, this);
        // Asks for the permissions returned by getPermissions, using getPermissionsRequestCode.
        mPermissionHelper.requestPermissions();
    }

    /**
     * 账号列表框
     */
    private void showPopupWindow() {
        // Built again on every tap, so the list reflects the current account table.
        View menuView = getLayoutInflater().inflate(R.layout.popup_account, null);

        ListView lvAccount = (ListView) menuView.findViewById(R.id.lv_account);

        // The cursor is handed to the adapter, which shows the type as an icon and the account
        // name as the label.
        Cursor cursor = m_dataBase.fetchAllAccountData();
        if (null != cursor && cursor.getCount() >= 0) {
            String[] strFrom = {MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT};
            int[] nTo = {R.id.iv_icon, R.id.tv_name};
            AdapterAccount adapter = new AdapterAccount(this, R.layout.item_common_h, cursor, strFrom, nTo);
            lvAccount.setAdapter(adapter);

            lvAccount.setOnItemClickListener(m_itemClickListener);
        }

        // Focusable popup as wide as the user-id row; with setOutsideTouchable and a background
        // drawable, touching outside it dismisses it.
        m_popupAccount = new PopupWindow(menuView, m_layoutUserId.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
        m_popupAccount.setOutsideTouchable(true);
        m_popupAccount.setBackgroundDrawable(new BitmapDrawable());

        m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0);
    }

    /**
     * Deletes the account table when the database version is not 1, then creates the table if it
     * is absent.
     */
    public void initDb() {
        m_dataBase = new MaDataBase(this);
        if (1 != m_dataBase.getVersion()) {
            m_dataBase.deleteTable(UserDataBase.TABLE_ACCOUNT);
        }
        if (!m_dataBase.isTableExist(UserDataBase.TABLE_ACCOUNT)) {
            m_dataBase.createTableAccount();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event is handled: the connection is closed before finish;
        // other keys return false so they are not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeNet();

            finish();
            return true;
        }

        return false;
    }

    /**
     * Stops the control manager's run and then closes it; called from the dismiss listener on
     * failure and from back.
     */
    private void closeNet() {
        CtrlManage.getSingleton().stopRun();
        CtrlManage.getSingleton().finalClose();
    }

    /**
     * 登录
     */
    private void login() {
        // The dialog goes up before resolving, since domain resolution below runs synchronously on
        // this thread.
        m_dialogWait.show();

        String strDecodeAddr = "";
        boolean isIp = false;
        // A literal IP is used directly; anything else is treated as a domain and looked up in the
        // cache table.
        if (StringUtil.isIp(m_stAccount.getIp())) {
            // ip登录方式
            isIp = true;
            strDecodeAddr = m_stAccount.getIp();
        } else {
            // 域名登录方式
            if (!m_dataBase.isTableExist(MaDataBase.TABLE_DOMAIN)) {
                // A new cache table is empty, so resolution is forced.
                m_dataBase.createTableDomain();
                m_bIsNeedRetry = true;
            } else {
                // Uses the first cached row for this host when one exists; otherwise resolution is
                // forced.
                Cursor cursor = m_dataBase.fetchDomainData(m_stAccount.getIp());
                if (null != cursor && cursor.moveToNext()) {
                    strDecodeAddr = (cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_DOMAIN_IP)));
                } else {
                    m_bIsNeedRetry = true;
                }
            }
        }

        // m_bIsNeedRetry persists across attempts and is cleared only by a successful resolution,
        // so a cached address is resolved again when an earlier attempt left the flag set.
        if (!isIp && m_bIsNeedRetry) {
            // The native resolver writes a NUL-terminated string into this 16-byte buffer.
            byte[] domain = new byte[16];
            NetCore.SIDomainToIp(domain, m_stAccount.getIp());

            int nLen = 0;
            // Finds the first zero byte. Example: if bytes 0 to 10 are nonzero and byte 11 is
            // zero, nLen is 11; if all 16 are nonzero, nLen is 16.
            while (nLen < domain.length && domain[nLen] != 0) {
                nLen++;
            }

            byte[] buf = new byte[nLen];
            System.arraycopy(domain, 0, buf, 0, buf.length);
            try {

                // ISO-8859-1 maps each byte to one char, so the length in chars matches nLen.
                strDecodeAddr = new String(buf, "ISO-8859-1");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only a result that parses as an IP is cached; otherwise the raw host is sent as is
            // and the retry flag stays set so the next login tries again.
            if (StringUtil.isIp(strDecodeAddr)) {
                m_dataBase.insertDomainData(strDecodeAddr, m_stAccount.getIp());
                m_bIsNeedRetry = false;
            } else {
                strDecodeAddr = m_stAccount.getIp();
                m_bIsNeedRetry = true;
            }
        }

        // The address and port must be set on the manager before login, which connects using them.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(strDecodeAddr);
        stNetInfo.setPort(m_stAccount.getPort());

        CtrlManage.getSingleton().setNetInfo(stNetInfo);
        // Replies come back to m_handler as document messages, starting the chain there.
        CtrlManage.getSingleton().login(m_handler, m_stAccount.getId(), m_stAccount.getPsw());

        // Snapshot of what was actually sent, so the saved values match the resolved address used
        // for this login.
        m_strIp = strDecodeAddr;
        m_s32Port = m_stAccount.getPort();
        m_strUserId = m_stAccount.getId();
        m_strUserPwd = m_stAccount.getPsw();

        m_timer = new Timer();
        m_task = new HeartbeatTask();
        // Schedules a single run 60 seconds out, with no repetition.
        m_timer.schedule(m_task, HEARTBEAT_TIMER_TIMEOUT);
    }

    /**
     * 登录成功
     */
    private void loginSuccess() {
        // Set before finish, so the dismiss from onStop does not close the connection the main
        // screen keeps using.
        m_bIsLoginSuccess = true;

        stopTimeTask();

        // Persists address, port, user id and password, and turns on auto login.
        saveLoginInfo();

        MaApplication.setupPushService();
        MaApplication.setIsAppOnForeground(true);

        // startActivity is overridden below, so this launch also uses the slide transition.
        startActivity(new Intent(this, MaMainActivity.class));
        finish();
    }

    @Override
    protected void onStop() {
        // Closing the dialog here runs the dismiss listener, which stops the timer and closes the
        // network unless login has succeeded.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A key id of 0 means no remembered account; a saved id that no longer matches a row is
        // also reset to 0.
        int nKeyId = SharedPreferencesUtil.getLoginDbKeyId();
        if (0 != nKeyId) {
            Cursor cursor = m_dataBase.fetchAccountData(nKeyId);
            if (cursor.getCount() > 0) {
                m_stAccount.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
                m_stAccount.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
                m_stAccount.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
                m_stAccount.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
                m_stAccount.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
                m_stAccount.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
                m_stAccount.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
                m_stAccount.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

                m_tvUserId.setText(m_stAccount.getAccount());
                m_edtPsw.setText(m_stAccount.getPsw());
            } else {
                nKeyId = 0;
            }
            cursor.close();
        }

        // Falls back to the last row of the account table and remembers its key id; with an empty
        // table the fields stay as they were.
        if (0 == nKeyId) {
            Cursor cursor = m_dataBase.fetchAllAccountData();
            cursor.moveToLast();
            if (cursor.getCount() > 0) {
                SharedPreferencesUtil.saveLoginDbKeyId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));

                m_stAccount.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
                m_stAccount.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
                m_stAccount.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
                m_stAccount.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
                m_stAccount.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
                m_stAccount.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
                m_stAccount.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
                m_stAccount.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

                m_tvUserId.setText(m_stAccount.getAccount());
                m_edtPsw.setText(m_stAccount.getPsw());
            }
            cursor.close();
        }
    }

    /**
     * Called only from loginSuccess, after login() has captured the values it writes.
     */
    public void saveLoginInfo() {
        SharedPreferencesUtil.saveLoginIp(m_strIp);
        SharedPreferencesUtil.saveLoginPort(m_s32Port);
        SharedPreferencesUtil.saveLoginUserId(m_strUserId);
        SharedPreferencesUtil.saveLoginUserPwd(m_strUserPwd);

        SharedPreferencesUtil.saveAutoLogin(true);
    }

    /**
     * Cancels the task and the Timer, each only when set; safe to call repeatedly, and a new pair
     * is built on the next login.
     */
    private void stopTimeTask() {
        if (m_task != null) {
            m_task.cancel();
        }

        if (null != m_timer) {
            m_timer.cancel();
        }
    }

    /**
     * Every launch from this activity, including the menu and wifi screens, slides in from the
     * right.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Only fine location is requested.
     */
    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Request code PermissionHelper uses for this screen's permission request.
     */
    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * Neither outcome changes this screen; login works the same either way.
     */
    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }
}
