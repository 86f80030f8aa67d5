/*
 * Shows the wireless remotes, sensors and switches stored on a panel, and lets the user add one by
 * learning its code or delete one with a long press. Loading runs as a chain through m_handler:
 * GetRemote, then GetSensor, then GetSwitch, each paged until the reply says no more data is
 * pending. Each page adds non-empty entries to one shared display list, and duplicates are then
 * filtered out. Adding runs WlsStudy, a confirm dialog and then WlsSave, and a successful save
 * reloads the whole chain. Deleting sends an empty value for one device slot and drops that row
 * when the reply reports success.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.miledor.adapter.MaDeviceConfigAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CustomDialog;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;
import com.util.ViewUtil;

import java.util.ArrayList;

/**
 * @ClassName: SettingAlarmDevConfigActivity
 * @Description:  设置-报警设备配置(无线)
 */
public class SettingAlarmDevConfigActivity extends MaBaseActivity {
    /** 是否是添加 */
    private boolean m_bIsAdd = false;
    /** 列表显示 */
    private ListView m_lvList;
    /**
     * Reused right-hand title button; it is hidden while a request is running, and its click
     * starts learning only once m_bIsAdd is set.
     */
    private Button m_btnAdd;
    private MaDeviceConfigAdapter m_adapterDeviceConfig;//适配器
    /** 设备列表 */
    private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;
    /**数据对象*/
    private StructSettingWireless m_stRemote;
    /**
     * Like the remote object, these keep every raw entry received so far, empty slots included, so
     * their sizes give the slot position and display number of the next page's entries.
     */
    private StructSettingWireless m_stSensor;
    private StructSettingWireless m_stSwitch;
    /** 待删除设备在列表中的位置 */
    private int m_s32DelPos;
    /** 待删除设备的设备位置 */
    private int m_s32DevPosition;
    /** 添加生成的数据对象 */
    private StructSettingWirelessAutoCode m_stWirelessAutoCode;
    /** 对话框 */
    private CustomDialog.Builder m_dialogBuilder;
    /**
     * Holds the latest dialog built by showCodeDialog, so onStop, a timeout or a WlsStudy reply
     * can close it; the delete dialog is never stored here.
     */
    private Dialog m_dialog = null;
    /** Loading动画*/
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * Values of the nDialogCount argument of showCodeDialog, which picks the message and buttons.
     */
    private final int DIALOG_TYPE_WAIT = 0;
    private final int DIALOG_TYPE_CHECK = 1;
    private final int DIALOG_TYPE_WRONG = 2;
    private final int DIALOG_TYPE_TIMEOUT = 3;
    private final int DIALOG_TYPE_REMOTE = 4;
    /**
     * Used both as the name of the delete request and as the reply label that marks the delete
     * callback; long-press sets it from the device type.
     */
    private String m_strSettingName = null;
    /**
     * Display names indexed by the type number in a WlsStudy reply; the index is bounds-checked
     * before use.
     */
    private String[] m_arrayDevTypes;
    /** 是否删除 */
    private boolean m_bIsDeleting;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Every view and data object is set up before the first request and changeState(1),
        // because changeState uses m_btnAdd and m_loadAnim, and the handler reads the three
        // wireless objects' lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_config);
        setTitle(R.string.device_config_title);
        setBackButton();
        m_lvList = (ListView) findViewById(R.id.lv_list);
        // The adapter starts with no data and gets the shared list only through updateData, which
        // is called when remote loading finishes with at least one entry, or after a delete.
        m_adapterDeviceConfig = new MaDeviceConfigAdapter(this,null);
        m_lvList.setAdapter(m_adapterDeviceConfig);
        //设置列表长按监听器
        m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                //如果不是正在删除
                if (!m_bIsDeleting) {
                    m_s32DelPos = position;
                    StructMainPanelParaMux structMainPanelParaMux = m_listStructMainPanelParaMux.get(position);
                    int nDevType = structMainPanelParaMux.getDevType();
                    m_s32DevPosition = structMainPanelParaMux.getPosition();
                    // Type numbers match those the handler assigns: 2 remote, 1 sensor, 3 switch;
                    // any other type leaves m_strSettingName at its previous value.
                    if (nDevType == 2) {
                        m_strSettingName = "SetRemote";
                    } else if (nDevType == 1) {
                        m_strSettingName = "SetSensor";
                    } else if (nDevType == 3) {
                        m_strSettingName = "SetSwitch";
                    }
                    showDelDialog();
                }
                // The long press is reported as not consumed.
                return false;
            }
        });
        
        ViewUtil.setViewListener(this, R.id.btn_sure, m_onClickListener);
        m_btnAdd = ButtonUtil.setButtonListener(this, R.id.btn_right,m_onClickListener);
        // The button shows only the add icon as its background, with its text cleared.
        m_btnAdd.setBackgroundResource(R.drawable.all_add);
        m_btnAdd.setText("");
        m_btnAdd.setVisibility(View.VISIBLE);        
        m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
        //初始化加载图标
        m_loadingView = (ImageView)findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        
        // m_arrayDevTypes has to be loaded before any WlsStudy reply, which indexes it.
        m_arrayDevTypes = getResources().getStringArray(R.array.WirelessType);
        m_stRemote = new StructSettingWireless();
        m_stSensor = new StructSettingWireless();
        m_stSwitch = new StructSettingWireless();
        // Starts the load chain at offset 0; the spinner stays on until the switch stage ends.
        CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetRemote");
        changeState(1);
        m_bIsDeleting = false;
    }

    @Override
    protected void onStop() {
        // Only the dialog referenced by m_dialog is cancelled, so a code dialog does not outlive
        // the visible screen.
        super.onStop();
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.cancel();
        }
    }
       
    /**
     * Keeps the low 8 bits, giving 0 to 255; for example 300 becomes 44.
     */
    private static int getUnsignedChar(int i) {
        return i & 0xff;
    }
    
    /**
     * 将9位编码的中间3位加112(按无符号字节)后重新拼接
     */
    private static String disposeParaGet(String paraGet) {
        int s32Temp;
        String str1;
        String str2;
        String str3;
        // A null input, or one whose length is not 9, yields an empty string; a non-numeric middle
        // part makes Integer.parseInt throw NumberFormatException, which is not caught here.
        if (paraGet != null) {
            if (paraGet.length() != 9) {
                return "";
            }
            str1 = paraGet.substring(0, 3);
            str2 = paraGet.substring(3, 6);
            str3 = paraGet.substring(6, 9);
            s32Temp = Integer.parseInt(str2);
            // The sum wraps past 255: middle "045" gives 45+112=157, so "123045678" becomes
            // "123157678"; middle "150" gives 262 & 0xff = 6, padded to "006".
            s32Temp = getUnsignedChar(s32Temp + 112);
            // Zero-padding keeps the result at 9 characters whatever the width of the number.
            if (s32Temp > 99) {
                return str1 + s32Temp + str3;
            } else if (s32Temp > 9) {
                return str1 + "0" + s32Temp + str3;
            } else {
                return str1 + "00" + s32Temp + str3;
            }
        } else {
            return "";
        }

    }
    
    /**
     * State 0 is idle (spinner stopped and hidden, add button shown) and state 1 is busy (add
     * button hidden, spinner running); other values change nothing.
     */
    private void changeState(int nSataus) {
        switch (nSataus) {
            case 0:
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                m_btnAdd.setVisibility(View.VISIBLE);
                break;
            case 1:
                m_btnAdd.setVisibility(View.INVISIBLE);
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
        }
    }
    
    public void showCodeDialog(int nDialogCount, String m_strCode, String m_strDevType, int s32count) {
        // A new builder and dialog are made on each call, and m_dialog is replaced, so only the
        // newest code dialog can be cancelled from elsewhere.
        m_dialogBuilder = new CustomDialog.Builder(this);
        m_dialogBuilder.setTitle(R.string.all_tips);
        if (nDialogCount == DIALOG_TYPE_WAIT) {// 第一个diaog
            m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
            m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else if (nDialogCount == DIALOG_TYPE_CHECK) {// 第2个dialog
            // Shows the learned device's type name and its code so the user can confirm before
            // saving.
            m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add) + " " + m_strDevType + "\nID: " + m_strCode);
            m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Saves the result stored by the last WlsStudy reply; the WlsSave reply then
                    // either reports an error or reloads the list.
                    CtrlManage.getSingleton().reqWirelessSave(m_handler, m_stWirelessAutoCode);
                    changeState(1);
                }
            });
            m_dialogBuilder.setNegativeButton(R.string.device_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Retry shows the waiting dialog again and restarts learning, so a fresh
                    // WlsStudy reply replaces m_stWirelessAutoCode.
                    showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
                    CtrlManage.getSingleton().reqWirelessStudy(m_handler);
                }
            });
        } else if (nDialogCount == DIALOG_TYPE_WRONG) {// 第3个dialog
            m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
            m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else if (nDialogCount == DIALOG_TYPE_TIMEOUT) {// 第4个dialog
            m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
            m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        m_dialog = m_dialogBuilder.create();
        m_dialog.show();
    }
    
    /**
     * Returns true when the learned result must not be offered for saving: a non-zero error
     * number, which also shows a toast, or a missing or all-zero code, which is rejected without a
     * message.
     */
    private boolean checkAnswerErr(StructSettingWirelessAutoCode itemAnswer) {
        int errNo = itemAnswer.getErrNo();
        if (errNo != 0) {
            errTips(errNo);
            return true;
        } else {
            if ((itemAnswer.getCode() == null) || (itemAnswer.getCode().equals("000000000")))
                return true;
        }
        return false;
    }
    
    private void errTips(int errNo) {
        // Errors 1 and 2 show the same message, 3 reports an unknown device type, and any other
        // number shows nothing.
        switch (errNo) {
            case 1:
                ToastUtil.showToastTips(R.string.device_config_dialog_worng);
                break;
            case 2:
                ToastUtil.showToastTips(R.string.device_config_dialog_worng);
                break;
            case 3://未知设备类型
                ToastUtil.showToastTips(R.string.wireless_unknown_dev);
                break;
            default:
                break;
        } 
    }
    
    public void showDelDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.setting_device_del);
        builder.setMessage(getString(R.string.setting_del_dialog_message));
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty value is sent for the chosen slot, and the spinner and m_bIsDeleting
                // stay set until a reply with the same label or a timeout arrives.
                CtrlManage.getSingleton().reqSetWirelessByName(m_handler, m_strSettingName, m_s32DevPosition, "");
                changeState(1);
                m_bIsDeleting = true;
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    
    /**
     * 筛选重复ID号码,只留一个
     */
    private void filtedByRepeatCode() {
        // Works on a snapshot so that removals from the live list do not disturb the outer loop.
        ArrayList<StructMainPanelParaMux> list = new ArrayList<StructMainPanelParaMux>();
        list.clear();
        list.addAll(m_listStructMainPanelParaMux);
        for (int i = 0; i < list.size(); i++) {
            StructMainPanelParaMux listTemp = list.get(i);
            int count = 0;
            // For each snapshot entry, the first live entry with the same type and ID is kept and
            // later ones are removed. For remotes A, B, A, the first pass keeps index 0 and
            // removes index 2, giving A, B; entries with a null ID never match.
            for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++) {
                StructMainPanelParaMux mux = m_listStructMainPanelParaMux.get(j);
                if (listTemp != null && mux != null) {
                    if (mux.getDevType() == listTemp.getDevType()) {
                        if (mux.getDevType() == 2
                                && (mux.getRemoteID() != null && listTemp.getRemoteID() != null)
                                && (listTemp.getRemoteID().equals(mux
                                        .getRemoteID()))) {
                            count++;
                            if (count > 1) {
                                m_listStructMainPanelParaMux.remove(j);
                                // Steps back so the element that shifted into index j after the
                                // removal is still checked.
                                j = j - 1;
                            }
                        } else if (mux.getDevType() == 1
                                && (mux.getZoneID() != null && listTemp
                                        .getZoneID() != null)
                                && (listTemp.getZoneID().equals(mux
                                        .getZoneID()))) {
                            count++;
                            if (count > 1) {
                                m_listStructMainPanelParaMux.remove(j);
                                j = j - 1;
                            }
                        } else if (mux.getDevType() == 3
                                && (mux.getSwitchID() != null && listTemp
                                        .getSwitchID() != null)
                                && (listTemp.getSwitchID().equals(mux
                                        .getSwitchID()))) {
                            count++;
                            if (count > 1) {
                                m_listStructMainPanelParaMux.remove(j);
                                j = j - 1;
                            }
                        }
                    }
                }
            }
        }
    }

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_right:
                // Learning can start only after the first full load has finished and set m_bIsAdd.
                if (m_bIsAdd) {
                    CtrlManage.getSingleton().reqWirelessStudy(m_handler);
                    showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
                }
                break;
            case R.id.btn_sure://返回
                SettingAlarmDevConfigActivity.this.finish();
                // Uses the slide-out animation pair when going back.
                SettingAlarmDevConfigActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;

            default:
                break;
            }
        }
    };
    
    private Handler m_handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("incomplete-switch")
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            switch (msg.what) {
                // Timeout: restores the idle state, clears m_bIsDeleting and closes any open
                // dialog.
                case MsgDef.CMD_TIME_OUT://请求超时
                    changeState(0);
                    m_bIsDeleting = false;
                    if (m_dialog != null) {
                        m_dialog.cancel();
                    }
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                // Each reply document arrives in this case, and its last label shows which request
                // it answers; a missing document or label ends handling.
                case 41222://文档回调
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if(stDocument == null || stDocument.getLastLabel() == null){
                        return false;
                    }
                    LogUtil.d("stDocument.getLabel() = " + stDocument.getLastLabel());
                    if (stDocument.getLastLabel().equals("GetRemote")) {
                        StructSettingWireless stRemote = XmlDevice.parseWireless(stDocument.getDocument(),"GetRemote",false);
                        // A reply that cannot be parsed stops the chain, and the spinner stays on
                        // until something else resets it.
                        if(stRemote == null){
                            break;
                        }
                        int i = 0;
                        for ( i = 0; i < stRemote.getList().size(); i++) {
                            if (stRemote.getList().get(i) != null) {
                                // Entries equal to the all-zero code are free slots; they are not
                                // displayed but still count toward positions.
                                if (!stRemote.getList().get(i).equals("000000000")) {
                                    StructMainPanelParaMux mainPanelParaMux = new StructMainPanelParaMux();
                                    mainPanelParaMux.setDevType(2);
                                    // Numbers and positions come from the entry's index across all
                                    // pages: with 8 entries already stored, i = 2 gives position
                                    // 10 and display number 11.
                                    mainPanelParaMux.setRemoteName(getString(R.string.wireless_remote) + (m_stRemote.getList().size() + 1 + i));
                                    mainPanelParaMux.setRemoteID(stRemote.getList().get(i));
                                    mainPanelParaMux.setPosition(m_stRemote.getList().size() + i);
                                    m_listStructMainPanelParaMux.add(mainPanelParaMux);
                                }
                            }
                        }
                        // Every raw entry is added, empty ones too, so the next page's position
                        // base stays aligned with the panel's slot numbering.
                        m_stRemote.getList().addAll(stRemote.getList());
                        if (stRemote.isReqContinue()) {
                            // The panel has more entries, so the same list is requested again from
                            // the offset it returned.
                            CtrlManage.getSingleton().reqListbyName(m_handler, stRemote.getOffset(), "GetRemote");
                        } else {
                            // Both branches refresh the view and move on to sensors; only the
                            // non-empty branch filters duplicates and gives the list to the
                            // adapter.
                            if (m_stRemote.getList().size() > 0) {
                                filtedByRepeatCode();
                                m_adapterDeviceConfig.updateData(m_listStructMainPanelParaMux);
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetSensor");
                            } else {
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetSensor");
                            }
                        }
                    } else if (stDocument.getLastLabel().equals("GetSensor")) {
                        StructSettingWireless stSensor = XmlDevice.parseWireless(stDocument.getDocument(),"GetSensor",false);
                        if(stSensor == null){
                            break;
                        }
                        for (int i = 0; i < stSensor.getList().size(); i++) {
                            if (stSensor.getList().get(i) != null) {
                                if (!stSensor.getList().get(i).equals("000000000")) {
                                    StructMainPanelParaMux mainPanelParaMux = new StructMainPanelParaMux();
                                    mainPanelParaMux.setDevType(1);
                                    mainPanelParaMux.setZoneName(getString(R.string.wireless_sensor) + (m_stSensor.getList().size() + 1 + i));
                                    mainPanelParaMux.setZoneID(stSensor.getList().get(i));
                                    mainPanelParaMux.setPosition(m_stSensor.getList().size() + i);
                                    m_listStructMainPanelParaMux.add(mainPanelParaMux);
                                }
                            }
                        }
                        // Sensor paging follows the remote pattern, with positions counted from
                        // the stored sensor entries.
                        m_stSensor.getList().addAll(stSensor.getList());
                        if (stSensor.isReqContinue()) {
                            CtrlManage.getSingleton().reqListbyName(m_handler, stSensor.getOffset(), "GetSensor");
                        } else {
                            if (m_stSensor.getList().size() > 0) {
                                filtedByRepeatCode();
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetSwitch");
                            } else {
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetSwitch");
                            }
                        }
                    } else if (stDocument.getLastLabel().equals("GetSwitch")) {
                        StructSettingWireless stSwitch = XmlDevice.parseWireless(stDocument.getDocument(),"GetSwitch",false);
                        if(stSwitch == null){
                            break;
                        }
                        for (int i = 0; i < stSwitch.getList().size(); i++) {
                            if (stSwitch.getList().get(i) != null) {
                                if (!stSwitch.getList().get(i).equals("000000000")) {
                                    StructMainPanelParaMux mainPanelParaMux = new StructMainPanelParaMux();
                                    mainPanelParaMux.setDevType(3);
                                    mainPanelParaMux.setSwitchName(getString(R.string.wireless_switch) + (m_stSwitch.getList().size() + 1 + i));
                                    // Switch IDs are run through disposeParaGet before being
                                    // stored, so duplicate checks compare the transformed IDs.
                                    mainPanelParaMux.setSwitchID(disposeParaGet(stSwitch.getList().get(i)));
                                    mainPanelParaMux.setPosition(m_stSwitch.getList().size() + i);
                                    m_listStructMainPanelParaMux.add(mainPanelParaMux);
                                }
                            }
                        }
                        m_stSwitch.getList().addAll(stSwitch.getList());
                        if (stSwitch.isReqContinue()) {
                            CtrlManage.getSingleton().reqListbyName(m_handler, stSwitch.getOffset(), "GetSwitch");
                        } else {
                            if (m_stSwitch.getList().size() > 0) {
                                filtedByRepeatCode();
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                // The switch stage ends the chain: the spinner stops and adding is
                                // enabled.
                                changeState(0);
                                m_bIsAdd = true;
                            } else {
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                changeState(0);
                                m_bIsAdd = true;
                            }
                        }
                    } else if (stDocument.getLastLabel().equals("WlsStudy")) {
                        if (m_dialog != null) {
                            // Closes the waiting dialog before the result is checked.
                            m_dialog.cancel();
                        }
                        m_stWirelessAutoCode = XmlDevice.parseWlsStudy(stDocument.getDocument());
                        if(m_stWirelessAutoCode == null){
                            break;
                        }
                        if (!checkAnswerErr(m_stWirelessAutoCode)) {
                            // A type index outside the name array shows no dialog, and the learned
                            // result is left unused.
                            if(m_stWirelessAutoCode.getType() < m_arrayDevTypes.length){
                                showCodeDialog(DIALOG_TYPE_CHECK, m_stWirelessAutoCode.getCode(), m_arrayDevTypes[m_stWirelessAutoCode.getType()], 0);
                            }                           
                        }
                    } else if (stDocument.getLastLabel().equals("WlsSave")) {                        
                        int error = XmlDevice.parseErrNo(stDocument.getDocument(), "Host", "WlsSave");
                        if (error != 0) {
                            // A failed save restores the idle state and shows the matching error
                            // toast.
                            changeState(0);
                            errTips(error);
                        } else {
                            // A successful save resets the display list and all three
                            // accumulators, whose sizes set positions and display numbers, then
                            // reloads the whole chain from remotes.
                            m_listStructMainPanelParaMux.clear();
                            m_adapterDeviceConfig.notifyDataSetChanged();
                            m_stRemote.getList().clear();
                            m_stSensor.getList().clear();
                            m_stSwitch.getList().clear();
                            CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetRemote");
                            changeState(1);
                        }
                    } else if (stDocument.getLastLabel().equals(m_strSettingName)) {// 删除设备的回调
                        changeState(0);
                        m_bIsDeleting = false;
                        if (XmlDevice.parseSetSuccess(stDocument.getDocument(), m_strSettingName)) {
                            ToastUtil.showToastTips(R.string.all_ctrl_success);
                            // Only the local row is removed, without a reload; the other rows keep
                            // their stored slot positions.
                            m_listStructMainPanelParaMux.remove(m_s32DelPos);
                            m_adapterDeviceConfig.updateData(m_listStructMainPanelParaMux);
                            m_adapterDeviceConfig.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which adds nothing
            // for this plain Handler.
            return false;
        }
    });
}
