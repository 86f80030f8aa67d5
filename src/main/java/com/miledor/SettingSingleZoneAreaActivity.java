/*
 * Edits one zone's settings, passed in as a label-to-value map along with its position and the
 * zone-type and alarm-type choice lists. onCreate picks the label arrays by login device type and
 * builds one row for each label present in the map. Row taps go to a list picker, to nothing, or
 * to a text editor, and every result is written back into the shared map. Save sends the map as a
 * SetZone request through CtrlManage with m_handler as the reply target. A successful reply
 * returns the position and map to the caller.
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
import android.widget.Toast;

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
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单区域配置
 */
public class SettingSingleZoneAreaActivity extends MaBaseActivity {

	/** 保存 */
	private Button m_btnSave;
	/**
	 * One row per label present in the map, in display-array order; the row index is used as the
	 * request code for sub-screens.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_simpleTextAdapter;
	/** 传过来的标题 */
	private String m_strTitle;
	/** 选项名称 */
	private String[] m_arrayOption;
	/** 要显示的标签 */
	private String[] m_arrayLabel;
	/** 发送的标签 */
	private String[] m_arraySendLabel;
	private ListView m_lvSetSingleZoneArea;
	/** 位置 */
	private int m_s32Position;
	/** 选择防区类型 */
	private String[] m_arrayZoneTypeSelectors;
	/** 报警类型 */
	private String[] m_arrayAlarmTypeSelectors;
	/**
	 * Caller's label-to-value map; edits land here, and it is both the SetZone payload and the
	 * HM_DATA result.
	 */
	private HashMap<String, String> m_mapLabel;
	// LOADING ===========================
	private AnimationDrawable m_loadAnim;
	private ImageView m_loadingView;
	// LOADING ============== END==

	/** 是否在保存中 */
	private boolean m_bIsSaving;

