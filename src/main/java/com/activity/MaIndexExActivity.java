/*
 * Builds the home screen of a four-area alarm host: a list of modules that open other activities,
 * four area selector buttons, four area status images and buttons to arm, disarm, stay-arm or
 * clear the selected area. onCreate wires the listeners, registers the status broadcast receiver,
 * fills the module list and marks area 1 as selected. A GetArea request goes out through
 * CtrlManage on every onResume and on each status broadcast, and an arm button sends a SetArea
 * request for the selected area. Both replies come back to m_handler, which tells them apart by
 * the last label of the reply. m_s32SelectArea is shared between the area buttons and the arm
 * buttons.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.miledor.SettingBypassActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;
import com.util.SharedPreferencesUtil;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaIndexExActivity extends MaBaseActivity {

    /**
     * One row of the module list: icon resource id, title, description and the activity class that
     * a tap on the row starts.
     */
    public class B2cIndexInfo {
        int s32IconId;
        String strMoudle;
        String strMoudleDescription;
        Class<?> clazz;
    }

    /**
     * Adapts the module list to the ListView; each row's id is its position.
     */
    public class AdapterB2cIndex extends BaseAdapter {

        private ArrayList<B2cIndexInfo> m_listIndexInfos;
        private LayoutInflater m_inflater;

        public AdapterB2cIndex(Context context, ArrayList<B2cIndexInfo> listIndex) {
            m_inflater = LayoutInflater.from(context);
            m_listIndexInfos = listIndex;
        }

        @Override
        public int getCount() {
            return m_listIndexInfos.size();
        }

        @Override
        public B2cIndexInfo getItem(int position) {
            return m_listB2cIndexInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates item_index_module and fills its icon background, title and
            // description from the item at position.
            convertView = m_inflater.inflate(R.layout.item_index_module, null);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            ivIcon.setBackgroundResource(getItem(position).s32IconId);
            tvName.setText(getItem(position).strMoudle);
            tvDescription.setText(getItem(position).strMoudleDescription);
            return convertView;
        }
    }

    private ListView m_lvIndexList;
    private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;
    private ImageButton m_ibtnArea1, m_ibtnArea2, m_ibtnArea3, m_ibtnArea4;
    private ImageView m_ivArea1, m_ivArea2, m_ivArea3, m_ivArea4;
    /**
     * Zero-based index of the selected area (AREA_1..AREA_4); arm buttons send it as Pos, so it
     * must stay within 0..3.
     */
    private int m_s32SelectArea;
    /**
     * The area constants also match the index of an entry in the GetArea reply's Ln list, so reply
     * entry i updates area i.
     */
    private final int AREA_1 = 0;
    private final int AREA_2 = 1;
    private final int AREA_3 = 2;
    private final int AREA_4 = 3;
    /**
     * Status codes sent as Status in SetArea and read back from each GetArea entry.
     */
    private final int ALARM_STATUM_ARM = 0;
    private final int ALARM_STATUM_DISARM = 1;
    private final int ALARM_STATUM_STAY = 2;
    private final int ALARM_STATUM_CLEAR = 3;

    /**
     * Requests and replies are matched by these labels: the handler compares the reply's last
     * label against them, so request and handler must use the same strings.
     */
    private String thirdLabelGet = "GetArea";
    private String thirdLabelSet = "SetArea";
    /**
     * Created in the instance initializer below, which runs during construction, so it is set
     * before onResume first sends a request through it.
     */
    private Handler m_handler;
    /**
     * Maps an arm button id to a status code and sends it for the selected area; any other id
     * returns early, so nothing is sent.
     */
    View.OnClickListener m_onArmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int s32Status = 0;
            switch (v.getId()) {
                case R.id.btn_leaveDefense:
                    s32Status = ALARM_STATUM_ARM;
                    break;
                case R.id.btn_cancelDefense:
                    s32Status = ALARM_STATUM_DISARM;
                    break;
                case R.id.btn_stayDefense:
                    s32Status = ALARM_STATUM_STAY;
                    break;
                case R.id.btn_clearAlarm:
                    s32Status = ALARM_STATUM_CLEAR;
                    break;
                default:
                    return;
            }
            setAreaAlarmStatus(m_s32SelectArea, s32Status);
        }
    };

    /**
     * Asks the host for the alarm status of the areas, starting at Offset 0; the reply arrives on
     * m_handler under the GetArea label.
     */
    private void getAreaAlarmStatus() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String[] strLnLabels = new String[]{"Total", "Offset", "Ln"};
        String strLabel = "Host";
        hashMap.put("Offset", XmlDevice.setS32Value(0));
        CtrlManage.getSingleton().reqSimpleSet(m_handler, strLabel, thirdLabelGet, hashMap, strLnLabels);
    }

    /**
     * Sends one area's new status; for example, selecting area 3 and pressing stay sends Pos 2,
     * Status 2. The reply only shows a result toast, and the images change only after a later
     * GetArea reply.
     */
    private void setAreaAlarmStatus(int s32Pos, int s32Status) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String[] strLnLabels = new String[]{"Pos", "Status"};
        String strLabel = "Host";
        hashMap.put("Pos", XmlDevice.setS32Value(s32Pos));
        hashMap.put("Status", XmlDevice.setS32Value(s32Status));
        CtrlManage.getSingleton().reqSimpleSet(m_handler, strLabel, thirdLabelSet, hashMap, strLnLabels);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ma_index_ex);
        m_lvIndexList = (ListView) findViewById(R.id.lv_module);

        // All four arm buttons share one listener, which tells them apart by view id.
        ButtonUtil.setButtonListener(this, R.id.btn_leaveDefense, m_onArmClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_stayDefense, m_onArmClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_cancelDefense, m_onArmClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_clearAlarm, m_onArmClickListener);

        // The area listener field is declared further down but is set during construction, so it
        // is not null here.
        m_ibtnArea1 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_1, m_onAreaClickListener);
        m_ibtnArea2 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_2, m_onAreaClickListener);
        m_ibtnArea3 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_3, m_onAreaClickListener);
        m_ibtnArea4 = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_area_4, m_onAreaClickListener);

        m_ivArea1 = (ImageView) findViewById(R.id.iv_area_1);
        m_ivArea2 = (ImageView) findViewById(R.id.iv_area_2);
        m_ivArea3 = (ImageView) findViewById(R.id.iv_area_3);
        m_ivArea4 = (ImageView) findViewById(R.id.iv_area_4);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerBoradcastReceiver();

        initListView();

        // Area 1 is selected by default and its button is shown as enabled.
        m_s32SelectArea = AREA_1;
        setSelectArea(m_s32SelectArea);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the area images on each return to the foreground, including after a module
        // activity closes.
        getAreaAlarmStatus();
    }

    /**
     * Stores the tapped area and redraws the selector; an unknown id falls back to area 1.
     */
    View.OnClickListener m_onAreaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_area_1:
                    m_s32SelectArea = AREA_1;
                    break;
                case R.id.ibtn_area_2:
                    m_s32SelectArea = AREA_2;
                    break;
                case R.id.ibtn_area_3:
                    m_s32SelectArea = AREA_3;
                    break;
                case R.id.ibtn_area_4:
                    m_s32SelectArea = AREA_4;
                    break;
                default:
                    m_s32SelectArea = AREA_1;
                    break;
            }
            setSelectArea(m_s32SelectArea);
        }
    };

    /**
     * Builds the module rows from resource arrays and the class list, then starts the tapped row's
     * activity.
     */
    private void initListView() {
        m_listB2cIndexInfos = new ArrayList<B2cIndexInfo>();
        String[] strOption;
        String[] strDescription;
        ArrayList<Class<?>> clazzs = new ArrayList<Class<?>>();

        clazzs.add(0, SettingBypassActivity.class);
        clazzs.add(1, SettingSmartSwtichActivity.class);
        clazzs.add(2, SettingLogActivity.class);
        clazzs.add(3, MaAlarmLogsActivity.class);
        TypedArray array = null;
        // In login mode a fifth entry for the IPC list is added along with the first resource set;
        // otherwise the second set is used with only four classes.
        if (SharedPreferencesUtil.getLoginMode()) {
            clazzs.add(4, MaIpcListActivity.class);
            strOption = getResources().getStringArray(R.array.IndexOption);
            strDescription = getResources().getStringArray(R.array.IndexDescription);
            array = getResources().obtainTypedArray(R.array.IndexIcon);
        } else {
            strOption = getResources().getStringArray(R.array.IndexOption2);
            strDescription = getResources().getStringArray(R.array.IndexDescription2);
            array = getResources().obtainTypedArray(R.array.IndexIcon2);

        }

        // The icon array's length sets the number of rows; the option and description arrays and
        // clazzs must each have at least that many entries.
        for (int i = 0; i < array.length(); ++i) {
            B2cIndexInfo info = new B2cIndexInfo();
            info.s32IconId = array.getResourceId(i, 0);
            info.strMoudle = strOption[i];
            info.strMoudleDescription = strDescription[i];
            info.clazz = clazzs.get(i);
            m_listB2cIndexInfos.add(info);
        }
        // The TypedArray is released once its ids are read and is not used after this.
        array.recycle();

        AdapterB2cIndex adapter = new AdapterB2cIndex(this, m_listB2cIndexInfos);
        m_lvIndexList.setAdapter(adapter);

        m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(MaIndexExActivity.this, m_listB2cIndexInfos.get(position).clazz);
                startActivity(i);
                // Slide animation: the new screen enters from the right as this one leaves to the
                // left.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    /**
     * Only the selected area's button gets the enabled background, and the other three get the
     * disabled one.
     */
    private void setSelectArea(int areaId) {
        switch (areaId) {
            case AREA_1:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_enable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);
                break;
            case AREA_2:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_enable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);
                break;
            case AREA_3:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_enable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_unenable);
                break;
            case AREA_4:
                m_ibtnArea1.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea2.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea3.setBackgroundResource(R.drawable.bg_btn_unenable);
                m_ibtnArea4.setBackgroundResource(R.drawable.bg_btn_enable);
                break;
            // An out-of-range id leaves all four backgrounds unchanged.
            default:
                break;
        }
    }

    /**
     * Routes a status to the matching area image; indexes beyond AREA_4 are ignored, so extra
     * reply entries have no effect.
     */
    private void setAreaStatus(int s32AreaId, int s32AreaStatus) {
        switch (s32AreaId) {
            case AREA_1:
                setImageStatus(m_ivArea1, s32AreaStatus);
                break;
            case AREA_2:
                setImageStatus(m_ivArea2, s32AreaStatus);
                break;
            case AREA_3:
                setImageStatus(m_ivArea3, s32AreaStatus);
                break;
            case AREA_4:
                setImageStatus(m_ivArea4, s32AreaStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Arm shows the defense image and stay the stay image; disarm, clear and any unknown code all
     * show the cancel image.
     */
    private void setImageStatus(ImageView iv, int s32Status) {
        switch (s32Status) {
            case ALARM_STATUM_ARM:
                iv.setImageResource(R.drawable.index_safety_defense);
                break;
            case ALARM_STATUM_DISARM:
                iv.setImageResource(R.drawable.index_safety_cancel);
                break;
            case ALARM_STATUM_STAY:
                iv.setImageResource(R.drawable.index_safety_stay);
                break;
            default:
                iv.setImageResource(R.drawable.index_safety_cancel);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press is handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Sends the whole task to the background instead of finishing, so the activity and its
            // receiver stay alive.
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the ARM_STATUS value's presence is checked; its value is not used, and a new
            // GetArea request fetches every area's status.
            if (intent.getAction().equals("ARM_STATUS_CHANGED")) {
                int s32AlarmId = intent.getIntExtra("ARM_STATUS", -1);
                // -1 is the default when the extra is missing, so a broadcast without ARM_STATUS
                // triggers no request.
                if (s32AlarmId != -1) {
                    getAreaAlarmStatus();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, as in MaIndexActivity.
        unregisterReceiver(m_broadcastReceiver);
        super.onDestroy();
    }

    public void registerBoradcastReceiver() {
        // Listens only for the app's own ARM_STATUS_CHANGED action.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ARM_STATUS_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a receiver for a non-system action must state its export, as in MaIndexActivity.
            registerReceiver(m_broadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        registerReceiver(m_broadcastReceiver, myIntentFilter);
        }
    }

    {
        // Runs on the thread of the Handler's looper, so view updates from replies happen there.
        m_handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // XML reply from the host
                    case 41222:
                        StructDocument documentInfo = (StructDocument) msg.obj;
                        Document document = documentInfo.getDocument();
                        String[] strLabels = documentInfo.getArrayLabels();
                        int s32LabelSize = strLabels.length;
                        // The last label shows which request this reply answers: GetArea or
                        // SetArea.
                        String strLastLabel = strLabels[s32LabelSize - 1];
                        if (thirdLabelGet.equals(strLastLabel)) {
                            if (XmlDevice.parseReqIsSuccess(document)) {
                                // Parses the list under the request's labels; the result map holds
                                // the entries under Ln.
                                HashMap<String, Object> map = XmlDevice.parseLnListLabel(document, strLabels);

                                if (map.containsKey("Ln") && (map.get("Ln") != null)) {
                                    List<?> s32tatusList = (List<?>) map.get("Ln");
                                    // Example: an Ln list with Status values "0" and "2" shows
                                    // area 1 as armed and area 2 as stay-armed, and areas 3 and 4
                                    // keep their images.
                                    for (int i = 0; i < s32tatusList.size(); i++) {
                                        int s32Status = XmlDevice.getS32Value((String) ((HashMap<?, ?>) s32tatusList.get(i)).get("Status"));
                                        setAreaStatus(i, s32Status);
                                    }
                                } else {
                                    LogUtil.d("Ln is null !");
                                }
                            } else {
                                LogUtil.d(thirdLabelGet + " is fail !");
                            }
                        } else if (thirdLabelSet.equals(strLastLabel)) {
                            // A SetArea reply marks parameters as set in the application state and
                            // shows the host's result as a toast.
                            MaApplication.setIsSetPara(true);
                            XmlDevice.showXmlResultToastTips(document);
                        }
                        break;
                    // network timeout
                    case MsgDef.CMD_TIME_OUT:
                        ToastUtil.showToastTips(R.string.all_network_timeout);
                        break;
                    default:
                        LogUtil.d("CMD = " + msg.what);
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }
}
