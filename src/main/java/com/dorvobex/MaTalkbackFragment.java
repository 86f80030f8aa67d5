/*
 * Provides a talk button and an audio toggle for the hosting video activity. The talk button shows
 * the fl_talkback layout, tells the activity to start talkback, and plays the TalkBack object if
 * one is set. The audio button asks the activity to toggle audio and then redraws its icon from
 * the activity's new state.
 */
package com.dorvobex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenratro.MaBaseVideoActivity;
import com.cyrevik.R;
import com.util.ButtonUtil;
import com.view.TalkBack;

public class MaTalkbackFragment extends Fragment {

	private MaBaseVideoActivity m_videoActivity;
	private TalkBack m_talkBack;
	private Button m_btnCtrlOpenAudio;

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof MaBaseVideoActivity) {
			m_videoActivity = (MaBaseVideoActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_talkback, container, false);
		ButtonUtil.setButtonListener(view, R.id.btn_talkback, m_onClickListener);
		m_btnCtrlOpenAudio = ButtonUtil.setButtonListener(view, R.id.btn_ctrl_audio, m_onClickListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (m_videoActivity != null) {
			// Syncs the audio icon with the activity's current audio state once the view exists.
			videoCtrlAudio(m_videoActivity.isOpenAudio());
		}
		super.onActivityCreated(savedInstanceState);
	}

	public void setTalkBack(TalkBack talkBack) {
		m_talkBack = talkBack;
	}

	/**
	 * Needs a prior setTalkBack, since m_talkBack is used without a null check. Afterwards it is
	 * null, so setFullDuplex also needs a new setTalkBack.
	 */
	public void destroyTalkBack() {
    	m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
	}

	public void videoCtrlAudio(boolean open) {
		// Returns early while the fragment is not added. Otherwise the button set in onCreateView
		// is used.
		if (!isAdded()) {
			return;
		}
		m_btnCtrlOpenAudio.setBackgroundResource(open ? R.drawable.replay_open_audio : R.drawable.replay_close_audio);
	}

	public void setFullDuplex(boolean fullDuplex) {
		m_talkBack.setFullDuplex(fullDuplex);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_talkback:
				if (m_videoActivity != null) {
					m_videoActivity.findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);
					m_videoActivity.startTalkback();
				}
				if (m_talkBack != null) {
					m_talkBack.play();
				}
				break;
			case R.id.btn_ctrl_audio:
				if (m_videoActivity != null) {
					// Passes the current state to ctrlAudio, then reads it again, so the icon
					// shows whatever ctrlAudio changed.
					m_videoActivity.ctrlAudio(m_videoActivity.isOpenAudio());
					videoCtrlAudio(m_videoActivity.isOpenAudio());
				}
				break;
			default:
				break;
			}
		}
	};
}
