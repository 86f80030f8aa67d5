/*
 * Shows a paged list of zone names fetched from the device through CtrlManage, and opens
 * SettingSingleZoneAreaActivity to edit one zone. Loading runs as a chain: onCreate requests
 * GetZoneType, that reply requests GetVoiceType, and that reply requests the first GetZone page.
 * Each reply reaches m_handler and is routed by the document's last label. The device's zone-type
 * and alarm-type lists are matched to local strings to build the selector arrays passed to the
 * editor. m_listStruct holds the display rows and mMutlHashMapList holds the raw per-zone maps,
 * and the same index addresses both lists.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述         : 防区设置主页面
 */
public class SettingZoneAreaActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{
    /**
     * Used both as the request name and as the element name to parse, and must equal the "GetZone"
     * label tested in the handler.
     */
    private final String GET_NAME = "GetZone";
    private PullableLoadMoreListView m_lvSettingZone;
    private List<StructXmlParam> m_listStruct;
    private AdapterXmlParam m_simpleTextAdapter;
    /**
     * Set to true when a request is sent, and cleared only on a timeout or when a GetZone page
     * leaves more zones to load.
     */
    private boolean m_isLoading;
    /**
     * Its total and offset come from the latest GetZone reply, and its list grows page by page in
     * the same order as m_listStruct.
     */
    private StructMutilHashMapList mMutlHashMapList;
    private StructSettingListString m_stZoneTypes;
    private StructSettingListString m_stVoiceTypes;
    /**
     * The full and short local name arrays are passed to StringUtil.matchLocalStr together with
     * the type names received from the device.
     */
    private String m_zoneTypeLocal[];
    private String m_alarmTypeLocal[];
    private String m_zoneTypeLocalShort[];
    private String m_alarmTypeLocalShort[];

