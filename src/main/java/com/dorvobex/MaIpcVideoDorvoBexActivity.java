/*
 * Shows a live camera stream for the device id and password passed in the launching intent, with
 * controls for play/stop, audio, snapshots, recording, stream switching, full screen and a
 * talkback panel. The video view and talkback object are built together in createVideoAndTalk and
 * torn down together in destroyVideoAndTalk. onStart/onStop and the screen on/off broadcasts drive
 * these two methods, and m_bIsCreateVideo keeps either one from running twice in a row. Icon and
 * visibility changes go through m_handlerUi messages, and a timer posts a hide message five
 * seconds after the control bar is shown.
 */
package com.dorvobex;

import android.os.Build;
import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenratro.MaBaseVideoActivity;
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
import com.util.SharedPreferencesUtil;
import com.util.ViewUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PermissionInterface so PermissionHelper can read the permission list and request code
 * from this activity and report results back to it.
 */
public class MaIpcVideoDorvoBexActivity extends MaBaseVideoActivity implements PermissionInterface {
    private VideoBaseView m_videoView;
    private LinearLayout m_titleBar;
    private FrameLayout m_flCtrl;
    private LinearLayout m_layoutVideoCtrl;
    private ImageButton m_ibtnStop;
    private ImageButton m_ibtnVideoAudio;
    private ImageButton m_ibtnVideoScreen;
    private Button m_btnVideoStream;
    private FrameLayout m_flTalkback;
    private TalkBack m_talkBack;
    private TalkBackDialog m_dialogTalkback;

    private LinearLayout m_llFragmentCtrl;
    private SlipButton m_slipDuplex;

    private MaPtzFragment m_ptzFragment;
    private MaTalkbackFragment m_talkbackFragment;

    private String m_strDevId;
    /**
     * Overwritten in onCreate by the intent extra, so it is null if the launching intent lacks
     * "DID_PWD".
     */
    private String m_strDevIdPwd = "";
    private String m_strDevAlias;
    /**
     * Capability bit mask read by the isHave* checks at bits 8, 9, 12 and 18. onCreate sets it to
     * 0 and no shown code changes it.
     */
    private long m_s64DevType;

    /**
     * Set to true by createVideoView after the stream is started with startRealPlay, and flipped
     * by each changeVideoStream call.
     */
    private boolean m_bIsSmooth;
    /**
     * Mirrors the audio icon and is written only by the VOICE_OPEN/VOICE_CLOSE handler messages,
     * so it reflects state only after the queued message has run.
     */
    private boolean m_bIsOpenAudio;
    private boolean m_bIsLandScape;
    private boolean m_bIsVerticalScreenFull;
    /**
     * Guards createVideoAndTalk/destroyVideoAndTalk so lifecycle callbacks and screen broadcasts
     * never build or free the video and talkback twice.
     */
    private boolean m_bIsCreateVideo;

