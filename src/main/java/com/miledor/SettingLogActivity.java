/*
 * Shows the panel's log records in a pull-to-load list, fetched page by page under the "GetLog"
 * name. The list's onLoad callback requests from the number of records already held. The handler
 * appends each reply's maps as rows and records the total and offset. It then chains further
 * requests on its own until a counter cap, after which paging waits for the next load gesture.
 * m_bIsLoading stops onLoad from overlapping a pending request, and m_bIsFirstLoading lets the
 * first onLoad through unconditionally.
 */
package com.miledor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/** 
 * @Description: 配置->记录
 * 
 */
public class SettingLogActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	
	private final String GET_NAME = "GetLog";
	
	/**
	 * Counts automatic follow-up requests and is never reset here, so once it reaches 5, further
	 * pages come only from onLoad.
	 */
	private int m_s32ReqCnt;
	/**
	 * Its list size is the next onLoad offset, and its total decides when every record is loaded.
	 */
	private StructMutilHashMapList m_stMutilHashMapList;
	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_listXmlParam;
	private PullableLoadMoreListView m_lvSettingLog;
	private boolean m_bIsLoading;
	private boolean m_bIsFirstLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		setTitle(R.string.setting_log);
		setBackButton();
		
		LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.ll_pull_head);
		View mDividerView = findViewById(R.id.layout_diviver);
		mDividerView.setVisibility(View.GONE);
		// Login device type 2 uses a different column header layout from all others.
		if(SharedPreferencesUtil.getLoginDevType() == 2){
			mLinearLayout.addView(LayoutInflater.from(this).inflate(R.layout.item_setting_logs_ex_head, null), 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			mLinearLayout.addView(LayoutInflater.from(this).inflate(R.layout.item_setting_logs_head, null), 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		//控件设置
		m_lvSettingLog = (PullableLoadMoreListView)findViewById(R.id.lv_list);
		m_stMutilHashMapList = new StructMutilHashMapList();
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingLog.setAdapter(m_simpleTextAdapter);
		m_lvSettingLog.setOnLoadListener(this);
	}

	/** Handler接口 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0xA106: //XML解析结果
				
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				StructMutilList stMutilList;
				String[] label = stDocument.getArrayLabels();
				// Only replies whose last label is "GetLog" are handled; other documents are
				// ignored.
				if (GET_NAME.equals(label[label.length - 1])) {
					stMutilList = XmlDevice.parseMultilList(document, GET_NAME);
					// A reply that cannot be parsed ends loading for good.
					if (stMutilList == null) {
						m_lvSettingLog.finishAllLoading();
						break;
					}
					
					HashMap<String, String> mMap;
					for (int i = 0; i < stMutilList.getList().size(); i++) {
						mMap = stMutilList.getList().get(i);
						StructXmlParam stXmlParam = new StructXmlParam();
						// Each record map becomes one row of type 19 for AdapterXmlParam.
						stXmlParam.setType(19);
						stXmlParam.setMapLabel(mMap);
						m_listXmlParam.add(stXmlParam);
					}
					
					m_stMutilHashMapList.getList().addAll(stMutilList.getList());
					m_stMutilHashMapList.setTotal(stMutilList.getTotal());
					m_stMutilHashMapList.setOffset(stMutilList.getOffset());
					m_simpleTextAdapter.notifyDataSetChanged();
					
					// Next offset is the reply's offset plus its record count: offset 0 with 20
					// records and a total of 50 gives 20, so the next page is requested from 20.
					int s32NewOffset = stMutilList.getOffset() + stMutilList.getList().size();
					if (m_s32ReqCnt < 5 && s32NewOffset < stMutilList.getTotal()) {
						CtrlManage.getSingleton().reqListbyName(m_handler, s32NewOffset, GET_NAME);
						m_s32ReqCnt++;
						m_bIsLoading = true;
					} else {
						m_lvSettingLog.finishLoading();
						m_bIsLoading = false;
						// All records are held once the count equals the total, so the list stops
						// offering to load more.
						if (m_stMutilHashMapList.getTotal() == m_stMutilHashMapList.getList().size()) {
							m_lvSettingLog.finishAllLoading();
						}
					}
				}
				break;

			case MsgDef.CMD_TIME_OUT: //网络超时
				ToastUtil.showToastTips(R.string.all_network_timeout);
				// A timeout clears the loading flag so the next onLoad can retry.
				m_lvSettingLog.finishLoading();
				m_bIsLoading = false;
				break;
			}
			return false;
		}
	});

	@Override
	public void onLoad(PullableLoadMoreListView pullableLoadMoreListView) {
		int offset = m_stMutilHashMapList.getList().size();
		// The first call always requests from 0; later calls only request when nothing is pending
		// and fewer records than the total are held.
		if (!m_bIsFirstLoading || (!m_bIsLoading && offset < m_stMutilHashMapList.getTotal())) {
			CtrlManage.getSingleton().reqListbyName(m_handler, offset, GET_NAME);
			m_lvSettingLog.changeState(1);
			m_bIsLoading = true;
			m_bIsFirstLoading = true;
		}
	}

}
