/*
 * Feeds a list view with one row per device entry and fills the row's name and code texts. Each
 * entry's device type decides whether those texts come from the zone, remote or switch fields. The
 * row count is cached in m_size and is refreshed only in notifyDataSetChanged. A caller that swaps
 * the list with updateData therefore has to call notifyDataSetChanged before the view next reads
 * getCount.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.struct.StructMainPanelParaMux;

import java.util.ArrayList;

public class MaDeviceConfigAdapter extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	ArrayList<StructMainPanelParaMux> m_listPanelZonePara;
	private int m_size;

	public MaDeviceConfigAdapter(Context mContext, ArrayList<StructMainPanelParaMux> listPanelZonePara) {
		m_Context = mContext;
		m_inflater = LayoutInflater.from(m_Context);
		// A null list is replaced by an empty one, so the adapter starts with a count of 0 instead
		// of failing.
		if (listPanelZonePara == null)
			m_listPanelZonePara = new ArrayList<>();
		else
			m_listPanelZonePara = listPanelZonePara;

		m_size = m_listPanelZonePara.size();
	}

	public void updateData(ArrayList<StructMainPanelParaMux> listPanelZonePara) {
		m_listPanelZonePara = listPanelZonePara;
	}

	@Override
	public int getCount() {
		return m_size;
	}
	public void notifyDataSetChanged(){
		m_size = m_listPanelZonePara.size();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the device entry; callers read the list to get the
		// entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so nothing from an
		// earlier row carries over.
		final View view = m_inflater.inflate(R.layout.item_ma_device, null);
		int iType = m_listPanelZonePara.get(position).getDevType();
		// 1: zone, 2: remote controller, 3: switch
		if (iType == 1) {
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(m_listPanelZonePara.get(position).getZoneName());
			TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
			tvCode.setText(m_listPanelZonePara.get(position).getZoneID());
		} else if (iType == 2) {
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(m_listPanelZonePara.get(position).getRemoteName());
			TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
			tvCode.setText(m_listPanelZonePara.get(position).getRemoteID());
		} else if (iType == 3) {
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(m_listPanelZonePara.get(position).getSwitchName());
			TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
			tvCode.setText(m_listPanelZonePara.get(position).getSwitchID());
		}
		// Device types other than 1, 2 and 3 match no branch, and their row keeps the layout's
		// default texts.
		return view;
	}
}
