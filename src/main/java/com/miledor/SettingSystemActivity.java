/*
 * Shows the host's system settings, lets the user edit them and sends them back. onCreate builds
 * the list and the Save button, requests the "GetSys" parameters through CtrlManage with
 * m_handler, and shows the loading animation. Replies reach m_callBack. The first successful
 * GetSys reply fills m_mapLabel and m_listXmlParam and turns on edit mode. After that, edits are
 * written into m_mapLabel, and Save passes the map to a "SetSys" request. Edit results and Save
 * are ignored while m_mapLabel is still null.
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

import com.MaApplication;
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

public class SettingSystemActivity extends MaBaseActivity {
    /**
     * Maps each label to its value, as parsed from the GetSys reply. Edits overwrite entries here,
     * so Save passes the edited values together with the unchanged ones.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * Parallel to m_arrayLabel: the option at index i is the display name for label i, so this
     * array must be at least as long as the label array and in the same order.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    /**
     * Holds the rows shown in the list, in m_arrayLabel order. Only labels with a non-null value
     * in the reply become rows, so a row position can differ from its label's array index.
     */
    private List<StructXmlParam> m_listXmlParam;
    private Button m_btnSave;

    private ListView m_lvSettingSystem;  //系统设置页面ListView
    private AdapterXmlParam m_adapterSetting;  //系统设置页面Adapter

    /**
     * Becomes true after the first successful GetSys reply. It gates item clicks and stops later
     * GetSys replies from rebuilding the list.
     */
    private boolean m_bIsEdit = false;
    private ImageView m_loadingView;          //正在加载图标
    private AnimationDrawable m_loadAnim;     //加载动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_system);

        setTitle(R.string.setting_system_set);
        setBackButton();

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);//loading动画图片
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        //从资源中获取选项
        m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
        m_arrayLabel =  getResources().getStringArray(R.array.GetSystemSettingLabel);
        m_listXmlParam = new ArrayList<StructXmlParam>();

        m_lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterSetting);

        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsEdit) {
                    if (m_listXmlParam.get(position).getType() == 1) {//只有类型为1的项可以点击编辑
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        intent.setClass(SettingSystemActivity.this, SettingEditParaActivity.class);
                        // The row position is used as the request code, so onActivityResult can
                        // find which row the edited value belongs to.
                        startActivityForResult(intent, position);
                    }
                }
            }
        });

        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int id, int videoType, String extra) {
                // With id 0, videoType is taken as a row position and extra as the new value. It
                // is stored under that row's label, so Save picks it up.
                if (id == 0) {
                    m_mapLabel.put(m_listXmlParam.get(videoType).getLabel(), extra);
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_mapLabel != null) {
                    CtrlManage.getSingleton().reqSimpleSet(m_handler,
                            "Host", "SetSys", m_mapLabel,
                            m_arrayLabel);
                    // Save stays hidden until m_callBack receives a reply or a timeout.
                    changeState(1);
                    MaApplication.setIsSetPara(true);
                }
            }
        });

        // Issued once per onCreate. The reply arrives on m_handler and is handled by m_callBack.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
                "GetSys", R.array.GetSystemSettingLabel);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only applies when the editor returned OK, the settings are loaded, and the request code
        // is a valid row. The row and the map are both updated so the display and the saved values
        // agree.
        if (resultCode == RESULT_OK && m_mapLabel != null && requestCode < m_listXmlParam.size()) {
            String str = data.getExtras().getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(str);
            m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), str);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    // 0: 正常状态, 1: 加载中
    private void changeState(int type)
    {
        // Type 1 hides Save while a request is pending so it cannot be pressed again. Type 0
        // restores it. Any other value changes nothing.
        switch (type) {
            case 0: {
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            }
            default: {
                break;
            }
        }
    }

    private Handler.Callback m_callBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 41222: {
                    // The loading state is cleared before the label check, so even a reply with no
                    // label brings Save back.
                    changeState(0);
                    StructDocument document = (StructDocument) message.obj;
                    if (document.getLastLabel() == null) {
                        return false;
                    }
                    if (document.getLastLabel().equals("GetSys")) {
                        m_mapLabel = XmlDevice.parseThird(document.getDocument());
                        // Only an "Err" result of "00" rebuilds the list. Any other result leaves
                        // the rows as they were.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
                                && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
                            if (m_bIsEdit == false) {
                                m_listXmlParam.clear();

                                for(int i = 0; i < m_arrayLabel.length; i++)
                                {
                                    // Example: if the third label is absent from the reply, it is
                                    // skipped, so the fourth label becomes row 2 but still takes
                                    // its option name from index 3.
                                    if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null)
                                    {
                                        StructXmlParam xmlParam = new StructXmlParam();
                                        xmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                        xmlParam.setOptionName(m_arrayOption[i]);
                                        xmlParam.setLabel(m_arrayLabel[i]);

                                        m_listXmlParam.add(xmlParam);
                                    }
                                }

                                m_adapterSetting.notifyDataSetChanged();
                                // Later GetSys replies still replace m_mapLabel but no longer
                                // rebuild the list.
                                m_bIsEdit = true;
                            }
                        }
                    } else if (document.getLastLabel() != null &&
                            document.getLastLabel().equals("SetSys")) {
                        // Parses the reply for the Host/SetSys pair and shows a success or failure
                        // toast. No data changes.
                        boolean res = XmlDevice.parseSetIsSuccess(document.getDocument(), "Host",
                                "SetSys");
                        if (res) {
                            ToastUtil.showToastTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                }

                // On a timeout, Save is shown again and a toast is displayed. The settings are
                // left unchanged.
                case MsgDef.CMD_TIME_OUT: {
                    changeState(0);
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                }

                default: {
                    LogUtil.e("CMD = " + message.what);
                    break;
                }
            }
            return false;
        }
    };
    /**
     * Declared after m_callBack so that field is already set when the Handler is built. The
     * Handler uses the looper of the thread that constructs the activity.
     */
    private Handler m_handler = new Handler(m_callBack);
}