    private PowerManager.WakeLock m_wakeLock;
    /**
     * Message codes for m_handlerUi; each one maps to a single icon or visibility change.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;

    @SuppressLint({"ClickableViewAccessibility", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag keeps the screen on only while this window is visible; the wake lock
        // below also covers brightness.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//rotate screen
        // Created here but acquired only in onResume and released in onPause, so it is held just
        // while the activity is in the foreground.
        m_wakeLock = ((PowerManager) getSystemService(
                POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        setContentView(R.layout.activity_ma_ipc_video_dorvobex);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_strDevIdPwd = getIntent().getStringExtra("DID_PWD");
        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_video_ctrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        // An empty alias and a zero type give a blank title, and every capability check below
        // returns false.
        m_strDevAlias="";
        m_s64DevType=0;
        this.setTitle(m_strDevAlias);
        this.setBackButton();
        m_ibtnStop = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_stop, m_onClickListener);
        m_ibtnVideoAudio = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_audio, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_flip, m_onClickListener);// flip
        m_ibtnVideoScreen = (ImageButton) ViewUtil.setViewListener(this, R.id.ibtn_full_screen, m_onClickListener);
        ImageButton ibtnPTZ = (ImageButton) ViewUtil.setViewListener(this,
                R.id.ibtn_ptz, m_onClickListener);
        ImageButton ibtnSpeak = (ImageButton) ViewUtil.setViewListener(this,
                R.id.ibtn_speak, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_shotscreen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_record, m_onClickListener);
        ImageButton ibtnHistroy = (ImageButton) ViewUtil.setViewListener(this,
                R.id.ibtn_history, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        // PTZ is disabled only when neither axis bit is set. With type 0 both checks are false, so
        // the button is greyed out; the speak and history buttons behave the same way.
        if (!isHavePtzLeftAndRight() && !isHavePtzTopAndBottom()) {
            ibtnPTZ.setImageResource(R.drawable.single_video_ptz_disable_ex);
            ibtnPTZ.setEnabled(false);
        }
        if (!isHaveSpeak()) {
            ibtnSpeak.setImageResource(R.drawable.single_video_action_speak_disable);
            ibtnSpeak.setEnabled(false);
        }
        if (!isHaveHistory()) {
            ibtnHistroy.setImageResource(R.drawable.single_video_action_history_disable);
            ibtnHistroy.setEnabled(false);
        }
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.btn_video_stream, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);

        m_dialogTalkback = new TalkBackDialog(this);
        LinearLayout layoutTalkBack = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkBack.setOnClickListener(m_onClickListener);
        // Push-to-talk for half duplex: while a finger is down it calls setSilent(true) and shows
        // the dialog, and on release it reverses both.
        layoutTalkBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With the duplex switch on, touches are ignored here, and the fragment handles
                // full-duplex talk instead.
                if (m_slipDuplex.isSelect())
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogTalkback.show();
                        break;
                    case MotionEvent.ACTION_UP:
                        m_talkBack.setSilent(false);
                        m_dialogTalkback.dismiss();
                        break;
                }
                // Returning false leaves the event unconsumed, so the layout's click listener
                // still receives it.
                return false;
            }
        });
        m_llFragmentCtrl = (LinearLayout) findViewById(R.id.ll_fragmentCtrl);

        // The PTZ fragment is the default content of the shared fragment container. The two
        // messages are queued and run after onCreate returns, showing the audio icon as closed and
        // hiding the control bar.
        initPtzView();
        m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);

        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        // Starts in half-duplex mode, and closeTalkBackView resets it to this state.
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void OnChanged(View v, boolean checkState) {
                m_talkbackFragment.setFullDuplex(checkState);
            }
        });
        registerReceiver();
        // The helper calls back into this activity through PermissionInterface for the permission
        // list and the request code.
        mPermissionHelper = new PermissionHelper(this,this);
    }

    /**
     * Tests bit 8 of the type mask; for example, type 0x300 sets bits 8 and 9, so both PTZ axis
     * checks return true.
     */
    private boolean isHavePtzLeftAndRight() {
        if ((m_s64DevType >> 8 & 1) == 1)
            return true;
        else
            return false;
    }

    private boolean isHavePtzTopAndBottom() {
        if ((m_s64DevType >> 9 & 1) == 1)
            return true;
        else
            return false;
    }

    /**
     * Bit 12 of the type mask enables the speak button.
     */
    private boolean isHaveSpeak() {
        if ((m_s64DevType >> 12 & 1) == 1)
            return true;
        else
            return false;
    }

    /**
     * Bit 18 of the type mask enables the history button.
     */
    private boolean isHaveHistory() {
        if ((m_s64DevType >> 18 & 1) == 1)
            return true;
        else
            return false;
    }

    private void initPtzView() {
        if (m_ptzFragment == null)
            m_ptzFragment = new MaPtzFragment();
        // Full PTZ control needs both axis bits. Type 0x100 leaves the PTZ button enabled but the
        // fragment disabled.
        m_ptzFragment.setPtzEnabled(isHavePtzLeftAndRight() && isHavePtzTopAndBottom());
        // commitAllowingStateLoss avoids an exception if this runs after state is saved, at the
        // cost of the change possibly being lost on restore.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_ptzFragment)
                .commitAllowingStateLoss();
    }

    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // From API 33, registration passes RECEIVER_NOT_EXPORTED so other apps cannot send this
        // receiver the video-state broadcast; system screen broadcasts are still delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        registerReceiver(m_receiveBroadCast, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_wakeLock != null) {
            if (!m_wakeLock.isHeld()) {
                m_wakeLock.acquire();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the stream and talkback run only while the activity is visible;
        // the flag skips creation if a screen-on broadcast already did it.
        if (!m_bIsCreateVideo)
            createVideoAndTalk();
    }


    @Override
    protected void onStop() {
        if (m_bIsCreateVideo)
            destroyVideoAndTalk();
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (m_wakeLock != null) {
            if (m_wakeLock.isHeld()) {
                m_wakeLock.release();
            }
        }
    }

