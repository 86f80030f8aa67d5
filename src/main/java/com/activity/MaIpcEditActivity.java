/*
 * Builds a form for adding a new IPC or editing a stored one, sends it to the host, and closes on
 * success. onCreate fills m_mapLabel with each field as a typed value string such as
 * "STR,32|admin". The values come from the database record for the passed DID in EDIT mode, or
 * from defaults for any other FROM value, and are then turned into rows for AdapterXmlParam. Row
 * changes arrive either inline through m_adapterCallBack or from SettingEditParaActivity and the
 * search or scan screens via onActivityResult, and each is written to both the row list and
 * m_mapLabel. saveParam checks the DID prefix and sends the map, m_handler takes the reply, and
 * changeState swaps the save button and the loading animation around the request.
 */
package com.activity;

import android.content.Context;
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

import com.miledor.SettingEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/* Edit或者Add IPC */
public class MaIpcEditActivity extends MaBaseActivity
{
    private Context m_context;                      /* Context */
    /**
     * Rows shown by the adapter; a row's index is also the request code when a sub-screen is
     * opened for it, so onActivityResult can find that row again.
     */
    private List<StructXmlParam> m_listData;        /* Data */
    private AdapterXmlParam m_adapterXmlParam;      /* Xml data adapter */
    /**
     * Holds the "FROM" extra; only the exact value "EDIT" selects edit mode, and null or anything
     * else is treated as add.
     */
    private String m_strFromAction;                 /* From where, edit or add */
    /**
     * Field labels in display order; the same array is passed to reqSimpleSet as the order of the
     * fields sent.
     */
    private String[] m_arrayIpcEditLabel;           /* Label array */
    /**
     * Display names index-aligned with the label array, so it must have at least as many entries
     * as there are labels.
     */
    private String[] m_arrayOptionName;             /* Name array */
    private String m_strDid;                        /* DID */
    private Button m_btnSave;                       /* save button */
    private AnimationDrawable m_loadAnim;           /* loading animation */
    private ImageView m_loadingView;                /* loading view */
    /**
     * Maps each label to a typed value string (type and parameters, then '|', then the value);
     * saveParam sends this map, not the rows.
     */
    private HashMap<String, String> m_mapLabel;     /* XML data */

