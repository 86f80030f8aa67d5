package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tech.struct.StructReplayTimeLine;
import com.zenratro.TimeBarScaleGlnkView;

import java.util.List;

/**
 * The playback time bar of a NetCore camera: the ruler of TimeBarScaleGlnkView, driving the replay
 * of a RealView. Where the bar is let go is where the replay plays from; while it plays, the
 * time of the shown frame (RealView.TIME_SEC_NOW, seconds since 00:00) moves the bar.
 */
public class TimeBarScaleView extends TimeBarScaleGlnkView {

	private RealView m_videoView;
	private StructReplayTimeLine m_replayTime;
	private boolean m_bIsPlay = false;
	private int m_s32Secs = -1; // 选中的时间(秒), -1 while nothing is chosen

	public TimeBarScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnValueChangeListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(int year, int month, int day, int hour, int minute, int sec) {
				// Seconds since 00:00, e.g. 13:05:30 gives 47130.
				m_s32Secs = hour * 3600 + minute * 60 + sec;
				// While playing, moving the bar restarts the replay there; while stopped, the time
				// is only kept for the next play.
				if (m_bIsPlay) {
					startReplay();
				}
			}
		});
	}

	/** The view the bar plays in; a new view is not playing yet */
	public void setVideoView(RealView videoView) {
		m_videoView = videoView;
		m_bIsPlay = false;
		m_videoView.setVideoListener(new VideoListener() {
			@Override
			public void onVideoCallBack(int s32Event, final int s32Result) {
				// Only times within one day, 0 to 86399, move the bar.
				if (s32Event == RealView.TIME_SEC_NOW && s32Result >= 0 && s32Result < 24 * 3600) {
					// Comes from the player's thread; the bar is moved on the UI thread.
					post(new Runnable() {
						@Override
						public void run() {
							onPlayTime(s32Result);
						}
					});
				}
			}
		});
	}

	@Override
	public void setVideoTime(StructReplayTimeLine replayTimeLine) {
		m_replayTime = replayTimeLine;
		super.setVideoTime(replayTimeLine);
	}

	/** 切换刻度 (1 or 2 hours a unit); the button shows the zoomed state as selected */
	public void setScaleUnit(View v) {
		int s32Scale = setScaleUnit();
		v.setSelected(s32Scale == 2);
	}

	/**
	 * Plays from the chosen time; with none chosen yet, from the start of the first recording of
	 * the day.
	 */
	public void play() {
		m_bIsPlay = true;
		if (m_s32Secs < 0) {
			// With no recordings, or none set yet, the replay starts at 00:00.
			List<StructReplayTimeLine.StructTime> listTime = m_replayTime != null ? m_replayTime.getListTime() : null;
			m_s32Secs = (listTime != null && listTime.size() > 0) ? listTime.get(0).getTimeS() : 0;
			onPlayTime(m_s32Secs);
		}
		startReplay();
	}

	/** Stops the replay; the next play goes on from the last time shown */
	public void stop() {
		m_bIsPlay = false;
		if (m_videoView != null) {
			m_videoView.stopReplay();
		}
	}

	/** Clears the recordings and the chosen time */
	@Override
	public void reset() {
		super.reset();
		m_s32Secs = -1;
		m_bIsPlay = false;
	}

	private void startReplay() {
		// Nothing is requested until both the view and the day's recordings are set.
		if (m_videoView != null && m_replayTime != null) {
			m_videoView.setWaitReplayTime(m_replayTime.getYear(), m_replayTime.getMon(),
					m_replayTime.getDay(), m_s32Secs);
		}
	}

	private void onPlayTime(int s32Secs) {
		m_s32Secs = s32Secs;
		// Only the time of day is set; e.g. 47130 s becomes 13:05:30.
		StructReplayTimeLine time = new StructReplayTimeLine();
		time.setHour(s32Secs / 3600);
		time.setMin(s32Secs % 3600 / 60);
		time.setSecond(s32Secs % 60);
		seekToTime(time);
	}
}
