/*
 * Screen that reads a device's time settings through CtrlManage, shows them as editable rows, and
 * sends the edited values back when Save is pressed. A GetTime request goes out in onCreate, and
 * the Handler turns the reply into StructXmlParam rows and keeps every returned value in
 * m_mapLabel. Row edits from child screens, the adapter callback and the date-then-time pickers
 * all write into that same map, which Save sends whole with the SetTime label. The loading spinner
 * and the Save button swap places through changeState while a request is pending.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.MaApplication;
import com.activity.MaBaseFragmentActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.DateTimePicker.date.DatePickerDialog;
import com.tech.custom.DateTimePicker.time.RadialPickerLayout;
import com.tech.custom.DateTimePicker.time.TimePickerDialog;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SettingTimeServerActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	
    /**
     * m_arrayOption and m_arrayLabel are read at the same index i, so the two string arrays must
     * list their entries in the same order.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private String[] m_selectors;
    /**
     * Rows shown by the ListView; a row's list index is also the request code for the child screen
     * that edits it.
     */
    private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Stays null until a GetTime reply is parsed, so Save and result handling do nothing before
	 * the device has answered.
	 */
	private HashMap<String, String> m_mapLabel;
	private ListView m_lvSettingTimeServer;
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	private DatePickerDialog m_datePickerDialog;
	private TimePickerDialog m_timePickerDialog;
	/**
	 * Index of the row whose picker is open; it is set on click and read back in onTimeSet after
	 * both dialogs have closed.
	 */
	private int m_s32TimePosition;
	/**
	 * Date part built in onDateSet and ending with a dot, so onTimeSet can append the time
	 * directly.
	 */
	private String m_selectDate;
	/**
	 * The request helpers take these labels, and replies are told apart by comparing getLastLabel
	 * with the GetTime and SetTime labels.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelGet = "GetTime";
	private static String thirdLabelSet = "SetTime";
	public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    
    private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// m_bIsActivityFinished comes from the base class; replies that arrive after the
			// screen has finished are dropped before they touch any views.
			if (!m_bIsActivityFinished) {
				
				switch (msg.what) {
				
				// third-level XML reply
				case 41222:
					StructDocument docThird = (StructDocument) msg.obj;
					if (docThird.getLastLabel() == null) {
						return false;
					}
					
					if (docThird.getLastLabel().equals(thirdLabelGet)) {
						
						changeState(0);
						m_mapLabel = XmlDevice.parseThird(docThird.getDocument());
					    // Rows are built only when the Err entry reads "00"; on any other result
					    // the spinner still stops but the list stays empty.
					    if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
					    	for (int i = 0; i<m_arrayLabel.length; i++) {
								// Labels that are missing from the reply or have an empty value
								// get no row, so row positions need not match indexes in
								// m_arrayLabel.
								if (m_mapLabel.containsKey(m_arrayLabel[i]) && !TextUtils.isEmpty(m_mapLabel.get(m_arrayLabel[i]))) {
									StructXmlParam structParam = new StructXmlParam();
									structParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									structParam.setOptionName(m_arrayOption[i]);
									structParam.setLabel(m_arrayLabel[i]);
									// Only the Type row gets the selector names from the TimeGMT
									// array.
									if (m_arrayLabel[i].equals("Type")) {
										structParam.setSelectorNames(m_selectors);
									}
									m_listXmlParam.add(structParam);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
					    }
					    
					} else if (docThird.getLastLabel().equals(thirdLabelSet)) {
						changeState(0);
						XmlDevice.showXmlResultToastTips(docThird.getDocument());
					}  
					break;
					
				// network timeout
				case MsgDef.CMD_TIME_OUT:
					// On timeout only the loading state is cleared; the rows and the map are left
					// as they were.
					changeState(0);
					ToastUtil.showToastTips(R.string.all_network_timeout);
				    break;
				
				default:
					break;
				}
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A picker that the system shows again after recreating this screen still fills the
			// row it was opened for, with the date already picked.
			m_s32TimePosition = savedInstanceState.getInt("TimePosition");
			m_selectDate = savedInstanceState.getString("SelectDate");
		}
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_time);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);
		m_listXmlParam = new ArrayList<>();
		m_lvSettingTimeServer = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingTimeServer.setAdapter(m_adapterSetting);
		m_lvSettingTimeServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row type decides the editor: type 1 opens a text editor, type 3 opens a list
				// of the TimeGMT choices, and type 15 opens the date picker, which then leads to
				// the time picker.
				if (m_listXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingTimeServerActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				} else if (m_listXmlParam.get(position).getType() == 3) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("STRING_LIST", m_selectors);
					intent.putExtra("SEL_ITEM_POS", m_listXmlParam.get(position).getSelPosition());
					intent.setClass(SettingTimeServerActivity.this, SettingSimpleListActivity.class);
					startActivityForResult(intent, position);	
				} else if (m_listXmlParam.get(position).getType() == 15) {
					m_s32TimePosition = position;
					m_datePickerDialog.setVibrate(false);
					m_datePickerDialog.setYearRange(2000, 2099);
					m_datePickerDialog.setCloseOnSingleTapDay(false);
					m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				}
			}
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int para0, int para1, String para2) {
				// When the adapter reports code 0 with a non-empty value, that value is stored in
				// the map under the label of row para1; the row object itself is not changed here.
				if (para0 == 0 && !TextUtils.isEmpty(para2)) {
					String label = m_listXmlParam.get(para1).getLabel();
					m_mapLabel.put(label, para2);
				}
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (m_mapLabel != null) {
					// The whole map is sent, values from the reply together with edits, using
					// m_arrayLabel for the set of labels.
					CtrlManage.getSingleton().reqSimpleSet(m_handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});
		// m_selectors is assigned before the request goes out; the reply can only be handled after
		// onCreate returns, so the Type row never gets a null selector list.
		m_selectors = getResources().getStringArray(R.array.TimeGMT);
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, secondLabel, thirdLabelGet, R.array.GetTimeSettingLabel);
		changeState(1);
		
		Calendar calendar = Calendar.getInstance();
        // Both pickers start at the current date and time; onDateSet shows the time picker, so the
        // two are always used as a pair.
        m_datePickerDialog = DatePickerDialog.newInstance(SettingTimeServerActivity.this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);

        m_timePickerDialog = TimePickerDialog.newInstance(SettingTimeServerActivity.this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false, false);

	}
	
	/**
	 * Rebuilds the rows from the map. With isOnlySpecial set, only the En, Time and Dst labels are
	 * shown, and they get no selector names.
	 */
	private void displaySpecialItem(boolean isOnlySpecial) {
		m_listXmlParam.clear();
		for (int i = 0; i<m_arrayLabel.length; i++) {
            if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
            	StructXmlParam structParam = new StructXmlParam();
            	if (isOnlySpecial) {
            		if (m_arrayLabel[i].equals("En") || m_arrayLabel[i].equals("Time") || m_arrayLabel[i].equals("Dst")) {
						structParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
						structParam.setOptionName(m_arrayOption[i]);
						structParam.setLabel(m_arrayLabel[i]);
						m_listXmlParam.add(structParam);
					}
            	} else {
            		structParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
					structParam.setOptionName(m_arrayOption[i]);
					structParam.setLabel(m_arrayLabel[i]);
					if (m_arrayLabel[i].equals("Type")) {
						structParam.setSelectorNames(m_selectors);
					}
					m_listXmlParam.add(structParam);
            	}
            }
			m_adapterSetting.notifyDataSetChanged();
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the row position given to startActivityForResult; checking it against the
		// list size keeps a stale code from indexing past the rows.
		if (resultCode == RESULT_OK && m_mapLabel != null && requestCode < m_listXmlParam.size()) {
			Bundle bundle = data.getExtras();
			String string = bundle.getString("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(string);
			// The row and the map are both updated, so what the list shows matches what Save
			// sends.
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), string);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * Code 0 ends a request by stopping the animation and showing Save; code 1 starts one by
	 * hiding Save so a second request cannot be sent while this one is pending.
	 */
	private void changeState(int position) {
		switch (position) {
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
	
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// m_selectDate is used as part of the format pattern. For example, 9:05 adds "09.05.00"
		// after the date part, with seconds always zero.
		String timepara = String.format(m_selectDate+"%02d.%02d.00", hourOfDay, minute);
		// Only the text before the first "|" of the current value is kept and the date-time after
		// it is replaced; a value with no bar is kept whole and gets "|" plus the date-time added.
		String[] timepart = m_listXmlParam.get(m_s32TimePosition).getXmlVal().split("\\|");
		if (timepart.length >= 1 && m_mapLabel != null) {
			m_listXmlParam.get(m_s32TimePosition).setXmlVal(timepart[0]+"|"+timepara);
			// The result is always stored under the Time key, whatever the label of the picked row
			// is.
			m_mapLabel.put("Time", timepart[0]+"|"+timepara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the restore step in onCreate can bring back the picked row and date.
		outState.putInt("TimePosition", m_s32TimePosition);
		outState.putString("SelectDate", m_selectDate);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear starts at zero, as in Calendar, so 1 is added; month 0 with day 7 gives
		// ".01.07." after the four-digit year.
		m_selectDate = String.format("%04d.%02d.%02d.", year, monthOfYear+1, dayOfMonth);
		m_timePickerDialog.setVibrate(false);
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}
}
