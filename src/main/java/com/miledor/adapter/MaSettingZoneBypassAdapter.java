/*
 * Lists zones with their bypass state by decoding each zone's integer state in m_listByway bit by
 * bit. Bit 0 means active, bits 0 and 1 together mean alarm, and bit 2 means bypass. Rows are
 * recycled through a ViewCache kept as the view's tag. Toggling a row's slip button reports the
 * row index and "T" or "F" to the registered CallBackListener. updateCheckStatus sets or clears
 * the bypass bit in the same list that getList returns.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

import java.util.List;

public class MaSettingZoneBypassAdapter extends BaseAdapter {
	private LayoutInflater m_inflater;
	private Context m_context;
	private List<Integer> m_listByway;
	private List<String> m_listName;
	private CallBackListener m_callBackListener;
	private int m_s32DevVersion;

	public MaSettingZoneBypassAdapter(Context mContext,
			List<Integer> listByway, List<String> listName) {
		m_context = mContext;
		// Read once here, so the version-dependent name display is fixed for the life of this
		// adapter.
		m_s32DevVersion = SharedPreferencesUtil.getLoginDevVersion();
		m_inflater = LayoutInflater.from(m_context);
		m_listByway = listByway;
		m_listName = listName;
	}

	@Override
	public int getCount() {
		if (m_listByway != null) {
			return m_listByway.size();
		} else {
			// With no list the view shows no rows instead of failing.
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCallBackListener(CallBackListener callBack) {
		m_callBackListener = callBack;
	}

	public List<Integer> getList() {
		return m_listByway;
	}

	public void updateData(List<Integer> listByway) {
		// Only the reference is swapped; rows show the new states once the view redraws them.
		m_listByway = listByway;
	}

	// bit 2 of a zone state is the bypass flag
	public void updateCheckStatus(int id, boolean isChecked) {
		// Setting ORs in 4, e.g. state 1 becomes 5. Clearing masks with 0xFB, e.g. 7 becomes 3,
		// and this also drops any bits above the low byte. id must be a valid index into
		// m_listByway.
		if (isChecked) {
			int tmpCheck = m_listByway.get(id)
					| 4;
			m_listByway.set(id, tmpCheck);
		} else {
			int tmpUnCheck = m_listByway.get(id)
					& 0xFB;
			m_listByway.set(id, tmpUnCheck);
		}
	}

	/**
	 * Holds one row's child views, looking each up on first use and keeping it, so a recycled row
	 * skips repeated findViewById calls.
	 */
	public class ViewCache {
		private View baseView;
		private TextView idView;
		private ImageView alarmView;
		private ImageView faultView;
		private TextView statusView;
		private SlipButton slipBtn;

		public ViewCache(View base) {
			baseView = base;
		}

		public TextView getIdView() {
			if (idView == null) {
				idView = (TextView) baseView.findViewById(R.id.tv_id);
			}
			return idView;
		}

		public ImageView getAlarmView() {
			if (alarmView == null) {
				alarmView = (ImageView) baseView.findViewById(R.id.iv_alarm);
			}
			return alarmView;
		}

		public ImageView getFaultView() {
			if (faultView == null) {
				faultView = (ImageView) baseView.findViewById(R.id.iv_fault);
			}
			return faultView;
		}

		public TextView getStatusView() {
			if (statusView == null) {
				statusView = (TextView) baseView.findViewById(R.id.tv_status);
			}
			return statusView;
		}

		public SlipButton getButtonView() {
			if (slipBtn == null) {
				slipBtn = (SlipButton) baseView
						.findViewById(R.id.sbtn_zone_bypass);
			}
			return slipBtn;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int id = position;
		View view;
		ViewCache cache;
		// A freshly inflated row gets a new ViewCache as its tag; a recycled row is expected to
		// carry the ViewCache set here.
		if (convertView == null) {
			view = m_inflater.inflate(R.layout.item_ma_simple_bypass, null);
			cache = new ViewCache(view);
			view.setTag(cache);
		} else {
			view = convertView;
			cache = (ViewCache) view.getTag();
		}
		TextView tvIndex = cache.getIdView();
		// zone names are only available from device version 48 on
		if (m_s32DevVersion >= 48
				&& m_listName.size()>0) {
			// When names exist, m_listName needs an entry for every position. An empty name falls
			// back to the padded number, e.g. position 4 shows " 5".
			String name = m_listName.get(position);
			if (!TextUtils.isEmpty(name)) {
				tvIndex.setText(name);
			} else {
				tvIndex.setText(String.format("%2d", id + 1));
			}
		} else {
			tvIndex.setText(String.format("%2d", id + 1));
		}

		ImageView ivAlram = cache.getAlarmView();
		// The alarm icon needs both low bits set, e.g. 3 or 7 shows it while 1 does not.
		if ((m_listByway.get(id) & 3) == 3) {
			ivAlram.setVisibility(View.VISIBLE);
		} else {
			ivAlram.setVisibility(View.INVISIBLE);
		}

		ImageView ivFault = cache.getFaultView();
		// The fault icon needs the low byte above 8 and bit 0 set, e.g. 9 shows it while 5 and 8
		// do not.
		if ((m_listByway.get(id) & 0xFF) > 8
				&& (m_listByway.get(id) & 1) == 1) {
			ivFault.setVisibility(View.VISIBLE);
		} else {
			ivFault.setVisibility(View.INVISIBLE);
		}

		TextView tvStatus = cache.getStatusView();
		SlipButton sbtnBypass = cache.getButtonView();
		// bit 0 marks an active zone, which can be bypassed
		if ((m_listByway.get(id) & 1) == 1) {
			sbtnBypass.setVisibility(View.VISIBLE);
			tvStatus.setVisibility(View.GONE);
			// The switch mirrors the bypass bit, so a state of 5 appears switched on.
			sbtnBypass.setCheck((m_listByway.get(id) & 4) == 4);
			// The position is stored on the button, so the listener reads the row the button is
			// currently bound to even after recycling.
			sbtnBypass.setTag(id);
			sbtnBypass.setOnChangedListener(new SlipButton.OnChangedListener() {

				@Override
				public void OnChanged(View v, boolean CheckState) {
					int index = (Integer) v.getTag();
					if (CheckState) {
						// setCallBackListener must have been called before the user toggles a
						// switch. The listener only reports the change and does not touch
						// m_listByway.
						m_callBackListener.onVideoCallBack(0, index, "T");
					} else {
						m_callBackListener.onVideoCallBack(0, index, "F");
					}
				}
			});
		} else {
			// Inactive zones hide the switch and show the status text instead.
			sbtnBypass.setVisibility(View.GONE);
			tvStatus.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