	/**
	 * Handler 类..
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message t_msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(t_msg.what));
			switch (t_msg.what) {
			case MsgDef.CMD_TIME_OUT: // request timed out
				changeState(0);
				// Clearing the flag lets Save be retried after a timeout.
				m_bIsSaving = false;
				Toast.makeText(SettingSingleZoneAreaActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				break;
			case 41222: // XML reply
				// Any XML reply hides the spinner, but only a SetZone reply clears the saving
				// flag.
				changeState(0);
				StructDocument t_document = (StructDocument) t_msg.obj;
				if (t_document.getLastLabel() != null && t_document.getLastLabel().equals("SetZone")) {// 保存
					m_bIsSaving = false;
					if (XmlDevice.parseSetSuccess(t_document.getDocument(), "SetZone")) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						Intent t_intent = new Intent();
						// The position and the edited map go back so the caller can refresh its
						// entry.
						t_intent.putExtra("POSITION", m_s32Position);
						t_intent.putExtra("HM_DATA", m_mapLabel);
						setResult(RESULT_OK, t_intent);
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				LogUtil.e("CMD = " + t_msg.what);
				break;

			}
			return false;
		}
	});

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent t_intent = getIntent();
		m_strTitle = t_intent.getStringExtra("TITLE");
		// Defaults to 0; it is sent as Pos on save.
		m_s32Position = t_intent.getIntExtra("POSITION", 0);
		/* 要选择防区的类型 */
		m_arrayZoneTypeSelectors = t_intent.getStringArrayExtra("ZONE_TYPES");
		/* 报警类型 */
		m_arrayAlarmTypeSelectors = t_intent.getStringArrayExtra("ALARM_TYPES");
		m_mapLabel = (HashMap<String, String>) t_intent.getSerializableExtra("HM_DATA");
		if (m_mapLabel == null) {
			this.finish();
			return;
		}
		setContentView(R.layout.activity_setting_system);
		setTitle(m_strTitle);
		setBackButton();
		m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);
		// LOADING ===========================
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		// LOADING ============== END==
		/* 设备类型 2 使用扩展标签 */
		if (SharedPreferencesUtil.getLoginDevType() == 2) {
			// The three arrays are chosen as a set; m_arrayOption is later read with
			// m_arrayLabel's index, so both must line up.
			m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaExLabel);
			/* 显示标签 */
			m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaExLabel);
			m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaExOption);
		} else {
			/* 发送报文的标签 */
			m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaLabel);
			/* 显示标签 */
			m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaLabel);
			m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaOption);
		}

		m_listXmlParam = new ArrayList<StructXmlParam>();
		// Only labels present with non-null values become rows, so row index and label index can
		// differ.
		for (int t_s32i = 0; t_s32i < m_arrayLabel.length; t_s32i++) {
			if (m_mapLabel.containsKey(m_arrayLabel[t_s32i])) {
				if (m_mapLabel.get(m_arrayLabel[t_s32i]) != null) {
					StructXmlParam t_structXmlParam = new StructXmlParam();
					t_structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[t_s32i]));
					t_structXmlParam.setOptionName(m_arrayOption[t_s32i]);
					t_structXmlParam.setLabel(m_arrayLabel[t_s32i]);
					// Type and Voice rows get the caller's choice lists, which are null if the
					// intent lacked them; Bell rows get type 2, which the click handler ignores.
					if (m_arrayLabel[t_s32i].equals("Type")) {
						t_structXmlParam.setSelectorNames(m_arrayZoneTypeSelectors);
					} else if (m_arrayLabel[t_s32i].equals("Voice")) {
						t_structXmlParam.setSelectorNames(m_arrayAlarmTypeSelectors);
					} else if (m_arrayLabel[t_s32i].equals("Bell")) {
						t_structXmlParam.setType(2);
					}
					m_listXmlParam.add(t_structXmlParam);
				}
			}
		}
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSetSingleZoneArea.setAdapter(m_simpleTextAdapter);
		m_lvSetSingleZoneArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Type 3 rows open SimpleListActivity with their choices and current value; the
				// row index serves as the request code.
				if (m_listXmlParam.get(position).getType() == 3) {
					Intent t_intent = new Intent();
					t_intent.putExtra("POSITION", position);
					t_intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					t_intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					t_intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					t_intent.setClass(SettingSingleZoneAreaActivity.this, SimpleListActivity.class);
					startActivityForResult(t_intent, position);
				} else if (m_listXmlParam.get(position).getType() == 2) {
				} else {
					Intent t_intent = new Intent();
					t_intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					t_intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					t_intent.setClass(SettingSingleZoneAreaActivity.this, SettingEditParaActivity.class);
					startActivityForResult(t_intent, position);
				}
			}
		});
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int testFlag, int testIndex, String testPara) {
				// With flag 0 and a value, only the map entry under the row's label is updated;
				// the row's stored value is left as it was.
				if (testFlag == 0 && testPara != null) {
					m_mapLabel.put(m_listXmlParam.get(testIndex).getLabel(), testPara);
				}
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!m_bIsSaving && m_mapLabel != null) {
					// Pos is in the map only while the request is sent and is removed right after,
					// so it is not returned as HM_DATA.
					m_mapLabel.put("Pos", "S32,0,255|" + m_s32Position);
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetZone", m_mapLabel, m_arraySendLabel);
					m_mapLabel.remove("Pos");
					changeState(1);
					m_bIsSaving = true;
					/* 设置标志位,用作是否需要刷新 */
					MaApplication.setIsSetPara(true);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle t_bundle = data.getExtras();
			String s_strPara = t_bundle.getString("PARA");
			// requestCode is the tapped row index; the returned PARA replaces both that row's
			// value and the map entry under the row's label.
			m_listXmlParam.get(requestCode).setXmlVal(s_strPara);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), s_strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 修改当前界面状态
	 * 
	 * @param state
	 */
	private void changeState(int state) {
		// State 0 ends loading and shows Save; state 1 hides Save and spins while a request is
		// pending; other values do nothing.
		switch (state) {
		case 0:
			/* 设置板显之前要取消转子动画 */
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			/* 启动时启动转子动画 */
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

}
