/*
 * Wraps one video tile: it inflates the view_real layout, hosts a VideoSurface inside it and
 * drives the tile's buttons, labels, seek bar and arrows. Most UI changes are posted as integer
 * message ids through setView or setLabel to mHandler, which updates the widgets on the handler's
 * thread. The surface reports events through a VideoListener, and those events are turned into the
 * same message ids, so surface event codes and these ids share one number space. Taps, long
 * presses and flings come through a GestureDetector; flings move the PTZ when it is enabled, and a
 * timer later hides the arrow. setNetInfo must run before any call that reads the channel.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.struct.StructNetInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class RealView extends FrameLayout implements GestureDetector.OnGestureListener {
	private Context m_Context;
	private LinearLayout m_layoutReal;
	private Button m_btnPlay;
	private ImageView m_ivBox,m_ivLeft,m_ivRight,m_ivTop,m_ivBottom;
	private TextView m_text, m_tvTimeStart, m_tvTimeEnd;
	private LinearLayout m_layoutTime;
	private Timer m_timer, m_timer1Sec, m_timer2Sec;
	private PlaySeekBar m_seekBar;
	private ProgressBar m_progressBar;
	/**
	 * Tile index given to the constructor; it is sent back in every callback, shown 1-based in the
	 * channel label, used as the Ch value in replay maps and decides which VideoSurface
	 * constructor runs.
	 */
	private int m_s32Num = 0;
	private ICallBack m_icallBack, m_doubleClickCallBack;
	private VideoSurface m_realSurface;
	private StructNetInfo m_stNetInfo;
	private boolean m_isShowBorder;
	private GestureDetector m_detector;
	private HiddenTask m_task;
	private boolean m_isCanPtz = false;
	/**
	 * Step passed to setPtzEx with each fling; setPtzCtrl(boolean, int) maps 1..100 onto 50..5000,
	 * while setPtzStep stores any value unchecked.
	 */
	private int m_s32PtzStep = 1000;
	private static final int MAX_PTZ_STEP = 5000;
	/**
	 * Set by startPreRealPlay; when VIDEO_PLAYED is handled while this is true, playback is
	 * stopped and the flag cleared.
	 */
	private boolean m_isPreViewStart = false;
	private boolean m_isPreViewFinished = false;
	/**
	 * When false, the start methods post VIDEO_NO_SOURCE instead of starting playback.
	 */
	private boolean m_isHaveVideo = true;
	private AutoRecordTask m_autoRecordTask1Sec, m_autoRecordTask2Sec;
	private VideoListener m_videoListener = null;
	//回放
	private boolean m_bIsReplay = false;
	//本地回放
	private String m_strPlaybackPath = null;
	//自动录像
	private boolean m_bIsAutoRecord = false;

	/**
	 * Message ids for mHandler; the surface's listener forwards its event codes straight into
	 * these, so a new code needs a case here to have any effect.
	 */
	public final static int PROGRESS_BAR_GONE = 1;
	public final static int PROGRESS_BAR_VISIBLE = 2;
	public final static int BUTTON_PLAY_GONE = 3;
	public final static int BUTTON_PLAY_VISIBLE = 4;
	public final static int IMAGE_BOX_GONE = 5;
	public final static int IMAGE_BOX_VISIBLE = 6;
	public final static int INIT_SURFACE = 7;
	public final static int DOWNLOAD_MODE = 8;
	public final static int PLAYFILE_MODE = 9;
	public final static int TEXT_SHOW_SPEED = 10;
	public final static int TEXT_SHOW_CH = 11;
	public final static int TEXT_SHOW_FINISH = 12;
	public final static int TEXT_SHOW_CLEAR = 13;
	public final static int TEXT_SHOW_DOWNLOAD = 14;
	public final static int TEXT_SHOW_TIME_START = 15;
	public final static int TEXT_SHOW_TIME_END = 16;
	public final static int SEEKBAR_SHOW_TIME_NOW = 17;
	public final static int REMOTE_VIDEO_FINISH = 18;
	public final static int IMAGE_GONE = 19;
	public final static int IMAGE_ALL_GONE = 20;
	public final static int IMAGE_LEFT_SHOW = 21;
	public final static int IMAGE_RIGHT_SHOW = 22;
	public final static int IMAGE_TOP_SHOW = 23;
	public final static int IMAGE_BOTTOM_SHOW = 24;
	public final static int VIDEO_PLAYED = 25;
	public final static int VIDEO_NO_SOURCE = 26;
	public final static int TIME_SEC_NOW = 27;
	public final static int INIT_SURFACE_PRERECORD = 28;
	
	
	/**
	 * type is 0 for taps and normal play-button clicks and 1 for play-button clicks in replay
	 * mode; s32Num is this tile's index.
	 */
	public interface ICallBack {
		public void onClickView(int type, int s32Num);
	}

	public RealView(Context context, int s32Num) {
		super(context);
		m_s32Num = s32Num;
		setView(context);
	}

	public void setOnClick(ICallBack callBack) {
		m_icallBack = callBack;
	}

	public void setOnDoubleClick(ICallBack callBack) {
		m_doubleClickCallBack = callBack;
	}

	public void setVideoListener(VideoListener videoListener) {
		m_videoListener = videoListener;
	}

	public void refresh() {
		if (m_realSurface != null) {
			m_realSurface.refresh();
		}
	}

	public void setNetInfo(StructNetInfo stNetInfo) {
		m_stNetInfo = stNetInfo;
		if (m_realSurface != null) {
			m_realSurface.setNetInfo(m_stNetInfo);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the view; messages posted from timer threads are handled there.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_BAR_GONE:
				m_progressBar.setVisibility(View.GONE);
				// Auto-record is one-shot: the flag is cleared here, so it runs once per
				// setAutoRecord(true). Two AutoRecordTasks are scheduled at 1000 and 2000 ms on
				// daemon timers even when nothing is playing, because each task checks isPlay
				// itself.
				if(m_bIsAutoRecord)
				{
					m_bIsAutoRecord = false;
					if(m_realSurface.isPlay())
					{
						m_realSurface.shotScreen();
						m_realSurface.startRecordVideo();
					}
					m_autoRecordTask1Sec = new AutoRecordTask();
					m_timer1Sec = new Timer(true);
					m_timer1Sec.schedule(m_autoRecordTask1Sec, 1000);
					m_autoRecordTask2Sec  = new AutoRecordTask();
					m_timer2Sec = new Timer(true);
					m_timer2Sec.schedule(m_autoRecordTask2Sec, 2000);
				}
				break;
			case PROGRESS_BAR_VISIBLE:
				m_progressBar.setVisibility(View.VISIBLE);
				break;
			case BUTTON_PLAY_GONE:
				m_btnPlay.setVisibility(View.GONE);
				break;
			case BUTTON_PLAY_VISIBLE:
				m_btnPlay.setVisibility(View.VISIBLE);
				break;
			case IMAGE_BOX_GONE:
				m_ivBox.setVisibility(View.GONE);
				break;
			case IMAGE_BOX_VISIBLE:
				m_ivBox.setVisibility(View.VISIBLE);
				break;
			// Reached when a start method finds no surface: the surface is created here, wired to
			// the listener and started, so the start completes asynchronously.
			case INIT_SURFACE:
			case INIT_SURFACE_PRERECORD:
				m_realSurface = new VideoSurface(m_Context);
				m_layoutReal.addView(m_realSurface, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				m_realSurface.setVideoListener(new VideoListener() {

					@Override
					public void onVideoCallBack(int s32Event, int s32Result) {
						// Per-second time events go only to the outer listener and never reach the
						// handler.
						if (s32Event == TIME_SEC_NOW) {
							if (m_videoListener != null) {
								m_videoListener.onVideoCallBack(s32Event, s32Result);
							}
							return;
						}
						if (s32Event == TEXT_SHOW_FINISH) {
							setView(TEXT_SHOW_FINISH);
							setView(BUTTON_PLAY_VISIBLE);
							setView(PROGRESS_BAR_GONE);
						}

						// Events that carry a value go through setLabel so that arg1 holds it;
						// every other code becomes a bare message.
						if (s32Event == TEXT_SHOW_SPEED
								|| s32Event == TEXT_SHOW_DOWNLOAD
								|| s32Event == TEXT_SHOW_TIME_START
								|| s32Event == TEXT_SHOW_TIME_END
								|| s32Event == SEEKBAR_SHOW_TIME_NOW) {
							setLabel(s32Event, s32Result);
						} else {
							setView(s32Event);
						}
					}
				});
				m_realSurface.setNetInfo(m_stNetInfo);
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.VISIBLE);
				// Reads the channel from m_stNetInfo, so setNetInfo must have been called before
				// the start request was posted.
				if (msg.what == INIT_SURFACE_PRERECORD){
					m_realSurface.startRealPreRecordPlay(m_stNetInfo.getCh());
				}else{
					m_realSurface.startPlayReal(m_stNetInfo.getCh());
				}
				break;
			case DOWNLOAD_MODE:
				m_layoutTime.setVisibility(View.INVISIBLE);
				m_tvTimeStart.setVisibility(View.GONE);
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				m_seekBar.setProgress(0);
				m_text.setText("");
				break;
			case PLAYFILE_MODE:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_tvTimeStart.setVisibility(View.VISIBLE);
				m_tvTimeEnd.setText("00:00:00");
				m_seekBar.setProgress(0);
				m_text.setText("");
				break;
			case TEXT_SHOW_SPEED:
				// A speed of 0 is shown as "<1 KB/s"; for example, 35 is shown as "  35 KB/s".
				if (msg.arg1 == 0) {
					m_text.setText("  <1 KB/s");
				} else {
					m_text.setText("  " + msg.arg1 + " KB/s");
				}
				break;
			case TEXT_SHOW_CH:
				// Adds 1 to the tile index, so tile 0 is labelled channel 1.
				m_text.setText("  " + m_Context.getString(R.string.select_ch)
						+ (m_s32Num + 1));
				break;
			case TEXT_SHOW_FINISH:
				m_text.setText("Play Finish");
				break;
			case TEXT_SHOW_CLEAR:
				m_text.setText("");
				break;
			case TEXT_SHOW_DOWNLOAD:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_seekBar.setProgress(msg.arg1);
				m_text.setText("");
				m_tvTimeEnd.setText("  " + msg.arg1 + " %");
				break;
			case TEXT_SHOW_TIME_START:
				int h, m, s;
				// Splits seconds into h:m:s; for example, 3725 gives h=1, m=(3725-3600)/60=2,
				// s=3725%60=5, so the label reads "01:02:05". Totals of 100 hours or more widen
				// the hour field.
				h = msg.arg1 / 3600;
				m = (msg.arg1 - (h * 3600)) / 60;
				s = (msg.arg1) % 60;
				m_tvTimeStart
						.setText(String.format("%02d:%02d:%02d", h, m, s));
				break;
			case TEXT_SHOW_TIME_END:
				h = msg.arg1 / 3600;
				m = (msg.arg1 - (h * 3600)) / 60;
				s = (msg.arg1) % 60;
				m_tvTimeEnd.setText(String.format("%02d:%02d:%02d", h, m, s));
				break;
			case SEEKBAR_SHOW_TIME_NOW:
				m_text.setText("");
				m_seekBar.setProgress(msg.arg1);
				break;
			case REMOTE_VIDEO_FINISH:
				m_text.setText(m_Context.getString(R.string.real_finish));
				break;
			// Each arrow case leaves exactly one arrow visible, or none for IMAGE_ALL_GONE.
			case IMAGE_ALL_GONE:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_LEFT_SHOW:
				m_ivLeft.setVisibility(View.VISIBLE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_RIGHT_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.VISIBLE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_TOP_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.VISIBLE);
				m_ivBottom.setVisibility(View.GONE);
				break;
			case IMAGE_BOTTOM_SHOW:
				m_ivLeft.setVisibility(View.GONE);
				m_ivRight.setVisibility(View.GONE);
				m_ivTop.setVisibility(View.GONE);
				m_ivBottom.setVisibility(View.VISIBLE);
				break;
			// A preview started by startPreRealPlay runs only until the surface reports this
			// event. The finished flag is set even when no preview is active.
			case VIDEO_PLAYED:
				m_isPreViewFinished = true;
				if (m_isPreViewStart) {
					stopPlayReal();
					m_isPreViewStart = false;
				}
				break;
			case VIDEO_NO_SOURCE:
				if (m_layoutReal != null) {
					// Removes the surface from the layout and shows the empty-video background;
					// m_realSurface keeps its reference.
					m_layoutReal.removeAllViewsInLayout();
					m_layoutReal.setBackgroundResource(R.drawable.all_video_bg);
				}
				m_btnPlay.setVisibility(View.GONE);
				m_progressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts asynchronously and may be called from any thread; messages posted from one thread are
	 * handled in the order they were posted.
	 */
	public void setView(int msgId) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgId;
		msg.sendToTarget();
	}

	public void setLabel(int msgId, int val) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgId;
		msg.arg1 = val;
		msg.sendToTarget();
	}

	/**
	 * Requires setNetInfo to have been called first.
	 */
	public int getCh() {
		return m_stNetInfo.getCh();
	}

	/**
	 * With no surface, creation and start happen later in the INIT_SURFACE case; otherwise the
	 * surface is started directly and the UI updates are posted.
	 */
	public void startRealPlay() {
		if (m_isHaveVideo) {
			if (m_realSurface == null) {
				setView(INIT_SURFACE);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}
	
	public void startRealPreRecordPlay() {
		if (m_isHaveVideo) {
			if (m_realSurface == null) {
				setView(INIT_SURFACE_PRERECORD);
			} else {
				setView(PROGRESS_BAR_VISIBLE);
				setView(BUTTON_PLAY_GONE);
				m_realSurface.startRealPreRecordPlay(m_stNetInfo.getCh());
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}
	
	/**
	 * Arms the preview flags before starting, so the next VIDEO_PLAYED stops playback. Here the
	 * surface is started before the UI messages are posted.
	 */
	public void startPreRealPlay() {
		if (m_isHaveVideo) {
			m_isPreViewStart = true;
			m_isPreViewFinished = false;
			if (m_realSurface == null) {
				setView(INIT_SURFACE);
			} else {
				m_realSurface.startPlayReal(m_stNetInfo.getCh());
				setView(BUTTON_PLAY_GONE);
				setView(PROGRESS_BAR_VISIBLE);
			}
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	/**
	 * Requires an existing surface; there is no null check.
	 */
	public void startPlayLocalFile(String path) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_realSurface.startPlayLocalFile(path);
	}

	public void stopPlayLocalFile() {
		if (m_realSurface != null) {
			m_realSurface.stopPlayLocalFile();
		}
	}
	
	/**
	 * The progress bar is hidden and the play button shown even when there is no surface.
	 */
	public void pausePlay() {
		if (m_realSurface != null) {
			m_realSurface.pausePlay();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}
	
	//网络回放暂停
	public void pausePlayback() {
		if (m_realSurface != null) {
			m_realSurface.pausePlayback();
		}
	}
	
	//本地回放暂停
	public void pausePlaybackLocal() {
		if (m_realSurface != null) {
			m_realSurface.pausePlayback();
		}
		setView(PROGRESS_BAR_GONE);
		setView(BUTTON_PLAY_VISIBLE);
	}
	
	/**
	 * Requires an existing surface.
	 */
	public void continuePlay() {
		m_realSurface.continuePlay();
		setView(BUTTON_PLAY_GONE);
	}

	public boolean isPlay() {
		if(m_realSurface == null) {
			return false;
		}
		return m_realSurface.isPlay();
	}

	/**
	 * 判断当前播放是否为音频
	 */
	public boolean isAudio() {
		if(m_realSurface == null) {
			return false;
		}
		return m_realSurface.isAudio();
	}
	
	/**
	 * 打开音频
	 */
	public boolean openAudio() {
		if(m_realSurface == null) {
			return false;
		}
		// Uses the channel from m_stNetInfo, so setNetInfo must have been called.
		return m_realSurface.openAudio(m_stNetInfo.getCh());
	}
	
	/**
	 * 关闭音频
	 */
	public boolean closeAudio() {
		if(m_realSurface == null) {
			return false;
		}
		return m_realSurface.closeAudio(m_stNetInfo.getCh());
	}
	
	public boolean isPause() {
		if(m_realSurface == null) {
			return false;
		}
		return m_realSurface.isPause();
	}

	/**
	 * When video is available this calls the surface without a null check, so a surface must
	 * exist.
	 */
	public void continueSubVideo() {
		if (m_isHaveVideo) {
			setView(PROGRESS_BAR_VISIBLE);
			setView(BUTTON_PLAY_GONE);
			m_realSurface.continueSubVideo(m_stNetInfo.getCh());
		} else {
			setView(VIDEO_NO_SOURCE);
		}
	}

	public void pauseSubVideo() {
		if (m_realSurface != null) {
			m_realSurface.pauseSubVideo(m_stNetInfo.getCh());
		}
	}

	/**
	 * Only acts while playing; it then restores the play button and puts the channel label back.
	 */
	public void stopPlayReal() {
		if (m_realSurface != null && m_realSurface.isPlay()) {
			m_realSurface.stopPlayReal(m_stNetInfo.getCh());
			setView(PROGRESS_BAR_GONE);
			setView(BUTTON_PLAY_VISIBLE);
			setView(TEXT_SHOW_CH);
		}
	}

	public void setShowBorder(boolean isShowBorder) {
		m_isShowBorder = isShowBorder;
		if (isShowBorder) {
			setView(IMAGE_BOX_VISIBLE);
		} else {
			setView(IMAGE_BOX_GONE);
		}
	}

	public void setIsHaveVideo(boolean isHaveVideo) {
		m_isHaveVideo = isHaveVideo;
	}
	
	public boolean getIsHaveVideo() {
		return m_isHaveVideo;
	}

	public void setHidText() {
		setView(TEXT_SHOW_CLEAR);
	}

	public void setShowPlayButton(boolean bShow) {
		if (bShow) {
			setView(BUTTON_PLAY_VISIBLE);
		} else {
			setView(BUTTON_PLAY_GONE);
		}
	}

	public boolean isShowBorder() {
		return m_isShowBorder;
	}

	/**
	 * 开始录像
	 */
	public int startRecordVideo() {
		if(m_realSurface != null) {
			return m_realSurface.startRecordVideo();
		}
		
		return -1;
	}

	/**
	 * 停止录像
	 */
	public void stopRecordVideo() {
		if(m_realSurface != null) {
			m_realSurface.stopRecordVideo();
		}
	}
	
	/**
	 * 正在录像
	 */
	public boolean isRecord() {
		if(m_realSurface != null) {
			return m_realSurface.isRecord();
		}
		return false;
	}
	
	/**
	 * 截图
	 */
	public boolean shotScreen() {
		if(m_realSurface != null) {
			return m_realSurface.shotScreen();
		}
		return false;
	}

	/**
	 * Requires an existing surface, unlike startDownLoadCloudVideoFile, which checks for null.
	 */
	public void startDownLoadVideoFile(int s32FileIndex) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		m_realSurface.startDownLoadVideoFile(s32FileIndex);
	}

	public void startDownLoadCloudVideoFile(int s32FileIndex) {
		setView(TEXT_SHOW_CLEAR);
		setView(BUTTON_PLAY_GONE);
		if (m_realSurface != null) {
			m_realSurface.startDownLoadCloudVideoFile(s32FileIndex);
		}
	}
	
	public void stopDownLoadVideoFile() {
		if (m_realSurface != null) {
			m_realSurface.stopDownLoadVideoFile();
		}
	}

	/**
	 * One-time construction: it builds the gesture detector, inflates the layout, binds the
	 * widgets and listeners, creates the surface when the index allows, and finally adds the
	 * inflated tree as this view's only child.
	 */
	private void setView(Context context) {
		m_Context = context;
		m_detector = new GestureDetector(this.getContext(), this);

		LayoutInflater mInflate = LayoutInflater.from(m_Context);
		View view = mInflate.inflate(R.layout.view_real, null);
		m_progressBar = (ProgressBar) view.findViewById(R.id.pb_wait);
		m_layoutReal = (LinearLayout) view.findViewById(R.id.layout_real);
		m_layoutTime = (LinearLayout) view.findViewById(R.id.layout_time);
		m_btnPlay = (Button) view.findViewById(R.id.btn_play);
		m_ivBox = (ImageView) view.findViewById(R.id.iv_box);

		m_seekBar = (PlaySeekBar) view.findViewById(R.id.sb_time);
		m_text = (TextView) view.findViewById(R.id.tv_show);
		m_tvTimeStart = (TextView) view.findViewById(R.id.tv_timeStart);
		m_tvTimeEnd = (TextView) view.findViewById(R.id.tv_timeEnd);
		m_progressBar.setVisibility(View.GONE);
		
		m_ivLeft = (ImageView) view.findViewById(R.id.iv_left);
		m_ivRight = (ImageView) view.findViewById(R.id.iv_right);
		m_ivTop = (ImageView) view.findViewById(R.id.iv_top);
		m_ivBottom = (ImageView) view.findViewById(R.id.iv_bottom);

		m_btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replay mode reports type 1. Otherwise, when a local playback path is set, the
				// button resumes or starts that file itself; if no path is set, it reports type 0.
				if(!m_bIsReplay)
				{
					if(m_strPlaybackPath != null)
					{
						if (m_realSurface.isPlay())
							m_realSurface.continuePlay();
						else
							m_realSurface.startPlayLocalFile(m_strPlaybackPath);
					}
					else
					{
						if (m_icallBack != null) {
							m_icallBack.onClickView(0, m_s32Num);
						}
					}
				}
				else
				{
					if (m_icallBack != null) {
						m_icallBack.onClickView(1, m_s32Num);
					}
				}
			}
		});

		// A long press on the button goes to the double-click callback with type 0 and is
		// consumed.
		m_btnPlay.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (m_doubleClickCallBack != null) {
					m_doubleClickCallBack.onClickView(0, m_s32Num);
				}
				return true;
			}
		});

		// The condition amounts to m_s32Num >= 0; a negative index leaves m_realSurface null until
		// an INIT_SURFACE message is handled. Index 0 uses the one-argument constructor, and every
		// other index passes 255.
		if (m_s32Num == 0
				|| m_s32Num == 255
				|| m_s32Num > 0) {
			if (m_s32Num == 0) {
				m_realSurface = new VideoSurface(m_Context);
			} else {
				m_realSurface = new VideoSurface(m_Context, 255);
			}
			m_layoutReal.addView(m_realSurface, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Same routing as in the INIT_SURFACE case, except that TEXT_SHOW_FINISH is handled
			// only by its own branch.
			m_realSurface.setVideoListener(new VideoListener() {

				@Override
				public void onVideoCallBack(int s32Event, int s32Result) {
					if (s32Event == TIME_SEC_NOW) {
						if (m_videoListener != null) {
							m_videoListener.onVideoCallBack(s32Event, s32Result);
						}
					} else {
						if (s32Event == TEXT_SHOW_FINISH) {
							setView(TEXT_SHOW_FINISH);
							setView(BUTTON_PLAY_VISIBLE);
							setView(PROGRESS_BAR_GONE);
						} else if (s32Event == TEXT_SHOW_SPEED
								|| s32Event == TEXT_SHOW_DOWNLOAD
								|| s32Event == TEXT_SHOW_TIME_START
								|| s32Event == TEXT_SHOW_TIME_END
								|| s32Event == SEEKBAR_SHOW_TIME_NOW) {
							setLabel(s32Event, s32Result);
						} else {
							setView(s32Event);
						}
					}
				}
			});
		}

		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * All touches go to the detector; returning true from onDown is what lets the detector go on
	 * to report flings and long presses.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return m_detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (m_doubleClickCallBack != null) {
			m_doubleClickCallBack.onClickView(0, m_s32Num);
		}
	}

	/**
	 * Returns false after reporting type 0 to the click callback.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (m_icallBack != null) {
			m_icallBack.onClickView(0, m_s32Num);
		}
		return false;
	}

	/**
	 * Runs on the timer's thread: it posts IMAGE_ALL_GONE through the handler, then cancels its
	 * own task and timer and clears both fields.
	 */
	private class HiddenTask extends TimerTask {

		public HiddenTask() {
		}

		@Override
		public void run() {
			setView(IMAGE_ALL_GONE);
			if (m_task != null) {
				m_task.cancel();
				m_task = null;
			}
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
		}
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// a swipe longer than 120 px moves the PTZ and briefly shows the matching arrow
		if (m_realSurface != null && m_isCanPtz) {
			// Horizontal travel is checked first, so a swipe with dx=150 and dy=200 counts as left
			// or right. For example, moving from x=400 to x=250 gives 150 > 120, which sends
			// direction 0 and shows the left arrow; the codes are 0 left, 1 right, 2 up and 3
			// down.
			if (e1.getX() - e2.getX() > 120) {
				setPtzEx(0);
				
				setView(IMAGE_LEFT_SHOW);
				setHiddenTime(1000);
				return true;
			} else if (e1.getX() - e2.getX() < -120) {
				setPtzEx(1);
				
				setView(IMAGE_RIGHT_SHOW);
				setHiddenTime(1000);
				return true;
			} else if (e1.getY() - e2.getY() > 120) {
				setPtzEx(2);
				
				setView(IMAGE_TOP_SHOW);
				setHiddenTime(1000);
				return true;
			} else if (e1.getY() - e2.getY() < -120) {
				setPtzEx(3);
				
				setView(IMAGE_BOTTOM_SHOW);
				setHiddenTime(1000);
				return true;
			}
			else {
				return true;
			}
		}

		// The fling is reported as consumed in every case, even when PTZ is off or the movement is
		// short.
		return true;
	}

	public void setPtzCtrl(boolean canPtz) {
		m_isCanPtz = canPtz;
	}

	/**
	 * 设置是否显示云台控制，及控制速度
	 * @param canPtz
	 * @param ptzStep 1-100，步进，其他值不改变当前步进
	 */
	public void setPtzCtrl(boolean canPtz, int ptzStep) {
		m_isCanPtz = canPtz;
		// For example, 20 maps to 20*5000/100 = 1000, 1 maps to 50 and 100 maps to 5000; the
		// multiplication comes before the division, so integer division does not round small
		// values down to 0.
		if (ptzStep > 0 && ptzStep <= 100) {
			m_s32PtzStep = ptzStep * MAX_PTZ_STEP / 100;
		}
	}

	/**
	 * Cancels any pending hide first, so repeated flings restart the countdown and only the newest
	 * arrow is hidden after the given milliseconds.
	 */
	private void setHiddenTime(int time) {
		if (m_task != null) {
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, time);
	}

	/**
	 * Runs on a timer thread and calls the surface directly rather than through the handler.
	 */
	private class AutoRecordTask extends TimerTask {

		public AutoRecordTask() {
		}

		@Override
		public void run() {
			if(m_realSurface.isPlay())
				m_realSurface.shotScreenEx();
		}
	}
	
	/**
	 * Cancels the auto-record tasks and their timers, then lets the surface release itself. The
	 * field is not cleared, so later calls still reach the closed surface.
	 */
	public void destroy() {
		if (m_autoRecordTask1Sec != null) {
			m_autoRecordTask1Sec.cancel();
			m_autoRecordTask1Sec = null;
		}
		
		if (m_autoRecordTask2Sec != null) {
			m_autoRecordTask2Sec.cancel();
			m_autoRecordTask2Sec = null;
		}
		
		if (m_timer1Sec != null) {
			m_timer1Sec.cancel();
			m_timer1Sec = null;
		}
		
		if (m_timer2Sec != null) {
			m_timer2Sec.cancel();
			m_timer2Sec = null;
		}
		
		if (m_realSurface != null) {
			m_realSurface.finalClose();
		}
	}

	/**
	 * Sets the widgets directly instead of posting, so it must be called on the handler's thread;
	 * its effect matches the PLAYFILE_MODE case.
	 */
	public void setDownLoadMode() {
		m_layoutTime.setVisibility(View.VISIBLE);
		m_tvTimeStart.setVisibility(View.VISIBLE);
		m_tvTimeEnd.setText("00:00:00");
		m_seekBar.setProgress(0);
		m_text.setText("");
	}

	public void setPlayFileMode() {
		setView(PLAYFILE_MODE);
	}

	public void setPtz(int ptz) {
		if (m_realSurface != null) {
			m_realSurface.setPtz(ptz);
		}
	}

	/**
	 * Sends the direction together with the current step from m_s32PtzStep.
	 */
	public void setPtzEx(int ptz) {
		if (m_realSurface != null) {
			m_realSurface.setPtzEx(ptz, m_s32PtzStep);
		}
	}
	
	public void setPtzStep(int step) {
		m_s32PtzStep = step;
	}
	
	public int getPtzStep() {
		return m_s32PtzStep;
	}

	/**
	 * Requires an existing surface.
	 */
	public boolean isFast() {
		return m_realSurface.isFast();
	}

	public void setFast() {
		if (m_realSurface != null) {
			m_realSurface.setFast();
		}
	}

	public void setNormal() {
		if (m_realSurface != null) {
			m_realSurface.setNormal();
		}
	}

	/**
	 * The progress bar and button updates are posted even when there is no surface to start.
	 */
	public void startPlayback(String recordNameURL, int playBackIndex) {
		setView(PROGRESS_BAR_VISIBLE);
		setView(BUTTON_PLAY_GONE);
		if (m_realSurface != null) {
			m_realSurface.startPlayback(recordNameURL, playBackIndex);
		}
	}

	public void stopPlayback() {
		if (m_realSurface != null) {
			m_realSurface.stopPlayback();
		}
		setView(BUTTON_PLAY_VISIBLE);
		setView(PROGRESS_BAR_GONE);
	}
	public boolean IsPreViewFinished() {
		return m_isPreViewFinished;
	}

	@SuppressLint("DefaultLocale")
	public void setWaitReplayTime(short year, byte month, byte day, int secs) {
		if (m_realSurface != null) {
			int hour = secs / 3600;
			int min = (secs - hour * 3600) / 60;
			int sec = (secs - hour * 3600 - min * 60);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("Ctrl", "TYP,Open|0");
			hashMap.put("RecordType", "TYP,ALL|0");
			hashMap.put("DateTime", "DTA,19|"
						+ String.format("%04d.%02d.%02d.%02d.%02d.%02d", year,
								month, day, hour, min, sec));
			hashMap.put("Ch", "S32,0,65535|" + m_s32Num);
			m_realSurface.setWaitReplayTime(hashMap);
			m_btnPlay.setVisibility(View.GONE);		
		}
	}
	
	/**
	 * The play button is shown again even when there is no surface to stop.
	 */
	public void stopReplay() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Ctrl", "TYP,Close|1");
		hashMap.put("Ch", "S32,0,65535|" + m_s32Num);
		if (m_realSurface != null) {
			m_realSurface.stopTimeBarReplay(hashMap);
		}
		
		setView(BUTTON_PLAY_VISIBLE);
	}
	
	/**
	 * Changes only what the play button does when clicked.
	 */
	public void setReplay(boolean bIsReplay){
		m_bIsReplay = bIsReplay;
	}
	
	/**
	 * Stays armed until the handler next processes PROGRESS_BAR_GONE.
	 */
	public void setAutoRecord(boolean bIsAutoRecord){
		m_bIsAutoRecord = bIsAutoRecord;
	}

	public void setShowProgressBar(boolean bShow) {
		if (bShow) {
			setView(PROGRESS_BAR_VISIBLE);
		} else {
			setView(PROGRESS_BAR_GONE);
		}
	}
}
