/*
 * Edits one wireless switch's settings, received as a label-to-value map in the launching intent,
 * and lets the user both save them to the host and toggle the switch live. onCreate turns the map
 * into list rows, then adds a separator row and a status row. It wires three paths into the shared
 * map: a sub-screen for row 0, an hour-minute dialog for rows 1 and 2, and an adapter callback
 * that sends an OpSwitch request. Requests go through CtrlManage with m_handler as the reply
 * target. The handler clears the spinner, parses SetSwitchInfo or OpSwitch replies, and after a
 * successful save returns the position and map to the caller.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.define.DevTypeDef;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleSwitchEditActivity extends MaBaseActivity {
	// LOADING ===========================
	private AnimationDrawable m_loadAnim;
	private ImageView m_loadingView;
	// LOADING ============== END==
	private Button m_btnSave;

	/**
	 * Label-to-value map from the caller; edits are written back here, and it is both what
	 * SetSwitchInfo sends and what is returned as HM_DATA.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * Switch index sent as Pos in every request; it comes from the intent, or from the map's Num
	 * entry on Wi-Fi hosts.
	 */
	private int m_s32Position;
	private ListView m_lvSimpleSmartSetting;
	private AdapterXmlParam m_simpleTextAdapter;
	/**
	 * Rows shown by the adapter: one per label present in the map, then a type 4 row, then the
	 * type 12 status row.
	 */
	private List<StructXmlParam> m_list;
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String[] m_arraySendLabel;
	private String[] m_arrayOpSendLabel;
	/**
	 * Holds a fixed Pos plus the En value set on each toggle; sent as the OpSwitch request.
	 */
	private HashMap<String, String> m_hmOpSend;
	/** 희망하는 시간, 분 선택기 */
	private WheelUtil m_wheelUtil;
	private Dialog m_winDialog;
	/**
	 * Set while a save is in flight so repeated taps send one request; cleared by a save reply or
	 * a timeout.
	 */
	private boolean m_bIsSaving;

	/**
	 * Handler 클래스..
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message t_msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(t_msg.what));
			switch (t_msg.what) {
			case MsgDef.CMD_TIME_OUT: // request timed out
				// A timeout for either a save or a toggle restores the save button so the user can
				// retry.
				changeState(0);
				m_bIsSaving = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			case 41222: // XML reply
				// Every XML reply hides the spinner before its label is checked, so a reply with
				// any other label still ends the loading state.
				changeState(0);
				StructDocument t_document = (StructDocument) t_msg.obj;
				if (t_document != null && t_document.getLastLabel() != null) {
					if (t_document.getLastLabel().equals("SetSwitchInfo")) {// 保存
						// Cleared on a save reply; a timeout clears it too, so saving can be
						// retried.
						m_bIsSaving = false;
						if (XmlDevice.parseSetSuccess(t_document.getDocument(), "SetSwitchInfo")) {
							ToastUtil.showToastTips(R.string.all_ctrl_success);
							Intent t_intent = new Intent();
							// The caller gets the same position and the edited map back so it can
							// update its own entry.
							t_intent.putExtra("POSITION", m_s32Position);
							t_intent.putExtra("HM_DATA", m_mapLabel);
							setResult(RESULT_OK, t_intent);
							finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						} else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
						/**
						 * 操作
						 */
					} else if (t_document.getLastLabel().equals("OpSwitch")) {
						// Err, Pos and Status are read from the reply's third-level labels; Err
						// and Pos go through getLabelResult, while Status is stored as received.
						HashMap<String, String> t_hmThrid = XmlDevice.parseThird(t_document.getDocument());
						if (XmlDevice.getLabelResult(t_hmThrid.get("Err")) != null && XmlDevice.getLabelResult(t_hmThrid.get("Err")).equals("00")) {
							// A reply carrying a different position is ignored, so the status row
							// only follows replies for this switch.
							if (XmlDevice.getLabelResult(t_hmThrid.get("Pos")) != null
									&& XmlDevice.getLabelResult(t_hmThrid.get("Pos")).equals(String.valueOf(m_s32Position))) {
								if (t_hmThrid.get("Status") != null) {
									// The status row is read at index 4, which holds it only when
									// exactly four label rows were built before the separator.
									m_list.get(4).setSwitchStatusXmlVal(t_hmThrid.get("Status"));
									m_mapLabel.put("Status", t_hmThrid.get("Status"));
								}
							}
						} else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
						// Redraws in every OpSwitch case, including failure, so the row is drawn
						// from the stored status even when the toggle did not succeed.
						m_simpleTextAdapter.notifyDataSetChanged();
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
		// Defaults to 0 when the caller sends no position.
		m_s32Position = t_intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) t_intent.getSerializableExtra("HM_DATA");
		if (m_mapLabel == null) {
			this.finish();
			return;
		}
		// On Wi-Fi hosts the map's Num value replaces the intent position; if Num is missing or
		// not a number, the parse throws and the intent value is kept.
		if (SharedPreferencesUtil.getLoginDevType() == DevTypeDef.DEV_TYPE_HOST_WIFI) {
			try {
				m_s32Position = Integer.parseInt(m_mapLabel.get("Num"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.wireless_switch);
		setBackButton();
		m_lvSimpleSmartSetting = (ListView) findViewById(R.id.lv_setting_system);
		// LOADING ===========================
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		// LOADING ============== END==

		/* 操作标签 */
		m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
		/* 发送标签 */
		m_arraySendLabel = getResources().getStringArray(R.array.SingleSwitchInfoLabel);
		/* 显示标签 */
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSwitchInfoLabel);
		/* 选项 */
		m_arrayOption = getResources().getStringArray(R.array.SingleSwitchInfoOption);
		m_list = new ArrayList<StructXmlParam>();
		// Only labels present in the map with a non-null value become rows, so row index and label
		// index can differ; m_arrayOption is read with the label index and must be at least as
		// long as m_arrayLabel.
		for (int t_s32i = 0; t_s32i < m_arrayLabel.length; t_s32i++) {
			if (m_mapLabel.containsKey(m_arrayLabel[t_s32i])) {
				if (m_mapLabel.get(m_arrayLabel[t_s32i]) != null) {
					StructXmlParam t_structXmlParam = new StructXmlParam();
					t_structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[t_s32i]));
					t_structXmlParam.setOptionName(m_arrayOption[t_s32i]);
					t_structXmlParam.setLabel(m_arrayLabel[t_s32i]);
					m_list.add(t_structXmlParam);
				}
			}
		}
		// Added after all label rows; the adapter handles its type 4 layout.
		StructXmlParam t_structLine = new StructXmlParam();
		t_structLine.setType(4);
		m_list.add(t_structLine);
		// Carries the switch's current Status value from the map under a fixed caption.
		StructXmlParam t_structOpItem = new StructXmlParam();
		t_structOpItem.setType(12);
		t_structOpItem.setSwitchStatusXmlVal(m_mapLabel.get("Status"));
		t_structOpItem.setOptionName(getString(R.string.smart_switch_status));
		m_list.add(t_structOpItem);
		m_lvSimpleSmartSetting = (ListView) findViewById(R.id.lv_setting_system);
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_lvSimpleSmartSetting.setAdapter(m_simpleTextAdapter);
		m_lvSimpleSmartSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Row 0 opens the text editor only when its type is 1; the row index doubles as
				// the request code, so onActivityResult knows which row to update.
				if (position == 0 && m_list.get(position).getType() == 1) {
					Intent t_intent = new Intent();
					t_intent.putExtra("TITLE", m_list.get(position).getOptionName());
					t_intent.putExtra("PARA", m_list.get(position).getXmlVal());
					t_intent.setClass(SettingSingleSwitchEditActivity.this, SettingEditParaActivity.class);
					startActivityForResult(t_intent, position);
				}else if(position == 2 || position == 1){
					showUserDialog(m_list.get(position).getOptionName(),position);
				}
			}
		});
		/* 操作 */
		m_hmOpSend = new HashMap<String, String>();
		/* 位置 */
		m_hmOpSend.put("Pos", "S32,0,255|" + m_s32Position);
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int testFlag, int testIndex, String testPara) {
				// The adapter passes the new switch state as testPara; it is sent as a BOL value
				// under En, replacing the previous toggle's value.
				m_hmOpSend.put("En", "BOL|" + testPara);
				CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "OpSwitch", m_hmOpSend, m_arrayOpSendLabel);
				changeState(1);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!m_bIsSaving && m_mapLabel != null) {
					// Pos is in the map only for this request and is removed right after, so it is
					// not part of the map returned as HM_DATA.
					m_mapLabel.put("Pos", "S32,0,255|" + m_s32Position);
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetSwitchInfo", m_mapLabel, m_arraySendLabel);
					m_mapLabel.remove("Pos");
					changeState(1);
					m_bIsSaving = true;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the row index passed to startActivityForResult; the returned PARA
		// replaces both that row's value and the map entry under the row's label.
		if (resultCode == RESULT_OK) {
			Bundle t_bundle = data.getExtras();
			String s_strPara = t_bundle.getString("PARA");
			m_list.get(requestCode).setXmlVal(s_strPara);
			m_mapLabel.put(m_list.get(requestCode).getLabel(), s_strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 修改当前状态
	 * @param state
	 */
	private void changeState(int state) {
		// State 0 stops the spinner and shows Save; state 1 hides Save and spins while a request
		// is pending; other values do nothing.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats from a held back key are ignored, so the result is set and the screen finished
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToActivity();
		}
		return false;
	}

	/**
	 * Returns the current position and data to the caller and closes.
	 */
	private void backToActivity() {
		// The map may hold edits that were never saved, yet the result is still RESULT_OK.
		Intent t_intent = new Intent();
		t_intent.putExtra("POSITION", m_s32Position);
		t_intent.putExtra("HM_DATA", m_mapLabel);
		setResult(RESULT_OK, t_intent);
		finish();
	}
	/**
	 * Builds a fresh picker each time, starting at 00:00 rather than the row's current value; OK
	 * writes the picked time into both the row and the map.
	 */
	private void showUserDialog(String strTitle,final int position) {
		View t_view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
		TextView tv_channel = (TextView) t_view.findViewById(R.id.tv_channel);
		tv_channel.setText(strTitle);
		
		m_wheelUtil = new WheelUtil(t_view);
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();
		Button btnok = (Button) t_view.findViewById(R.id.btn_ok);
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				int hours = m_wheelUtil.gethours();
				int mins = m_wheelUtil.getmins();
				// The time is stored zero-padded in the HMA,5 format; for example, 7 hours and 5
				// minutes give HMA,5|07:05.
				String strVal=String.format("HMA,5|%02d:%02d",hours,mins);
				m_list.get(position).setXmlVal(strVal);
				m_mapLabel.put(m_list.get(position).getLabel(),strVal);
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		});
		Button btnno = (Button) t_view.findViewById(R.id.btn_no);
		btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		// Kept in a field so both button listeners and onStop can dismiss it.
		m_winDialog=new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(t_view);
		m_winDialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// It stays null until the first dialog is shown; a dialog still open when the screen stops
		// is dismissed.
		if(m_winDialog!=null){
			if(m_winDialog.isShowing()){
				m_winDialog.dismiss();
			}
		}
	}
}
