/*
 * Supplies the tiles of the settings grid, giving each position a title from a string array and an
 * icon from a map keyed by position. Both are chosen in the constructor from the logged-in device
 * type. Type 2 uses a shorter title array and a ten-icon map without the RFID and e-mail entries.
 * Every other type gets a twelve-icon map.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.R;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class MaSettingGridViewAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_strSetting;
	public Map<Integer, Integer> m_mapIcon;

	public MaSettingGridViewAdapter(Context mContext) {
		m_Context = mContext;
		m_inflater = LayoutInflater.from(m_Context);
		// device type 2 has no RFID and e-mail settings
		if (SharedPreferencesUtil.getLoginDevType() == 2) {
			m_strSetting = m_Context.getResources().getStringArray(R.array.GvSettingTitlesMaxArea);
		} else {
			m_strSetting = m_Context.getResources().getStringArray(R.array.GvSettingTitles);
		}
		// Keys are grid positions and must line up with the title array chosen above. For example,
		// position 6 is the alarm icon for type 2 but the RFID icon otherwise, because type 2 has
		// no RFID tile and later tiles move up by one.
		m_mapIcon = new HashMap<Integer, Integer>();
		if (SharedPreferencesUtil.getLoginDevType() == 2){

			m_mapIcon.put(0, R.drawable.setting_center);
			m_mapIcon.put(1, R.drawable.setting_network);
			m_mapIcon.put(2, R.drawable.setting_system);
			m_mapIcon.put(3, R.drawable.setting_phone);
			m_mapIcon.put(4, R.drawable.setting_wireless);
			m_mapIcon.put(5, R.drawable.setting_zone);
			m_mapIcon.put(6, R.drawable.setting_alarm);
			m_mapIcon.put(7, R.drawable.setting_gprs);
			m_mapIcon.put(8, R.drawable.setting_protection);
			m_mapIcon.put(9, R.drawable.setting_time);
		}else {
			m_mapIcon.put(0, R.drawable.setting_center);
			m_mapIcon.put(1, R.drawable.setting_network);
			m_mapIcon.put(2, R.drawable.setting_system);
			m_mapIcon.put(3, R.drawable.setting_phone);
			m_mapIcon.put(4, R.drawable.setting_wireless);
			m_mapIcon.put(5, R.drawable.setting_zone);
			m_mapIcon.put(6, R.drawable.setting_rfid);
			m_mapIcon.put(7, R.drawable.setting_alarm);
			m_mapIcon.put(8, R.drawable.setting_gprs);
			m_mapIcon.put(9, R.drawable.setting_protection);
			m_mapIcon.put(10, R.drawable.setting_email);
			m_mapIcon.put(11, R.drawable.setting_time);
		}
	}

	@Override
	public int getCount() {
		// The title array sets the tile count, so every position below it needs a key in
		// m_mapIcon. A missing key yields null, and unboxing it in getView throws.
		return m_strSetting.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh tile is inflated on each call; convertView is ignored.
		final View view = m_inflater.inflate(R.layout.item_common_v, null);
		ImageView imgType = (ImageView) view.findViewById(R.id.iv_icon);
		imgType.setImageResource(m_mapIcon.get(position));
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(m_strSetting[position]);
		return view;
	}
}
