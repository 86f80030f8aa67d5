/*
 * Shows four direction buttons that send pan-tilt commands to the video view of the hosting video
 * activity. setPtzEnabled only stores a flag, which onActivityCreated applies to the background
 * and buttons; the flag defaults to false, giving the disabled look. A click does nothing if the
 * host is not a MaBaseVideoActivity. It shows a toast instead of moving the camera when video is
 * not playing.
 */
package com.dorvobex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenratro.MaBaseVideoActivity;
import com.zenratro.VideoBaseView;
import com.cyrevik.R;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;

public class MaPtzFragment extends Fragment {
	
	private boolean m_bIsPtzEn;
	private RelativeLayout m_rlActionControl;
	private Button m_btnTop;
	private Button m_btnBottom;
	private Button m_btnLeft;
	private Button m_btnRight;
	private MaBaseVideoActivity m_videoActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Any other host leaves m_videoActivity null, which turns every click into a no-op.
		if (context instanceof MaBaseVideoActivity) {
			m_videoActivity = (MaBaseVideoActivity) context;
        }
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_ptz, container, false);
		m_rlActionControl = (RelativeLayout) view.findViewById(R.id.rl_action_control);
		m_btnTop = ButtonUtil.setButtonListener(view, R.id.btn_top, m_onClickListener);
		m_btnBottom = ButtonUtil.setButtonListener(view, R.id.btn_bottom, m_onClickListener);
		m_btnLeft = ButtonUtil.setButtonListener(view, R.id.btn_left, m_onClickListener);
		m_btnRight = ButtonUtil.setButtonListener(view, R.id.btn_right, m_onClickListener);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flag is read only here, so calling setPtzEnabled after this point does not change
		// the buttons until the view is created again.
		m_rlActionControl.setBackgroundResource(m_bIsPtzEn ? R.drawable.single_video_action_control : R.drawable.single_video_action_control_disable);
		m_btnTop.setEnabled(m_bIsPtzEn);
		m_btnBottom.setEnabled(m_bIsPtzEn);
		m_btnLeft.setEnabled(m_bIsPtzEn);
		m_btnRight.setEnabled(m_bIsPtzEn);
	}

	public void setPtzEnabled(boolean enabled) {
		m_bIsPtzEn = enabled;
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (m_videoActivity == null) return;
			VideoBaseView videoView = m_videoActivity.getVideoView();
			// Commands are sent only while the video is playing. Otherwise the user is asked to
			// open the video first.
			if (videoView.isPlay()) {
				switch (view.getId()) {
				case R.id.btn_bottom:
					videoView.setPtzBottom();
					break;
				case R.id.btn_left:
					videoView.setPtzLeft();
					break;
				case R.id.btn_right:
					videoView.setPtzRight();
					break;
				case R.id.btn_top:
					videoView.setPtzTop();
					break;

				default:
					break;
				}
			} else {
				ToastUtil.showToastTips(R.string.video_open_please);
			}
		}
	};
	
}
