/*
 * Shows replay files as rows with a name and a single status icon, and keeps the selection and
 * lock flags on the StructFile objects themselves. The adapter holds the caller's list rather than
 * a copy, so the caller sees its removals and flag changes. Bulk operations match files by a
 * substring of the path and then call notifyDataSetChanged so getView redraws the icons.
 * changeSelection instead updates the tapped row directly through its ViewHolder tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.struct.StructFile;

import java.util.ArrayList;

public class AdapterReplay extends BaseAdapter {

	/** 成员-上下文 */
	private Context m_Context;
	private ArrayList<StructFile> data = new ArrayList<StructFile>();
	private LayoutInflater m_inflater;

	public AdapterReplay(Context context, ArrayList<StructFile> data) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * parent is not read. Every item's flag is set to the same value and the whole list is
	 * redrawn.
	 */
	public void selectAll(AdapterView<?> parent, boolean isSelected) {
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setSeleted(isSelected);
		}
		notifyDataSetChanged();

	}

	/**
	 * 切换指定项的选中状态, 并更新该项的选中图标.
	 * 
	 * @param v
	 *            该项的View
	 * @param index
	 *            该项的位置
	 */
	public void changeSelection(View v, int index) {
		// Only views made by getView carry a ViewHolder tag, so v must be a row from this adapter.
		// Deselecting hides the icon, and selecting shows the checkbox image.
		if (data.get(index).isSeleted()) {
			data.get(index).setSeleted(false);
			((ViewHolder) v.getTag()).imageViewSelected
					.setImageResource(R.drawable.btn_checkbox_sel);
			((ViewHolder) v.getTag()).imageViewSelected
					.setVisibility(View.GONE);
		} else {
			data.get(index).setSeleted(true);
			((ViewHolder) v.getTag()).imageViewSelected
					.setImageResource(R.drawable.btn_checkbox_sel);
			((ViewHolder) v.getTag()).imageViewSelected
					.setVisibility(View.VISIBLE);
		}
	}

	public void deleteSelectedItem(ArrayList<String> listItem) {
		for (int i = 0; i < listItem.size(); i++) {
			for (int j = 0; j < data.size(); j++) {
				// A file matches when any entry of listItem occurs anywhere in its path. For
				// example, the entry "abc.mp4" matches "/sd/rec/abc.mp4".
				if (-1 != data.get(j).getFilePath()
						.indexOf(listItem.get(i))) {
					data.remove(j);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void markLockSelectedItem(ArrayList<String> listItem, boolean flag) {
		for (int i = 0; i < listItem.size(); i++) {
			for (int j = 0; j < data.size(); j++) {
				if (-1 != data.get(j).getFilePath()
						.indexOf(listItem.get(i))) {
					((StructFile) data.get(j)).setIsLocked(flag);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the full paths of selected files in list order, or an empty list when none is
	 * selected.
	 */
	public ArrayList<String> getSelectedFilePath() {
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSeleted()) {
				result.add(data.get(i).getFilePath());
			}
		}

		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = m_inflater.inflate(R.layout.item_replay, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

			viewHolder.imageViewSelected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			viewHolder.layout_replay = (LinearLayout) convertView
					.findViewById(R.id.layout_replay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// One icon shows three states in priority order. A selected file shows the checkbox.
		// Otherwise a locked file shows the icon_password_input_text image. Otherwise the icon is
		// hidden. A file that is both selected and locked shows only the checkbox.
		if (data.get(position).isSeleted()) {
			viewHolder.imageViewSelected
					.setImageResource(R.drawable.btn_checkbox_sel);
			viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
		} else if(data.get(position).isLocked()) {
			viewHolder.imageViewSelected.setImageResource(R.drawable.icon_password_input_text);
			viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageViewSelected
					.setImageResource(R.drawable.btn_checkbox_sel);
			viewHolder.imageViewSelected.setVisibility(View.GONE);
		}

		viewHolder.tvName.setText(data.get(position).getFileName());

		return convertView;
	}

	/** 成员-控件-显示-ViewHolder */
	class ViewHolder {
		TextView tvName;
		ImageView imageViewSelected;
		LinearLayout layout_replay;
	}
}
