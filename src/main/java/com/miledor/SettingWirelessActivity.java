/*
 * Builds the wireless settings menu and opens the screen for the tapped row. The rows depend on
 * the logged-in device: a Wi-Fi host whose login device is "ST6_WF" gets a single auto-code row,
 * and every other device gets the same five rows. m_hmGoToClass maps each row position to the
 * activity it opens, and the position is also passed as TYPE. The first three rows therefore open
 * the same device activity and are told apart only by that value.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaAlarmSettingActivity;
import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.cyrevik.R;
import com.tech.define.DevTypeDef;
import com.tech.struct.StructEditItem;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessActivity extends MaBaseActivity
{
	
	private ListView m_lvSettingCenter;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_listStructEditItem;
	/**
	 * Keyed by row position as a string, so each entry must be added in the same order as its row.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_setting_system);
		
		TextView m_title = (TextView) findViewById(R.id.tv_title);
		m_title.setText(getString(R.string.setting_wireless));
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_hmGoToClass = new HashMap<String, Class<?>>();
		
		// The non-ST6 Wi-Fi branch and the non-Wi-Fi branch add identical rows and targets.
		if (SharedPreferencesUtil.getLoginDevType() == DevTypeDef.DEV_TYPE_HOST_WIFI)
		{
			if ("ST6_WF".equals(SharedPreferencesUtil.getLoginDev()))
			{
				m_listStructEditItem.add(new StructEditItem(
						getString(R.string.wireless_auto_code), null,
						7));
				m_hmGoToClass.put(String.valueOf(0),
						SettingFskWirelessConfigActivity.class);
			}else
			{
				m_listStructEditItem.add(new StructEditItem(
						getString(R.string.wireless_remote), null,
						7));
				m_hmGoToClass.put(String.valueOf(0), SettingWirelessDeviceActivity.class);

				m_listStructEditItem.add(new StructEditItem(
						getString(R.string.wireless_sensor), null,
						7));
				m_hmGoToClass.put(String.valueOf(1), SettingWirelessDeviceActivity.class);

				m_listStructEditItem.add(new StructEditItem(
						getString(R.string.wireless_switch), null,
						7));
				m_hmGoToClass.put(String.valueOf(2), SettingWirelessDeviceActivity.class);

				m_listStructEditItem.add(new StructEditItem(
						getString(R.string.wireless_alarm_code), null,
						7));
				m_hmGoToClass.put(String.valueOf(3), MaAlarmSettingActivity.class);

				m_listStructEditItem.add(new StructEditItem(
						getString(R.string.wireless_auto_code), null,
						7));
				m_hmGoToClass.put(String.valueOf(4), SettingAlarmDevConfigActivity.class);
				
			}
		}else
		{
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_remote), null,
					7));
			m_hmGoToClass.put(String.valueOf(0), SettingWirelessDeviceActivity.class);

			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_sensor), null,
					7));
			m_hmGoToClass.put(String.valueOf(1), SettingWirelessDeviceActivity.class);

			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_switch), null,
					7));
			m_hmGoToClass.put(String.valueOf(2), SettingWirelessDeviceActivity.class);

			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_alarm_code), null,
					7));
			m_hmGoToClass.put(String.valueOf(3), MaAlarmSettingActivity.class);

			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.wireless_auto_code), null,
					7));
			m_hmGoToClass.put(String.valueOf(4), SettingAlarmDevConfigActivity.class);
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent();
				// TYPE is the tapped row position: in the five-row layout 0 is remote, 1 sensor
				// and 2 switch; in the single-row layout 0 is auto code.
				intent.putExtra("TYPE", position);
				intent.setClass(SettingWirelessActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		// Closes with the slide animation that reverses the one used when a row opens a screen.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
	}
}
