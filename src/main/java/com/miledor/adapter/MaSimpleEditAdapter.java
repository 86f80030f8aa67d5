/*
 * Renders a settings list whose rows are described by StructEditItem objects. Each item's type
 * code picks the layout: text rows, title rows, selectors, status icons, enable switches or paired
 * text. Types 9, 10 and 14 reuse convertView through ViewCache or SwitchViewCache tags. The
 * instanceof checks stop a recycled view from another layout from being bound. Switch rows of
 * types 2 and 14 write the new state into their item and then report the index with "T" or "F" to
 * the optional CallBackListener.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructEditItem;
import com.view.SlipButton;

import java.util.List;

public class MaSimpleEditAdapter extends BaseAdapter {
	private LayoutInflater m_inflater;
	private Context m_context;
	private List<StructEditItem> m_list;
	private CallBackListener m_callBackListener;
	/**
	 * When false, the edit rows of types 1, 3 and 6 hide their next arrow.
	 */
	private boolean m_isEditMode;
	
	public MaSimpleEditAdapter(Context mContext,List<StructEditItem> list) {
		m_isEditMode = true;
		m_context = mContext;
		m_inflater = LayoutInflater.from(m_context);
		m_list = list;
		m_isEditMode = true;
	}
	
	/**
	 * Takes effect only when rows are next drawn by getView.
	 */
	public void setContentEditMode(boolean bEditMode){
		m_isEditMode = bEditMode;
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public StructEditItem getItem(int position) {
		// Unlike getItemId, this returns the item itself, so callers can read its type and
		// content.
		return m_list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setCallBackListener(CallBackListener callBack){
		m_callBackListener = callBack;
	}
	
	/**
	 * Only switch rows of types 2 and 14 store the flag; other types ignore the call. id must be a
	 * valid index.
	 */
	public void updateCheckStatus(int id,boolean isChecked){
		if (m_list.get(id).getType() == 2 ||
				m_list.get(id).getType() == 14) {
			m_list.get(id).setBtnEnable(isChecked);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (m_list.get(position).getType() == 1
				|| m_list.get(position).getType() == 3
				|| m_list.get(position).getType() == 6) {
			view = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
			final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvContent.setText(m_list.get(position).getContent());
			// The item's input type is tested as a bit mask. If the password variation flag is
			// set, the content is shown as masked password text; otherwise the layout's own input
			// type stays.
			if ((m_list.get(position).getTextInputType() & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD){
				tvContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			if (!m_isEditMode){
				ivNext.setVisibility(View.INVISIBLE);
			}
		}else if (m_list.get(position).getType() == 9) {
			ViewCache cache;
			// A recycled view is used only if its tag is a ViewCache. Views built in the other
			// branches set no such tag here, so they are never reused and a new row is inflated.
			if (convertView == null || !(convertView.getTag() instanceof ViewCache)) {
				view = m_inflater.inflate(R.layout.item_type_list, null);
				cache = new ViewCache(view);
				view.setTag(cache);
			} else {
				view = convertView;
				cache = (ViewCache) view.getTag();
			}
			cache.getTitleView().setText(m_list.get(position).getTitle());
			cache.getContentView().setText(m_list.get(position).getContent());
		}else if (m_list.get(position).getType() == 2) {
			view = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_item_title);
			tvTitle.setText(m_list.get(position).getTitle());
			SlipButton sbtnBypass = (SlipButton) view.findViewById(R.id.sbtn_zone_bypass);
			sbtnBypass.setCheck(m_list.get(position).getBtnEnable());
			// The position stored on the button tells the listener which item to update.
			sbtnBypass.setTag(position);
			sbtnBypass.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean CheckState) {
					// The item is updated before the listener is told, so a callback that reads
					// the list already sees the new state. Without a listener the change is still
					// kept in the item.
					int index = (Integer) v.getTag();
					if (CheckState) {
						m_list.get(index).setBtnEnable(true);
						if (m_callBackListener!=null) {
							m_callBackListener.onVideoCallBack(0, index, "T");
						}
					} else {
						m_list.get(index).setBtnEnable(false);
						if (m_callBackListener!=null) {
							m_callBackListener.onVideoCallBack(0, index, "F");
						}
					}
				}
			});
		}else if (m_list.get(position).getType() == 4) {
			// A spacer row with nothing to bind.
			view = m_inflater.inflate(R.layout.item_ma_empty, null);
		}else if (m_list.get(position).getType() == 8) {
			view = m_inflater.inflate(R.layout.item_ma_selector, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_selected);
			// The tick is shown only for a selected item and is hidden otherwise.
			if(m_list.get(position).getSelected()){
				ivSelect.setVisibility(View.VISIBLE);
			}else{
				ivSelect.setVisibility(View.INVISIBLE);
			}
		}else if (m_list.get(position).getType() == 7) {
			view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			tvName.setText(m_list.get(position).getTitle());
		}else if (m_list.get(position).getType() == 13) {
			view = m_inflater.inflate(R.layout.item_ma_simple_title, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_title);
			tvName.setText(m_list.get(position).getTitle());
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			// Type 13 uses the same layout as type 7 and differs only by hiding the next arrow.
			ivNext.setVisibility(View.INVISIBLE);
		}else if (m_list.get(position).getType() == 15) {
			view = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvContent.setText(m_list.get(position).getContent());
		}else if (m_list.get(position).getType() == 10) {
			ViewCache cache;
			if (convertView == null || !(convertView.getTag() instanceof ViewCache)) {
				view = m_inflater.inflate(R.layout.item_type_list, null);
				// The arrow is hidden only when the row is first inflated for type 10, not when a
				// cached row is reused.
				view.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
				cache = new ViewCache(view);
				view.setTag(cache);
			} else {
				view = convertView;
				cache = (ViewCache) view.getTag();
			}
			cache.getTitleView().setText(m_list.get(position).getTitle());
			cache.getContentView().setText(m_list.get(position).getContent());
		}else if (m_list.get(position).getType() == 11) {
			view = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
			final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			// Type 11 applies the item's input type directly, whereas types 1, 3 and 6 only check
			// it for the password flag.
			tvContent.setInputType(m_list.get(position).getTextInputType());
			tvContent.setText(m_list.get(position).getContent());
		}else if (m_list.get(position).getType() == 12) {
			view = m_inflater.inflate(R.layout.item_ma_simple_status_icon, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(m_list.get(position).getTitle());
			TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
			final int resultStatus = m_list.get(position).getStatus();
			ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_status);
			// Status 3 replaces the icon with the unregistered text. Values outside 0 to 3 leave
			// the layout's default icon and status text as they are.
			switch (resultStatus) {
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				tvStatus.setVisibility(View.GONE);
				break;
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				tvStatus.setVisibility(View.GONE);
				break;
			case 2:
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				tvStatus.setVisibility(View.GONE);
				break;
			case 3:
				ivStatus.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(m_context.getString(R.string.all_unregister));
				break;
			}
		}else if (m_list.get(position).getType() == 14) {
			SwitchViewCache cache;
			// The tag must be a SwitchViewCache, so a recycled type 9 or 10 row tagged with
			// ViewCache is not reused here.
			if (convertView == null || !(convertView.getTag() instanceof SwitchViewCache)) {
				view = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
				cache = new SwitchViewCache(view);
				view.setTag(cache);
			} else {
				view = convertView;
				cache = (SwitchViewCache) view.getTag();
			}
			cache.getTitleView().setText(m_list.get(position).getTitle());

			final int resultStatus = m_list.get(position).getStatus();
			ImageView ivStatus = cache.getStatusView();
			// Unlike type 12, status 3 shows the off icon, and this layout has no status text.
			switch (resultStatus) {
			case 0:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			case 1:
				ivStatus.setImageResource(R.drawable.device_colorlight_on);
				break;
			case 2:
				ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
				break;
			case 3:
				ivStatus.setImageResource(R.drawable.device_colorlight_off);
				break;
			}

			SlipButton sbtnBypass = cache.getButtonView();
			// Check state and tag are set on every bind, because this row may be recycled from
			// another position.
			sbtnBypass.setCheck(m_list.get(position).getBtnEnable());
			sbtnBypass.setTag(position);
			sbtnBypass.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean CheckState) {
					int index = (Integer) v.getTag();
					if (CheckState) {
						m_list.get(index).setBtnEnable(true);
						if (m_callBackListener!=null) {
							m_callBackListener.onVideoCallBack(0, index, "T");
						}
					} else {
						m_list.get(index).setBtnEnable(false);
						if (m_callBackListener!=null) {
							m_callBackListener.onVideoCallBack(0, index, "F");
						}
					}
				}
			});
		}else if (m_list.get(position).getType() == 16){
			view = m_inflater.inflate(R.layout.item_ma_pair_text, null);

			TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
			TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_title_download);
			TextView tvContent2 = (TextView) view.findViewById(R.id.tv_content_sub);

			// The row number counts from 1, e.g. position 0 shows "1".
			tvNum.setText(String.valueOf(position+1));
			tvTitle.setText(m_list.get(position).getTitle());
			tvContent.setText(m_list.get(position).getContent());
			tvTitle2.setText(m_list.get(position).getTitle2());
			tvContent2.setText(m_list.get(position).getContent2());
		}else {
			// Unknown types return convertView unchanged, which may be null or a row built for
			// another type.
			view = convertView;
		}
		return view;
	}

	/**
	 * Caches the title and content views of the item_type_list layout, each looked up once per
	 * row.
	 */
	public class ViewCache {
		private View baseView;
		private TextView nameView;
		private TextView idView;

		public ViewCache(View base) {
			baseView = base;
		}

		public TextView getTitleView() {
			if (nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.tv_title);
			}
			return nameView;
		}

		public TextView getContentView() {
			if (idView == null) {
				idView = (TextView) baseView.findViewById(R.id.tv_content);
			}
			return idView;
		}
	}

	/**
	 * Caches the switch row's name text, status icon and slip button; its title comes from tv_name
	 * rather than tv_title.
	 */
	public class SwitchViewCache {
		private View baseView;
		private TextView nameView;
		private SlipButton buttonView;
		private ImageView statusView;

		public SwitchViewCache(View base) {
			baseView = base;
		}

		public TextView getTitleView() {
			if (nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.tv_name);
			}
			return nameView;
		}

		public ImageView getStatusView() {
			if (statusView == null) {
				statusView = (ImageView) baseView.findViewById(R.id.iv_status);
			}
			return statusView;
		}

		public SlipButton getButtonView() {
			if (buttonView == null) {
				buttonView = (SlipButton) baseView.findViewById(R.id.sbtn_switch);
			}
			return buttonView;
		}
	}
}
