/*
 * Shows a fixed array of strings as a text-only menu, one row per string, and reuses row views
 * through convertView. setSearchOnly cuts the visible count to 1 so only the first string stays
 * shown, and nothing in the class restores the full count.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevik.R;

public class AdapterMenuText extends BaseAdapter {
	/** 成员-上下文 */
	private Context m_Context;
	private LayoutInflater m_inflater;
	/** 变量-列表选项数 */
	private int mSize = 0;
	/** 变量-列表选项集合 */
	private String[] mStringArray;

	public AdapterMenuText(Context context, String[] test) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		 mStringArray = test;
		 mSize = mStringArray.length;
	}

	@Override
	public int getCount() {
		return mSize;
	}

	public void setSearchOnly() {
		// getCount now returns 1, so getView is asked only for position 0 even though the array
		// keeps all its entries.
		mSize = 1;
		notifyDataSetChanged();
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
		if (null == convertView) {
			convertView = m_inflater.inflate(R.layout.item_menu_text, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		tv.setText(mStringArray[position]);
		return convertView;
	}
}
