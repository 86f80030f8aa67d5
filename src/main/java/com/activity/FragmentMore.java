/*
 * Builds a small panel with screenshot and playback buttons and forwards each click to the
 * activity that hosts it. The host is cast to MaAlarmVideoActivity when strTypeOfVideo equals
 * "AlarmVideo", and to MaVideoManageMultiDevActivity otherwise, so the field must match the real
 * host before any click.
 */
package com.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevik.R;
import com.util.ViewUtil;

public class FragmentMore extends Fragment
{
	/**
	 * Only the exact value "AlarmVideo" selects the alarm-video host; null or any other value
	 * selects the multi-device host.
	 */
	public String strTypeOfVideo;//AlarmVideo
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_more, null);
		ViewUtil.setViewListener(view, R.id.btn_pic_screen, m_listener);
		ViewUtil.setViewListener(view, R.id.btn_playback, m_listener);
		return view;
	}
	
	View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_pic_screen:
				// getActivity returns null once the fragment is detached, so a late click is
				// dropped instead of cast.
				if(getActivity() != null)
				{
					if(strTypeOfVideo!=null&&strTypeOfVideo.equals("AlarmVideo"))
					{
						((MaAlarmVideoActivity)getActivity()).setTakePicture();
					}
					else
					{
						((MaVideoManageMultiDevActivity)getActivity()).setTakePicture();
					}
				}
				break;
			case R.id.btn_playback:
				if(getActivity() != null)
				{
					if(strTypeOfVideo!=null&&strTypeOfVideo.equals("AlarmVideo"))
					{
						((MaAlarmVideoActivity)getActivity()).setPlayback();
					}
					else
					{
						((MaVideoManageMultiDevActivity)getActivity()).setPlayback();
					}
				}
				break;
			}
		}
	};
}
