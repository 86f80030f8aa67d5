/*
 * Network settings submenu that lists a LAN entry and, for Host-WiFi logins only, a WiFi entry,
 * and opens the matching screen when a row is tapped. m_list and m_hmGoToClass are filled side by
 * side, so each row's list index is also its map key. It reuses the system-settings layout under
 * its own title.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.cyrevik.R;
import com.tech.define.DevTypeDef;
import com.tech.struct.StructEditItem;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetConfigActivity extends MaBaseActivity {

	private ListView m_lvSettingCenter;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	private HashMap<String, Class<?>> m_hmGoToClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_network));
		
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_hmGoToClass = new HashMap<String, Class<?>>();
		m_list = new ArrayList<StructEditItem>();
		// Row 0 is always present and leads to the network parameter page.
		m_list.add(new StructEditItem(getString(R.string.setting_network_lan), null, 7));
		m_hmGoToClass.put(String.valueOf(0), SettingNetWorkActivity.class);
		
		if (SharedPreferencesUtil.getLoginDevType() == DevTypeDef.DEV_TYPE_HOST_WIFI) {
			m_list.add(new StructEditItem(getString(R.string.setting_network_wifi), null, 7));
			// The WiFi row exists only for Host-WiFi, so other device types get a one-row list and
			// key "1" is never looked up.
			m_hmGoToClass.put(String.valueOf(1), SettingWifiActivity.class);
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The row position becomes the string key; a tap on the second row looks up "1".
				intent.setClass(SettingNetConfigActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes this screen with the reverse of the slide animation used when
				// opening sub-screens.
				SettingNetConfigActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

}
