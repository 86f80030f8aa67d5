/*
 * Shows the list of RFID cards, loaded in pages. It first requests the RFID type list. That reply
 * is mapped to local names and then triggers the first card request from offset 0. Pulling up on
 * the list calls onLoad, which requests the next page from the current count until the reported
 * total is reached. Two lists are kept at the same indexes: m_list holds the display rows and
 * m_stSettingRfid holds each card's full field map. Tapping a row sends that row's map to
 * SettingSingleRfidActivity, and the returned map replaces it.
 */
package com.miledor;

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
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingRfidActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private PullableLoadMoreListView 	m_lvSettingRfid;			//列表
	private List<StructXmlParam> 		m_list;						//数据
	private AdapterXmlParam 			m_simpleTextAdapter;		//列表适配器

	/**
	 * Type abbreviations from each GetRfidType reply are added to this list. It is never cleared
	 * here.
	 */
	private StructSettingListString		m_stRfidTypes;				//RFID类型列表
	private StructMutilHashMapList		m_stSettingRfid;			//RFID数据列表
	
	/**
	 * Set once the accumulated card count equals the reported total. The next type reply then
	 * clears the displayed rows first.
	 */
	private boolean                   	m_isRecvFinished;			//数据是否接收完毕
	/**
	 * True while a request is outstanding, so onLoad does not send a second request at the same
	 * time.
	 */
	private boolean						m_isLoading;				//是否正在加载

	/**
	 * Rebuilt on each type reply and passed to the card editor under "FNC_TYPES".
	 */
	private String[]                  	m_typeSelectors; 			//所有RFID类型的选项(显示值)
	private String[]					m_rfidTypeLocal;			//RFID类型的本地默认的短语
	private String[]					m_rfidTypeLocalShort;		//RFID类型的本地默认的缩写
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		setTitle(R.string.setting_rfid);
		setBackButton();
		
		m_lvSettingRfid = (PullableLoadMoreListView)findViewById(R.id.lv_list);
		m_lvSettingRfid.setOnLoadListener(this);

		m_list = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(SettingRfidActivity.this, m_list);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingRfid.setAdapter(m_simpleTextAdapter);
		m_lvSettingRfid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
	        	Intent intent = new Intent();
	        	intent.putExtra("TITLE", m_list.get(position).getOptionName());
	    		intent.putExtra("POSITION", position);
	    		// The same position indexes m_list and the map list, which relies on both lists
	    		// growing in step.
	    		intent.putExtra("HM_DATA", (Serializable)m_stSettingRfid.getList().get(position));
	    		intent.putExtra("FNC_TYPES", m_typeSelectors);
	    		intent.setClass(SettingRfidActivity.this, SettingSingleRfidActivity.class);
	    	    startActivityForResult(intent, position);
	    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		    }
		});

		//请求RFID类型列表
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetRfidType");

		// These fields are filled after the request is sent. Its reply is handled on the main
		// thread only after onCreate returns, so they are ready by then.
		m_stRfidTypes = new StructSettingListString();
		m_stSettingRfid = new StructMutilHashMapList();
		m_rfidTypeLocal = getResources().getStringArray(R.array.RfidCarFunction);
		m_rfidTypeLocalShort = getResources().getStringArray(R.array.RfidCarFunctionShort);
		// Marks the initial load as pending, so an early pull does not request cards before the
		// types have arrived.
		m_isLoading = true;
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// Uses the position returned by the editor, falling back to the request code, to
			// decide which card map to replace.
			int position = data.getIntExtra("POSITION", requestCode);
	    	@SuppressWarnings("unchecked")
			HashMap<String, String> hmData = (HashMap<String, String>)data.getSerializableExtra("HM_DATA");
	    	m_stSettingRfid.getList().set(position, hmData);
	    	// The displayed value is updated using requestCode, the position the editor was opened
	    	// with.
	    	m_list.get(requestCode).setXmlVal(hmData.get("Code"));
            m_simpleTextAdapter.notifyDataSetChanged();
		}  
	}
	
	//设置参数 设置管理响应的函数
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
		        case MsgDef.CMD_TIME_OUT://超时
		        	ToastUtil.showToastTips(R.string.all_network_timeout);
		        	// Ends the spinner and clears the loading flag so a later pull can retry.
		        	m_lvSettingRfid.finishLoading();
		        	m_isLoading = false;
		        	break;
		        
				case 41222: {
					StructDocument xmlObj = (StructDocument) msg.obj;
					if (xmlObj.getLastLabel() != null && xmlObj.getLastLabel().equals("GetRfidType")) {
						// 解析得到RFID类型列表
						StructSettingListString stMutilList = XmlDevice.parseGetListType(xmlObj.getDocument(), "GetRfidType");
						// A missing or empty type list ends all loading, and no card request is
						// made.
						if(stMutilList == null || stMutilList.getList().size() == 0) {
							//如果未收到数据，不再请求
							m_lvSettingRfid.finishAllLoading();
							return false;
						}
						//清空上次缓存的ListView列表
						if (m_isRecvFinished) {
							m_list.clear();
							m_isRecvFinished = false;
							m_simpleTextAdapter.notifyDataSetChanged();
						}
						//累加接收的RFID类型
						m_stRfidTypes.getList().addAll(stMutilList.getList());
						// Only a non-empty type list leads to the first card request, from offset
						// 0.
						if(m_stRfidTypes.getList().size() > 0) {
							//将设备端返回的类型缩写匹配成本地语言
							List<String> items = StringUtil.matchLocalStr(m_stRfidTypes.getList(), m_rfidTypeLocalShort, m_rfidTypeLocal);
							m_typeSelectors = new String[items.size()];
							((List<?>)items).toArray(m_typeSelectors);
							CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetRfid");//请求RFID详细配置
							m_isLoading = true;
						}
						break;
					}
					else if (xmlObj.getLastLabel() != null && xmlObj.getLastLabel().equals("GetRfid")) {
						StructMutilList stMutilList = XmlDevice.parseMultilList(xmlObj.getDocument(), "GetRfid");
						// A null parse result ends all loading and leaves the existing rows
						// unchanged.
						if(stMutilList == null) {
							//如果未收到数据，不再请求
							m_lvSettingRfid.finishAllLoading();
							return false;
						}
						for(int i = 0; i < stMutilList.getList().size(); i ++) {
							@SuppressWarnings("unchecked")
							HashMap<String,String> hm = (HashMap<String,String>)stMutilList.getList().get(i);
							// Cards without a Code get an empty value, so rows stay in step with the map list.
							StructXmlParam xmlParam = new StructXmlParam();
							xmlParam.setXmlVal(hm.get("Code") != null ? hm.get("Code") : "");
							// Card numbers continue from the rows already loaded because the map
							// list has not been extended yet. For example, with 20 cards loaded, i
							// = 0 is labelled 21.
							xmlParam.setOptionName((getString(R.string.setting_rfid_card_id) + 
									(m_stSettingRfid.getList().size() + 1 + i) + ":"));
							xmlParam.setLabel("Code");
							m_list.add(xmlParam);
						}
						//累加数据
						m_stSettingRfid.getList().addAll(stMutilList.getList());
						m_stSettingRfid.setTotal(stMutilList.getTotal());
						m_stSettingRfid.setOffset(stMutilList.getOffset());
			            m_simpleTextAdapter.notifyDataSetChanged();
			            m_lvSettingRfid.finishLoading();
						m_isLoading = false;
						//说明数据接收完毕
						if(m_stSettingRfid.getTotal() == m_stSettingRfid.getList().size()) {
							m_lvSettingRfid.finishAllLoading();
							m_isRecvFinished = true;
						}
					}
					break; 
				}
			}
		    return false;
		}
	});
	
	/**
     * 上拉加载更多
     */
    @Override
    public void onLoad(PullableLoadMoreListView pull) {
    	// The next page starts at the number of cards already received.
    	int curLength = m_stSettingRfid.getList().size();
    	//数据还没接收完毕,继续请求下一批数据
    	if(!m_isLoading && curLength < m_stSettingRfid.getTotal()) {
    		CtrlManage.getSingleton().reqListbyName(m_handler, curLength, "GetRfid");
			m_isLoading = true;
    	}
    	//正在加载
    	else if(m_isLoading) {
    		// While a request is outstanding, no second request is sent. Only the list's state is
    		// updated.
    		m_lvSettingRfid.changeState(1);
    	}
    	//加载完毕
    	else {
    		// When every card is loaded, the pull just finishes without a request.
    		m_lvSettingRfid.finishLoading();
    		m_isLoading = false;
    	}
    }
}
