/*
 * Shows one device's recordings for a single day on a time bar and plays them back in an embedded
 * video view. At start it reads the device id from the intent, sets the date to today and sends a
 * "GetPlaybackTime" request whose replies come back to m_handler. processGetTimePlay adds each
 * reply's Ts/Te segments to mReplayTime and asks for the next page until the reported Total is
 * reached, then gives the finished timeline to the time bar. The video view is built in onResume
 * and torn down in onStop. The edit dialog changes date, channel and record type and restarts the
 * query from offset 0.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;
import com.util.ViewUtil;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.LoadingDialog;
import com.view.RealView;
import com.view.SlipButton;
import com.view.TimeBarScaleView;

import java.util.Calendar;
import java.util.HashMap;

public class MaReplayTimeSeekActivity extends MaBaseActivity {

	private Context m_context;

	private LinearLayout m_layoutVideo;
	private RealView m_videoView;
	private TimeBarScaleView m_timeBarView;
	private LinearLayout m_layoutCtrl;
	private LinearLayout m_layoutNav;
	private Button mBtnScale;
	private Button m_btnCtrl;
	private Button m_btnAudio;

	private LoadingDialog m_dialogWait;

	/**
	 * Guards createVideoView so onResume and the dialog's OK button never add a second RealView;
	 * only destroyVideoView clears it.
	 */
	private boolean mIsVideoViewCreated;
	private PowerManager.WakeLock m_wakeLock;// 锁屏唤醒
	/**
	 * Toggled only by ctrlReplay; it decides whether the next toggle calls stop or play on the
	 * time bar and which icon the control button shows.
	 */
	private boolean m_isPlay;

	/**
	 * Date of the timeline being queried, with a 1-based month; every paged request reuses these
	 * rather than the date in the reply.
	 */
	private int year;
	private int month;
	private int day;
	private String m_strDid;
	/**
	 * Channel and record type both stay 0 until the dialog sets them; the channel is also passed
	 * to the RealView constructor.
	 */
	private int m_nCh;
	private int m_nType;
	/**
	 * Sent as the request label, and also compared with a reply's last label to pick out the
	 * replies this screen handles.
	 */
	private static final String thirdLabelGet = "GetPlaybackTime";
	// 与摄像机交互
	private StructMuxList mMutlHashMapList = new StructMuxList(); // 与摄像机交互的一组数k-v的集合
	/**
	 * Request parameters, cleared and refilled before each request; each value has the form
	 * "type,range|value".
	 */
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>(); // 设置值的map

	/**
	 * Timeline shown on the time bar; its date is set when a query starts, each reply page adds
	 * segments, and only the dialog's OK button clears the segment list.
	 */
	private StructReplayTimeLine mReplayTime = new StructReplayTimeLine();

	// all dialog
	private Dialog m_winDialog;
	private SlipButton m_sbCloud;
	private HorizontalNumPicker m_pickerCh;
	private HorizontalNumPicker m_pickerType;
	private WheelUtil m_wheelUtil;

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.d("message.what = 0x" + Integer.toHexString(msg.what));

			switch (msg.what) {
			// A ready-made day timeline goes straight to the time bar without paging.
			case MsgDef.CMD_REPLAY_DAYTLINE_RES: {
				m_dialogWait.dismiss();
				StructReplayTimeLine replayTime = (StructReplayTimeLine) msg.obj;
				m_timeBarView.setVideoTime(replayTime);
			}
				break;
			// A null last label returns before the wait dialog is dismissed, so the dialog stays
			// up. Replies with any other label close the dialog but are otherwise ignored.
			case 4660:
				StructDocument document = (StructDocument) msg.obj;
				if (document.getLastLabel() == null)
					return;

				if (null != m_dialogWait) {
					m_dialogWait.dismiss();// 取消网络请求dialog
				}

				if (document.getLastLabel().equals(thirdLabelGet)) {
					processGetTimePlay(document);
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_replay_timeseek);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		m_layoutNav = (LinearLayout) findViewById(R.id.title_bar);

		// Without a device id the activity finishes and nothing else is set up.
		String strDid = getIntent().getStringExtra("DID");
		if (strDid != null) {
			m_strDid = strDid;
			// Title
			ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
			Button btnRight = ButtonUtil.setButtonListener(this,
					R.id.btn_right, m_onClickListener);
			btnRight.setText(R.string.all_edit);
			btnRight.setVisibility(View.VISIBLE);

			// Control
			mBtnScale = ButtonUtil.setButtonListener(this, R.id.btn_shot,
					m_onClickListener);
			m_btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_ctrl,
					m_onClickListener);
			m_btnAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio,
					m_onClickListener);

			m_timeBarView = (TimeBarScaleView) findViewById(R.id.tbv_time);
			m_dialogWait = new LoadingDialog(this);

			// 初始化时间
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so the +1 makes the month 1-based, e.g. 2 becomes 3.
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);

			// 获取该时间录像文件周期时间段
			if (mEditMapLabel != null) {
				mEditMapLabel.clear();
				// Formats the date as a 4-digit year with month and day zero-padded to two digits,
				// separated by dots.
				mEditMapLabel.put("Date", "DAT,10|"
						+ String.format("%04d.%02d.%02d", year, month, day));
				mEditMapLabel.put("Ch", "S32,0,65535|" + m_nCh);
				mEditMapLabel.put("RecordType", "TYP,ALL|" + m_nType);
				// Offset 0 asks for the first page of rows; processGetTimePlay requests the later
				// pages.
				mEditMapLabel.put("Offset", "S32,0,65535|" + 0);// 列表开始搜索序号
				NetManageAll.getSingleton().reqSimpleSet(m_handler,
						m_strDid, "Client", thirdLabelGet,
						mEditMapLabel, R.array.GetPlaybackTimeLabel);

				// Puts an empty timeline for the chosen day on the bar right away, while the reply
				// is still pending.
				mReplayTime.setYear(year);
				mReplayTime.setMon(month);
				mReplayTime.setDay(day);
				m_timeBarView.setVideoTime(mReplayTime);
			}

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Created here but acquired only in onResume and released in onStop, so the screen
			// stays bright only while the activity is visible.
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE,
					"MaReplayTimeSeekActivity");
		}
		else {
			finish();
		}

	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Unregisters before leaving so network replies stop coming to this activity's
				// handler.
				NetManageAll.getSingleton().registerHandler(null);
				finishActivity();
				break;
			case R.id.btn_right:
				showDialog();
				break;
			case R.id.btn_ctrl:
				ctrlReplay();
				break;
			case R.id.btn_audio:
				// The icon changes only when openAudio or closeAudio reports success.
				if (!m_videoView.isAudio()) {
					if (m_videoView.openAudio()) {
						v.setBackgroundResource(R.drawable.video_volume_open);
					}
				} else {
					if (m_videoView.closeAudio()) {
						v.setBackgroundResource(R.drawable.video_volume_open_sel);
					}
				}
				break;
			case R.id.btn_shot:
				if (m_timeBarView != null)
					m_timeBarView.setScaleUnit(v);

				break;
			}
		}
	};

	/**
	 * Flips between play and stop. Both the control button and taps on the video view (ids 0 and
	 * 1) come here.
	 */
	private void ctrlReplay() {
		if (m_isPlay) {
			m_timeBarView.stop();
			m_isPlay = false;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		} else {
			m_timeBarView.play();
			m_isPlay = true;
			m_btnCtrl.setBackgroundResource(R.drawable.replay_stop);
		}
	}

	/**
	 * A back press with repeat count 0 goes through finishActivity. It returns false for every key
	 * and never calls the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) { // 判断是否按返回键
			finishActivity();
			return false;
		}

		return false;
	}

	/**
	 * Stops replay first, then unregisters the handler, finishes, and slides out to the right.
	 */
	public void finishActivity() {
		if (m_videoView != null)
			m_videoView.stopReplay();

		NetManageAll.getSingleton().registerHandler(null);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 通知显示
		NetManageAll.getSingleton().registerHandler(m_handler);
		createVideoView();

		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
	}

	/**
	 * Builds a RealView for the current m_nCh in replay mode and hands it to the time bar, which
	 * drives playback through it. It then fills the video layout with the view.
	 */
	private void createVideoView() {
		if (mIsVideoViewCreated == false) {
			m_videoView = new RealView(this, m_nCh);
			m_videoView.setShowProgressBar(false);
			m_videoView.setShowBorder(false);
			m_videoView.setReplay(true);
			m_videoView.setOnClick(new RealView.ICallBack() {
				@Override
				public void onClickView(int nViewId, int nVal) {
					switch (nViewId) {
					case 0:
					case 1:
						ctrlReplay();
						break;
					}
				}
			});

			StructNetInfo netInfo = new StructNetInfo();
			netInfo.setDid(m_strDid);

			m_videoView.setNetInfo(netInfo);
			m_timeBarView.setVideoView(m_videoView);

			m_layoutVideo.addView(m_videoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			mIsVideoViewCreated = true;
		}
	}

	/**
	 * Undoes createVideoView: stops replay, removes and destroys the view, resets the time bar and
	 * clears the created flag so the next createVideoView builds a fresh view.
	 */
	private void destroyVideoView() {
		if (m_videoView != null && m_videoView.isPlay()) {
			m_videoView.stopReplay();
		}

		if (m_layoutVideo.getChildCount() > 0) {
			m_layoutVideo.removeView(m_videoView);
		}

		if (m_videoView != null) {
			m_videoView.destroy();
			m_videoView = null;

			m_btnCtrl.setBackgroundResource(R.drawable.replay_play);
		}

		m_timeBarView.reset();
		mIsVideoViewCreated = false;
	}

	/**
	 * Frees the video view and the wake lock while hidden; onResume builds the view again.
	 */
	protected void onStop() {
		LogUtil.d("onStop()");
		destroyVideoView();

		// 取消锁屏
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 切换成横屏
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtil.d("onConfigurationChanged() orientation_landscape");
			m_layoutCtrl.setVisibility(View.GONE);
			m_layoutNav.setVisibility(View.GONE);
		}
		// 切换成竖屏
		else {
			LogUtil.d("onConfigurationChanged() orientation_portrait");
			m_layoutCtrl.setVisibility(View.VISIBLE);
			m_layoutNav.setVisibility(View.VISIBLE);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles one reply page. Example: Total 25 and Ln 10 with Offset 0 gives sCount 10, so it
	 * asks for offset 10; Offset 10 asks for 20; then Offset 20 with Ln 5 gives 25, which is not
	 * below 25, so the timeline is shown. A reply without Total leaves total at 0 and ends after
	 * one page.
	 */
	private void processGetTimePlay(StructDocument document) {
		StructMuxData getDataStruct = XmlDevice.parseMuxDataFour(
				document.getDocument(), "Client",
				thirdLabelGet);
		if (getDataStruct == null)
			return;

		int total = 0;
		int offset = 0;
		int ln = 0;

		if (getDataStruct.getMapLabel() != null) {
			HashMap<String, String> mapZone = getDataStruct.getMapLabel();

			if (mapZone.containsKey("Date") && mapZone.get("Date") != null) {
				int[] dateData = XmlDevice.getStrXmlDate(mapZone.get("Date"));
				// The date is taken only when it parses into exactly three parts, in year, month,
				// day order.
				if (dateData != null && dateData.length == 3) {
					mReplayTime.setYear(dateData[0]);
					mReplayTime.setMon(dateData[1]);
					mReplayTime.setDay(dateData[2]);
				}
			}

			if (mapZone.containsKey("Total") && mapZone.get("Total") != null) {
				total = XmlDevice.getS32Value(mapZone.get("Total"));
			}

			if (mapZone.containsKey("Offset") && mapZone.get("Offset") != null) {
				offset = XmlDevice.getS32Value(mapZone.get("Offset"));
			}

			if (mapZone.containsKey("Ln") && mapZone.get("Ln") != null) {
				ln = XmlDevice.getS32Value(mapZone.get("Ln"));
			}
		}

		if (getDataStruct.getListData() != null) {
			StructMuxList dataList = getDataStruct.getListData();
			for (int i = 0; i < dataList.getLabelData().size(); i++) {
				HashMap<String, String> mapList = (HashMap<String, String>) dataList.getLabelData()
						.get(i);
				// Rows missing either Ts or Te are skipped; the others become one segment each.
				if (mapList != null && mapList.containsKey("Ts")
						&& mapList.containsKey("Te")
						&& mapList.get("Ts") != null
						&& mapList.get("Te") != null) {
					mReplayTime.addReplayTimeLine(
							XmlDevice.getS32Value(mapList.get("Ts")),
							XmlDevice.getS32Value(mapList.get("Te")));
				}
			}
		}

		if (getDataStruct.getListData() != null) {
			mMutlHashMapList.getLabelData().addAll(
					getDataStruct.getListData().getLabelData());
		}
		mMutlHashMapList.setTotal(total);
		mMutlHashMapList.setOffset(offset);

		// 还有未获取的记录,继续请求下一段
		int sCount = offset + ln;

		// The next page uses the stored date, channel and type, with Offset set to the first row
		// not yet received.
		if (sCount < total) {

			// 获取该时间录像文件周期时间段
			if (mEditMapLabel != null) {
				mEditMapLabel.clear();
				mEditMapLabel.put("Date", "DAT,10|"
						+ String.format("%04d.%02d.%02d", year, month, day));
				mEditMapLabel.put("Ch", "S32,0,65535|" + m_nCh);
				mEditMapLabel.put("RecordType", "TYP,ALL|" + m_nType);
				mEditMapLabel.put("Offset", "S32,0,65535|" + sCount);// 列表开始搜索序号
				NetManageAll.getSingleton().reqSimpleSet(m_handler,
						m_strDid, "Client", thirdLabelGet,
						mEditMapLabel, R.array.GetPlaybackTimeLabel);
			}
		}
		else {
			m_dialogWait.dismiss();
			// With no segments at all the bar is reset instead of showing an empty day.
			if (mReplayTime.getListTime().size() > 0) {
				m_timeBarView.setVideoTime(mReplayTime);
			} else {
				m_timeBarView.reset();
			}
		}
	}

	/**
	 * Runs once, 300 ms after showDialog opens the dialog, and tells the wheel to refresh its
	 * display.
	 */
	private Handler m_handlerDiaplay = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			m_wheelUtil.noitfyDiaplay();
			return false;
		}
	});

	/**
	 * Builds a new dialog every time it is shown. The cloud row is hidden, and the channel picker
	 * offers the device's video channel count, or 1 if the device info is unknown.
	 */
	private void showDialog() {
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_replay, null);
		RelativeLayout relCloud = (RelativeLayout) view
				.findViewById(R.id.layout_cloud);
		m_sbCloud = (SlipButton) view.findViewById(R.id.sb_cloud);
		relCloud.setVisibility(View.GONE);
		m_pickerCh = (HorizontalNumPicker) view
				.findViewById(R.id.hnp_channel);

		StructP2pDevInfo devInfo = NetManageAll.getSingleton().getIpcInfo(m_strDid);
		if (null != devInfo) {
			m_pickerCh.setChannel(devInfo.getVideoCh());
		}
		else
		{
			m_pickerCh.setChannel(1);
		}

		m_pickerType = (HorizontalNumPicker) view
				.findViewById(R.id.hnp_type);
		String[] strChooseZones = getResources().getStringArray(
				R.array.PlayBackSearchType);
		m_pickerType.setText(strChooseZones);

		m_wheelUtil = new WheelUtil(view);
		// Subtracts one from the stored 1-based month before initialising the date wheel.
		m_wheelUtil.initDateTimePicker(year, month - 1, day);// 初始化时间控件

		// 确定按钮
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果选择其他日期
				mReplayTime.getListTime().clear();
				year = m_wheelUtil.getYear();
				month = m_wheelUtil.getMonth();
				day = m_wheelUtil.getDay();

				// The old channel is kept to tell whether the current view must be rebuilt.
				int nOldCh = m_nCh;
				m_nCh = m_pickerCh.getNum();
				m_nType = m_pickerType.getNum();

				m_winDialog.dismiss();

				// The view is bound to one channel, so a new channel needs a new view.
				if (m_nCh != nOldCh) {
					destroyVideoView();
				}

				// 获取该时间录像文件周期时间段
				if (mEditMapLabel != null) {
					mEditMapLabel.clear();
					mEditMapLabel.put("Date", "DAT,10|"
							+ String.format("%04d.%02d.%02d", year, month, day));
					mEditMapLabel.put("Ch", "S32,0,65535|" + m_nCh);
					mEditMapLabel.put("RecordType", "TYP,ALL|" + m_nType);
					mEditMapLabel.put("Offset", "S32,0,65535|" + 0);// 列表开始搜索序号
					NetManageAll.getSingleton().reqSimpleSet(
							m_handler, m_strDid, "Client",
							thirdLabelGet, mEditMapLabel,
							R.array.GetPlaybackTimeLabel);

					mReplayTime.setYear(year);
					mReplayTime.setMon(month);
					mReplayTime.setDay(day);
					m_timeBarView.setVideoTime(mReplayTime);
				}

				// Brings the video view back if onStop or a channel change destroyed it;
				// otherwise this call does nothing.
				createVideoView();
			}
		});

		// 取消按钮
		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		// Cancel closes the dialog without changing the date, channel or type.
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});

		// 创建Dialog并设置样式主题
		m_winDialog = new Dialog(m_context, R.style.myDialogTheme);

		m_winDialog.setContentView(view);
		m_winDialog.show();

		// Waits 300 ms after show before m_handlerDiaplay refreshes the wheel.
		m_handlerDiaplay.sendEmptyMessageDelayed(0, 300);
	}

}