    /**
     * The flag is set only after both objects exist, and destroyVideoAndTalk clears it after both
     * are freed.
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    /**
     * Created on the thread that builds the activity, so messages sent from the timer thread or
     * the receiver update views on that thread.
     */
    private Handler m_handlerUi = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PLAY_SHOW:
                    m_ibtnStop.setImageResource(R.drawable.single_video_stop_ex);
                    break;
                case VIDEO_STOP_SHOW:
                    m_ibtnStop.setImageResource(R.drawable.single_video_play_ex);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:
                    m_bIsOpenAudio = true;
                    m_ibtnVideoAudio.setImageResource(R.drawable.single_video_open_audio_ex);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_bIsOpenAudio = false;
                    m_ibtnVideoAudio.setImageResource(R.drawable.single_video_close_audio_ex);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    break;
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts the five-second countdown after which the bar is hidden
                    // again.
                    setHiddenTime(5000);
                    break;
            }
            return false;
        }
    });
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_stop:// open or stop video
                    // Any tap on this button also reveals the control bar and restarts its hide
                    // timer.
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles between playing and stopped, and the icon message shows the state
                    // that results.
                    if (m_videoView.isPlay()) {
                        m_videoView.stopPlayReal();
                        m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_videoView.startRealPlay();
                        m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.ibtn_shotscreen:
                    if (m_videoView.isPlay()) {
                        // Snapshot needs a playing stream and storage permission; without
                        // permission it asks for all three listed permissions and takes no shot.
                        if(PermissionUtil.isHasStoragePermission(MaIpcVideoDorvoBexActivity.this)){
                            m_videoView.shotScreen();
                            FileUtil.getImage();//update local image
                        }else{
                            mPermissionHelper.requestPermissions();
                        }
                    } else{
                        ToastUtil.showToastTips(R.string.video_open_please);
                    }
                    break;
                case R.id.ibtn_record:
                    if (m_videoView.isPlay()) {
                        if(PermissionUtil.isHasStoragePermission(MaIpcVideoDorvoBexActivity.this)) {
                            if (m_videoView.isRecord()) {
                                m_videoView.stopRecord();
                                ToastUtil.showToastTips(R.string.video_take_video_finish);
                            } else {
                                m_videoView.startRecord();
                                ToastUtil.showToastTips(R.string.video_start_replay_local);
                            }
                        }else{
                            mPermissionHelper.requestPermissions();
                        }
                    } else{
                        ToastUtil.showToastTips(R.string.video_open_please);
                    }
                    break;
                case R.id.ibtn_full_screen:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The requested orientation forces a rotation, and onConfigurationChanged then
                    // updates the layout and m_bIsLandScape.
                    if (m_bIsLandScape)
                        exitFullScreen();
                    else
                        enterFullScreen();
                    break;
                case R.id.ibtn_speak:
                    // Without audio permission this requests permissions and the PTZ panel stays.
                    // With permission the fragment is reused, given the current talkback and audio
                    // state, and swapped into the shared container.
                    if(PermissionUtil.isHasAudioPermission()){
                        if (m_talkbackFragment == null)
                            m_talkbackFragment = new MaTalkbackFragment();
                        m_talkbackFragment.setTalkBack(m_talkBack);
                        m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                    }else{
                        mPermissionHelper.requestPermissions();
                    }
                    break;
                case R.id.ibtn_ptz:
                    initPtzView();
                    break;
                // Stops the talkback stream before hiding the panel, which also resets the duplex
                // switch.
                case R.id.iv_close:
                    m_talkBack.stop();
                    closeTalkBackView();
                    break;
                case R.id.ibtn_flip:
                    break;
                case R.id.ibtn_audio:
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView.isPlay()) {
                        // ctrlAudio takes the current state and inverts it. The fragment receives
                        // the old value, because m_bIsOpenAudio changes only when the queued
                        // message runs.
                        ctrlAudio(m_bIsOpenAudio);
                        if(m_talkbackFragment!=null)
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    }
                    break;
                case R.id.btn_video_stream:
                    changeVideoStream();
                    break;
                // The flag is flipped after the call, so it records whether the control frame is
                // now hidden.
                case R.id.btn_vertical_screen_full:
                    if (m_bIsVerticalScreenFull)
                        setVerticalScreenFullCancel();
                    else
                        setVerticalScreenFull();
                    m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                    break;
            }
        }
    };

    /**
     * onConfigurationChanged sets the request back to SENSOR, so this lock lasts only until the
     * rotation takes effect.
     */
    public void exitFullScreen() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); // Vertical screen
    }

    public void enterFullScreen() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // Horizontal screen
    }

    private void showBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN brings the status bar back; hideBar sets the same flag to hide
        // it.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    private void hideBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the control frame and title bar and switches to the shrink icon;
        // portrait restores both and shows the full-screen icon.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
            showBar();
        }
        // Resets the sensor-driven orientation after enterFullScreen or exitFullScreen forced one,
        // so the device can rotate freely again.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//rotate screen
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void ctrlAudio(boolean isOpenAudio) {
        if (isOpenAudio) {
            m_videoView.closeAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_videoView.openAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    /**
     * Restarts the stream on the other source. When smooth (the startRealPlay stream) is active,
     * it switches to startRealPlayMain and shows the standard label; otherwise it does the
     * reverse. Audio is marked closed because the restart begins without it.
     */
    private void changeVideoStream() {
        if (m_bIsSmooth) {
            m_videoView.stopPlayReal();
            m_videoView.startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_videoView.stopPlayReal();
            m_videoView.startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_bIsSmooth = !m_bIsSmooth;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait instead of leaving; a repeat count of 0 ignores
        // auto-repeats while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape)
                exitFullScreen();
            else
                finish();
        }
        return false;
    }

    /**
     * Builds a new VideoView each time the activity starts or the screen turns on. The device is
     * registered with the NetManageDorvoBex singleton before its manager handle is read and handed
     * to the view.
     */
    private void createVideoView() {
        m_bIsSmooth = true;
        m_videoView = new VideoView(this);
        MaRealIpcFragment fragment = new MaRealIpcFragment();
        StructNetInfo mNetInfo = new StructNetInfo();
        mNetInfo.setDomain("m2.atvsip.net");
        mNetInfo.setPort(0);
        mNetInfo.setName(SharedPreferencesUtil.getLoginUserId());
        NetManageDorvoBex.getSingleton().addDevice(m_strDevId, m_strDevIdPwd, "m2.atvsip.net", 0);
        mNetInfo.setDid(m_strDevId);
        mNetInfo.setType(7);
        mNetInfo.setId("admin");
        mNetInfo.setPsw(m_strDevIdPwd);
        mNetInfo.setCh(0);
        m_videoView.setNetInfo(mNetInfo);
        m_videoView.setNetManage(CtrlManage.getSingleton().getManage());
        // A value of 0 is treated in the click handler as "no manager yet", which makes it retry
        // fetching the handle.
        m_s64NetManageBase = NetManageDorvoBex.getSingleton().getManageAll();
        m_videoView.setNetManageAll(m_s64NetManageBase);
        m_videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int type, int ch) {
                switch (type) {
                    // Type 1 tap: if the handle was 0, it fetches the handle again. Only a nonzero
                    // result resets the device list, re-adds this device, passes the handle to the
                    // view and starts play. With a valid handle, the tap just shows the bar and
                    // starts play if stopped.
                    case 1:
                        if(m_s64NetManageBase == 0){
                            m_s64NetManageBase = NetManageDorvoBex.getSingleton().getManageAll();
                            if(m_s64NetManageBase != 0){
                                NetManageDorvoBex.getSingleton().resetDidList();
                                NetManageDorvoBex.getSingleton().addDevice(m_strDevId,m_strDevIdPwd,"m2.atvsip.net",0);
                                m_videoView.setNetManageAll(m_s64NetManageBase);
                                m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                                if (!m_videoView.isPlay()) {
                                    m_videoView.startRealPlay();
                                }
                            }
                        }else{
                            m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            if (!m_videoView.isPlay()) {
                                m_videoView.startRealPlay();
                            }
                        }
                        break;
                }
            }
        }, 0);
        // The fragment hosts the view inside the layout_video container, and a new fragment
        // replaces the old one on each creation.
        fragment.setReal(m_videoView);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_video, fragment).commitAllowingStateLoss();
        // Syncs m_bIsLandScape and the screen icon with the current orientation, since
        // onConfigurationChanged may not have run for it.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
        } else {
            m_bIsLandScape = true;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
        }
    }

    /**
     * Stops an active stream before destroy. The field is nulled so the next createVideoView
     * builds a fresh view.
     */
    private void destroyVideoView() {
        if (m_videoView != null) {
            if (m_videoView.isPlay())
                m_videoView.stopPlayReal();
            m_videoView.destroy();
            m_videoView = null;
        }
    }

    /**
     * Also resets the audio flag, since the rebuilt video view starts with audio closed.
     */
    private void createTalkBack() {
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(this);
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain("m2.atvsip.net");
        netInfo.setPort(0);
        netInfo.setDid(m_strDevId);
        netInfo.setPsw(m_strDevIdPwd);
        netInfo.setType(7);
        netInfo.setName(SharedPreferencesUtil.getLoginUserId());
        netInfo.setId("admin");
        m_talkBack.setNetInfo(netInfo);
        // Any existing talkback fragment is given the new object, because destroyTalkBack freed
        // the one it held.
        if (m_talkbackFragment != null)
            m_talkbackFragment.setTalkBack(m_talkBack);
        // Resumes talkback automatically only if the panel was left open.
        if (m_flTalkback.getVisibility() == View.VISIBLE)
            m_talkBack.play();
    }

    /**
     * Closes the panel first so its duplex switch resets, then stops and destroys the talkback
     * before releasing the fragment's reference.
     */
    private void destroyTalkBack() {
        if (m_flTalkback.getVisibility() == View.VISIBLE)
            closeTalkBackView();
        if (m_talkBack != null) {
            m_talkBack.stop();
            m_talkBack.destroy();
            m_talkBack = null;
        }
        if (m_talkbackFragment != null)
            m_talkbackFragment.destroyTalkBack();
    }

    /**
     * Hiding the panel always turns duplex off, so the next session starts in push-to-talk mode.
     */
    private void closeTalkBackView() {
        m_flTalkback.setVisibility(View.GONE);
        m_slipDuplex.setSelect(false);
    }

    private ReceiveBroadCast m_receiveBroadCast;
    /**
     * Screen off frees the stream and talkback and screen on rebuilds them, using the same guard
     * flag as onStart/onStop.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if(!m_bIsCreateVideo) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if(m_bIsCreateVideo)
                    destroyVideoAndTalk();
            } else if (VideoBaseView.BROADCAST_FLAG.equals(action)) {
                // The play flag from the video view only updates the play/stop icon; a missing
                // extra counts as stopped.
                boolean bIsPlay = intent.getBooleanExtra("DATA_VIDEO_PLAY", false);
                if (bIsPlay) {
                    m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, so it is not leaked past the
        // activity.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);//注销
        }
        super.onDestroy();
    }

    private HiddenTask m_task;
    private Timer m_timer;

    /**
     * Cancels any pending countdown and its timer before scheduling a new one. If the bar is shown
     * at 0 s and again at 3 s, it hides at 8 s.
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
        // A daemon timer does not keep the process alive, and a new Timer is created because a
        // cancelled one cannot schedule again.
        m_timer = new Timer(true);
        m_timer.schedule(m_task, time);
    }

    /**
     * Runs on the timer thread, so it only posts the hide message and leaves the view change to
     * m_handlerUi. It then clears its own task and timer.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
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
    /**
     * Only the control frame is hidden; the title bar and window flags stay as they are.
     */
    private void setVerticalScreenFull() {
        m_flCtrl.setVisibility(View.GONE);
    }

    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    /**
     * Manager handle from NetManageDorvoBex; 0 means not available yet, as the video click handler
     * checks.
     */
    private long m_s64NetManageBase=0;

    private PermissionHelper mPermissionHelper;

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public long getDevType() {
        return m_s64DevType;
    }

    @Override
    public String getDevName() {
        return m_strDevAlias;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public VideoBaseView getVideoView() {
        return m_videoView;
    }

    /**
     * Always reports a device that is not shared, with privacy off, and setDevPrivacy ignores its
     * argument.
     */
    @Override
    public boolean isShareDev() {
        return false;
    }

    @Override
    public boolean getDevPrivacy() {
        return false;
    }

    @Override
    public void setDevPrivacy(boolean isPrivacy) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when the request code matches its own, and only other codes
        // reach the superclass.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //Handled by the permission helper
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public int getPermissionsRequestCode() {
        // The code PermissionHelper uses for its request, which lets onRequestPermissionsResult
        // route the result back to it.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        // Storage and microphone are requested together, so snapshot, record and speak each ask
        // for all three when one is missing.
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    }

    @Override
    public void requestPermissionsFail() {
    }
}
