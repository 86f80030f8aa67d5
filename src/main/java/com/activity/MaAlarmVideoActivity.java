/*
 * Shows live video from one device, chosen by the "DID" intent extra, with a tab panel for
 * talkback and more actions, a pan-tilt speed slider and a popup menu that opens replay. Each
 * onResume builds a single RealView and hands it to a MaMySingleRealFragMent, which does playback,
 * screenshots, recording, audio and pan-tilt control. onStop stops the video and releases the
 * screen wake lock. The accelerometer and configuration changes switch between a portrait layout
 * with header and controls and a landscape full-screen layout. A device-online broadcast for the
 * same device creates the video view if it is missing, and a timer hides the mode bar five seconds
 * after it was last shown.
 */
package com.activity;

import android.os.Build;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.MaApplication;
import com.adapter.AdapterMenuText;
import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.util.IntentUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaAlarmVideoActivity extends MaBaseFragmentActivity implements SensorEventListener, PermissionInterface {

    private Context m_context;
    private LinearLayout m_layoutHead;
    private LinearLayout m_layoutCtrlBlock;
    private RelativeLayout m_layoutMode;
    private LinearLayout m_layoutPtzTime;
    private SlidingTabView m_slidingTabView;
    private FragmentTalk m_fragmentTalk;            // 语音
    private FragmentMore m_fragmentMore;            // 更多
    private List<Drawable> m_listTabDrawables;
    private MaMySingleRealFragMent m_realIndexSingleFragment;          // 视频预览管理

    private SeekBar m_sbPtzPercent;                  // 云台调节
    private TextView m_tvPtzPercent;

    private SensorManager m_sensorManager;          // 重力Sensor
    private Sensor m_accelerometer;

    private RealView[] m_realView;
    private TalkBack m_talkBack;

    /**
     * Channel count of the device. createVideoView builds a view only while this is above zero,
     * and even then builds exactly one. onCreate and onNewIntent reset it to 1, and the online
     * broadcast overwrites it with the device's reported video channel count.
     */
    private int m_s32Chs = 1;                          // IPC画面数
    /**
     * Volume handed to the fragment together with the talkback object. Nothing in this class
     * changes it from -1.
     */
    private int m_s32VolumeNum = -1;                   // 音量

    private int m_s32PtzSpeedPercent;            // 保存的云台速度
    private String m_strDid;                          // 设备ID
    private String m_strFromActivity;

    private Timer m_timer;
    private HiddenTask m_task;
    /**
     * onNewIntent clears this when a different device ID arrives. The next onResume then removes
     * the old video view so that a view for the new device gets built.
     */
    private boolean m_bIsSameDid = true;
    private boolean m_bIsFullScreen;
    private PopupWindow m_popupEdit;
    private PermissionHelper mPermissionHelper;

    private Button m_btnEdit;
    private Button m_btnModePtz;
    private Button m_btnModeFullScreen;
    private Button m_btnModeShotScreen;
    private Button m_btnModeRecord;

    private Timer m_timerDelayStop;
    private PowerManager.WakeLock m_wakeLock;
    private ListView m_lvMenu;
    private String[] m_arrayListDataMenu;
    private AdapterMenuText m_adapterMenuText;
    /**
     * Keeps createVideoView from building the view twice. removeVideoView clears it.
     */
    private boolean m_bIsVideoViewCreated;
    /**
     * True from onStop until the next onResume. The online broadcast checks it so that it does not
     * start video while the activity is not visible.
     */
    private boolean m_bIsStopped;

    /**
     * Time and channel of the last accepted tap on the video. onOnePressed uses them to swallow a
     * second tap within 800 ms on the same channel.
     */
    private long m_s64TapPressedTime;
    private int m_s32TapChannel;
    /**
     * Reports 1 to the fragment in multi-view mode and 0 otherwise. createVideoView sets
     * m_bIsMultiMode to false, so in this activity it answers 0.
     */
    CallBackResultListener m_callBackListener = new CallBackResultListener() {

        @Override
        public int onResultCallBack(int type, int count, final String result) {
            if (m_bIsMultiMode) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * The device switches only when both the old and the new ID are non-null and differ. The
     * switch itself happens in onResume, which runs after this callback. FROM_ACTIVITY is always
     * overwritten, so a missing extra clears any earlier value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String strDeviceDid = intent.getStringExtra("DID");
        if (strDeviceDid != null && m_strDid != null) {
            if (!m_strDid.equals(strDeviceDid)) {
                m_strDid = strDeviceDid;
                m_bIsSameDid = false;
            }
        }
        m_strFromActivity = intent.getStringExtra("FROM_ACTIVITY");

        m_s32Chs = 1;
    }

    private boolean m_bIsMultiMode;                  // 多画面模式， 用于判断是否需要设置简单的单一视频模式界面
    private boolean m_bIsPtzCtrl;                    // 是否显示云台控制界面

    /**
     * Last accelerometer X and Y readings, kept from onSensorChanged.
     */
    private float m_fX;
    private float m_fY;

    // 按钮点击处理
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        // Dispatches every button registered in onCreate.
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_back:
                    backToActivity();
                    MaApplication.stopPlaySound();
                    break;

                case R.id.btn_right:

                    ViewUtil.showRightTopMenu(MaAlarmVideoActivity.this, m_popupEdit, m_btnEdit);
                    break;
                case R.id.btn_mode_shotscreen:
                    m_realIndexSingleFragment.shotSreen();
                    break;

                case R.id.btn_mode_record:
                    if (!m_bIsMultiMode) {
                        m_realIndexSingleFragment.recordVideo(view);
                    }
                    break;
                case R.id.btn_audio:
                    m_realIndexSingleFragment.setAudio(view);
                    break;
                // Locks the screen to sensor portrait or sensor landscape, depending on the
                // current mode. The layout change and m_bIsFullScreen then follow from
                // onConfigurationChanged. The lock holds until setSensorOrientation sees the
                // device tilted the other way.
                case R.id.btn_fullscreen:
                    if (m_bIsFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    break;
                // The pan-tilt panel toggles only in portrait, because displayPtzView ignores
                // presses in full screen.
                case R.id.btn_mode_ptz:
                    displayPtzView();                                       // 显示云台控制

                    break;
                case R.id.btn_stopVideo:
                    m_realIndexSingleFragment.stopVideo();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        setContentView(R.layout.activity_ma_video_manage_multi_dev);

        m_layoutHead = (LinearLayout) findViewById(R.id.title_bar);             // 头部布局
        m_layoutCtrlBlock = (LinearLayout) findViewById(R.id.layout_ctrl_block);
        m_layoutMode = (RelativeLayout) findViewById(R.id.layout_mode);
        m_layoutPtzTime = (LinearLayout) findViewById(R.id.layout_ptz_time);

        m_slidingTabView = (SlidingTabView) findViewById(R.id.tab_ctrl);
        // Keeps both tab fragments alive when off screen, so their state survives tab switches.
        m_slidingTabView.getViewPager().setOffscreenPageLimit(5);

        m_sbPtzPercent = (SeekBar) findViewById(R.id.sb_percent);               // 云台滑动条
        m_tvPtzPercent = (TextView) findViewById(R.id.tv_percent);

        // Default pan-tilt speed is 20, shown as "20%".
        m_s32PtzSpeedPercent = 20;
        m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
        // The initial progress is set before the listener is attached. Otherwise setProgress would
        // fire onProgressChanged, which calls into the video fragment while it is still null.
        m_sbPtzPercent.setProgress(m_s32PtzSpeedPercent);
        m_sbPtzPercent.setOnSeekBarChangeListener(seekListener);
        m_fragmentTalk = new FragmentTalk();
        m_fragmentMore = new FragmentMore();

        // Tells both tab fragments that they serve the alarm video screen.
        m_fragmentTalk.strTypeOfVideo = "AlarmVideo";
        m_fragmentMore.strTypeOfVideo = "AlarmVideo";

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(m_fragmentTalk);

        fragments.add(m_fragmentMore);
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.video_talkback));
        titles.add(getString(R.string.all_more));

        m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
        m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
        m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));

        // Icons are listed as normal then selected for each tab, in the same order as the titles
        // and fragments.
        m_listTabDrawables = new ArrayList<Drawable>();

        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_more));
        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));

        m_slidingTabView.addItemViews(titles, fragments, m_listTabDrawables);
        m_slidingTabView.setTabPadding(2, 2, 2, 2);

        ViewUtil.setViewListener(this, R.id.btn_audio, m_onClickListener);      // 添加listener
        ViewUtil.setViewListener(this, R.id.btn_stopVideo, m_onClickListener);

        m_btnModeShotScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_shotscreen, m_onClickListener);
        m_btnModeRecord = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_record, m_onClickListener);
        m_btnModePtz = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_ptz, m_onClickListener);
        m_btnModeFullScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_fullscreen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);

        m_btnEdit = (Button) ViewUtil.setViewListener(this, R.id.btn_right, m_onClickListener);
        m_btnEdit.setText(R.string.all_edit);
        m_btnEdit.setVisibility(View.VISIBLE);

        // The popup's item handler reads m_strDid when clicked, not when built, so building it
        // before the intent is read is fine.
        initPopupMenuWindow();

        Intent intent = getIntent();

        m_strDid = intent.getStringExtra("DID");
        m_strFromActivity = intent.getStringExtra("FROM_ACTIVITY");
        m_s32Chs = 1;

        // The accelerometer listener is registered in every onResume and removed in onDestroy.
        m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);    // 重力感应管理
        m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        registerBoradcastReceiver();

        // Requests the storage and audio permissions from getPermissions, under the code from
        // getPermissionsRequestCode.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper consumes results for its own request code. Any other code goes to the
        // superclass.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }

    /**
     * Readings are in m/s², with gravity near 9.8. A phone lying on its side reads about x=9.8, so
     * |x| >= 7 picks landscape (type 1). Upright, it reads about y=9, so y >= 8 picks portrait
     * (type 0). Values in between, such as x=5, y=6, change nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        m_fX = sensorEvent.values[0];
        m_fY = sensorEvent.values[1];

        if (Math.abs(m_fX) >= 7) {
            setSensorOrientation(1);
        } else if (m_fY >= 8) {
            setSensorOrientation(0);
        }
    }

    /**
     * Releases a lock set by the fullscreen button only when the tilt disagrees with the current
     * mode, letting the system rotate freely again. For example, the phone is held sideways while
     * in portrait mode. Any type other than 0 or 1 is ignored.
     */
    public void setSensorOrientation(int type) {
        if (type == 1) {
            if (!m_bIsFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else if (type == 0) {
            if (m_bIsFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Landscape hides the header and control block and shows the screenshot and record buttons.
     * Portrait reverses this. The layout logic is the same as changeOrientation, but driven by the
     * new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutHead.setVisibility(View.GONE);
            m_layoutCtrlBlock.setVisibility(View.GONE);

            m_btnModeShotScreen.setVisibility(View.VISIBLE);
            m_btnModeRecord.setVisibility(View.VISIBLE);
            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
            m_bIsFullScreen = true;
        } else {
            m_layoutHead.setVisibility(View.VISIBLE);
            m_layoutCtrlBlock.setVisibility(View.VISIBLE);

            m_btnModeShotScreen.setVisibility(View.GONE);
            m_btnModeRecord.setVisibility(View.GONE);
            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
            m_bIsFullScreen = false;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public int getPermissionsRequestCode() {
        // Ties the permission request to its result in onRequestPermissionsResult.
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        m_bIsStopped = false;
        // Rebuilds only when the device changed while a view existed. removeVideoView(false) stops
        // playback, and the next line builds the view for the new ID.
        if (!m_bIsSameDid && m_bIsVideoViewCreated) {
            m_bIsSameDid = true;
            removeVideoView(false);
        }

        // When the view already exists, this only resets the pan-tilt panel.
        createVideoView();
        // The orientation may have changed while the activity was stopped, so the layout is synced
        // to it here.
        changeOrientation();

        // The wake lock is created once and acquired on each resume. onStop releases it only if it is held.
        if (m_wakeLock == null) {
            m_wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE,
                    "MaAlarmVideoActivity");
        }

        if (m_wakeLock != null) {
            if (!m_wakeLock.isHeld()) {
                m_wakeLock.acquire();
            }
        }

        // Tilt tracking runs only while the activity is in the foreground or paused, not before
        // the first resume.
        m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStop() {
        m_bIsStopped = true;
        // Stops playback at once. The delay flag makes the RealView objects be destroyed 10 ms
        // later on a timer thread.
        removeVideoView(true);

        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        m_sensorManager.unregisterListener(this);
        // Pairs with registerBoradcastReceiver in onCreate.
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        super.onDestroy();
    }

    // 初始化视频
    private void createVideoView() {
        if (!m_bIsVideoViewCreated) {
            if (m_s32Chs > 0) {
                m_realView = new RealView[1];

                for (int i = 0; i < 1; i++) {                    // 添加视频控件
                    m_realView[i] = new RealView(this, i);
                    StructNetInfo st = new StructNetInfo();
                    st.setDid(m_strDid);
                    st.setCh(i);
                    m_realView[i].setNetInfo(st);
                }

                for (int i = 0; i < 1; i++) {                    // 单一视频， 双击操作
                    // A second tap on the same channel within 800 ms is swallowed. Any other tap
                    // shows the mode bar for five seconds and is forwarded to the fragment.
                    m_realView[i].setOnClick(new RealView.ICallBack() {

                        @Override
                        public void onClickView(int index, int ch) {
                            if (onOnePressed(ch)) {
                                return;
                            }
                            showModeBar();
                            m_realIndexSingleFragment.onClickView(index, ch, 0);
                        }
                    });
                }

                final StructP2pDevInfo info;
                // A known device info enables autoplay. With null, the fragment is set up without
                // autoplay.
                info = NetManageAll.getSingleton().getIpcInfo(m_strDid);
                m_talkBack = new TalkBack(this);

                m_realIndexSingleFragment = new MaMySingleRealFragMent();
                m_realIndexSingleFragment.setDeviceId(m_strDid);

                // Arriving from an alarm turns on automatic recording. The source is then cleared,
                // so later rebuilds from resume or a broadcast do not record again.
                if (m_strFromActivity != null && m_strFromActivity.equals("ALARM")) {
                    m_realView[0].setAutoRecord(true);
                }
                m_strFromActivity = null;
                m_realIndexSingleFragment.setCallBackListener(m_callBackListener);
                if (info != null) {
                    m_realIndexSingleFragment.setIsAutoPlay(true);
                }
                m_realIndexSingleFragment.setReal(m_realView, 0);
                m_realIndexSingleFragment.setSelect(0);
                m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
                m_realIndexSingleFragment.setTalkBackNetInfo();

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.layout_video, m_realIndexSingleFragment);
                ft.commit();

                // The mode bar is shown when the video appears and hides itself after 5000 ms
                // unless a tap restarts the timer.
                m_bIsMultiMode = false;
                m_layoutMode.setVisibility(View.VISIBLE);
                setHiddenTime(5000);
                m_bIsVideoViewCreated = true;
            }
        }
        // Closes the pan-tilt panel and shows the tabs again, so the panel's state always starts
        // closed after a resume.
        m_bIsPtzCtrl = false;
        m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);

        m_layoutPtzTime.setVisibility(View.GONE);
        m_slidingTabView.setVisibility(View.VISIBLE);
    }

    /**
     * When m_s32Chs > 0, this resets the fragment and stops any playing view. The views are
     * destroyed only when isDelay is true, on a timer 10 ms later. When m_s32Chs <= 0, existing
     * views are destroyed immediately. Talkback is stopped and the created flag cleared in every
     * case.
     */
    private void removeVideoView(boolean isDelay) {         // 注销视频控件
        if (m_s32Chs > 0 && m_realView != null) {
            if (m_realIndexSingleFragment != null) {
                m_realIndexSingleFragment.resetData();
            }

            for (int i = 0; i < 1; i++) {
                if (m_realView[i] != null) {
                    if (m_realView[i].isPlay()) {
                        m_realView[i].stopPlayReal();
                    }
                }
            }

            // The delayed task reads m_realView when it runs, not when it was scheduled. An older
            // pending task is cancelled so it cannot act on whatever array is current at that
            // moment.
            if (m_timerDelayStop != null) {
                m_timerDelayStop.cancel();
            }

            if (isDelay) {
                m_timerDelayStop = new Timer(true);

                m_timerDelayStop.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (m_realView != null) {
                            for (int i = 0; i < 1; i++) {
                                if (m_realView[i] != null) {
                                    m_realView[i].destroy();
                                }
                                m_realView[i] = null;
                            }

                            m_realView = null;
                        }
                    }
                }, 10);
            }
        } else if (m_realView != null) {
            for (int i = 0; i < 1; i++) {
                if (m_realView[i] != null) {
                    m_realView[i].destroy();
                }
                m_realView[i] = null;
            }

            m_realView = null;
        }

        // Talkback is stopped whichever branch ran above.
        if (m_talkBack != null) {
            if (m_talkBack.isPlay()) {
                m_talkBack.stop();
            }
        }

        m_bIsVideoViewCreated = false;
        // Clears any pending device switch, since the view it concerned is gone.
        m_bIsSameDid = true;
    }

    /**
     * Applies the layout for the orientation the activity is in now. It is used on resume, where
     * no configuration callback arrives.
     */
    private void changeOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutHead.setVisibility(View.GONE);
            m_layoutCtrlBlock.setVisibility(View.GONE);

            m_btnModeShotScreen.setVisibility(View.VISIBLE);
            m_btnModeRecord.setVisibility(View.VISIBLE);
            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_default_srceen);
            m_bIsFullScreen = true;
        } else {
            m_layoutHead.setVisibility(View.VISIBLE);
            m_layoutCtrlBlock.setVisibility(View.VISIBLE);

            m_btnModeShotScreen.setVisibility(View.GONE);
            m_btnModeRecord.setVisibility(View.GONE);

            m_btnModeFullScreen.setBackgroundResource(R.drawable.video_mode_fullscreen);
            m_bIsFullScreen = false;
        }
    }

    // 返回上一界面
    private void backToActivity() {
        // Only the exact string "TRUE" starts the main activity before finishing. Any other value,
        // or no extra, just finishes. Both paths use the same slide animation.
        String strIsBackToMain = getIntent().getStringExtra("IS_BACKTO_MAIN");

        if (strIsBackToMain != null && strIsBackToMain.equals("TRUE")) {
            Intent intent = new Intent();

            intent.setClass(this, MaMainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of the back key is handled, so a held key does not repeat it. All
        // other keys return false here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backToActivity();
            MaApplication.stopPlaySound();
            return true;
        }

        return false;
    }

    /**
     * Entry points that forward to the video fragment. null is passed where the click handler
     * would pass the clicked view.
     */
    public void setAudio() {
        m_realIndexSingleFragment.setAudioIcon(null);
    }

    public void setTalkBack() {
        m_realIndexSingleFragment.clickTalkBack(null);
    }

    public void setTakePicture() {
        m_realIndexSingleFragment.shotSreen();
    }

    /**
     * In single-video mode this forwards to the fragment's recordVideo.
     */
    public void setPlayback() {
        if (!m_bIsMultiMode) {
            m_realIndexSingleFragment.recordVideo(null);
        }
    }

    /**
     * Toggles the pan-tilt panel in portrait only. From closed: the fragment gets pan-tilt on at
     * the current speed, the tabs hide, the panel fades in and the flag becomes true. The next
     * call reverses this. In multi-view mode, opening returns early and the flag stays unchanged.
     */
    private void displayPtzView() {
        if (!m_bIsFullScreen) {
            if (m_bIsPtzCtrl) {
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
                if (!m_bIsMultiMode) {
                    m_realIndexSingleFragment.setPtzCtrl(false, m_s32PtzSpeedPercent);
                }
                m_layoutPtzTime.setVisibility(View.GONE);
                m_slidingTabView.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
            } else {
                if (m_bIsMultiMode) {
                    return;
                }
                m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);

                m_slidingTabView.setVisibility(View.GONE);
                setAnimation(m_layoutPtzTime, R.anim.fade_into);
                m_layoutPtzTime.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
            }
            m_bIsPtzCtrl = !m_bIsPtzCtrl;
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress is used directly as the percent: dragging to 45 shows "45%" and sends speed
            // 45. Each change also re-sends pan-tilt on to the fragment.
            m_s32PtzSpeedPercent = progress;
            m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
            if (!m_bIsMultiMode) {
                m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Forwards a speed percent to the fragment's single-argument setPtzCtrl.
     */
    public void setPtzCtrl(int s32Percent) {
        m_realIndexSingleFragment.setPtzCtrl(s32Percent);
    }

    /**
     * Builds the top-right popup with one entry, which opens replay for the current device.
     */
    @SuppressWarnings("deprecation")
    private void initPopupMenuWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);

        m_lvMenu = (ListView) contentView.findViewById(R.id.popup_edit_area_listview);

        m_arrayListDataMenu = new String[1];
        m_arrayListDataMenu[0] = getString(R.string.video_title_replay);

        m_adapterMenuText = new AdapterMenuText(this, m_arrayListDataMenu);
        m_lvMenu.setAdapter(m_adapterMenuText);
        m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The popup is dismissed before the replay activity starts, so it is not left over
                // the screen.
                if (m_popupEdit != null) {
                    m_popupEdit.dismiss();
                }

                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(m_context, MaReplayTimeSeekActivity.class);
                        intent.putExtra("DID", m_strDid);
                        startActivity(intent);
                        break;
                }


            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is a third of the screen width: 1080 px gives 360 px.
        int width = dm.widthPixels;

        m_popupEdit = new PopupWindow(contentView, width / 3, LayoutParams.WRAP_CONTENT);
        m_popupEdit.setFocusable(true);

        // Measures the content with no constraints so the popup knows its natural height before it
        // is first shown.
        m_popupEdit.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        m_popupEdit.update();
        m_popupEdit.setOutsideTouchable(true);
        // Gives the popup a background, which PopupWindow needs before outside touches and the
        // back key dismiss it.
        m_popupEdit.setBackgroundDrawable(new BitmapDrawable());
    }

    // 定时隐藏模式栏
    private void setHiddenTime(int s32Time) {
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

        m_timer.schedule(m_task, s32Time);
    }

    void showModeBar() {
        m_layoutMode.setVisibility(View.VISIBLE);
        setHiddenTime(5000);
    }

    /**
     * The handler is created on the main thread, so the hide it performs runs on the UI thread,
     * not on the timer thread.
     */
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            m_layoutMode.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    /**
     * After posting the hide, the task cancels and clears itself and its timer. The next
     * setHiddenTime then starts from nothing.
     */
    private class HiddenTask extends TimerTask {

        @Override
        public void run() {

            m_handler.sendMessage(new Message());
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
     * m_s64TapPressedTime starts at 0, so the first tap always passes. Example: a tap on channel 0
     * at t=1000 is more than 800 past 0, so it is recorded and returns false. A tap on channel 0
     * at 1500 is within 1800 and on the same channel, so it returns true and is swallowed. A tap
     * on channel 1 at 1500 returns false and leaves the first tap's record unchanged.
     */
    public boolean onOnePressed(int s32Chl) {
        if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
            m_s64TapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = s32Chl;
            return false;
        } else if (System.currentTimeMillis() <= m_s64TapPressedTime + 800) {
            if (m_s32TapChannel == s32Chl) {
                return true;
            }
        }

        return false;
    }

    private void setAnimation(View v, int id) {
        v.startAnimation(AnimationUtils.loadAnimation(this, id));
    }

    /**
     * Listens only for the device-online action. From Android 13, registration needs an export
     * flag, and RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(IntentUtil.ACTION_DEVICE_ONLINE);

        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        registerReceiver(m_broadcastReceiver, myIntentFilter);
        }
    }

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            StructP2pDevInfo newIpcInfo;
            String strDeviceId;

            if (intent.getAction().equals(IntentUtil.ACTION_DEVICE_ONLINE)) {
                // The ID extra here is read under the key "Did", not "DID" as in the launch
                // intent.
                strDeviceId = intent.getStringExtra("Did");

                if (m_strDid != null) {
                    if (strDeviceId != null) {
                        if (strDeviceId.equals(m_strDid)) {
                            newIpcInfo = NetManageAll.getSingleton().getIpcInfo(m_strDid);
                            if (newIpcInfo != null) {
                                // The channel count is updated even while stopped, so the next
                                // resume builds with it. Starting video is skipped until then.
                                m_s32Chs = newIpcInfo.getVideoCh();
                                if (m_bIsStopped) {
                                    return;
                                }
                                if (m_bIsVideoViewCreated) {
                                    // The view is rebuilt only when the created flag is set but
                                    // checkVideoPlay finds no view array. A missing view is simply
                                    // created.
                                    if (!checkVideoPlay()) {
                                        removeVideoView(false);
                                        createVideoView();
                                    }
                                } else {
                                    createVideoView();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Reports whether a non-empty view array exists while the created flag is set. It does not
     * check whether anything is actually playing.
     */
    private boolean checkVideoPlay() {
        if (m_bIsVideoViewCreated) {
            if (m_realView != null) {
                if (m_realView.length > 0) {
                    return true;
                }
            }
        }

        return false;
    }
}
