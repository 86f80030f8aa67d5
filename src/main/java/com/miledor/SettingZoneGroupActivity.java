/*
 * Lists zone groups fetched page by page with the GetOverlapZone request, and opens
 * SettingSingleZoneGroupActivity to edit one group. onCreate sends no request; every page,
 * including the first, is requested from onLoad, which the list view calls. m_list holds the
 * numbered display rows and m_stSettingZoneGroup holds the raw maps, and the same index addresses
 * both lists. Replies and timeouts arrive on m_handler, which appends a page and decides whether
 * paging is finished.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneGroupActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    private PullableLoadMoreListView m_lvSettingZone;
    private MaSimpleEditAdapter  m_simpleTextAdapter;
    private List<StructEditItem> m_list;
    private boolean m_isLoading;
    /**
     * A total of 0 is read by onLoad as meaning nothing has been loaded yet.
     */
    private StructMutilList m_stSettingZoneGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);
        setTitle(R.string.setting_relation_zone);
        setBackButton();
        m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        

        m_list = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new MaSimpleEditAdapter(this,m_list);
        m_lvSettingZone.setAdapter(m_simpleTextAdapter);
        m_lvSettingZone.setOnLoadListener(this);
        m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type 9 rows open the editor, and every row added by the handler has type 9.
				if(m_list.get(position).getType() == 9 ){
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_list.get(position).getTitle());
					intent.putExtra("POSITION", position);
                    intent.putExtra("HM_DATA",
                            (Serializable) m_stSettingZoneGroup.getList().get(position));
					intent.setClass(SettingZoneGroupActivity.this, SettingSingleZoneGroupActivity.class);
					// The row position is used as the request code, so the result can replace the
					// matching map.
					startActivityForResult(intent,position);
				}
			}
		});
        
        m_stSettingZoneGroup = new StructMutilList();
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == Activity.RESULT_OK){
    		// The returned position is used when present, with the request code as the fallback;
    		// row titles are plain numbers, so only the raw map changes.
    		int position = data.getIntExtra("POSITION", requestCode);
    		HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
    		
    		m_stSettingZoneGroup.getList().set(position, map);
    		m_simpleTextAdapter.notifyDataSetChanged();
    	}
    }

	@Override
	public void onLoad(PullableLoadMoreListView view) {
		// This guard stops overlapping requests while a page is in flight.
		if(m_isLoading){
			return;
		}
        // The first page is requested while the total is still 0, and later pages only while fewer
        // maps are stored than the total; for example, 10 of 25 requests offset 10.
        if(m_stSettingZoneGroup.getTotal() == 0 || m_stSettingZoneGroup.getList().size() < m_stSettingZoneGroup.getTotal()) {
            CtrlManage.getSingleton().reqListbyName(m_handler, m_stSettingZoneGroup.getList().size(), "GetOverlapZone");
            m_isLoading = true;
            m_lvSettingZone.setLoading();
        }
        
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 41222:
                    StructDocument stDoc = (StructDocument) msg.obj;
                    if(stDoc.getLastLabel()!=null && stDoc.getLastLabel().equals("GetOverlapZone")){
                    	// The flag and the footer are reset as soon as a reply arrives, before its
                    	// content is parsed.
                    	m_isLoading = false;
						m_lvSettingZone.finishLoading();
						StructMutilList stlist = XmlDevice.parseMultilList(stDoc.getDocument(),"GetOverlapZone");
						// A null parse result stops further paging and leaves both lists
						// unchanged.
						if(stlist == null){
							m_lvSettingZone.finishAllLoading();
						} else {
							for(int i=0;i<stlist.getList().size();i++){
								// The number continues from the maps already stored, which are
								// appended only after this loop; for example, with 10 stored, i =
								// 2 gives a label ending in "13:".
								StructEditItem stList = new StructEditItem(getString(R.string.setting_relation_zone)
                                        +(m_stSettingZoneGroup.getList().size() + 1 +i)+":", "", 9);
								m_list.add(stList);
							}
							// Appending after the loop keeps each raw map at the same index as its
							// new row.
							m_stSettingZoneGroup.getList().addAll(stlist.getList());
							m_stSettingZoneGroup.setOffset(stlist.getOffset());
							m_stSettingZoneGroup.setTotal(stlist.getTotal());
							m_simpleTextAdapter.notifyDataSetChanged();
							
							// Once the stored count reaches the total, paging ends; otherwise the
							// footer stays ready for another onLoad.
							if(m_stSettingZoneGroup.getTotal() <= m_stSettingZoneGroup.getList().size()){
								m_lvSettingZone.finishAllLoading();
							}
						}
						
                    }
                    break;
                case MsgDef.CMD_TIME_OUT:
                    // 请求超时
                    m_isLoading = false;
                    // A timeout clears the flag but also ends paging, so onLoad is not triggered
                    // again by the list.
                    m_lvSettingZone.finishAllLoading();
                    Toast.makeText(SettingZoneGroupActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
