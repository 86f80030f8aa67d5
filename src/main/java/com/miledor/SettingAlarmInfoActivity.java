/*
 * Lists the device's alarm event codes page by page in a pull-to-load-more list. Each onLoad sends
 * "GetEvents" through CtrlManage when no request is in flight and more codes remain. m_handler
 * appends each page to m_stAlarmEventTypes, turns every stored code into a display name through
 * AlarmDef.ALARM and refills the adapter. Tapping a row opens SettingSingleAlarmInfoActivity with
 * that row's code.
 */
package com.miledor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.AlarmDef;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingListString;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{
	private PullableLoadMoreListView m_lvAlarmEvents;
	private List<StructEditItem> m_listEvent;
	/**
	 * Names in the same order as the codes in m_stAlarmEventTypes. The whole list is rebuilt after
	 * every page.
	 */
	private List<String> m_listEventNames;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	/**
	 * Holds every code received so far, plus the offset and total from the latest reply. Row i
	 * shows code i.
	 */
	private StructSettingListString m_stAlarmEventTypes;
	/**
	 * True from a GetEvents request until its reply arrives.
	 */
	private boolean m_isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		setTitle(R.string.setting_alarm_system);
		setBackButton();

		m_lvAlarmEvents = (PullableLoadMoreListView)findViewById(R.id.lv_list);
		m_lvAlarmEvents.setOnLoadListener(this);
		m_listEvent = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listEvent);
		m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);
		m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row is built with type 9. Because rows and codes share one order, the
				// position indexes the code list directly.
				if (m_listEvent.get(position).getType() == 9) {
					Intent mIntent = new Intent();
					mIntent.putExtra("TITLE", m_listEvent.get(position).getTitle());
					mIntent.putExtra("CID", m_stAlarmEventTypes.getList().get(position));
					mIntent.setClass(SettingAlarmInfoActivity.this, SettingSingleAlarmInfoActivity.class);
					startActivityForResult(mIntent, 1);
				}
			}
		});

		m_stAlarmEventTypes = new StructSettingListString();
		m_listEventNames = new ArrayList<String>();
	}

	/**
	 * 描述：处理handler传过来的消息.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
			case MsgDef.CMD_TIME_OUT:
			{
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			case 41222:
			{ //接收xml命令
				StructDocument structDocument = (StructDocument)msg.obj;
				if (structDocument == null || structDocument.getLastLabel() == null) {
					break;
				}

				if (structDocument.getLastLabel().equals("GetEvents")) {
					// The flag is cleared before parsing, so a reply that fails to parse still
					// ends the request.
					m_isLoading = false;
					m_lvAlarmEvents.finishLoading();
					StructSettingListString structSettingListString = XmlDevice.parseGetListType(
							structDocument.getDocument(), "GetEvents");
					if (structSettingListString == null) {
						// A reply that cannot be parsed marks the list as fully loaded.
						m_lvAlarmEvents.finishAllLoading();
						break;
					}

					// Codes accumulate across pages, while offset and total are overwritten by the
					// newest reply.
					m_stAlarmEventTypes.getList().addAll(structSettingListString.getList());
					m_stAlarmEventTypes.setOffset(structSettingListString.getOffset());
					m_stAlarmEventTypes.setTotal(structSettingListString.getTotal());

					//格式化事件名称
					m_listEventNames.clear();
					// Names are rebuilt for all stored codes, not only for the new page.
					for (int i = 0; i < m_stAlarmEventTypes.getList().size(); i++) {
						String strAlarmCid = m_stAlarmEventTypes.getList().get(i);
						try {
							// A code with no entry in AlarmDef.ALARM, or whose string lookup
							// throws, is shown as the raw code.
							if (strAlarmCid != null
									&& AlarmDef.ALARM.get(strAlarmCid) != null) {
								m_listEventNames.add(getString(AlarmDef.ALARM.get(strAlarmCid)));
							} else {
								m_listEventNames.add(strAlarmCid);
							}
						} catch (Exception e) {
							e.printStackTrace();
							m_listEventNames.add(strAlarmCid);
						}
					}

					//重新填值
					m_listEvent.clear();
					for (int i = 0; i < m_listEventNames.size(); i++) {
						// Type 9 is the value the row-click check expects.
						StructEditItem structEditItem = new StructEditItem(m_listEventNames.get(i), "", 9);
						m_listEvent.add(structEditItem);
					}
					m_simpleTextAdapter.notifyDataSetChanged();
					// For example, with a total of 25 and 20 codes held, more pages remain; with
					// 25 held, loading ends.
					if (m_stAlarmEventTypes.getTotal() <= m_stAlarmEventTypes.getList().size()) {
						m_lvAlarmEvents.finishAllLoading();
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

	@Override
	public void onLoad(PullableLoadMoreListView view) {
		// A total of 0 means no count is known yet, so a request is still sent. Otherwise a
		// request goes out only while fewer codes are held than the total.
		if (!m_isLoading
			&& (m_stAlarmEventTypes.getTotal() == 0
			|| m_stAlarmEventTypes.getList().size() < m_stAlarmEventTypes.getTotal())) {
			// The request continues from the offset of the last reply.
			CtrlManage.getSingleton().reqListbyName(m_handler, m_stAlarmEventTypes.getOffset(), "GetEvents");
	        m_lvAlarmEvents.changeState(1);
	        m_isLoading = true;
		} else{
			// Nothing to request: either a reply is pending or every code has arrived.
			m_lvAlarmEvents.changeState(2);
			m_isLoading = false;
		}
	}

}
