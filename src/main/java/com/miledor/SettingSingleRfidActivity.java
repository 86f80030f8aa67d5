/*
 * Shows the settings of a single RFID entry and sends the edited values to the device. The caller
 * passes a title, the entry's position, function-type names and a label-to-value map; onCreate
 * turns that map into one list row per display label that has a value. Tapping a row opens an
 * editor activity, and onActivityResult writes the edited value into both the row and the map.
 * Save sends the map as a "SetRfid" request, and the handler waits for the reply before finishing.
 * On success it returns the position and the updated map to the caller.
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
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleRfidActivity extends MaBaseActivity{

	private String m_strTitle;
	/**
	 * Index of this entry in the caller's list, defaulting to 0; it is sent back in the result and
	 * appended to the "Pos" value on save.
	 */
	private int m_s32Position;
	private List<StructXmlParam> m_listXmlParam;
	/**
	 * Display labels, option captions and send labels come from resource arrays, and the build
	 * loop reads the first two with the same index i.
	 */
	private String m_arrayLabel[];
	private String m_arrayOption[];
	private String m_arraySendLable[];
	private String m_arrayFncTypes[];
	/**
	 * Set when a request is sent and cleared on timeout or on a "SetRfid" reply, so repeated taps
	 * on Save do not send duplicate requests.
	 */
	private boolean m_bIsSaving;
	/**
	 * The caller's label-to-value map; row edits are written into it, it is sent on save, and it
	 * is returned in the result.
	 */
	private HashMap<String, String> m_mapLabel;
	private AdapterXmlParam m_simpleTextAdapter;
	private Button m_btnSave;
	private ListView m_lvSetSingleRfid;	
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
    /**
     * Receives replies to the request that the Save button sends; runs on the thread whose looper
     * was current when the activity was built.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			
			switch(msg.what){
			case MsgDef.CMD_TIME_OUT:
				// Hides the loading animation and shows the Save button again so the user can
				// retry.
				changeState(0);
				m_bIsSaving = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			// Reply carrying a parsed XML document; only a document whose last label is "SetRfid"
			// is acted on.
			case 41222:
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLastLabel());
				// With no last label, nothing beyond restoring the Save button happens.
				if(stDocument.getLastLabel() == null){
				}else if(stDocument.getLastLabel().equals("SetRfid")){
					m_bIsSaving = false;
					if(XmlDevice.parseSetSuccess(stDocument.getDocument(), "SetRfid")){
						ToastUtil.showToastTips(R.string.all_ctrl_success);
						Intent intent = new Intent(); 
						intent.putExtra("POSITION", m_s32Position); 
						// The map already holds every edited value, so the caller can update its
						// own row without asking the device again.
						intent.putExtra("HM_DATA", m_mapLabel);
						SettingSingleRfidActivity.this.setResult(RESULT_OK, intent); 
						finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}else{
						ToastUtil.showToastTips(R.string.all_ctrl_fail);					
					}
				}
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler go on to its own handleMessage.
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_arrayFncTypes = intent.getStringArrayExtra("FNC_TYPES");
		// Unchecked cast; a missing extra yields null, and the activity then closes at once
		// without building a UI.
		m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
		if(m_mapLabel == null){
			finish();
			return;
		}

		
		setContentView(R.layout.activity_setting_system);
		setTitle(m_strTitle);
		setBackButton();

		m_lvSetSingleRfid=(ListView) findViewById(R.id.lv_setting_system);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_arraySendLable = getResources().getStringArray(R.array.SingleRfidLabel);
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleRfidLabel);
		m_arrayOption = getResources().getStringArray(R.array.SingleRfidOption);
		m_listXmlParam=new ArrayList<StructXmlParam>();
		for(int i = 0; i < m_arrayLabel.length; i++){
			// Skips labels that are absent from the map or mapped to null, so list positions can
			// differ from label-array indices (e.g. with labels A,B,C and B missing, C is list row
			// 1).
			if(!m_mapLabel.containsKey(m_arrayLabel[i]) || m_mapLabel.get(m_arrayLabel[i]) == null) continue;
			StructXmlParam param = new StructXmlParam();
			param.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
			param.setOptionName(m_arrayOption[i]);
			param.setLabel(m_arrayLabel[i]);
			// Only the "Type" row gets a selector, filled from the caller's function-type names.
			if(m_arrayLabel[i].equals("Type")){
				param.setSelectorNames(m_arrayFncTypes);
			}
			m_listXmlParam.add(param);
		}
		m_simpleTextAdapter=new AdapterXmlParam(this, m_listXmlParam);
		m_lvSetSingleRfid.setAdapter(m_simpleTextAdapter);
		m_lvSetSingleRfid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/*start activity*/
				if(m_listXmlParam.get(position).getType() == 1){
					Intent intent = new Intent(); 
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName()); 
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal()); 
					intent.setClass(SettingSingleRfidActivity.this, SettingEditParaActivity.class); 
					// The request code is the row position, which onActivityResult uses to find
					// the row to update.
					SettingSingleRfidActivity.this.startActivityForResult(intent, position);
				}else if(m_listXmlParam.get(position).getType() == 3){
					Intent intent = new Intent(); 
					intent.putExtra("POSITION", position); 
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName()); 
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSingleRfidActivity.this, SimpleListActivity.class); 
					SettingSingleRfidActivity.this.startActivityForResult(intent, position); 
				}
			}
		});
		
		/*button for save*/
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!m_bIsSaving ){
					if(m_mapLabel != null){
						// For example, position 3 gives "S32,0,255|3"; the key is added only for
						// the request.
						m_mapLabel.put("Pos", "S32,0,255|" + m_s32Position);
						CtrlManage.getSingleton().reqSimpleSet(m_handler,"Host", "SetRfid", m_mapLabel, m_arraySendLable);
						// Removed right after the call so the map returned in HM_DATA, and reused
						// by later saves, does not keep the "Pos" key.
						m_mapLabel.remove("Pos");
						changeState(1);
						m_bIsSaving = true;
						// Flags application-wide that a parameter set was issued.
						MaApplication.setIsSetPara(true);
					}
				}
			}
		});		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				// Every editor is expected to return the new value under "PARA".
				String	strPara = data.getExtras().getString("PARA");
				LogUtil.d("strPara = " + strPara);
				/*para changed*/
				m_listXmlParam.get(requestCode).setXmlVal(strPara);
				// Keyed by the row's label, so the next save sends the edited value.
				m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
				m_simpleTextAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
	/**
	*
	* @param state 0：显示保存图标 1：保存中，显示动画
	*/
	private void changeState(int state){
		// Any value other than 0 or 1 leaves the views unchanged.
		switch (state) {
			case 0:
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			case 1:
				m_btnSave.setVisibility(View.INVISIBLE);
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				break;
			default:
				break;
		}

	}

}
