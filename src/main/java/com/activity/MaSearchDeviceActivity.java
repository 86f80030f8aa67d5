/*
 * Searches the network for online devices, lists those that pass its filters in a pull-to-refresh
 * list, and returns the picked device's id to the calling screen. A search is started through
 * NetManageAll with m_handler, once in onCreate and again on each pull while none is pending. A
 * reply arrives as message 4660 with a StructDocument; when its last label is SdOnlineDev the
 * spinner and refresh stop and processGetDev rebuilds m_listXmlParam, which the adapter, the row
 * click and the adapter callback all read. The multicast lock is acquired in onResume and released
 * in onStop.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullToRefreshLayout;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSearchDeviceActivity extends MaBaseActivity 
{
    /**
     * Shown in onCreate during the first search and dismissed when the SdOnlineDev reply comes
     * back.
     */
    private LoadingDialog   m_dialogWait;
    private ListView        m_lvList;
    private PullToRefreshLayout m_pullLayout;
    /**
     * The filtered rows, shared by the adapter, the row click listener and the adapter callback;
     * processGetDev clears and refills it in place so the adapter keeps the same list object.
     */
    private List<StructXmlParam>    m_listXmlParam;
    private AdapterXmlParam         m_adapterSetting;
    /**
     * Refilled by processGetDev with every parsed row, unfiltered, plus the reply's total and
     * offset.
     */
    private StructMuxList           m_stMuxList;
    private Context         m_context;
    private Dialog          m_winDialog; 
    /**
     * Parallel arrays: entry n of m_arrayLabel is a map key and entry n of m_arrayOption is its
     * display name, so the option array must be at least as long as the label array.
     */
    private String []       m_arrayLabel;
    private String []       m_arrayOption;
    /**
     * Set when a search starts and cleared only by an SdOnlineDev reply, so repeated pulls do not
     * start overlapping searches.
     */
    private boolean         m_bIsRefreshing;
    /**
     * Multicast lock from WifiManager, which lets Wi-Fi deliver multicast packets to the app while
     * it is held.
     */
    private WifiManager.MulticastLock  m_lock; 
    @SuppressLint("HandlerLeak")
    Handler m_handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 4660:
                StructDocument stDocument = (StructDocument) msg.obj;    
                if(stDocument.getLastLabel() == null)
                {
                    break;  
                }
                // Only an SdOnlineDev reply ends a search; any other label leaves the spinner and
                // the refresh flag as they are.
                if(stDocument.getLastLabel() != null && stDocument.getLastLabel().equals("SdOnlineDev"))
                {
                    if(m_dialogWait != null && m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss(); 
                    }
                    m_bIsRefreshing = false;
                    m_pullLayout.refreshFinish(0);
                    processGetDev(stDocument);
                }
                break;
            default:
                break;
            }
        }
    };
    
    PullToRefreshLayout.OnRefreshListener m_onRefreshListerner = new PullToRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            if(m_bIsRefreshing  == false)
            {
                // The result comes back through m_handler as message 4660.
                NetManageAll.getSingleton().startSearchInfo(m_handler);
                m_bIsRefreshing = true;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_stMuxList = new StructMuxList();
        m_context = this;
        setContentView(R.layout.activity_ma_search_ipc);
        setBackButton();
        setTitle(R.string.setting_search_device);
        m_lvList = (ListView)findViewById(R.id.lv_list);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int nCmdId, int nParam, String param)
            {
                // Command 2 carries a row index into m_listXmlParam, the filtered list the adapter
                // shows, so the bound check is against that list.
                if(nCmdId == 2 && nParam < m_listXmlParam.size())
                {
                    @SuppressWarnings("unchecked")
                    HashMap<String,String> mapOriginal = m_listXmlParam.get(nParam).getMapLabel();   
                    showInfoDialog(mapOriginal);
                }
            }
        });
        m_lvList.setAdapter(m_adapterSetting);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Guards against a click position past the end of the filtered list.
                if(position < m_listXmlParam.size())
                {
                    Intent intent = new Intent();
                    HashMap<String, String> mapDetail = m_listXmlParam.get(position).getMapLabel();
                    // Uses the row's Did when it is present and not empty; otherwise builds a
                    // default value from a fixed prefix, the code head from CtrlManage and a
                    // zero-filled suffix.
                    if(mapDetail != null && mapDetail.containsKey("Did")
                    && mapDetail.get("Did") != null && !mapDetail.get("Did").equals(""))
                    {
                        intent.putExtra("DID_XMLVAL", mapDetail.get("Did"));
                    }else
                    {
                        intent.putExtra("DID_XMLVAL", "STR,31|" + CtrlManage.getSingleton().getP2pCodeHead()
                                + "-000000-00000");
                    }
                    // The caller gets DID_XMLVAL and FROM_ACTIVITY through the result intent, and
                    // finish returns control to it.
                    intent.putExtra("FROM_ACTIVITY", "ADD");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        //下拉刷新
        m_pullLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        m_pullLayout.setOnRefreshListener(m_onRefreshListerner);
        m_arrayLabel = getResources().getStringArray(R.array.SearchIpcInfoLabel);
        m_arrayOption = getResources().getStringArray(R.array.SearchIpcInfoLabelOption);
        m_dialogWait = new LoadingDialog(this);
        WifiManager manager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        m_lock = manager.createMulticastLock("SmartHomeLock");
        // The first search starts at once and the flag is set, so a pull before the reply does not
        // send a second request.
        NetManageAll.getSingleton().startSearchInfo(m_handler);
        m_bIsRefreshing = true;
        m_dialogWait.show();
    }


	@Override
	protected void onStop() {
		super.onStop();
		// The isHeld checks here and in onResume keep acquire and release paired, so the reference
		// count of the lock never goes above one or below zero.
		if (m_lock != null && m_lock.isHeld()) {
			m_lock.release();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (m_lock != null && !m_lock.isHeld()) {
			m_lock.acquire();
		}
	}
    
    /**
     * Parses the Ndk/SdOnlineDev rows; a null parse leaves the current list untouched. A row is
     * kept only if it has a Did, its DevType parses to 1, and the value getStrResult takes from
     * Did starts with the code head; for example, with head ABC, a Did whose result is ABC-0001 is
     * kept and one giving XYZ-0001 is dropped.
     */
    private void processGetDev(StructDocument stXml)
    {
        StructMuxList stList = XmlDevice.parseListDataFourLabel(stXml.getDocument(),
                "Ndk", "SdOnlineDev");
        if(stList == null)
        {
            return;
        }
        // Cleared before the loop, so a reply where every row is filtered out leaves an empty
        // list.
        m_listXmlParam.clear();
        for(int n = 0; n < stList.getLabelData().size(); ++n)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, String >map = (HashMap<String, String>) stList.getLabelData().get(n);
            StructXmlParam stParam = new StructXmlParam();   
            if(!map.containsKey("Did") || map.get("Did") == null
                    || !map.containsKey("DevType") 
                    || XmlDevice.getS32Value(map.get("DevType")) != 1)
            {
                continue;
            }
            stParam.setType(26);
            String strDid = map.get("Did");
            String sHead = CtrlManage.getSingleton().getP2pCodeHead();
            // With no code head available, every row is skipped.
            if(sHead == null || XmlDevice.getStrResult(strDid) == null
                    || !XmlDevice.getStrResult(strDid).startsWith(sHead))
            {
                continue;
            }
            map.put("Did", strDid);
            stParam.setMapLabel(map);
            m_listXmlParam.add(stParam);
        }
        // All parsed rows are copied here, including the filtered ones.
        m_stMuxList.getLabelData().clear();
        m_stMuxList.getLabelData().addAll(stList.getLabelData());
        m_stMuxList.setTotal(stList.getTotal());
        m_stMuxList.setOffset(stList.getOffset());
        // Must follow the list change so the ListView redraws from the rebuilt rows.
        m_adapterSetting.notifyDataSetChanged();
    }    
    
    /**
     * Builds one read-only row per label in m_arrayLabel order, skipping labels the map lacks or
     * maps to null; a map holding two of the labels gives a two-row dialog.
     */
    private void showInfoDialog(HashMap<String,String> mapInfo)
    {
        LayoutInflater inflater=(LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view=inflater.inflate(R.layout.dialog_listview_bg_grey, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        Button btCancel = (Button) view.findViewById(R.id.btn_cancel);
        btCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads m_winDialog at click time, which is the dialog built by this same call,
                // since the field is reassigned on each call.
                m_winDialog.dismiss();
            }
        });
        List<StructXmlParam> listInfo = new ArrayList<StructXmlParam>();
        for(int n = 0 ; n < m_arrayLabel.length; ++n)
        {
            if(mapInfo.containsKey(m_arrayLabel[n]) && mapInfo.get(m_arrayLabel[n]) != null)
            {
                StructXmlParam item = new StructXmlParam();
                item.setXmlVal(mapInfo.get(m_arrayLabel[n]));
                item.setOptionName(m_arrayOption[n]);
                item.setLabel(m_arrayLabel[n]);
                item.setDisplayType(101);
                listInfo.add(item);
            }
        }
        listview.setAdapter(new AdapterXmlParam(this, listInfo));
        m_winDialog = new Dialog(m_context, R.style.DialogBase);
        m_winDialog.setContentView(view);
        // Touching outside does not close it; the cancel button does.
        m_winDialog.setCanceledOnTouchOutside(false);
        m_winDialog.show();
    }
}