    /**
     * Both selector arrays stay null until a non-empty type list arrives, and are then passed to
     * the editor in the intent as they are.
     */
    private String[] m_zoneTypeSelectors;
    private String[] m_alarmTypeSelectors;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);
        setTitle(R.string.setting_zone);
        setBackButton();
        m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);

        m_zoneTypeLocal = getResources().getStringArray(R.array.ZoneType);
        m_alarmTypeLocal = getResources().getStringArray(R.array.AlarmType);

        m_zoneTypeLocalShort = getResources().getStringArray(R.array.ZoneTypeShort);
        m_alarmTypeLocalShort = getResources().getStringArray(R.array.AlarmTypeShort);

        mMutlHashMapList = new StructMutilHashMapList();
        m_listStruct = new ArrayList<StructXmlParam>();
        m_simpleTextAdapter = new AdapterXmlParam(this,m_listStruct);
        m_lvSettingZone.setAdapter(m_simpleTextAdapter);

        m_lvSettingZone.setOnLoadListener(this);
        m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The editor receives the raw map of the tapped row plus both selector arrays,
                // which may still be null.
                Intent intent = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaActivity.class);
                intent.putExtra("TITLE", m_listStruct.get(position).getOptionName());
                intent.putExtra("POSITION", position);
                intent.putExtra("HM_DATA",
                        (Serializable) mMutlHashMapList.getList().get(position));
                intent.putExtra("ZONE_TYPES",m_zoneTypeSelectors);
                intent.putExtra("ALARM_TYPES",m_alarmTypeSelectors);
                
                // The row position is used as the request code, so onActivityResult can find the
                // row to update.
                startActivityForResult(intent,position);
                SettingZoneAreaActivity.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
        
        m_stZoneTypes = new StructSettingListString();
        m_stVoiceTypes = new StructSettingListString();
        //加载数据
        CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetZoneType");
        m_lvSettingZone.setLoading();
        // Setting the flag here stops a pull during the type requests from sending a GetZone
        // request early.
        m_isLoading = true;
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == Activity.RESULT_OK){
    		// The position returned by the editor is used when present, with the request code as
    		// the fallback.
    		int position = data.getIntExtra("POSITION", requestCode);
    		HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
    		
    		// The edited map replaces the stored raw map, and the row text is refreshed from the
    		// map's Name entry.
    		mMutlHashMapList.getList().set(position, map);
    		m_listStruct.get(requestCode).setXmlVal(map.get("Name"));
    		m_simpleTextAdapter.notifyDataSetChanged();
    	}
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 41222:
				// Each reply carries a StructDocument whose last label names the request it
				// answers, and that label selects the processor.
				StructDocument stDoc = (StructDocument) msg.obj;
				if(stDoc.getLastLabel()!=null && stDoc.getLastLabel().equals("GetZoneType")){
					processZoneType(stDoc);
				} else if(stDoc.getLastLabel()!=null && stDoc.getLastLabel().equals("GetVoiceType")){
					processVoiceType(stDoc);
				} else if(stDoc.getLastLabel()!=null && stDoc.getLastLabel().equals("GetZone")){
					processZone(stDoc);
				}
				break;
			case MsgDef.CMD_TIME_OUT:
				// 请求超时
				m_lvSettingZone.changeState(3);
				// Clearing the flag after a timeout lets a later onLoad send the request again.
				m_isLoading = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				break;
			}
			// Returning false means the Handler's own handleMessage still runs after this
			// callback.
			return false;
		}
	});

    /**
     * 描述			: 处理请求防区设备xml数据流
     */
	private void processZone(StructDocument stDoc) {
		// A null parse result ends paging without changing either list.
		StructMutilList stlist = XmlDevice.parseMultilList(stDoc.getDocument(), GET_NAME);
		if(stlist == null){
			m_lvSettingZone.finishAllLoading();
			return;
		} else {
			for(int i=0;i<stlist.getList().size();i++){
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) stlist.getList().get(i);
				// Entries with no Name get a row with an empty value, so rows stay in step with the map list below.
				String name = map.get("Name");
				if(!map.containsKey("Name") || map.get("Name") == null){
					name = "";
				}
				StructXmlParam stX = new StructXmlParam();

                stX.setXmlVal(name);
                // The number continues from the zones already stored, because the maps are
                // appended only after this loop; for example, with 10 stored, i = 0 gives a label
                // ending in "11:".
                stX.setOptionName(getString(R.string.all_zone)+ (mMutlHashMapList.getList().size() + 1 +i) + ":");
                stX.setLabel("Name");
                m_listStruct.add(stX);
			}

            // Appending the raw maps in reply order keeps their indexes equal to the rows just
            // added.
            mMutlHashMapList.getList().addAll(stlist.getList());
            mMutlHashMapList.setTotal(stlist.getTotal());
            mMutlHashMapList.setOffset(stlist.getOffset());
            m_simpleTextAdapter.notifyDataSetChanged();

            // For example, 20 stored out of a total of 35 leaves the list ready for another page,
            // while 35 out of 35 ends loading.
            if(mMutlHashMapList.getList().size() < mMutlHashMapList.getTotal()){
                m_lvSettingZone.changeState(2);
                m_isLoading = false;
            } else {
                m_lvSettingZone.finishAllLoading();
            }

		}
	}

	/**
	 * 描述			: 处理获取防区类型
	 */
	private void processZoneType(StructDocument stDoc) {
		// If parsing fails, the chain stops here, so GetVoiceType and GetZone are never requested.
		StructSettingListString stList = XmlDevice.parseGetListType(stDoc.getDocument(),"GetZoneType");
		if(stList == null){
			m_lvSettingZone.finishAllLoading();
            return;
		} else {
			
			// New names are appended to any names already held, and an empty result leaves
			// m_zoneTypeSelectors as it was.
			m_stZoneTypes.getList().addAll(stList.getList());
			if(m_stZoneTypes.getList().size() > 0){
				List<String> list = StringUtil.matchLocalStr(m_stZoneTypes.getList(),m_zoneTypeLocalShort,m_zoneTypeLocal);
				m_zoneTypeSelectors = new String[list.size()];
				list.toArray(m_zoneTypeSelectors);
			}
			
			//加载数据
	        CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetVoiceType");
		}
		
	}
	
	/**
	 * 描述			: 处理获取报警类型
	 */
	private void processVoiceType(StructDocument stDoc) {
		// If parsing fails, loading stops and no zones are requested.
		StructSettingListString stList = XmlDevice.parseGetListType(stDoc.getDocument(),"GetVoiceType");
		if(stList == null){
			m_lvSettingZone.finishAllLoading();
            return;
		} else {
			
			// After the alarm types are matched, the first page of zones is requested at offset 0.
			m_stVoiceTypes.getList().addAll(stList.getList());
			// 报警类型匹配本地字符串
			if(m_stVoiceTypes.getList().size() > 0){
				List<String> list = StringUtil.matchLocalStr(m_stVoiceTypes.getList(),m_alarmTypeLocalShort,m_alarmTypeLocal);
				m_alarmTypeSelectors = new String[list.size()];
				list.toArray(m_alarmTypeSelectors);
			}
	        //加载数据
	        CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);
		}
		
	}

	@Override
	public void onLoad(PullableLoadMoreListView view) {
		// The number of zones already stored is used as the offset of the next page; for example,
		// with 20 loaded out of 35, the request starts at 20.
		int size = mMutlHashMapList.getList().size();
        if(m_isLoading || size >= mMutlHashMapList.getTotal()){
            return;
        }

        CtrlManage.getSingleton().reqListbyName(m_handler, size, GET_NAME);
        m_lvSettingZone.setLoading();
        m_isLoading = true;
	}
}
