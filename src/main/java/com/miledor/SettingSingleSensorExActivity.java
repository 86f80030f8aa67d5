/*
 * Edits one extended sensor entry and saves it to the device. The caller supplies a title, a
 * position and a label-to-value map; each display label that has a value becomes a list row.
 * Pick-list rows ("Type", "Voice") open a list chooser, and all others open a text editor. Edited
 * values flow back through onActivityResult into both the rows and the map. Save sends the map as
 * a "SetSensorEx" request; on a successful reply the position and map are returned to the caller
 * and the activity finishes.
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
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleSensorExActivity extends MaBaseActivity {
	private String m_strTitle;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam  m_adapterSimpleXml;
	private String m_arrayOption[];
	private String m_arrayLabel[];
	private String m_arraySendLabel[];
	private String m_arrayZoneTypeLocal[];
	private String m_alarmTypeLocal[];
	/**
	 * Caller's label-to-value map; it is edited in place, sent on save and handed back in the
	 * result.
	 */
	private HashMap<String,String> m_hmLabel;
	private Button m_btnSave;
	private ListView m_lvSetSingleZoneArea;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * Index of this sensor in the caller's list, defaulting to 0.
	 */
	private int m_s32Position;
	/**
	 * Handles the reply to the Save request; Save can be tapped again only after this restores the
	 * button.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case MsgDef.CMD_TIME_OUT:
				changeState(0);
				Toast.makeText(SettingSingleSensorExActivity.this,getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				break;
			// Reply carrying a parsed document; the last entry of its label array names the
			// request it answers.
			case 41222:
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Comparing from the constant side means a null last label just fails the test
				// instead of throwing.
				if("SetSensorEx".equals(lastLabel)){
					if(XmlDevice.parseReqIsSuccess(document)){
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_s32Position);
						intent.putExtra("HM_DATA", m_hmLabel);
						SettingSingleSensorExActivity.this.setResult(RESULT_OK, intent);
						// Unlike a failure, success closes the screen; a failure leaves it open
						// for another try.
						finish();
					}else{
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		// Unchecked cast; without this extra the activity finishes before any view is set up.
		m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
		if(m_hmLabel == null){
			finish();
			return;
		}		
		
		setContentView(R.layout.activity_setting_system);
		setTitle(m_strTitle);
		setBackButton();
		/*create load view*/
		m_ivLoading = (ImageView)findViewById(R.id.iv_more);
		// Clears the foreground image so it does not cover the animation frames drawn as the
		// background.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_lvSetSingleZoneArea=(ListView) findViewById(R.id.lv_setting_system);
		m_arrayZoneTypeLocal = getResources().getStringArray(R.array.SensorType);
		m_alarmTypeLocal = getResources().getStringArray(R.array.SensorAlarmType);
		m_arrayOption = getResources().getStringArray(R.array.SingleSensorExOption);
		m_arraySendLabel = getResources().getStringArray(R.array.SingleSensorExLabel);
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSensorExLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		for(int i = 0; i < m_arrayLabel.length; i++){
			// Absent or null labels produce no row, so row positions need not match label-array
			// indices.
			if(!m_hmLabel.containsKey(m_arrayLabel[i]) || m_hmLabel.get(m_arrayLabel[i]) == null) continue;
			StructXmlParam param = new StructXmlParam();
			param.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
			param.setOptionName(m_arrayOption[i]);
			param.setLabel(m_arrayLabel[i]);
            // "Type" rows choose from sensor types and "Voice" rows from alarm types; any other
            // label gets no selector.
            if(m_arrayLabel[i].equals("Type")){
				param.setSelectorNames(m_arrayZoneTypeLocal);
			}else if(m_arrayLabel[i].equals("Voice")){
				param.setSelectorNames(m_alarmTypeLocal);
			}
			m_listXmlParam.add(param);
		}
		m_adapterSimpleXml = new AdapterXmlParam(SettingSingleSensorExActivity.this, m_listXmlParam);
		m_lvSetSingleZoneArea.setAdapter(m_adapterSimpleXml);
		m_lvSetSingleZoneArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/*start activity*/
				if(m_listXmlParam.get(position).getType() == 3){
					Intent intent = new Intent(SettingSingleSensorExActivity.this, SimpleListActivity.class);
					intent.putExtra("POSITION", position);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					// The request code is the row position, so the result can be written back to
					// that row.
					startActivityForResult(intent, position);
				} else {
					Intent intent = new Intent(SettingSingleSensorExActivity.this, SettingEditParaActivity.class);
					// The "Code" row passes TYPE 1 to the editor, and no other row sends TYPE.
					if(m_listXmlParam.get(position).getLabel().equals("Code"))
						intent.putExtra("TYPE",1);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					startActivityForResult(intent, position);
				}
			}
		});

		/*button for save*/
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any "Err" entry is dropped from the map before sending, so it is neither sent
				// nor returned to the caller.
				if(m_hmLabel.containsKey("Err")){
					m_hmLabel.remove("Err");
				}
				// For example, position 5 gives "S32,0,255|5"; the entry exists only for the
				// request.
				m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
				CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetSensorEx", m_hmLabel, m_arraySendLabel);
				// Removed right after the call, so the map kept for later edits and returned in
				// HM_DATA has no "Pos" key.
				m_hmLabel.remove("Pos");
				MaApplication.setIsSetPara(true);
				changeState(1);
			}
		});
		// Starts with the Save button shown and the loading image hidden and stopped.
		changeState(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				// Editors return the new value under "PARA"; cancelled results fall to the default
				// branch and change nothing.
				String	strPara = data.getExtras().getString("PARA");
				/*para changed*/
				m_listXmlParam.get(requestCode).setXmlVal(strPara);
				// Updates the map by the row's label, so the next save sends the edited value.
				m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
				m_adapterSimpleXml.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * 0 stops the animation and shows Save; 1 hides Save and plays the animation; other values do
	 * nothing.
	 */
	private void changeState(int state){
		switch (state){
			case 0:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			case 1:
				m_ivLoading.setVisibility(View.VISIBLE);
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadAnim.start();
				break;
			default:
				break;
		}
	}
}
