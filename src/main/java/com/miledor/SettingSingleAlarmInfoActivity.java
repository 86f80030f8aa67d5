/*
 * Reads and edits the host's send-by settings for one CID. onCreate sends reqGetSendby and shows
 * the loading animation. The handler parses a "GetSendby" reply into m_mapLabel and builds one row
 * for each display label that has a non-null value. The adapter callback writes each edited value
 * back into m_mapLabel. Save sends the whole map with the "Host"/"SetSendby" labels, and the
 * handler shows a success or failure toast for the "SetSendby" reply. changeState switches between
 * the busy view (spinner) and the idle view (Save button).
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class SettingSingleAlarmInfoActivity extends MaBaseActivity
{

    private String m_tile;
    private String m_cid;
    /**
     * m_arrayOption, m_arrayLabel and m_arrayDisplayLabel come from resources; the first and third
     * are read with one shared index i, so the option names must be at least as long as the
     * display labels.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private String[] m_arrayDisplayLabel;
    /**
     * Set after the first successful row build, so a later "GetSendby" reply does not add the rows
     * again.
     */
    private boolean m_bIsEdit = false;
    private ListView m_lvSendby;
    private AdapterXmlParam m_adapterSetting;
    private List<StructXmlParam> m_list;
    /**
     * Holds the parsed settings keyed by label; it stays null until the first "GetSendby" reply,
     * and Save does nothing before then.
     */
    private HashMap<String, String> m_mapLabel;

    private Button m_btnSave;
    private static String secondLabel = "Host";
    private static String thirdLabelGet = "GetSendby";
    private static String thirdLabelSet = "SetSendby";
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");
        m_cid = intent.getStringExtra("CID");

        setContentView(R.layout.activity_setting_system);
        setTitle(m_tile);
        setBackButton();
        m_loadingView = (ImageView)findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        m_arrayOption = getResources().getStringArray(R.array.GetSendbyOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetSendbyLabel);
        m_arrayDisplayLabel = getResources().getStringArray(R.array.DisplayGetSendbyLabel);

        m_list = new ArrayList<StructXmlParam>();
        m_lvSendby = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_list);
        m_lvSendby.setAdapter(m_adapterSetting);
        m_adapterSetting.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int nType, int position, String strMsg)
            {
                if (nType == 0)
                {
                    // The row's label, not its position, is the key, so edits reach the right
                    // entry even when some display labels were skipped and positions differ from
                    // array indices.
                    m_mapLabel.put(m_list.get(position).getLabel(), strMsg);
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_mapLabel != null)
                {
                    CtrlManage.getSingleton().reqSimpleSet(m_handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
                    // The spinner stays up until the handler calls changeState(0) on a reply or a
                    // timeout.
                    changeState(1);
                    MaApplication.setIsSetPara(true);
                }
            }
        });
        CtrlManage.getSingleton().reqGetSendby(m_handler, m_cid);
        changeState(1);
    }

    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            switch (msg.what)
            {
            case MsgDef.CMD_TIME_OUT: // network timeout
            {
                changeState(0);
                ToastUtil.showToastTips(R.string.all_network_timeout);
                break;
            }
            case 41222: // host data received
            {
                // Any 41222 reply, whatever its label, returns the screen to the idle state.
                changeState(0);
                StructDocument stDoc = (StructDocument) msg.obj;
                if (stDoc.getLastLabel() != null && stDoc.getLastLabel().equals(thirdLabelGet))
                {
                    m_mapLabel = XmlDevice.parseThird(stDoc.getDocument());
                    // Rows are built only when the "Err" result is "00"; otherwise the list stays
                    // empty, but Save is still shown below.
                    if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
                    {
                        if (m_bIsEdit == false)
                        {
                            for (int i = 0; i < m_arrayDisplayLabel.length; i++)
                            {
                                // Labels that are missing from the reply or mapped to null get no
                                // row.
                                if (m_mapLabel.containsKey(m_arrayDisplayLabel[i]) && m_mapLabel.get(m_arrayDisplayLabel[i]) != null)
                                {
                                    StructXmlParam stParam = new StructXmlParam();
                                    stParam.setXmlVal(m_mapLabel.get(m_arrayDisplayLabel[i]));
                                    stParam.setOptionName(m_arrayOption[i]);
                                    stParam.setLabel(m_arrayDisplayLabel[i]);
                                    m_list.add(stParam);
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                            m_bIsEdit = true;
                        }
                    }
                    m_btnSave.setVisibility(View.VISIBLE);
                }
                else if (stDoc.getLastLabel() != null && stDoc.getLastLabel().equals(thirdLabelSet))
                {
                    // Success is read from the reply document under the same "Host"/"SetSendby"
                    // labels the request used.
                    boolean bSuccess = XmlDevice.parseSetIsSuccess(stDoc.getDocument(), secondLabel, thirdLabelSet);
                    if (bSuccess)
                    {
                        ToastUtil.showToastTips(R.string.all_ctrl_success);
                    }
                    else
                    {
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                break;
            }
            default:
                break;
            }
            return false;
        }
    });

    /**
     * State 0 stops the animation and shows Save; state 1 hides Save and runs the animation; any
     * other value changes nothing.
     */
    private void changeState(int nState)
    {
        switch(nState)
        {
        case 0:
            m_loadAnim.stop();
            m_loadingView.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
            break;
        case 1:
            m_btnSave.setVisibility(View.INVISIBLE);
            m_loadingView.setVisibility(View.VISIBLE);
            m_loadAnim.start();
        default:
            break;
        }
    }
}
