/*
 * Runs the same load-edit-save cycle for the GetPairServ and SetPairServ pair, and adds a way to
 * store the device's login data as a saved account. When the reply contains an "Id" value, two
 * extra rows of types 4 and 16 are appended after the parameter rows. The adapter's mode 16
 * callback opens a confirmation dialog. Confirming it builds a StructAccount from the Id, Ip and
 * Pwd values in m_mapLabel and inserts it into MaDataBase's account table. m_mapLabel is the
 * shared state: the reply fills it, edits change it, the dialog reads it and save sends it whole.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.CustomDialog;
import com.tech.define.MsgDef;
import com.tech.struct.StructAccount;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterNetRelayActivity extends MaBaseActivity {
    private AdapterXmlParam m_adapterSetting;
    /**
     * Index-aligned with m_arrayOption: label i is shown under option name i.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    private Button m_btnSave;
    private Dialog m_dialog;
    private List<StructXmlParam> m_listXmlParam;
    private AnimationDrawable m_loadAnim;
    private ImageView m_loadingView;
    /**
     * Null until the first GetPairServ reply. Every such reply replaces it, even when the list is
     * not rebuilt.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * m_strDeviceId, m_strIp and m_strPwd hold values unwrapped by XmlDevice.getLabelResult. Ip
     * and Pwd are set only when the dialog is confirmed, and they stay null if the map lacks them.
     */
    private String m_strDeviceId;
    private String m_strIp;
    private String m_strPwd;
    /**
     * Here this flag also stops later GetPairServ replies from rebuilding the list, because the
     * rebuild condition requires it to be false.
     */
    private boolean m_bIsEdit = false;
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            switch (msg.what) {
                case MsgDef.CMD_TIME_OUT:
                    SettingCenterNetRelayActivity.this.changeState(0);
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    return false;
                case 41222:
                    SettingCenterNetRelayActivity.this.changeState(0);
                    StructDocument structDocument = (StructDocument) msg.obj;
                    if (structDocument == null || structDocument.getLastLabel() == null) {
                        return false;
                    }
                    if (structDocument.getLastLabel().equals("GetPairServ")) {
                        SettingCenterNetRelayActivity.this.m_mapLabel = XmlDevice.parseThird(structDocument.getDocument());
                        // The rebuild condition is written as a negated OR. It holds only when Err
                        // is present, unwraps to "00", and the list has not been built yet.
                        if (!(SettingCenterNetRelayActivity.this.m_mapLabel.get("Err") == null || XmlDevice.getLabelResult(SettingCenterNetRelayActivity.this.m_mapLabel.get("Err")) == null || !XmlDevice.getLabelResult(SettingCenterNetRelayActivity.this.m_mapLabel.get("Err")).equals("00") || SettingCenterNetRelayActivity.this.m_bIsEdit)) {
                            SettingCenterNetRelayActivity.this.m_listXmlParam.clear();
                            for (int i = 0; i < SettingCenterNetRelayActivity.this.m_arrayLabel.length; i++) {
                                // Labels that are absent or null in the reply are skipped, so
                                // later rows move up. The appended rows below come after whichever
                                // parameter rows remain.
                                if (SettingCenterNetRelayActivity.this.m_mapLabel.containsKey(SettingCenterNetRelayActivity.this.m_arrayLabel[i]) && SettingCenterNetRelayActivity.this.m_mapLabel.get(SettingCenterNetRelayActivity.this.m_arrayLabel[i]) != null) {
                                    StructXmlParam structXmlParam = new StructXmlParam();
                                    structXmlParam.setXmlVal(SettingCenterNetRelayActivity.this.m_mapLabel.get(SettingCenterNetRelayActivity.this.m_arrayLabel[i]));
                                    structXmlParam.setOptionName(SettingCenterNetRelayActivity.this.m_arrayOption[i]);
                                    structXmlParam.setLabel(SettingCenterNetRelayActivity.this.m_arrayLabel[i]);
                                    SettingCenterNetRelayActivity.this.m_listXmlParam.add(structXmlParam);
                                }
                            }
                            // The extra rows depend only on a non-null "Id" entry and carry no
                            // label. m_strDeviceId is captured here and may be reused when the
                            // dialog is confirmed.
                            if (!(!SettingCenterNetRelayActivity.this.m_mapLabel.containsKey("Id") || SettingCenterNetRelayActivity.this.m_mapLabel.get("Id") == null)) {
                                SettingCenterNetRelayActivity.this.m_strDeviceId = XmlDevice.getLabelResult(SettingCenterNetRelayActivity.this.m_mapLabel.get("Id"));
                                StructXmlParam structXmlParam2 = new StructXmlParam();
                                structXmlParam2.setType(4);
                                SettingCenterNetRelayActivity.this.m_listXmlParam.add(structXmlParam2);
                                StructXmlParam structXmlParam3 = new StructXmlParam();
                                structXmlParam3.setType(16);
                                structXmlParam3.setOptionName(SettingCenterNetRelayActivity.this.getString(R.string.login_title_platform));
                                SettingCenterNetRelayActivity.this.m_listXmlParam.add(structXmlParam3);
                            }
                            SettingCenterNetRelayActivity.this.m_adapterSetting.notifyDataSetChanged();
                            SettingCenterNetRelayActivity.this.m_bIsEdit = true;
                            if (SettingCenterNetRelayActivity.this.m_listXmlParam.size() < 1) {
                                SettingCenterNetRelayActivity.this.m_btnSave.setVisibility(View.INVISIBLE);
                            }
                        }
                        // This runs after the rebuild block for every GetPairServ reply, so the
                        // save button ends up visible whatever the Err value was.
                        SettingCenterNetRelayActivity.this.m_btnSave.setVisibility(View.VISIBLE);
                        return false;
                    } else if (!structDocument.getLastLabel().equals("SetPairServ")) {
                        return false;
                    } else {
                        // Only a toast results; nothing in the list or the map changes.
                        if (XmlDevice.parseSetIsSuccess(structDocument.getDocument(), "Host", "SetPairServ")) {
                            ToastUtil.showToastTips(R.string.all_ctrl_success);
                            return false;
                        }
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        return false;
                    }
                default:
                    return false;
            }
        }
    });
    private CustomDialog.Builder m_dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_center_net_relay_platform);
        setBackButton();
        this.m_loadingView = (ImageView) findViewById(R.id.iv_more);
        this.m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        this.m_loadAnim = (AnimationDrawable) this.m_loadingView.getBackground();
        this.m_arrayOption = getResources().getStringArray(R.array.GetCenterNetRelayOption);
        this.m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetRelayLabel);
        this.m_listXmlParam = new ArrayList<>();
        ListView lvContent = (ListView) findViewById(R.id.lv_setting_system);
        this.m_adapterSetting = new AdapterXmlParam(this, this.m_listXmlParam);
        lvContent.setAdapter(this.m_adapterSetting);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only type 1 rows open the editor, so the appended rows of types 4 and 16 never
                // do. The position doubles as the request code.
                if (SettingCenterNetRelayActivity.this.m_bIsEdit && SettingCenterNetRelayActivity.this.m_listXmlParam.get(position).getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", SettingCenterNetRelayActivity.this.m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", SettingCenterNetRelayActivity.this.m_listXmlParam.get(position).getXmlVal());
                    intent.setClass(SettingCenterNetRelayActivity.this, SettingEditParaActivity.class);
                    SettingCenterNetRelayActivity.this.startActivityForResult(intent, position);
                }
            }
        });
        this.m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int mode, int serial, String value) {
                // Mode 16 opens the account dialog. Mode 4 stores the value in the map under the
                // label of the row at serial, without touching the row or refreshing the list.
                // Other modes are ignored.
                if (mode != 4) {
                    if (mode == 16) {
                        SettingCenterNetRelayActivity.this.showUserDialog();
                    }
                } else {
                    SettingCenterNetRelayActivity.this.m_mapLabel.put(SettingCenterNetRelayActivity.this.m_listXmlParam.get(serial).getLabel(), value);
                }
            }
        });
        this.m_btnSave = (Button) findViewById(R.id.btn_right);
        this.m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This requires a parsed reply. The whole map goes to reqSimpleSet together with
                // the label array.
                if (SettingCenterNetRelayActivity.this.m_mapLabel != null) {
                    CtrlManage.getSingleton().reqSimpleSet(SettingCenterNetRelayActivity.this.m_handler, "Host", "SetPairServ", SettingCenterNetRelayActivity.this.m_mapLabel, SettingCenterNetRelayActivity.this.m_arrayLabel);
                    SettingCenterNetRelayActivity.this.changeState(1);
                }
            }
        });
        // Issued last so that every view and listener the reply touches already exists. The
        // spinner runs until the handler or a timeout stops it.
        CtrlManage.getSingleton().reqSimpleGetParam(this.m_handler, "Host", "GetPairServ", R.array.GetCenterNetRelayLabel);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult = " + requestCode);
        // -1 is RESULT_OK, and the size check skips request codes that no longer match a row. The
        // edited value updates both the row and the map, so a later save sends it.
        if (resultCode == -1 && this.m_mapLabel != null && requestCode < this.m_listXmlParam.size()) {
            String strPara = data.getExtras().getString("PARA");
            LogUtil.d("strPara = " + strPara);
            this.m_listXmlParam.get(requestCode).setXmlVal(strPara);
            this.m_mapLabel.put(this.m_listXmlParam.get(requestCode).getLabel(), strPara);
            this.m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * State 0 hides the spinner and shows save; state 1 hides save and starts the spinner. Any
     * other value is ignored.
     */
    private void changeState(int state) {
        switch (state) {
            case 0:
                this.m_loadAnim.stop();
                this.m_loadingView.setVisibility(View.INVISIBLE);
                this.m_btnSave.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.m_btnSave.setVisibility(View.INVISIBLE);
                this.m_loadingView.setVisibility(View.VISIBLE);
                this.m_loadAnim.start();
                return;
            default:
                return;
        }
    }

    /**
     * Each call builds a new builder and dialog and stores them in the fields, replacing earlier
     * ones.
     */
    public void showUserDialog() {
        this.m_dialogBuilder = new CustomDialog.Builder(this);
        this.m_dialogBuilder.setTitle(R.string.all_tips);
        this.m_dialogBuilder.setTitle(R.string.login_title_platform);
        this.m_dialogBuilder.setMessage(getString(R.string.setting_center_net_save_as_account));
        this.m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                StructAccount structAccount = new StructAccount();
                // Each value is taken from the map only when its key exists with a non-null value.
                // Otherwise the field keeps what it had; for m_strDeviceId, that may be the value
                // captured when the list was built.
                if (SettingCenterNetRelayActivity.this.m_mapLabel.containsKey("Id") && SettingCenterNetRelayActivity.this.m_mapLabel.get("Id") != null) {
                    SettingCenterNetRelayActivity.this.m_strDeviceId = XmlDevice.getLabelResult(SettingCenterNetRelayActivity.this.m_mapLabel.get("Id"));
                }
                if (SettingCenterNetRelayActivity.this.m_mapLabel.containsKey("Ip") && SettingCenterNetRelayActivity.this.m_mapLabel.get("Ip") != null) {
                    SettingCenterNetRelayActivity.this.m_strIp = XmlDevice.getLabelResult(SettingCenterNetRelayActivity.this.m_mapLabel.get("Ip"));
                }
                if (SettingCenterNetRelayActivity.this.m_mapLabel.containsKey("Pwd") && SettingCenterNetRelayActivity.this.m_mapLabel.get("Pwd") != null) {
                    SettingCenterNetRelayActivity.this.m_strPwd = XmlDevice.getLabelResult(SettingCenterNetRelayActivity.this.m_mapLabel.get("Pwd"));
                }
                // The account name is the login_account string followed by the device id in
                // parentheses. For example, id 1234 gives login_account + "(1234)", and a null id
                // appears as "(null)" through string concatenation.
                structAccount.setAccount(SettingCenterNetRelayActivity.this.getString(R.string.login_account) + "(" + SettingCenterNetRelayActivity.this.m_strDeviceId + ")");
                structAccount.setId(SettingCenterNetRelayActivity.this.m_strDeviceId);
                structAccount.setPsw(SettingCenterNetRelayActivity.this.m_strPwd);
                structAccount.setRemember(1);
                structAccount.setType(1);
                // An Ip that is null or empty falls back to the stored login IP from
                // SharedPreferencesUtil.
                if (SettingCenterNetRelayActivity.this.m_strIp == null || SettingCenterNetRelayActivity.this.m_strIp.equals("")) {
                    structAccount.setIp(SharedPreferencesUtil.getLoginIp());
                } else {
                    structAccount.setIp(SettingCenterNetRelayActivity.this.m_strIp);
                }
                // The port is a fixed value parsed from the string literal, not taken from the
                // reply.
                structAccount.setPort(Integer.valueOf("18034"));
                MaDataBase dataBase = new MaDataBase(SettingCenterNetRelayActivity.this);
                // The table is created on demand so that the insert never targets a missing table.
                if (!dataBase.isTableExist(MaDataBase.TABLE_ACCOUNT)) {
                    dataBase.createTableAccount();
                }
                dataBase.insertAccountData(structAccount);
                ToastUtil.showToastTips(R.string.all_ctrl_success);
            }
        });
        // Cancel only dismisses the dialog; nothing is stored.
        this.m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        this.m_dialog = this.m_dialogBuilder.create();
        this.m_dialog.show();
    }
}
