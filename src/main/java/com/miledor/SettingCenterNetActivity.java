/*
 * Loads a set of server parameters with a GetServ request, lets the user edit them, and sends the
 * whole set back with SetServ. onCreate fires the request and shows the spinner. m_handler takes
 * the reply, parses it into m_mapLabel and builds one list row per label found, in resource-array
 * order. Edits come back either as SettingEditParaActivity results or through the adapter
 * callback. Both paths write into m_mapLabel and into the row, so the list and the map stay in
 * step. The save button sends m_mapLabel, and the handler reports the SetServ outcome with a
 * toast.
 */
package com.miledor;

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
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterNetActivity extends MaBaseActivity {
    private AdapterXmlParam m_adapterSetting;
    /**
     * Parallel to m_arrayOption: entry i is the XML label, and m_arrayOption[i] is its display
     * name. Both arrays must have the same length and order.
     */
    private String[] m_arrayLabel;
    private String[] m_arrayOption;
    private Button m_btnSave;
    private List<StructXmlParam> m_listXmlParam;
    private AnimationDrawable m_loadAnim;
    private ImageView m_loadingView;
    /**
     * Filled from the GetServ reply and null until then. It is both the source of the list and the
     * payload for SetServ, so the save button and onActivityResult check it for null.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * Set once the list has been built; until then, tapping a row does nothing.
     */
    private boolean m_bIsEdit = false;
    /**
     * Once true, later GetServ replies still replace m_mapLabel but no longer rebuild the list.
     */
    private boolean m_bIsRecvFinshed = false;
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            switch (msg.what) {
                // Both the timeout and the 41222 reply end the busy state before anything else,
                // even when the reply turns out to be unusable.
                case MsgDef.CMD_TIME_OUT:
                    SettingCenterNetActivity.this.changeState(0);
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    return false;
                case 41222:
                    SettingCenterNetActivity.this.changeState(0);
                    StructDocument structDocument = (StructDocument) msg.obj;
                    if (structDocument == null || structDocument.getLastLabel() == null) {
                        return false;
                    }
                    // m_mapLabel is replaced here before the Err check runs, so even a reply that
                    // fails the check becomes the map that the save button would send.
                    if (structDocument.getLastLabel().equals("GetServ")) {
                        SettingCenterNetActivity.this.m_mapLabel = XmlDevice.parseThird(structDocument.getDocument());
                        // The list is rebuilt only when Err unwraps to "00" and no earlier reply
                        // has been taken. Labels that are missing from the reply, or mapped to
                        // null, get no row, so row positions need not equal indices in
                        // m_arrayLabel. For example, if label 1 of three is absent, the rows hold
                        // labels 0 and 2 at positions 0 and 1.
                        if (XmlDevice.getLabelResult(SettingCenterNetActivity.this.m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(SettingCenterNetActivity.this.m_mapLabel.get("Err")).equals("00") && !SettingCenterNetActivity.this.m_bIsRecvFinshed) {
                            SettingCenterNetActivity.this.m_listXmlParam.clear();
                            for (int i = 0; i < SettingCenterNetActivity.this.m_arrayLabel.length; i++) {
                                if (SettingCenterNetActivity.this.m_mapLabel.containsKey(SettingCenterNetActivity.this.m_arrayLabel[i])) {
                                    if (SettingCenterNetActivity.this.m_mapLabel.get(SettingCenterNetActivity.this.m_arrayLabel[i]) != null) {
                                        StructXmlParam structXmlParam = new StructXmlParam();
                                        structXmlParam.setXmlVal(SettingCenterNetActivity.this.m_mapLabel.get(SettingCenterNetActivity.this.m_arrayLabel[i]));
                                        structXmlParam.setOptionName(SettingCenterNetActivity.this.m_arrayOption[i]);
                                        structXmlParam.setLabel(SettingCenterNetActivity.this.m_arrayLabel[i]);
                                        SettingCenterNetActivity.this.m_listXmlParam.add(structXmlParam);
                                    }
                                }
                            }
                            SettingCenterNetActivity.this.m_adapterSetting.notifyDataSetChanged();
                            SettingCenterNetActivity.this.m_bIsEdit = true;
                            SettingCenterNetActivity.this.m_bIsRecvFinshed = true;
                            return false;
                        }
                        return false;
                    } else if (!structDocument.getLastLabel().equals("SetServ")) {
                        return false;
                    } else {
                        // SetServ replies only produce a toast; the list and the map are left as
                        // they are.
                        if (XmlDevice.parseSetIsSuccess(structDocument.getDocument(), "Host", "SetServ")) {
                            ToastUtil.showToastTips(R.string.all_ctrl_success);
                            return false;
                        }
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        return false;
                    }
                default:
                    LogUtil.e("CMD = " + msg.what);
                    return false;
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_center_net_platform);
        setBackButton();
        this.m_loadingView = (ImageView) findViewById(R.id.iv_more);
        this.m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        this.m_loadAnim = (AnimationDrawable) this.m_loadingView.getBackground();
        this.m_arrayOption = getResources().getStringArray(R.array.GetCenterNetOption);
        this.m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetLabel);
        this.m_listXmlParam = new ArrayList<>();
        ListView lvContent = (ListView) findViewById(R.id.lv_setting_system);
        this.m_adapterSetting = new AdapterXmlParam(this, this.m_listXmlParam);
        lvContent.setAdapter(this.m_adapterSetting);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only rows of type 1 open the editor. The row position is passed as the request
                // code so that onActivityResult can find the same row again.
                if (SettingCenterNetActivity.this.m_bIsEdit && SettingCenterNetActivity.this.m_listXmlParam.get(position).getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", SettingCenterNetActivity.this.m_listXmlParam.get(position).getOptionName());
                    intent.putExtra("PARA", SettingCenterNetActivity.this.m_listXmlParam.get(position).getXmlVal());
                    intent.setClass(SettingCenterNetActivity.this, SettingEditParaActivity.class);
                    SettingCenterNetActivity.this.startActivityForResult(intent, position);
                }
            }
        });
        // Mode 0 edits made inside the adapter are written to both the map, keyed by the row's
        // label, and to the row itself. Any other mode only refreshes the list.
        this.m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int mode, int serial, String value) {
                if (mode == 0) {
                    SettingCenterNetActivity.this.m_mapLabel.put(SettingCenterNetActivity.this.m_listXmlParam.get(serial).getLabel(), value);
                    SettingCenterNetActivity.this.m_listXmlParam.get(serial).setXmlVal(value);
                }
                SettingCenterNetActivity.this.m_adapterSetting.notifyDataSetChanged();
            }
        });
        this.m_btnSave = (Button) findViewById(R.id.btn_right);
        this.m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until a GetServ reply has produced m_mapLabel. The map and the
                // label array go to reqSimpleSet together, and the spinner runs until the handler
                // gets the reply or a timeout.
                if (SettingCenterNetActivity.this.m_mapLabel != null) {
                    CtrlManage.getSingleton().reqSimpleSet(SettingCenterNetActivity.this.m_handler, "Host", "SetServ", SettingCenterNetActivity.this.m_mapLabel, SettingCenterNetActivity.this.m_arrayLabel);
                    SettingCenterNetActivity.this.changeState(1);
                }
            }
        });
        // The request is issued last, once the adapter, the list and the save button that the
        // reply updates are ready.
        CtrlManage.getSingleton().reqSimpleGetParam(this.m_handler, "Host", "GetServ", R.array.GetCenterNetLabel);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult = " + requestCode);
        // -1 is RESULT_OK. The size check skips a request code that no longer points at a row. The
        // edited value comes back under the same "PARA" key that was sent out.
        if (resultCode == -1 && this.m_mapLabel != null && requestCode < this.m_listXmlParam.size()) {
            Bundle bundle = data.getExtras();
            String strPara = bundle.getString("PARA");
            LogUtil.d("strPara = " + strPara);
            this.m_listXmlParam.get(requestCode).setXmlVal(strPara);
            this.m_mapLabel.put(this.m_listXmlParam.get(requestCode).getLabel(), strPara);
            this.m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * State 0 ends the busy state: the spinner is hidden and save is shown. State 1 starts it:
     * save is hidden while a request is pending and the spinner runs. Any other value is ignored.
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
}
