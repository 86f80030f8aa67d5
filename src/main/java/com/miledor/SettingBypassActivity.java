/*
 * Shows the bypass status of each zone and lets the user toggle it. The stored device version
 * chooses the list label: version 48 or newer uses "GetByWayEx", which also carries zone names,
 * and older versions use "GetByWay". onLoad requests pages from the count already held.
 * processXmlGetData appends statuses, and names on newer versions, to lists shared with
 * MaSettingZoneBypassAdapter, and chains at most one follow-up request by itself. A toggle in the
 * adapter sends reqSettingByway, and a successful SetByWay reply flips that zone's status.
 * m_bIsLoading and m_bIsSetting keep one list request and one set request in flight at a time.
 */
package com.miledor;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSettingZoneBypassAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingBypassActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private PullableLoadMoreListView m_lvZoneBypass;
	private StructMuxList m_stMuxData;
	/**
	 * Counts automatic follow-up page requests. It is only reset in onCreate, so at most one
	 * chained request happens while this screen exists.
	 */
	private int m_reqCnt;

	private ImageView m_loadingView;//加载动画

	private LinearLayout m_layoutPullHeadView;

	private MaSettingZoneBypassAdapter m_zoneBypassAdapter;
	/**
	 * Status values by zone position. m_listName is filled only for version 48 or newer.
	 */
	private List<Integer> m_listByway;
	private List<String> m_listName;
	private int m_s32DevVersion;
	/**
	 * Chosen once in onCreate and used both to request pages and to recognise their replies.
	 */
	private String GET_LABLE;

	private boolean m_bIsLoading; //防冲突
	private AnimationDrawable m_loadAnim;//动画效果
	/**
	 * True from a SetByWay request until its reply or a timeout.
	 */
	private boolean m_bIsSetting;
	/**
	 * False until the first request is sent, which lets the first onLoad request regardless of
	 * m_bIsLoading.
	 */
	private boolean m_bIsFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		setTitle(R.string.setting_ctrl_zone_bypass);
		setBackButton();

		m_stMuxData = new StructMuxList(); //刷新数据集合
		m_listByway = new ArrayList<Integer>(); 
		m_listName = new ArrayList<String>();

		m_layoutPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);

		findViewById(R.id.layout_diviver).setVisibility(View.GONE);
		View view = LayoutInflater.from(this).inflate(R.layout.item_setting_bypass_head, null);
		m_layoutPullHeadView.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_s32DevVersion = SharedPreferencesUtil.getLoginDevVersion();
		LogUtil.e("m_s32DevVersion=" + m_s32DevVersion);
        // Version 48 is the threshold for the extended label, which also carries zone names.
        if (m_s32DevVersion >= 48) {
            GET_LABLE = "GetByWayEx";
        } else{
        	GET_LABLE = "GetByWay";
        }
        
		m_lvZoneBypass = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_zoneBypassAdapter = new MaSettingZoneBypassAdapter(this, m_listByway, m_listName);
		m_lvZoneBypass.setAdapter(m_zoneBypassAdapter);
		m_lvZoneBypass.setOnLoadListener(this);


		m_zoneBypassAdapter.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int requestCode, int value, String strCompare) {
				// Request code 0 is a toggle from the adapter. It is dropped while another set
				// request is pending.
				if (requestCode == 0) {
					if (!m_bIsSetting) {
						CtrlManage.getSingleton().reqSettingByway(m_handler, value, strCompare);
						m_bIsSetting = true;
						changeState(1);
					}
				}
			}

		});
		//数据
		m_bIsLoading = true;
		// m_bIsLoading starts true, so before the first reply only the first-load branch of onLoad
		// can send a request.
		m_reqCnt = 0;
		m_bIsFirstLoad = false;
	}

	/**
	 * 更新动画效果
	 */
	private void changeState(int state)
	{
		// 0 stops and hides the spinner and 1 shows and starts it. Unlike the GPRS screen, there
		// is no save button to switch.
		switch (state) {
		case 0:
		{
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			break;
		}
		case 1:
		{
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView view) {		
		// The next page starts after the raw entries already held. For example, with 16 held and a
		// total of 32, the request asks from 16.
		int nOffset = m_stMuxData.getStringData().size();
		if (!m_bIsFirstLoad || (!m_bIsLoading && nOffset < m_stMuxData.getTotal())) {
			CtrlManage.getSingleton().reqListbyName(m_handler, nOffset, GET_LABLE);
			m_bIsLoading = true;
			m_bIsFirstLoad = true;
		} else {
			// While a request is pending, the list is kept in its loading state; otherwise loading
			// is ended.
			if (m_bIsLoading) {
				m_lvZoneBypass.changeState(1);
			} else {
				m_lvZoneBypass.finishLoading();
				m_bIsLoading = false;
			}
		}
	}

	/**
	 * 处理获取到的节点值
	 * @param structDocument
	 */
	@SuppressWarnings("unchecked")
	private void processXmlGetData(StructDocument structDocument) {
		StructMuxList structMuxList;
        // The parser must match the label that was requested, because only the extended reply
        // carries names.
        if (m_s32DevVersion >= 48) {
            structMuxList = XmlDevice.parseListDataThirdLabelEx(structDocument.getDocument(),
                    "Host", GET_LABLE);

        } else{
        	structMuxList = XmlDevice.parseListDataThirdLabel(structDocument.getDocument(),
        			"Host", GET_LABLE);
        }

		// An unparsed reply leaves the lists unchanged and stops further loading.
		if (structMuxList == null) {
			m_lvZoneBypass.finishAllLoading();
			return;
		}

		// A page at offset 0 starts the list again, so the old statuses are cleared.
		if (structMuxList.getOffset() == 0) {
			m_listByway.clear();
			m_zoneBypassAdapter.notifyDataSetChanged();
		}

		if (structMuxList.getStringData() != null) {
			List<String> listData = structMuxList.getStringData();
			List<String> listName = structMuxList.getStringName();
			// An entry whose value throws is logged and skipped, so later statuses move up one
			// position.
			for (int i = 0; i < listData.size(); i++) {
				try {
                    int nStatus = XmlDevice.getS32Value(listData.get(i));
					m_listByway.add(nStatus);
					if (m_s32DevVersion >= 48) {
						String strName = XmlDevice.getStrResult(listName.get(i));
						m_listName.add(strName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Raw entries are counted even when their parse failed, so onLoad's offset follows what
		// the device sent.
		m_stMuxData.getStringData().addAll(structMuxList.getStringData());
		m_stMuxData.setTotal(structMuxList.getTotal());
		m_stMuxData.setOffset(structMuxList.getOffset());

		// For example: offset 0, 16 entries, total 40 gives 16, so one follow-up is sent from 16
		// and m_reqCnt becomes 1. The next page ends at 32, which is still below 40, but with
		// m_reqCnt at 1 it waits for onLoad.
		int nOffset = structMuxList.getStringData().size() + structMuxList.getOffset();
		if (m_reqCnt < 1 && nOffset < structMuxList.getTotal()) {
			CtrlManage.getSingleton().reqListbyName(m_handler, nOffset, GET_LABLE);
			m_reqCnt ++;
			m_bIsLoading = true;

		} else {
			m_bIsLoading = false;
			m_lvZoneBypass.finishLoading();
			m_zoneBypassAdapter.notifyDataSetChanged();
			// Loading ends only when the stored count equals the reported total.
			if (m_stMuxData.getTotal() == m_stMuxData.getStringData().size()) {
				m_lvZoneBypass.finishAllLoading();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case MsgDef.CMD_TIME_OUT: //网络超时
			{
				// Both flags are reset so that a load or a toggle can be retried after a timeout.
				changeState(0);
				m_bIsSetting = false;
				m_bIsLoading = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			case 41222: //接收xml命令
			{
				// Any XML reply stops the spinner, including replies this screen ignores.
				changeState(0);

				StructDocument structDocument = (StructDocument)msg.obj;
				if (structDocument == null || structDocument.getLastLabel() == null) {
					break;
				}

				if (structDocument.getLastLabel().equals(GET_LABLE)) {
					processXmlGetData(structDocument);
				} else if (structDocument.getLastLabel().equals("SetByWay")) {
					// A SetByWay reply with no pending toggle is ignored.
					if (!m_bIsSetting) {
						break;
					}
					m_bIsSetting = false;
					HashMap<String, String> mapResult;
					mapResult = XmlDevice.parseThird(structDocument.getDocument());
					if (XmlDevice.getLabelResult(mapResult.get("Err")) != null
                            && XmlDevice.getLabelResult(mapResult.get("Err")).equals("00")) {
						// Pos is the index of the toggled zone in the adapter's status list.
						if (mapResult.containsKey("Pos")
								&& mapResult.get("Pos") != null) {
							int nPos = XmlDevice.getS32Value(mapResult.get("Pos"));
							// Mask 4 reads the current state, and the opposite is stored. For
							// example, status 5 gives flag true, so the row is set unchecked.
							boolean flag = (m_zoneBypassAdapter.getList().get(nPos) & 4) == 4 ? true : false;
							m_zoneBypassAdapter.updateCheckStatus(nPos, !flag);
							m_zoneBypassAdapter.notifyDataSetChanged();
						}
					} else {
						// Shown when Err is missing or is not "00".
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			default:
				// Unexpected messages are only logged.
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});
}
