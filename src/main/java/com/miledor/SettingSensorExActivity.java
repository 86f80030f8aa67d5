/*
 * Shows the host's wireless sensors as a paged, pull-to-load list of names, fetched with the
 * "GetSensorEx" request. onCreate asks for the first page at offset 0. The handler hands matching
 * replies to processSensorType, which appends one display row per sensor to m_list and the raw
 * rows to m_stMutlHashMapList. It then records total and offset and sets the list's footer state.
 * onLoad asks for the next page at an offset equal to the rows already held, and m_bIsLoading
 * keeps at most one request outstanding. onActivityResult writes an edited row back at one index
 * into both lists, so the two lists must stay index-aligned.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.custom.PullableLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSensorExActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
    /**
     * Display rows for the adapter; entry i describes row i of m_stMutlHashMapList.
     */
    private List<StructXmlParam>                m_list;
    private String[]                            m_arraySendLabel;
    private AdapterXmlParam                     m_simpleTextAdapter;
    private PullableLoadMoreListView            m_lvSettingRemote;
    private StructMutilHashMapList              m_stMutlHashMapList;                // 从服务器获取的数据
    private final String                        m_strSetLabel   = "SetSensorEx";
    private final String                        m_strGetLabel   = "GetSensorEx";

    /**
     * Set whenever a request is sent and cleared when a 41222 reply arrives, so onLoad does not
     * send a second request while one is pending.
     */
    private boolean m_bIsLoading;
    private ImageView                           m_loadingView;
    private AnimationDrawable                   m_loadAnim;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sensor_ex);
        setTitle(R.string.wireless_sensor);
        setBackButton();
        
        m_lvSettingRemote = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_arraySendLabel = getResources().getStringArray(R.array.SetWirelessLabel);
        
        m_lvSettingRemote.setOnLoadListener(this);
        
        m_list = new ArrayList<StructXmlParam>();
        m_stMutlHashMapList = new StructMutilHashMapList();
        m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
        m_lvSettingRemote.setAdapter(m_simpleTextAdapter);
        m_lvSettingRemote.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

        m_loadingView = (ImageView)findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
        
        // The first page starts at offset 0; the flag stops pulls made before the reply from
        // requesting again.
        CtrlManage.getSingleton().reqListbyName(m_handler, 0, m_strGetLabel);
        m_bIsLoading = true;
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
                    Toast.makeText(SettingSensorExActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 41222: // host data received
                {
                    // Cleared before the reply is checked, so even an empty or unrelated reply
                    // lets the next onLoad send a request.
                    m_bIsLoading = false;
                    StructDocument stDoc = (StructDocument)msg.obj;
                    if (stDoc == null || stDoc.getLastLabel() == null)
                    {
                        break;
                    }
                    else if (stDoc.getLastLabel().equals(m_strGetLabel))
                    {
                        processSensorType(stDoc);
                    }
                    break;
                }
                default:
                {
                    LogUtil.e("CMD = " + msg.what);
                    break;
                }
            }
            return false;
        }
    });
    
    private void processSensorType(StructDocument stDoc)
    {
        StructMutilList stMutlList = XmlDevice.parseMultilList(stDoc.getDocument(), m_strGetLabel);
        if (stMutlList == null)
        {
            // A reply that cannot be parsed appends nothing and puts the footer into state 3, the
            // same state used below once every row is held.
            m_lvSettingRemote.changeState(3);
            return;
        }
        
        for (int i = 0; i < stMutlList.getList().size(); i++)
        {
            HashMap<String, String> hmData = stMutlList.getList().get(i);
            // Rows without a Name get an empty value, so rows stay in step with the map list.
            StructXmlParam stParam = new StructXmlParam();
            stParam.setXmlVal(hmData.get("Name") != null ? hmData.get("Name") : "");
            // The number is counted before this page is appended, so it is the running index
            // plus one: with 10 rows already held, row 0 of this page is labelled 11.
            stParam.setOptionName(getString(R.string.wireless_sensor) + (2 + m_stMutlHashMapList.getList().size() + i - 1) + ":");
            stParam.setLabel("Name");
            m_list.add(stParam);
        }
        
        // Appended only after the loop, so the label numbers above are counted from the size
        // before this page.
        m_stMutlHashMapList.getList().addAll(stMutlList.getList());
        m_stMutlHashMapList.setTotal(stMutlList.getTotal());
        m_stMutlHashMapList.setOffset(stMutlList.getOffset());
        m_simpleTextAdapter.notifyDataSetChanged();
        
        // State 2 is set first and replaced by state 3 when all rows are in; e.g. total 12 with 12
        // held gives 3, while total 25 with 20 held stays at 2.
        m_lvSettingRemote.changeState(2);
        if (m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size())
        {
            m_lvSettingRemote.changeState(3);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
        {
            return;
        }
        
        // Without a POSITION extra the request code is used as the index; the index addresses both
        // lists, so it must be below the number of rows held.
        int nIndex = data.getIntExtra("POSITION", requestCode);
        @SuppressWarnings("unchecked")
        HashMap<String, String> hmData = (HashMap<String, String>)data.getSerializableExtra("HM_DATA");
        
        if (null == hmData)
        {
            return;
        }

        // Both lists are updated at the same index to keep them aligned.
        m_stMutlHashMapList.getList().set(nIndex, hmData);
        m_list.get(nIndex).setXmlVal(hmData.get("Name"));
        m_simpleTextAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullableListView)
    {
        // The next offset is the count already held; e.g. 10 rows held of a total of 25 requests
        // offset 10.
        int nIndex = m_stMutlHashMapList.getList().size();
        if (false == m_bIsLoading && nIndex < m_stMutlHashMapList.getTotal())
        {
            CtrlManage.getSingleton().reqListbyName(m_handler, nIndex, m_strGetLabel);
            m_bIsLoading = true;
        }
        else
        {
            // A pull with a request pending shows state 1; otherwise every row is held and the
            // footer goes back to state 2.
            if (m_bIsLoading)
            {
                m_lvSettingRemote.changeState(1);
            }
            else
            {
                m_lvSettingRemote.changeState(2);
                m_bIsLoading = false;
            }
        }
    }
}
