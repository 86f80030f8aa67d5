/*
 * Shows a list of alarm records supplied by the hosting video activity. onAttach keeps the host,
 * and onCreateView copies the host's alarm list into this fragment's own ArrayList and binds
 * AdapterAlarmVideoInfo to the ListView. The adapter reads that same list directly, so
 * setAlarmInfos only has to replace the list contents and notify the adapter for the rows to
 * redraw.
 */
package com.zenratro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevik.R;

import java.util.ArrayList;

public class MaAlarmVideoInfoFragment extends Fragment
{
	/**
	 * Caches each row's child views and is stored as the row view's tag, so a recycled row skips
	 * the findViewById lookups.
	 */
	static class ViewHolder
	{
		public TextView		tvDevId;
		public TextView		tvAlarmType;
		public TextView		tvAlarmTime;
		public TextView		tvAlarmSubDevAlias;
		public TextView		tvZoneNum;
		public LinearLayout	llAlarmSubDevAlias;
		public LinearLayout	llAlarmZoneNum;
	}

	/**
	 * 报警视频信息适配器
	 */
	public class AdapterAlarmVideoInfo extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_listArrayInfos.size();
		}

		@Override
		public StructAlarmInfo getItem(int position)
		{
			return m_listArrayInfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder	holder	= null;

			// A null convertView means a new row must be inflated and its holder built; a recycled
			// row already carries its holder in its tag.
			if (convertView == null)
			{
				convertView = View.inflate(getActivity(), R.layout.item_alarm_video_info, null);
				holder = new ViewHolder();
				holder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
				holder.tvAlarmSubDevAlias = (TextView) convertView.findViewById(R.id.tv_alarm_sub_dev_alias);
				holder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarm_type);
				holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
				holder.tvZoneNum = (TextView) convertView.findViewById(R.id.tv_alarm_zone_num);
				holder.llAlarmSubDevAlias = (LinearLayout) convertView.findViewById(R.id.ll_sub_dev_alias);
				holder.llAlarmZoneNum = (LinearLayout) convertView.findViewById(R.id.ll_alarm_zone_num);

				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			StructAlarmInfo info = getItem(position);

			holder.tvDevId.setText(info.getAlarmDevId());
			holder.tvAlarmType.setText(info.getAlarmCodeName());
			holder.tvAlarmTime.setText(info.getAlarmTime());

			String subDevAlias = info.getAlarmSubDevAlias();

			// Both branches set visibility because a recycled row may still hold the state of an
			// earlier item. A null or empty alias hides the whole alias row.
			if (TextUtils.isEmpty(subDevAlias))
			{
				holder.llAlarmSubDevAlias.setVisibility(View.GONE);
			}
			else
			{
				holder.llAlarmSubDevAlias.setVisibility(View.VISIBLE);
				holder.tvAlarmSubDevAlias.setText(subDevAlias);
			}

			int nZoneNum = info.getZoneNum();

			// -1 hides the zone row; any other value is shown as text, e.g. zone 3 shows "3".
			if (nZoneNum == -1)
			{
				holder.llAlarmZoneNum.setVisibility(View.GONE);
			}
			else
			{
				holder.llAlarmZoneNum.setVisibility(View.VISIBLE);
				holder.tvZoneNum.setText(nZoneNum + "");
			}

			return convertView;
		}
	}

	public static MaAlarmVideoInfoFragment newInstance()
	{
		MaAlarmVideoInfoFragment fragment = new MaAlarmVideoInfoFragment();

		return fragment;
	}

	/** 报警视频信息适配器 */
	private AdapterAlarmVideoInfo	m_adapterAlarmVideoInfo;

	/** 报警视频信息列表 */
	private ArrayList<StructAlarmInfo>	m_listArrayInfos;

	/** 视频播放activity */
	private MaBaseVideoActivity		m_videoActivity;

	@Override
	public void onAttach(Context context)
	{
		// The cast requires the host to be a MaBaseVideoActivity, otherwise attaching throws
		// ClassCastException.
		m_videoActivity = (MaBaseVideoActivity) context;

		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 根据布局文件fragment_alarm_video_info.xml生成view
		View	view	= inflater.inflate(R.layout.fragment_alarm_video_info, container, false);
		// 初始化listview视图并配置适配器
		ListView lv_alarm_video_info = (ListView) view.findViewById(R.id.lv_alarm_video_info);
		m_listArrayInfos = new ArrayList<StructAlarmInfo>();
		// The host's list is copied into a new ArrayList, so later changes to the host's list
		// don't reach this view. ArrayList.addAll throws on null, so the host must override
		// getAlarmInfos to return a list.
		m_listArrayInfos.addAll(m_videoActivity.getAlarmInfos());
		m_adapterAlarmVideoInfo = new AdapterAlarmVideoInfo();
		lv_alarm_video_info.setAdapter(m_adapterAlarmVideoInfo);

		return view;
	}

	/** 设置报警信息 */
	public void setAlarmInfos(ArrayList<StructAlarmInfo> infos)
	{
		// The list and adapter are created in onCreateView, so this may only be called once the
		// view exists.
		m_listArrayInfos.clear();
		m_listArrayInfos.addAll(infos);
		m_adapterAlarmVideoInfo.notifyDataSetChanged();
	}
}
