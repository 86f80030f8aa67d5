/*
 * Plays live video and two-way talk for the camera named in a pushed alarm, with record,
 * screenshot, audio, stream and PTZ controls. The alarm in the launch intent gives the device id
 * and channel, and the password comes from the local database. Video and talkback are built in
 * onStart and torn down in onStop or on screen off, with m_bIsCreateVideo preventing a double
 * create or destroy. Control clicks share one listener, and every icon or flag change is posted to
 * m_handlerUI so it runs on the main thread. A later alarm either joins the list for the current
 * device or offers a switch, which tears down, re-initialises and rebuilds after a delay.
 */
package com.dorvobex;

import android.os.Build;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.database.MaDataBase;
import com.zenratro.MaAlarmVideoInfoFragment;
import com.zenratro.MaBaseVideoActivity;
import com.zenratro.StructAlarmInfo;
import com.zenratro.TalkBackDialog;
import com.zenratro.VideoBaseView;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageDorvoBex;
import com.cyrevik.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.util.ViewUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.VideoView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MaAlarmIpcVideoDorvoBexActivity extends MaBaseVideoActivity implements PermissionInterface
{
	/**
	 * Message codes for m_handlerUI; each one changes a widget or state flag on the main thread,
	 * so timer and broadcast code post them instead of touching views directly.
	 */
	private final int VIDEO_PLAY_SHOW = 1;					// 播放
	private final int VIDEO_STOP_SHOW = 2;					// 停止
	private final int VIDEO_VOICE_OPEN_SHOW = 3;			// 开声音
	private final int VIDEO_VOICE_CLOSE_SHOW = 4;			// 关声音
	private final int VIDEO_CTRL_BAR_HIDDEN = 5;			// 隐藏按钮条
	private final int VIDEO_CTRL_BAR_SHOW = 6;				// 显示按钮条
	private final int VIDEO_RESET = 7;						// 重新创建视频和对讲

	private LinearLayout m_titleBar;						// 标题栏
	private LinearLayout m_layoutVideoCtrl;					// 视频控制按钮
	private LinearLayout m_llFragmentCtrl;
	private FrameLayout m_flCtrl;
	private FrameLayout m_flTalkback;
	private SlipButton m_slipDuplex;
	private VideoBaseView m_videoView;						// 视频控件
	private TalkBack m_talkBack;							// 对讲控件

	private ImageButton m_ibtnStop;							// 停止/播放视频
	private ImageButton m_ibtnVideoAudio;					// 视频声音
	private ImageButton m_ibtnVideoScreen;					// 全屏/小屏
	private ImageButton m_ibtnPtz;
	private ImageButton m_ibtnSpeak;
	private Button m_btnVideoStream;						// 码流

	private long m_s64DevType;
	private String m_strDevId;
	private int m_s32DevCh;
	private String m_strDidUserPwd; 

	/**
	 * True while the substream started by startRealPlay is active; createVideoView sets it true
	 * and changeVideoStream flips it after each switch.
	 */
	private boolean m_bIsSmooth;							// 码流
	/**
	 * Guards createVideoAndTalk and destroyVideoAndTalk so onStart/onStop and the screen on/off
	 * broadcast do not build or tear down twice.
	 */
	private boolean m_bIsCreateVideo;						// 创建了视频和对讲
	private boolean m_bIsLandScape; 						// false:竖屏 true:横屏
	/**
	 * Set only by createTalkBack and the VIDEO_VOICE_OPEN_SHOW / VIDEO_VOICE_CLOSE_SHOW messages,
	 * so it changes only once a posted message is handled.
	 */
	private boolean m_bIsOpenAudio;							// false:关闭 true:开启
	private boolean m_bIsVerticalScreenFull;				// 竖屏窗口显示模式
	private ReceiveBroadCast m_receiveBroadCast;
	/**
	 * Timer and task are replaced on every setHiddenTime call and cleared by HiddenTask when it
	 * fires, so at most one hide is pending.
	 */
	private Timer m_timer;
	private HiddenTask m_task;
	private PowerManager.WakeLock m_wakeLock;
	private MaPtzFragment m_ptzFragment;
	private MaTalkbackFragment m_talkbackFragment;
	private TalkBackDialog m_dialogTalkback;
	private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;

	/**
	 * Alarms for the current device and channel: starts with the launching alarm, grows in
	 * onNewIntent, and is reset to the single chosen alarm when the user switches device.
	 */
	private ArrayList<StructAlarmInfo> m_listAlarmInfo;

	private MaDataBase m_dataBase;

	private Dialog m_dialogNewAlarm;

	private PermissionHelper mPermissionHelper;

	@SuppressLint("ClickableViewAccessibility") 
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Created once here; onResume acquires it and onPause releases it, so the screen is held
		// bright only while the activity is in the foreground.
		m_wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());
		setContentView(R.layout.activity_ma_ipc_video_dorvobex);

		// 获取信息并解析
		m_listAlarmInfo = new ArrayList<>();
		// Device id and channel must be set before initUi, which uses the id to look up the
		// password that video and talkback connect with.
		StructAlarmInfo alarmInfo = PushUtil.getAlarmInfo(getIntent());
		m_listAlarmInfo.add(alarmInfo);
		m_strDevId = alarmInfo.getRelateIpcId();
		m_s32DevCh = alarmInfo.getRelateCh();

		m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);
		m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);

		m_dataBase = new MaDataBase(this);

		// 设置标题栏
		setTitle(R.string.dialog_device_alarm_please_note); 
		setBackButton();

		// 初始化控制按钮
		m_ibtnStop = ((ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_stop, m_onClickListener));
		m_ibtnVideoAudio = ((ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_audio, m_onClickListener));
		ViewUtil.setViewListener(this, R.id.ibtn_flip, m_onClickListener);
		m_ibtnVideoScreen = ((ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_full_screen, m_onClickListener));
		m_ibtnPtz = ((ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_ptz, m_onClickListener));
		m_ibtnSpeak = ((ImageButton)ViewUtil.setViewListener(this, R.id.ibtn_speak, m_onClickListener));
		ViewUtil.setViewListener(this, R.id.ibtn_shotscreen, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ibtn_record, m_onClickListener);
		// The history, PTZ and talkback panels all replace the same container layout_fragmentCtrl,
		// so only one of them shows at a time.
		ViewUtil.setViewListener(this, R.id.ibtn_history, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_fragmentCtrl, m_alarmVideoInfoFragment)
				.commitAllowingStateLoss();
			}
		});

		m_btnVideoStream = ((Button)ButtonUtil.setButtonListener(this, R.id.btn_video_stream, m_onClickListener));
		ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
		m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();

		m_dialogTalkback = new TalkBackDialog(this); 
		LinearLayout layout_talkback = (LinearLayout)findViewById(R.id.layout_talkback);
		layout_talkback.setOnClickListener(m_onClickListener);
		// Push-to-talk applies only in half duplex: when the duplex switch is on, the listener
		// returns at once. Returning false in every case lets the click listener still get the
		// event.
		layout_talkback.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (m_slipDuplex.isSelect())
				{
					return false;
				}
				switch (event.getAction()) 
				{  
					// Press sets the talkback silent flag and shows the talk dialog; release
					// clears the flag and dismisses the dialog.
					case MotionEvent.ACTION_DOWN:
					{  
						// "按住" 事件发生后执行代码的区域
						m_talkBack.setSilent(true); 
						m_dialogTalkback.show(); 
						break;  
					}
					case MotionEvent.ACTION_UP:
					{  
						// "抬起" 事件发生后执行代码的区域
						m_talkBack.setSilent(false); 
						m_dialogTalkback.dismiss(); 
						break;  
					}
					default:
					{  
						break;  
					}
				}  
				return false;  
			}
		});

		m_llFragmentCtrl = (LinearLayout)findViewById(R.id.ll_fragmentCtrl);
		// Duplex starts off (half duplex); each change is forwarded to the talkback fragment.
		m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
		m_slipDuplex.setSelect(false);
		m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener()
		{
			@Override
			public void OnChanged(View view, boolean checkState)
			{
				m_talkbackFragment.setFullDuplex(checkState);
			}
		});

		// Registered once here and unregistered in onDestroy.
		registerReceiver();

		// 动态权限检查
		mPermissionHelper = new PermissionHelper(this, this);

		initUi();
	}

	/**
	 * Shared by onCreate and the new-alarm switch: reloads the password for m_strDevId, sets the
	 * PTZ and speak buttons from the type bits, opens the PTZ panel and posts messages that mark
	 * audio closed and hide the control bar.
	 */
	private void initUi()
	{
		// With the type set to 0, every capability bit below reads clear, so both PTZ checks and
		// the speak check return false and those buttons are disabled.
		m_s64DevType = 0;
		m_strDidUserPwd = m_dataBase.fetchIpcDataWithDid(m_strDevId).getPsw(); 
		// 根据设备类型改变控件状态（摇头 对讲）
		if (!isHavePtzLeftAndRight() && !isHavePtzTopAndBottom()) // 不支持上下左右
		{
			m_ibtnPtz.setImageResource(R.drawable.single_video_ptz_disable_ex);
			m_ibtnPtz.setEnabled(false);
		}

		if (!isHaveSpeak())
		{
			m_ibtnSpeak.setImageResource(R.drawable.single_video_action_speak_disable);
			m_ibtnSpeak.setEnabled(false);
		}

		initPtzView();

		m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
	}


	// 是否有水平云台
	private boolean isHavePtzLeftAndRight()
	{
		// Bit 8 of the type; shift binds tighter than &, so a type of 0x100 gives 0x100 >> 8 = 1
		// and horizontal PTZ is reported.
		return (m_s64DevType >> 8 & 1) == 1;
	}

	// 是否有垂直云台
	private boolean isHavePtzTopAndBottom()
	{
		// Bit 9; a type of 0x300 sets bits 8 and 9, so both PTZ checks pass.
		return (m_s64DevType >> 9 & 1) == 1;
	}

	// 是否可以对讲
	private boolean isHaveSpeak()
	{
		// Bit 12; 0x1000 >> 12 = 1 reports talk support.
		return (m_s64DevType >> 12 & 1) == 1;
	}

	/**
	 * Reuses one PTZ fragment across calls and puts it in the shared panel; PTZ control is enabled
	 * only when both horizontal and vertical movement are supported.
	 */
	private void initPtzView()
	{
		if (m_ptzFragment == null)
		{ 
			// 创建云台
			m_ptzFragment = new MaPtzFragment();
		} 
		m_ptzFragment.setPtzEnabled(isHavePtzLeftAndRight() && isHavePtzTopAndBottom());
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.layout_fragmentCtrl, m_ptzFragment)
		.commitAllowingStateLoss();
	} 

	// 注册广播接收器
	private void registerReceiver()
	{
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		// From API 33 the flag form is used and the receiver is marked not exported; screen on/off
		// system broadcasts still arrive, while the video broadcast has to come from inside the
		// app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
		registerReceiver(m_receiveBroadCast, intentFilter);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The isHeld check stops a second acquire when onResume runs without a release in between.
		if (m_wakeLock != null && !m_wakeLock.isHeld())
		{
			m_wakeLock.acquire(); 
		}  
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		// 如果没创建视频-->创建视频和对讲
		if (!m_bIsCreateVideo)
		{
			createVideoAndTalk();
		}
	}

	@Override
	protected void onStop()
	{
		// 如果创建了视频-->销毁视频和对讲
		if (m_bIsCreateVideo)
		{
			destroyVideoAndTalk();
		}
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release();
		}
	}

	// 创建视频和对讲
	private void createVideoAndTalk()
	{
		createVideoView();
		createTalkBack();
		m_bIsCreateVideo = true;
	}

	// 销毁视频和对讲
	private void destroyVideoAndTalk()
	{
		destroyVideoView();
		destroyTalkBack();
		m_bIsCreateVideo = false;
	}

	@Override
	protected void onDestroy()
	{
		if (m_receiveBroadCast != null)
		{
			unregisterReceiver(m_receiveBroadCast);
		}
		super.onDestroy();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// The helper consumes results for its own request code; anything it does not handle falls
		// through to the default handling.
		if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults))
		{
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public int getPermissionsRequestCode()
	{
		return 10000;
	}

	@Override
	public String[] getPermissions()
	{
		// Storage is needed for recording and screenshots, RECORD_AUDIO for talkback; all three
		// are requested together whichever button asked.
		return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
	}

	@Override
	public void requestPermissionsSuccess()
	{
		
	}

	@Override
	public void requestPermissionsFail()
	{
	}

	public void exitFullScreen()
	{
		// Locks to sensor portrait; onConfigurationChanged then returns the request to free sensor
		// rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public void enterFullScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	private void showBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();  
	    // Clearing FLAG_FULLSCREEN brings the status bar back; hideBar sets the same bit.
	    attrs.flags&=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    getWindow().setAttributes(attrs); 
	}

	private void hideBar()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();  
	    attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;  
	    getWindow().setAttributes(attrs);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Landscape is the full-screen mode: the control frame and title bar are hidden, the
		// window goes full screen and the screen button shows the shrink icon; portrait reverses
		// each of these.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			m_bIsLandScape = true; 
			m_flCtrl.setVisibility(View.GONE);
			m_titleBar.setVisibility(View.GONE);
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
			hideBar(); 
		}
		else
		{
			m_bIsLandScape = false;
			m_flCtrl.setVisibility(View.VISIBLE);
			m_titleBar.setVisibility(View.VISIBLE);
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
			showBar(); 
		}
		// Returning to sensor orientation after each change means the lock set by the full-screen
		// button lasts only until the rotation happens, after which the user can rotate freely.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onConfigurationChanged(newConfig);
	}

	// ==================================================控制视频声音==================================================
	@Override
	public void ctrlAudio(boolean bIsOpenAudio)
	{
		// The argument is the current audio state: true closes audio and false opens it, so
		// callers pass m_bIsOpenAudio to toggle; the posted message then updates the flag and
		// icon.
		if (bIsOpenAudio)
		{
			m_videoView.closeAudio();
			m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		}
		else
		{
			m_videoView.openAudio();
			m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
		}
	}

	// ==================================================切换视频码流==================================================
	private void changeVideoStream()
	{
		// Smooth switches to the main stream, otherwise back to the substream; the old stream is
		// always stopped first and the button label changes to name the other choice.
		if (m_bIsSmooth)
		{
			m_videoView.stopPlayReal();
			m_videoView.startRealPlayMain();
			m_btnVideoStream.setText(R.string.video_standard);
		}
		else
		{
			m_videoView.stopPlayReal();
			m_videoView.startRealPlay();
			m_btnVideoStream.setText(R.string.video_smooth);
		}
		// A restarted stream starts without audio, so the flag and icon are reset to closed before
		// the mode flag is flipped.
		m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
		m_bIsSmooth = !m_bIsSmooth;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leaves landscape full screen first; only in portrait does it close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (m_bIsLandScape)
			{
				exitFullScreen();
			}
			else
			{
				finish();
			}
		}
		return false;
	}

	// ==================================================视频按键按下的回调==================================================
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{ 
			switch (v.getId())
			{ 
				// 停止或开始视频
				case R.id.ibtn_stop:
				{ 
					// Each control-bar press shows the bar and restarts its 5 s hide countdown.
					m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
					if (m_videoView.isPlay())
					{
						m_videoView.stopPlayReal();
						m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
					}
					else
					{
						m_videoView.startRealPlay();
						m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
					}
					break;
				}

				// 开启或关闭声音
				case R.id.ibtn_audio:
				{
					m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW); 
					// Audio toggles only while playing, and the talkback fragment gets the same
					// state so its audio control stays in step.
					if (m_videoView.isPlay())
					{
						ctrlAudio(m_bIsOpenAudio);
						if (m_talkbackFragment != null)
						{
							m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
						}
					}
					break;
				}

				// 全屏或窗屏
				case R.id.ibtn_full_screen:
				{
					m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW); 
					if (m_bIsLandScape)
					{
						exitFullScreen();
					}
					else
					{
						enterFullScreen(); 
					}
					break;
				}

				// 高清或标清
				case R.id.btn_video_stream:
				{
					changeVideoStream();
					break;
				}

				// 语音对话
				case R.id.ibtn_speak:
				{ 
					// Talk needs the microphone permission; without it the request is made and the
					// panel is not opened.
					if (!PermissionUtil.isHasAudioPermission())
					{
						mPermissionHelper.requestPermissions();
						return;
					}
					// The fragment is created once but handed the current TalkBack every time,
					// because createTalkBack builds a new one after each restart.
					if (m_talkbackFragment == null)
					{ 
						// 创建对讲
						m_talkbackFragment = new MaTalkbackFragment();
					}
					m_talkbackFragment.setTalkBack(m_talkBack);
					m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
					getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_fragmentCtrl, m_talkbackFragment)
					.commitAllowingStateLoss();
					break;
				}

				// 云台控制
				case R.id.ibtn_ptz:
				{
					initPtzView();
					break;
				}

				// 录像
				case R.id.ibtn_record:
				{
					// Recording needs live video and storage permission; it toggles between start
					// and stop with a toast for each.
					if (m_videoView.isPlay())
					{
						if (!PermissionUtil.isHasStoragePermission(MaAlarmIpcVideoDorvoBexActivity.this))
						{
							mPermissionHelper.requestPermissions();
							return;
						}
						if (m_videoView.isRecord())
						{
							m_videoView.stopRecord();
							ToastUtil.showToastTips(R.string.video_take_video_finish);
						}
						else
						{
							m_videoView.startRecord();
							ToastUtil.showToastTips(R.string.video_start_replay_local);
						}
					}
					else
					{
						ToastUtil.showToastTips(R.string.video_open_please);
					}
					break;
				}

				// 截屏
				case R.id.ibtn_shotscreen:
				{
					// A screenshot has the same preconditions as recording: live video and storage
					// permission.
					if (m_videoView.isPlay())
					{
						if (!PermissionUtil.isHasStoragePermission(MaAlarmIpcVideoDorvoBexActivity.this))
						{
							mPermissionHelper.requestPermissions();
							return;
						}
						m_videoView.shotScreen();
						FileUtil.getImage();
					}
					else
					{
						ToastUtil.showToastTips(R.string.video_open_please);
					}
					break;
				}

				// 翻转
				case R.id.ibtn_flip:
				{
					
					break;
				}

				case R.id.btn_vertical_screen_full:
				{
					// Toggles hiding the control frame in portrait; the flag flips after the call
					// so it records the new mode.
					if (m_bIsVerticalScreenFull)
					{
						setVerticalScreenFullCancel();
					}
					else
					{
						setVerticalScreenFull();
					}
					m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
					break;
				}
				case R.id.iv_close :
				{
					// Stops talk, hides the talkback panel and resets the duplex switch to half
					// duplex.
					m_talkBack.stop();
					closeTalkBackView();
					break;
				}
			}
		}
	};

	// ==================================================UI Handler==================================================
	private Handler m_handlerUI = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// The Handler has no explicit looper, so it uses the one of the thread that built the
			// activity, the main thread; timer, receiver and click code all route view updates
			// here.
			switch (msg.what)
			{
				// 停止按钮状态切换为播放
				case VIDEO_STOP_SHOW:
				{ 
					m_ibtnStop.setImageResource(R.drawable.single_video_play_ex);
					break;
				} 

				// 播放按钮状态切换为停止
				case VIDEO_PLAY_SHOW:
				{ 
					m_ibtnStop.setImageResource(R.drawable.single_video_stop_ex);
					break;
				}

				// 开声音
				case VIDEO_VOICE_OPEN_SHOW:
				{ 
					m_bIsOpenAudio = true;
					m_ibtnVideoAudio.setImageResource(R.drawable.single_video_open_audio_ex);
					break;
				}

				// 关声音
				case VIDEO_VOICE_CLOSE_SHOW:
				{ 
					// Also the starting state: initUi and changeVideoStream post this so the flag
					// and icon begin closed.
					m_bIsOpenAudio = false; 
					m_ibtnVideoAudio.setImageResource(R.drawable.single_video_close_audio_ex);
					break;
				}

				// 隐藏按钮条
				case VIDEO_CTRL_BAR_HIDDEN:
				{ 
					m_layoutVideoCtrl.setVisibility(View.GONE);
					break;
				}

				// 显示按钮条
				case VIDEO_CTRL_BAR_SHOW:
				{ 
					m_layoutVideoCtrl.setVisibility(View.VISIBLE);
					// Every show restarts the countdown, so the bar hides 5000 ms after the most
					// recent show.
					setHiddenTime(5000);
					break;
				}
				case VIDEO_RESET :
				{
					// Posted 1 s after the user switches to another alarm's device, rebuilding
					// video and talkback for the new id.
					createVideoAndTalk();
					break;
				}
				default:
				{
					break;
				}
			}
			return false;
		}
	});
	/**
	 * Handle returned by the network manager after adding the device; 0 means not ready, which the
	 * video tap listener checks to retry.
	 */
	private long m_s64NetManageBase = 0;
	
	@Override
	public boolean isOpenAudio()
	{
		return m_bIsOpenAudio;
	}

	@Override
	public long getDevType()
	{
		return m_s64DevType;
	}

	@Override
	public String getDevId()
	{
		return m_strDevId;
	}

	@Override
	public String getDevName()
	{
		return "";
	}

	@Override
	public VideoBaseView getVideoView()
	{
		return m_videoView;
	}

	// ==================================================广播接收器==================================================
	public class ReceiveBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Screen off tears down video and talk and screen on rebuilds them, each guarded by
			// m_bIsCreateVideo.
			String strAction = intent.getAction();
			// 屏幕点亮/关闭
			if (Intent.ACTION_SCREEN_ON.equals(strAction))
			{
				if (!m_bIsCreateVideo)
				{
					createVideoAndTalk();
				}
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(strAction))
			{
				if (m_bIsCreateVideo)
				{
					destroyVideoAndTalk();
				}
			}
			else if (VideoBaseView.BROADCAST_FLAG.equals(strAction))
			{
				// The video view reports play state in the DATA_VIDEO_PLAY extra; a missing extra
				// counts as stopped.
				if (intent.getBooleanExtra("DATA_VIDEO_PLAY", false))
				{
					m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
				}
				else
				{
					m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
				}
			}
		}
	}

	// ==================================================隐藏按钮条定时任务==================================================
	private class HiddenTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the timer thread, so it only posts the hide message; it then clears task and
			// timer so the next setHiddenTime starts fresh.
			m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
			if (m_task != null)
			{
				m_task.cancel();
				m_task = null;
			}
			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}
		}
	}

	// ==================================================创建视频控件==================================================
	@SuppressLint("WrongViewCast")
	private void createVideoView()
	{ 
		// Each call builds a new video view and real-time fragment; playback starts on the
		// substream, matching m_bIsSmooth = true.
		m_bIsSmooth = true;
		m_videoView = new VideoView(this);
		MaRealIpcFragment realFragment = new MaRealIpcFragment();
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain("p2p.relay.example");
		netInfo.setPort(0);
		netInfo.setName(SharedPreferencesUtil.getLoginUserId());
		// The device id and password are registered with the network manager before its handle is
		// read below.
		NetManageDorvoBex.getSingleton().addDevice(m_strDevId, m_strDidUserPwd, "p2p.relay.example", 0);
		netInfo.setDid(m_strDevId);
		netInfo.setType(7);
		netInfo.setId("admin");
		netInfo.setPsw(m_strDidUserPwd);
		netInfo.setCh(0);
		m_videoView.setNetInfo(netInfo);
		m_videoView.setNetManage(CtrlManage.getSingleton().getManage());
		m_s64NetManageBase = NetManageDorvoBex.getSingleton().getManageAll();
		m_videoView.setNetManageAll(m_s64NetManageBase);
		m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener()
		{
			
			@Override
			public void setOnClick(int status, int index)
			{
				// A tap with status 1 shows the control bar and starts playback if stopped.
				if (status == 1)
				{ 
					// 网络管理未就绪时重新添加设备
					if (m_s64NetManageBase == 0)
					{
						m_s64NetManageBase = NetManageDorvoBex.getSingleton().getManageAll();
						if (m_s64NetManageBase != 0)
						{
							NetManageDorvoBex.getSingleton().resetDidList();
							NetManageDorvoBex.getSingleton().addDevice(m_strDevId, m_strDidUserPwd, "p2p.relay.example", 0);
							m_s64NetManageBase = NetManageDorvoBex.getSingleton().getManageAll();
							m_videoView.setNetManageAll(m_s64NetManageBase);
							m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
							if (!m_videoView.isPlay())
							{
								m_videoView.startRealPlay();
							}
						}
					}
					else
					{
						m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
						if (!m_videoView.isPlay())
						{
							m_videoView.startRealPlay();
						}
					}
				}
			}
		}, 0);
		realFragment.setReal(m_videoView);
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.layout_video, realFragment)
		.commitAllowingStateLoss();

		// Syncs the landscape flag and screen icon with the current orientation, since the view
		// may be rebuilt after a rotation.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			m_bIsLandScape = false;
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
		}
		else
		{
			m_bIsLandScape = true;
			m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
		} 
		if (!m_videoView.isPlay())
		{
			m_videoView.startRealPlay();
		}
	}

	// ==================================================销毁视频窗口==================================================
	private void destroyVideoView()
	{
		// Stops playback before destroy and drops the reference so a later create starts from
		// scratch.
		if (m_videoView != null)
		{
			if (m_videoView.isPlay())
			{
				m_videoView.stopPlayReal();
			}

			m_videoView.destroy();
			m_videoView = null;
		}
	}

	// ==================================================创建对讲==================================================
	private void createTalkBack()
	{
		// Each new talkback begins with audio marked closed and uses the same device id, password
		// and user as the video.
		m_bIsOpenAudio = false;
		m_talkBack = new TalkBack(this);
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain("p2p.relay.example");
		netInfo.setPort(0);
		netInfo.setDid(m_strDevId);
		netInfo.setPsw(m_strDidUserPwd);
		netInfo.setType(7);
		netInfo.setName(SharedPreferencesUtil.getLoginUserId());
		netInfo.setId("admin");
		m_talkBack.setNetInfo(netInfo);
		if (m_talkbackFragment != null)
		{
			m_talkbackFragment.setTalkBack(m_talkBack);
		}
		// Talk starts at once only if the talkback panel was already open.
		if (m_flTalkback.getVisibility() == View.VISIBLE)
		{
			m_talkBack.play();
		}
	}

	// ==================================================销毁对讲窗口==================================================
	private void destroyTalkBack()
	{
		// Closes the panel first, then stops and destroys the talkback and tells the fragment to
		// release its reference.
		if (m_flTalkback.getVisibility() == View.VISIBLE)
		{
			closeTalkBackView();
		}
		if (m_talkBack != null)
		{
			m_talkBack.stop();
			m_talkBack.destroy();
			m_talkBack = null;
		}

		if (m_talkbackFragment != null)
		{
			m_talkbackFragment.destroyTalkBack();
		}
	}

	private void closeTalkBackView()
	{
		m_flTalkback.setVisibility(View.GONE);
		m_slipDuplex.setSelect(false);
	}

	// ==================================================控制控制面板隐藏==================================================
	private void setHiddenTime(int nTime)
	{
		// Any pending hide is cancelled first, so rapid presses keep only the newest timer;
		// Timer(true) uses a daemon thread that does not keep the process alive.
		if (m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}

		m_task = new HiddenTask();
		m_timer = new Timer(true);
		m_timer.schedule(m_task, nTime);
	}

	/**
	 * Hides the control frame so the video gets the whole portrait screen.
	 */
	private void setVerticalScreenFull()
	{
		m_flCtrl.setVisibility(View.GONE);
	}

	private void setVerticalScreenFullCancel()
	{
		m_flCtrl.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		StructAlarmInfo alarmInfo = PushUtil.getAlarmInfo(intent);
		String strRelateIpcId = alarmInfo.getRelateIpcId();
		int s32RelateCh = alarmInfo.getRelateCh();
		// An alarm for the same device and channel joins the list shown by the history panel; any
		// other alarm is offered in a dialog instead.
		if (m_strDevId.equals(strRelateIpcId) && m_s32DevCh == s32RelateCh)
		{
			m_listAlarmInfo.add(alarmInfo);
			m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
		}
		else
		{
			showHaveNewAlarmDialog(alarmInfo);
		}
	}

	// 报警对话框
	private void showHaveNewAlarmDialog(final StructAlarmInfo alarmInfo)
	{
		// Only one new-alarm dialog is kept: an open one is cancelled before the next is built.
		if (m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing())
		{
			m_dialogNewAlarm.cancel();
		} 
		String strAlarmDevName = alarmInfo.getAlarmDevAlias();
		String strAlarmSubDevAlias = alarmInfo.getAlarmSubDevAlias();
		String strAlarmCodeName = alarmInfo.getAlarmCodeName();
		View viewDialogAlert = LayoutInflater.from(this).inflate(R.layout.dialog_device_alarm, null);
		Button btnPositive = (Button) viewDialogAlert.findViewById(R.id.btn_positive);
		Button btnNegative = (Button) viewDialogAlert.findViewById(R.id.btn_negative);
		TextView tvTitle = (TextView) viewDialogAlert.findViewById(R.id.tv_title);
		TextView tvMessageName = (TextView) viewDialogAlert.findViewById(R.id.tv_message_name);
		TextView tvMessageCode = (TextView) viewDialogAlert.findViewById(R.id.tv_message_code);
		tvTitle.setText(R.string.video_alarm_new_info);
		tvMessageName.setText(strAlarmDevName);
		tvMessageCode.setText(strAlarmSubDevAlias + "  " + strAlarmCodeName);
		btnPositive.setText(R.string.video_alarm_at_once_view);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: video and talk are torn down under the old id, the id and channel
				// are switched, initUi loads the new password, and only then is VIDEO_RESET posted
				// with a 1000 ms delay to build video and talk for the new device.
				destroyVideoAndTalk();
				m_listAlarmInfo.clear();
				m_listAlarmInfo.add(alarmInfo);
				m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
				m_strDevId = alarmInfo.getRelateIpcId();
				m_s32DevCh = alarmInfo.getRelateCh();
				initUi();
				m_dialogNewAlarm.cancel();
				m_handlerUI.sendEmptyMessageDelayed(VIDEO_RESET, 1000);
			}
		});
		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				m_dialogNewAlarm.cancel();
			}
		});
		m_dialogNewAlarm = new Dialog(this, R.style.newAlarmDialogStyle);
		m_dialogNewAlarm.setContentView(viewDialogAlert);

		m_dialogNewAlarm.show();
		WindowManager.LayoutParams layoutParams = m_dialogNewAlarm.getWindow().getAttributes();
		// The width is fixed at 250 dp, converted to pixels; the height follows the content.
		layoutParams.width = ViewUtil.dp2px(250);
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		m_dialogNewAlarm.getWindow().setAttributes(layoutParams);
	}

	@Override
	public ArrayList<StructAlarmInfo> getAlarmInfos()
	{
		// Returns the field itself, so the caller sees later additions and clears.
		return m_listAlarmInfo;
	}

	@Override
	public void setDevPrivacy(boolean bIsPrivacy)
	{
		
	}

	@Override
	public boolean getDevPrivacy()
	{
		return false;
	}
}