    /**
     * Receives changes made inside the adapter's rows; s32Index is the row position.
     */
    private CallBackListener m_adapterCallBack = new CallBackListener()
    {
        @Override
        public void onVideoCallBack(int s32Type, int s32Index, String strVal)
        {
            switch (s32Type)
            {
            case 0:
                // Type 0 is an inline value change; the map and the row are both updated so the
                // data sent and the display stay in step.
                m_mapLabel.put(m_listData.get(s32Index).getLabel(), strVal);
                m_listData.get(s32Index).setXmlVal(strVal);
                break;

            // Type 16 rows are the two add-mode action rows; the row's option name picks the
            // sub-screen, and the row index becomes the request code.
            case 16:
                if (strVal.equals(m_context.getResources().getString(R.string.setting_search_device)))
                {
                    Intent outIntent = new Intent(m_context, MaSearchDeviceActivity.class);
                    // onActivityResult looks for this "ADD" marker to treat the returned value as
                    // a DID.
                    outIntent.putExtra("FROM_ACTIVITY", "ADD");
                    startActivityForResult(outIntent, s32Index);
                }
                else if (strVal.equals(m_context.getResources().getString(R.string.capture_scan_code_adding_device)))
                {
                    Intent intent = new Intent(m_context, MaCaptureActivity.class);
                    intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_IPC);
                    startActivityForResult(intent, s32Index);
                }
                break;
            }
        }
    };

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
            case R.id.btn_right:
                saveParam();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_listData = new ArrayList<StructXmlParam>();
        m_context = this;

        MaDataBase maDataBase = null;

        Intent inIntent = getIntent();

        /* Get data from "MaIpcListActivity" */
        String strTitle = inIntent.getStringExtra("TITLE");
        m_strFromAction = inIntent.getStringExtra("FROM");
        m_strDid = inIntent.getStringExtra("DID");

        // Edit mode loads the stored record and prefixes each field with its type, e.g. zone 3
        // becomes "S32,0,256|3".
        if (m_strFromAction != null && m_strFromAction.equals("EDIT"))
        {
            /* Get XML data from database */
            m_mapLabel = new HashMap<String, String>();
            maDataBase = new MaDataBase(this);
            StructP2pDevInfo ipcInfo = maDataBase.fetchIpcDataWithDid(m_strDid);

            m_mapLabel.put("Did", "STR,32|" + ipcInfo.getDid());
            m_mapLabel.put("UserId", "STR,32|" + ipcInfo.getUserId());
            m_mapLabel.put("UserPsw", "PWD,16|" + ipcInfo.getPsw());
            m_mapLabel.put("Zone", "S32,0,256|" + ipcInfo.getZone());
            m_mapLabel.put("Enable", "BOL|" + ipcInfo.getEnable());
        }

        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(strTitle);

        // The loading animation is the background of the iv_more view and is started and stopped
        // only by changeState.
        m_loadingView = (ImageView)findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();

        m_arrayIpcEditLabel = getResources().getStringArray(R.array.IpcEditLabel);
        m_arrayOptionName = getResources().getStringArray(R.array.EditIpcOption);

        if (m_strFromAction != null && m_strFromAction.equals("EDIT"))
        {
            String strDid = m_mapLabel.get("Did");
            m_mapLabel.put("Did", strDid);
        }
        else
        {
            // Add-mode defaults: the DID placeholder is the P2P code head plus "-000000-00000", so
            // with a head of "ABC" it reads "ABC-000000-00000" and already passes the prefix check
            // in saveParam.
            m_mapLabel = new HashMap<String, String>();
            m_mapLabel.put("Did", "STR,32|" + CtrlManage.getSingleton().getP2pCodeHead() + "-" + "000000" + "-00000");
            m_mapLabel.put("UserId", "STR,32|admin");
            m_mapLabel.put("UserPsw", "PWD,16|");
            m_mapLabel.put("Zone", "S32,0,256|1");
            m_mapLabel.put("Enable", "BOL|T");
        }

        // Only labels with a non-null value in the map become rows, in label-array order, and each
        // row takes its name from the same index of the option array.
        for (int i = 0; i < m_arrayIpcEditLabel.length; i++)
        {
            if (m_mapLabel.containsKey(m_arrayIpcEditLabel[i]) && m_mapLabel.get(m_arrayIpcEditLabel[i]) != null)
            {
                StructXmlParam param = new StructXmlParam();
                param.setXmlVal(m_mapLabel.get(m_arrayIpcEditLabel[i]));
                param.setOptionName(m_arrayOptionName[i]);
                param.setLabel(m_arrayIpcEditLabel[i]);
                m_listData.add(param);
            }
        }

        // Add mode appends a type 4 row and two type 16 action rows after the fields; the action
        // rows are handled by m_adapterCallBack, not by the item click listener below.
        if (m_strFromAction == null || !m_strFromAction.equals("EDIT"))
        {
            StructXmlParam paramFristRow = new StructXmlParam();
            paramFristRow.setType(4);
            m_listData.add(paramFristRow);

            StructXmlParam para1 = new StructXmlParam();
            para1.setType(16);
            para1.setOptionName(getString(R.string.setting_search_device));
            m_listData.add(para1);

            StructXmlParam para2 = new StructXmlParam();
            para2.setType(16);
            para2.setOptionName(getString(R.string.capture_scan_code_adding_device));
            m_listData.add(para2);
        }

        ListView listView = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listData);
        listView.setAdapter(m_adapterXmlParam);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent outIntent = new Intent();
                // Only type 1 rows open the parameter editor; taps on other row types do nothing
                // here.
                switch (m_listData.get(position).getType())
                {
                case 1:
                    // In edit mode the first row is sent as not editable, so the DID of a stored
                    // camera is shown but cannot be changed.
                    if (position == 0 && m_strFromAction != null && m_strFromAction.equals("EDIT"))
                    {
                        outIntent.putExtra("EDITABLE", "DISABLE");
                    }

                    /* 编辑属性 */
                    outIntent.putExtra("TITLE", m_listData.get(position).getOptionName());
                    outIntent.putExtra("PARA", m_listData.get(position).getXmlVal());
                    outIntent.setClass(m_context, SettingEditParaActivity.class);
                    // The row position is the request code, which onActivityResult uses as the row
                    // index.
                    startActivityForResult(outIntent, position);
                    break;
                }
            }
        });
        m_adapterXmlParam.setCallBackListener(m_adapterCallBack);

        m_btnSave = (Button)findViewById(R.id.btn_right);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setOnClickListener(m_onClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK leave the rows and the map unchanged.
        switch (resultCode)
        {
        case RESULT_OK:
            // A FROM_ACTIVITY of "ADD" marks a DID coming back from the search or scan screen; any
            // other result is a reply from the parameter editor.
            String s32FromActivity = data.getExtras().getString("FROM_ACTIVITY");
            if (s32FromActivity != null && s32FromActivity.equals("ADD"))
            {
                String strXmlVal = data.getExtras().getString("DID_XMLVAL");
                if (strXmlVal != null)
                {
                    // The returned value goes through XmlDevice.getStrResult and is wrapped again
                    // as a STR value, then written to row 0, which is treated as the DID row.
                    strXmlVal = XmlDevice.getStrResult(strXmlVal);
                    m_listData.get(0).setXmlVal("STR,32|"+strXmlVal);
                    m_mapLabel.put(m_listData.get(0).getLabel(), "STR,32|"+strXmlVal);
                    m_adapterXmlParam.notifyDataSetChanged();
                }
            }
            else
            {
                String strPara = data.getExtras().getString("PARA");
                String strParaSave = data.getExtras().getString("PARA_SAVE");

                // The row shows PARA, but the map gets PARA_SAVE when it is present and non-empty
                // and PARA otherwise, so the value sent can differ from the one displayed.
                m_listData.get(requestCode).setXmlVal(strPara);

                if (strParaSave == null || strParaSave.equals(""))
                {
                    if (strPara != null)
                    {
                        m_mapLabel.put(m_listData.get(requestCode).getLabel(), strPara);
                    }
                }
                else
                {
                    m_mapLabel.put(m_listData.get(requestCode).getLabel(), strParaSave);
                }

                m_adapterXmlParam.notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Handles replies to the request made in saveParam; both handled cases first call
     * changeState(0) to bring the save button back.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // A timeout only restores the button and shows a tip; the form stays open so it can be
            // sent again.
            case MsgDef.CMD_TIME_OUT:
                changeState(0);

                ToastUtil.showToastTips(R.string.all_network_timeout);
                break;

            // 41222 carries the reply document, whose last label is matched against the label
            // saveParam sent.
            case 41222:
                changeState(0);

                StructDocument structDoc = (StructDocument)msg.obj;
                if (structDoc == null || structDoc.getLastLabel() == null)
                {
                    return false;
                }

                if (structDoc.getLastLabel().equals("IpcAdd"))
                {
                    // On success RESULT_OK is set so the list screen redraws, and the screen
                    // closes with the backward slide animation.
                    if (XmlDevice.parseReqIsSuccess(structDoc.getDocument()))
                    {
                        ToastUtil.showToastTips(R.string.all_ctrl_success);
                        setResult(RESULT_OK, new Intent());
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                    else
                    {
                        /* Controlled fails */
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                else if (structDoc.getLastLabel().equals("IpcEdit"))
                {
                    // The edit reply is handled the same way as the add reply.
                    if (XmlDevice.parseReqIsSuccess(structDoc.getDocument()))
                    {
                        ToastUtil.showToastTips(R.string.all_ctrl_success);
                        setResult(RESULT_OK, new Intent());
                        finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                    else
                    {
                        /* Controlled fails */
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                break;

            default:
                LogUtil.e("CMD = " + msg.what);
                break;
            }

            return false;
        }
    });

    /**
     * Sends the form: the request label is IpcEdit in edit mode and IpcAdd otherwise.
     */
    private void saveParam()
    {
        String label;

        if (m_strFromAction != null && m_strFromAction.equals("EDIT"))
        {
            label = "IpcEdit";
        }
        else
        {
            label = "IpcAdd";
        }

        String strDid = m_mapLabel.get("Did");
        String strDevHead = CtrlManage.getSingleton().getP2pCodeHead();
        // The DID is decoded from its typed string before the check and must start with the
        // current P2P code head, so "ABC-123456-XYZ" passes with head "ABC"; a null head or a DID
        // that decodes to null shows a format error and nothing is sent.
        String strDecodeDid = XmlDevice.getStrResult(strDid);

        /* Check the DID format */
        if (strDevHead == null || strDecodeDid == null || !strDecodeDid.startsWith(strDevHead))
        {
            ToastUtil.showToastTips(R.string.all_set_format_err);
        }
        else
        {
            m_mapLabel.put("Did", strDid);

            // The whole map is sent, with the label array giving the field order; the reply
            // arrives on m_handler.
            CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", label, m_mapLabel, m_arrayIpcEditLabel);
            // The busy state hides the save button, so the form cannot be sent a second time while
            // a reply is pending.
            changeState(1);
        }
    }

    /**
     * State 1 shows the loading animation in place of the save button and state 0 reverses it; any
     * other value changes nothing.
     */
    private void changeState(int s32State)
    {
        switch (s32State)
        {
        case 1:
            m_btnSave.setVisibility(View.INVISIBLE);
            m_loadingView.setVisibility(View.VISIBLE);
            m_loadAnim.start();
            break;

        case 0:
            m_loadAnim.stop();
            m_loadingView.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
            break;
        }
    }
}
