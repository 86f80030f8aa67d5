/*
 * Shows the parameters of one related zone group as an editable list, lets each editable row be
 * changed in a separate editor screen, and sends the whole group to the host on save. The label
 * map arrives through the intent as "HM_DATA" with a "POSITION". Rows are built only for labels
 * present in that map, and each edit is written back into both the row list and the map, so the
 * map is always the data that gets sent. Saving hands the map to CtrlManage with m_handler as the
 * reply target. On a successful reply the updated map goes back to the caller and the screen
 * closes.
 */
package com.miledor;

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

import com.MaApplication;
import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相关防区组设置
 */
public class SettingSingleZoneGroupActivity extends MaBaseActivity {
	
	private ListView m_lvSetSingleZoneGroup;
	private Button m_btnSave;
	/**
	 * m_arrayLabel and m_arrayOption are parallel arrays: the label at index i is the map key, and
	 * the option at the same index is that row's title, so both resource arrays must keep the same
	 * order and length.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String[] m_arraySendLabel;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Holds rows only for labels found in the map, so a row index is not an index into
	 * m_arrayLabel; the row index is also the editor's request code.
	 */
	private List<StructXmlParam> m_list;
	private HashMap<String, String> m_mapLabel;
	/**
	 * Position of this group in the caller's list; it is sent to the host as "Pos" and returned in
	 * the result.
	 */
	private int m_position;
	/**
	 * Set when a save is sent and cleared by a timeout or by a "SetOverlapZone" reply.
	 */
	private boolean m_bIsSaving;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	
	/**
	 * The second and third labels both build the set request and check the reply for success.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetOverlapZone";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//接受传递过来的参数
		Intent intent = getIntent();
		m_position = intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
		// Without the map there is nothing to show or send, so the screen closes before any layout
		// is set.
		if(m_mapLabel == null) {
			this.finish();
			return;
		}
		
		setContentView(R.layout.activity_setting_system);
		setTitle(intent.getStringExtra("TITLE"));
		setBackButton();
		
		// 加载动画
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		// The drawable resource must be set as the background first so that getBackground returns
		// the animation that changeState starts and stops.
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		
		m_arrayLabel = getResources().getStringArray(R.array.RelatedZoneGroupLabel);
		m_arrayOption = getResources().getStringArray(R.array.RelatedGroupOption);
		m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneGroupSendLabel);
		
		m_lvSetSingleZoneGroup = (ListView) findViewById(R.id.lv_setting_system);
		m_list = new ArrayList<StructXmlParam>();
		
		//相关防区组的设置只显示有的标签
		int s32Index = 0;
		for(s32Index = 0; s32Index < m_arrayLabel.length; s32Index++) {
			// Labels that are missing or null are skipped; e.g. if the second of three labels is
			// absent, rows 0 and 1 hold labels 0 and 2.
			if(!m_mapLabel.containsKey(m_arrayLabel[s32Index]) || m_mapLabel.get(m_arrayLabel[s32Index]) == null) {
				continue;
			}
			
			StructXmlParam structXmlParam = new StructXmlParam();
			structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[s32Index]));
			structXmlParam.setOptionName(m_arrayOption[s32Index]);
			structXmlParam.setLabel(m_arrayLabel[s32Index]);
			m_list.add(structXmlParam);
		}
		
		m_adapterSetting = new AdapterXmlParam(this, m_list);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSetSingleZoneGroup.setAdapter(m_adapterSetting);
		m_lvSetSingleZoneGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 类型1为可编辑参数
				if(m_list.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_list.get(position).getOptionName());
					intent.putExtra("PARA", m_list.get(position).getXmlVal());
					intent.setClass(SettingSingleZoneGroupActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		m_adapterSetting.notifyDataSetChanged();
		
		//保存，传送数据给主机
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!m_bIsSaving && m_mapLabel != null) {					
					// "Pos" is added only for this request, e.g. position 3 gives "S32,0,255|3",
					// and is removed right after so the map returned to the caller does not carry
					// it.
					m_mapLabel.put("Pos", "S32,0,255|" + m_position);
					CtrlManage.getSingleton().reqSimpleSet(m_handler, secondLabel, thirdLabelSet, m_mapLabel, m_arraySendLabel);
					m_mapLabel.remove("Pos");
					// Further taps are ignored from here until the "SetOverlapZone" reply or a timeout arrives.
					m_bIsSaving = true;
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A timeout clears the saving flag and brings back the save button so the user can try
			// again.
			case MsgDef.CMD_TIME_OUT:
				// 网络超时
				m_bIsSaving = false;
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			// Message 41222 carries a StructDocument; the spinner stops for any such reply, but
			// m_bIsSaving is cleared only when the last label is "SetOverlapZone".
			case 41222:
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLastLabel() == null) {
					break;
				} else if (stDocument.getLastLabel().equals("SetOverlapZone")) {
					// 保存
					m_bIsSaving = false;
					// On success the caller gets back this group's position and the edited map, so
					// it can replace its copy.
					if (XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet)) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_position);
						intent.putExtra("HM_DATA", m_mapLabel);
						setResult(RESULT_OK, intent);
						SettingSingleZoneGroupActivity.this.finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					} else {
						// On failure the screen stays open with the save button restored, so the
						// user can save again.
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edited value under "PARA" replaces both the row's value and the map entry keyed by
		// that row's label, so the next save sends it.
		if(resultCode == RESULT_OK) {			
			Bundle bundle = data.getExtras();
			String xmlPara = bundle.getString("PARA");
			m_list.get(requestCode).setXmlVal(xmlPara);
			m_mapLabel.put(m_list.get(requestCode).getLabel(), xmlPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * Type 0 is idle (spinner hidden, save button shown) and type 1 is saving (button hidden,
	 * spinner running); other values do nothing.
	 */
	private void changeState(int type) {
		switch (type) {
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
