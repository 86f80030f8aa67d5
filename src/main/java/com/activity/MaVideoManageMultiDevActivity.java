/*
 * Shows live video for one device, chosen by the "DID" extra, with one RealView per video channel
 * handed to a single-view fragment that does the playing, recording, snapshots, talkback and PTZ.
 * The views are built in onResume and torn down in onStop, and m_bIsVideoViewCreated keeps those
 * two calls paired. onNewIntent can swap the device while the activity lives. Around the video,
 * the activity runs a PTZ speed panel, a full-screen toggle done through screen orientation, and
 * accelerometer checks that release a forced orientation. It also runs a mode bar that a Timer
 * hides through m_handler, and an edit popup that opens replay or device Wi-Fi settings. onCreate
 * must read the extras and the channel count before the first onResume uses them.
 */
package com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adapter.AdapterMenuText;
import com.seldeto.manage.NetManageAll;
import com.cyrevik.R;
import com.tech.custom.CallBackResultListener;
import com.tech.custom.SlidingTabView;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.ViewUtil;
import com.view.RealView;
import com.view.TalkBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the accelerometer for tilt, and implements PermissionInterface so PermissionHelper
 * can ask it for the request code and the permission list.
 */
public class MaVideoManageMultiDevActivity extends MaBaseFragmentActivity implements SensorEventListener, PermissionInterface {

    private PermissionHelper mPermissionHelper;
    private LinearLayout m_layoutHead;
    private LinearLayout m_layoutCtrlBlock;
    private Button m_btnEdit;
    private Button m_btnModeShotScreen;
    private Button m_btnModeRecord;
    private Button m_btnModeFullScreen;
    private Button m_btnModePtz;
    /**
     * Device id taken from the intent; it is the key for NetManageAll lookups and is copied into
     * every channel's StructNetInfo.
     */
    private String m_strDid;
    /**
     * Number of channels to build views for; onCreate raises 0 to 1 and onNewIntent resets it to
     * 1.
     */
    private int m_s32Chs;
    private RelativeLayout m_layoutMode;
    /**
     * One view per channel, where array index equals channel number; null from removeVideoView
     * until the next createVideoView.
     */
    private RealView[] m_realView;
    private TalkBack m_talkBack;
    /**
     * Timer and task for the pending mode-bar hide; both are non-null only while a hide is
     * scheduled.
     */
    private Timer m_timer;
    private HiddenTask m_task;
    /**
     * Only ever assigned false in this class, so the record, PTZ and seek-bar paths guarded by it
     * always reach the fragment.
     */
    private boolean m_bIsMultiMode;
    private MaMySingleRealFragMent m_realIndexSingleFragment;
    private AdapterMenuText m_adapterMenuText;
    private String[] m_arrayListDataMenu;
    private PopupWindow m_popupEdit;
    /**
     * Guard that makes createVideoView a no-op until removeVideoView has run.
     */
    private boolean m_bIsVideoViewCreated;
    /**
     * Stays -1 here and is passed unchanged to the fragment's setTalkBack.
     */
    private int m_s32VolumeNum = -1;
    /**
     * Channel and time of the last tap that opened an 800 ms double-tap window in onOnePressed.
     */
    private int m_s32TapChannel;
    private long m_s64TapPressedTime;
    private float m_fX;
    private float m_fY;
    /**
     * True while the PTZ speed panel is shown; toggled by displayPtzView and reset to false by
     * createVideoView.
     */
    private boolean m_bIsPtzCtrl;
    private LinearLayout m_layoutPtzTime;
    private SeekBar m_sbPtzPercent;
    private TextView m_tvPtzPercent;
    /**
     * PTZ speed as the seek bar's progress, starting at 20 and sent to the fragment with every PTZ
     * on/off call.
     */
    private int m_s32PtzSpeedPercent;
    /**
     * True when the current configuration is landscape; set only from the configuration, never
     * directly by the full-screen button.
     */
    private boolean m_bIsFullScreen;
    private SensorManager m_sensorManager;
    private Sensor m_accelerometer;
    private Context m_context;
    private FragmentTalk m_fragmentTalk;
    private FragmentMore m_fragmentMore;
    private SlidingTabView m_slidingTabView;
    private List<Drawable> m_listTabDrawables;
    /**
     * When it equals "ALARM" at view creation, channel 0 records automatically; cleared after use.
     */
    private String m_strFromActivity;
    /**
     * Held from onResume to onStop so the screen stays on while video is visible.
     */
    private PowerManager.WakeLock m_wakeLock;

    /**
     * Ignores all three arguments and reports the mode as 1 for multi and 0 for single; since
     * m_bIsMultiMode stays false, the fragment always gets 0.
     */
    CallBackResultListener m_callBackListener  = new CallBackResultListener(){

        @Override
        public int onResultCallBack(int result, final int day, String date) {
            return m_bIsMultiMode == true ? 1 : 0;
        }
    };

    /**
     * Dispatches every button in the layout by view id; ids not listed fall through to default and
     * do nothing.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right:    // 右边的编辑按钮
                    ViewUtil.showRightTopMenu(MaVideoManageMultiDevActivity.this, m_popupEdit, m_btnEdit);
                    break;
                case R.id.btn_mode_shotscreen:
                    m_realIndexSingleFragment.shotSreen();
                    break;
                case R.id.btn_mode_record:
                    // Recording is skipped in multi mode, matching setPlayback.
                    if(!m_bIsMultiMode)
                    {
                        m_realIndexSingleFragment.recordVideo(v);
                    }
                    break;
                case R.id.btn_mode_ptz:
                    displayPtzView();
                    break;
                case R.id.btn_fullscreen:
                    // Requests the opposite sensor orientation; m_bIsFullScreen is updated only
                    // after the configuration really changes, in onConfigurationChanged or in
                    // changeOrientation on resume.
                    if (m_bIsFullScreen) {
                        // 横屏情况
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        // 竖屏情况
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    break;
                case R.id.btn_back:
                    backToActivity();
                    break;
                case R.id.btn_stopVideo:
                    m_realIndexSingleFragment.stopVideo();
                    break;
                case R.id.btn_audio:
                    m_realIndexSingleFragment.setAudio(v);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Any message hides the mode bar. Created while the activity is being built, so it handles
     * messages on the main thread, even when HiddenTask sends from the Timer thread.
     */
    Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            m_layoutMode.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new DID is compared before m_strDid is overwritten, so reopening the same device
        // keeps the running views.
        String strDid = intent.getStringExtra("DID");
        m_strFromActivity = intent.getStringExtra("FROM_ACTIVITY");
        // A device switched to through a new intent always gets one channel, because no device
        // info is looked up here as onCreate does. The count is also reset to 1 when the DID is
        // unchanged, which the next rebuild on resume then uses.
        m_s32Chs = 1;
        if(!m_strDid.equals(strDid))
        {
            // The old views must be removed while m_strDid still names the old device;
            // createVideoView then builds views for the new DID.
            removeVideoView();
            m_strDid = strDid;
            createVideoView();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the layout, tabs, buttons, popup and sensor, and reads the device and channel
        // count; no video views are made here, as onResume does that.
        super.onCreate(savedInstanceState);
        m_context = this;
        setContentView(R.layout.activity_ma_video_manage_multi_dev);
        // 播放期间保持屏幕常亮
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on briefly after onStop releases the lock.
        m_wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "MaVideoManageMultiDevActivity");

        m_layoutHead = (LinearLayout) findViewById(R.id.title_bar);
        m_layoutCtrlBlock = (LinearLayout) findViewById(R.id.layout_ctrl_block);
        m_layoutMode = (RelativeLayout) findViewById(R.id.layout_mode);

        m_layoutPtzTime = (LinearLayout) findViewById(R.id.layout_ptz_time);
        m_slidingTabView = (SlidingTabView) findViewById(R.id.tab_ctrl);
        // The limit is above the two pages added, so neither tab fragment is destroyed when the
        // user switches tabs.
        m_slidingTabView.getViewPager().setOffscreenPageLimit(5);
        m_sbPtzPercent = (SeekBar) findViewById(R.id.sb_percent);
        m_tvPtzPercent = (TextView) findViewById(R.id.tv_percent);
        // Progress is set before the listener is attached; otherwise the change from 0 to 20 would
        // call the fragment's setPtzCtrl while m_realIndexSingleFragment is still null.
        m_s32PtzSpeedPercent = 20;
        m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
        m_sbPtzPercent.setProgress(m_s32PtzSpeedPercent);
        m_sbPtzPercent.setOnSeekBarChangeListener(seekListener);

        m_fragmentTalk = new FragmentTalk();
        m_fragmentMore = new FragmentMore();
        List<Fragment> listFragments = new ArrayList<Fragment>();
        listFragments.add(m_fragmentTalk);
        listFragments.add(m_fragmentMore);
        List<String> listTitle = new ArrayList<>();
        listTitle.add(getString(R.string.video_talkback));
        listTitle.add(getString(R.string.all_more));
        m_slidingTabView.setTabTextColor(Color.parseColor("#585858"));
        m_slidingTabView.setTabSelectColor(Color.parseColor("#16a8ff"));
        m_slidingTabView.setBackgroundColor(getResources().getColor(R.color.bottom_bg));

        // Two drawables per tab, in the same order as the titles and fragments added above.
        m_listTabDrawables = new ArrayList<>();
        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_talkback));
        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_talkback_sel));
        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_more));
        m_listTabDrawables.add(getResources().getDrawable(R.drawable.video_more_sel));
        m_slidingTabView.addItemViews(listTitle, listFragments, m_listTabDrawables);
        m_slidingTabView.setTabPadding(2,2,2,2);

        ViewUtil.setViewListener(this, R.id.btn_audio, m_onClickListener);
        ViewUtil.setViewListener(this,R.id.btn_stopVideo,m_onClickListener);

        // setViewListener returns the view it attached the listener to, which is kept here for
        // later changes to visibility and background.
        m_btnModeShotScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_shotscreen, m_onClickListener);
        m_btnModeRecord = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_record, m_onClickListener);
        m_btnModePtz = (Button) ViewUtil.setViewListener(this, R.id.btn_mode_ptz, m_onClickListener);
        m_btnModeFullScreen = (Button) ViewUtil.setViewListener(this, R.id.btn_fullscreen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
        m_btnEdit = (Button) ViewUtil.setViewListener(this,R.id.btn_right,m_onClickListener);
        m_btnEdit.setText(R.string.all_edit);
        m_btnEdit.setVisibility(View.VISIBLE);

        // The popup's item listener reads m_strDid at click time, so building it before the DID is
        // read is fine and later DID changes are picked up.
        initPopupMenuWindow();
        Intent intent = this.getIntent();
        m_strDid = intent.getStringExtra("DID");
        m_strFromActivity = intent.getStringExtra("FROM_ACTIVITY");
        StructP2pDevInfo devInfo = NetManageAll.getSingleton().getIpcInfo(m_strDid);

        // Example: with no device info the count stays at the field default 0 and becomes 1; with
        // info reporting 4 channels, four views are built.
        if (devInfo!=null) {
            m_s32Chs = devInfo.getVideoCh();
        }
        if(m_s32Chs == 0)
        {
            m_s32Chs = 1;
        }
        // The accelerometer listener is registered in onResume and unregistered in onDestroy.
        m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        m_accelerometer = m_sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        mPermissionHelper = new PermissionHelper(this, this);
        // Results come back through onRequestPermissionsResult and then requestPermissionsSuccess
        // or requestPermissionsFail.
        mPermissionHelper.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Requests the helper recognises stop here; any other request code goes to the superclass.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getPermissionsRequestCode() {
        // Code the helper uses to match its own permission results.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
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
        // On a resume without a prior onStop the views still exist and only the PTZ state is
        // reset.
        createVideoView();
        // Syncs the layout and m_bIsFullScreen with the orientation the activity resumed in, since
        // a rotation while stopped gives no onConfigurationChanged here.
        changeOrientation();
        if (null != m_wakeLock && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        m_sensorManager.registerListener(this,
                m_accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    protected void onStop() {
        // Views are torn down whenever the activity leaves the screen, so every return to it
        // rebuilds and restarts the streams.
        removeVideoView();
        if (null != m_wakeLock && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    private void createVideoView() {
        // Both conditions must hold; a channel count of 0 or less builds nothing, though the PTZ
        // reset below still runs.
        if (!m_bIsVideoViewCreated && m_s32Chs > 0) {
            m_realView = new RealView[m_s32Chs];
            for (int i = 0; i < m_s32Chs; ++i) {
                m_realView[i] = new RealView(this, i);
                StructNetInfo netInfo = new StructNetInfo();
                netInfo.setDid(m_strDid);
                netInfo.setCh(i);
                m_realView[i].setNetInfo(netInfo);
                // Each view reports taps with its own index and channel.
                m_realView[i].setOnClick(new RealView.ICallBack() {
                    @Override
                    public void onClickView(int s32ViewIndex, int s32Ch) {
                        // A quick second tap on the same channel is swallowed, so it neither
                        // re-shows the mode bar nor reaches the fragment.
                        if (onOnePressed(s32Ch)) {
                            return;
                        }
                        showModeBar();
                        m_realIndexSingleFragment.onClickView(s32ViewIndex, s32Ch, 0);
                    }
                });
            }
            StructP2pDevInfo p2pDevInfo = NetManageAll.getSingleton().getIpcInfo(m_strDid);
            // 创建对讲界面
            m_talkBack = new TalkBack(this);
            // A new fragment for each creation; the replace below swaps out any fragment left in
            // the container.
            m_realIndexSingleFragment = new MaMySingleRealFragMent();
            m_realIndexSingleFragment.setDeviceId(m_strDid);
            // 从报警进入时自动录像
            if((m_strFromActivity!=null) && (m_strFromActivity.equals("ALARM"))){
                m_realView[0].setAutoRecord(true);
            }
            // Cleared so a later resume of the same screen does not start another automatic
            // recording.
            m_strFromActivity = null;
            m_realIndexSingleFragment.setCallBackListener(m_callBackListener);
            // Auto-play is set only when NetManageAll knows the device.
            if (null != p2pDevInfo) {
                m_realIndexSingleFragment.setIsAutoPlay(true);
            }
            m_realIndexSingleFragment.setReal(m_realView, 0);
            m_realIndexSingleFragment.setSelect(0);
            m_realIndexSingleFragment.setTalkBack(m_talkBack, m_s32VolumeNum);
            m_realIndexSingleFragment.setTalkBackNetInfo();
            // commit is asynchronous, so the fragment attaches after this method returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_video, m_realIndexSingleFragment).commit();
            m_bIsMultiMode = false;
            m_layoutMode.setVisibility(View.VISIBLE);
            // The mode bar appears on every fresh creation and hides after 5 seconds unless a tap
            // restarts the timer.
            setHiddenTime(5000);
            m_bIsVideoViewCreated = true;
        }
        // Runs even when the views already exist, so coming back to the screen always leaves PTZ
        // mode and shows the tabs again.
        m_bIsPtzCtrl = false;
        m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
        m_layoutPtzTime.setVisibility(View.GONE);
        m_slidingTabView.setVisibility(View.VISIBLE);
    }

    private void removeVideoView() {
        if (m_s32Chs > 0 && null != m_realView) {
            // The fragment is reset before the views are stopped and destroyed.
            if (null != m_realIndexSingleFragment) {
                // 单通道视频情况下，停止所有通道
                m_realIndexSingleFragment.resetData();
            }
            // The loop follows the array length used at creation, so every view is torn down even
            // when m_s32Chs has changed since, as onNewIntent does before calling this.
            for (int i = 0; i < m_realView.length; ++i) {
                if (null != m_realView[i]) {
                    // A playing view is stopped before it is destroyed.
                    if (m_realView[i].isPlay()) {
                        m_realView[i].stopPlayReal();
                    }
                }
                if(m_realView[i]!=null){
                    m_realView[i].destroy();
                }
                m_realView[i] = null;
            }
            m_realView = null;
        }
        // Talkback is stopped here because it is not part of the channel views.
        if (null != m_talkBack && m_talkBack.isPlay()) {
            m_talkBack.stop();
        }
        // Cleared even when there were no views, so the next createVideoView always rebuilds.
        m_bIsVideoViewCreated = false;
    }

    private void changeOrientation() {
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        // Landscape counts as full screen: the title bar and control block are hidden and the
        // snapshot and record buttons appear. The same logic lives in onConfigurationChanged, so
        // edit both together.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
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

    private void backToActivity() {
        // The check is case-sensitive: an extra of "true" only finishes, without starting
        // MaMainActivity.
        String strBackToMain = getIntent().getStringExtra("IS_BACKTO_MAIN");
        if (null != strBackToMain && strBackToMain.equals("TRUE")) {
            Intent intent = new Intent();
            intent.setClass(MaVideoManageMultiDevActivity.this, MaMainActivity.class);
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
        // Only the first back event is handled; repeats from a held key, and all other keys,
        // return false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            backToActivity();
            return true;
        }
        return false;
    }


    // 点击音频监听机制
    public void setAudio() {
        // Passes null where the button path passes the clicked view.
        m_realIndexSingleFragment.setAudioIcon(null);
    }

    // 点击对讲
    public void setTalkBack() {
        m_realIndexSingleFragment.clickTalkBack(null);
    }

    // 点击拍照
    public void setTakePicture() {
        m_realIndexSingleFragment.shotSreen();
    }

    // 点击录制视频
    public void setPlayback() {
        // Ignored in multi mode, like the record button.
        if (!m_bIsMultiMode)
            m_realIndexSingleFragment.recordVideo(null);
    }

    private void displayPtzView() {
        // Ignored entirely in full screen, where the speed panel and tabs are hidden anyway.
        if (!m_bIsFullScreen) {
            if (m_bIsPtzCtrl) {
                // 取消PTZ
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
                if (!m_bIsMultiMode) {
                    // Turning PTZ off still sends the current speed along with false.
                    m_realIndexSingleFragment.setPtzCtrl(false, m_s32PtzSpeedPercent);
                }
                m_layoutPtzTime.setVisibility(View.GONE);
                m_slidingTabView.setVisibility(View.VISIBLE);
                m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz);
            } else {
                // 选择PTZ
                if (m_bIsMultiMode) {
                    // Returns before the flag flip below, so PTZ stays off in multi mode.
                    return;
                } else {
                    m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
                    m_slidingTabView.setVisibility(View.GONE);
                    setAnimation(m_layoutPtzTime, R.anim.fade_into);
                    m_layoutPtzTime.setVisibility(View.VISIBLE);
                    m_btnModePtz.setBackgroundResource(R.drawable.video_mode_ptz_desel);
                }
            }
            // Reached only when one of the branches above ran to the end.
            m_bIsPtzCtrl = !m_bIsPtzCtrl;
        }
    }

    public void setPtzCtrl(int _s32PtzCtrl) {
        // Forwards the code unchanged to the fragment's one-argument setPtzCtrl.
        m_realIndexSingleFragment.setPtzCtrl(_s32PtzCtrl);
    }

    private void initPopupMenuWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
        ListView lvContent = (ListView) contentView.findViewById(R.id.popup_edit_area_listview);
        m_arrayListDataMenu = new String[2];
        m_arrayListDataMenu[0] = getString(R.string.video_title_replay);
        m_arrayListDataMenu[1] = getString(R.string.login_wificonfig);
        m_adapterMenuText = new AdapterMenuText(this, m_arrayListDataMenu);
        lvContent.setAdapter(m_adapterMenuText);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the next screen starts, so it is not left showing
                // on return.
                if (m_popupEdit != null) {
                    m_popupEdit.dismiss();
                }
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        // 点击回放
                        intent.setClass(m_context, MaReplayTimeSeekActivity.class);
                        intent.putExtra("DID", m_strDid);
                        startActivity(intent);
                        break;
                    case 1:
                        // 点击设备WIFI
                        intent.setClass(m_context, SettingDeviceWifiActivity.class);
                        intent.putExtra("DID", m_strDid);
                        startActivity(intent);
                        break;
                }
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: on a screen 1080 pixels wide, the popup is 360 pixels wide.
        int width = dm.widthPixels / 3;
        m_popupEdit = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_popupEdit.setFocusable(true);
        // Measuring with 0 for both sizes, meaning unspecified, lets the content report its
        // natural size before update.
        m_popupEdit.getContentView().measure(0, 0);
        m_popupEdit.update();
        m_popupEdit.setOutsideTouchable(true);
        // A non-null background lets touches outside the popup dismiss it.
        m_popupEdit.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Runs once on the Timer's thread: it sends the hide message to m_handler, then cancels and
     * clears itself and the timer so setHiddenTime sees nothing pending.
     */
    private class HiddenTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            m_handler.sendMessage(message);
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
     * Cancels any pending hide and starts a new one, so each call pushes the hide back. Example:
     * calls at 0 s and 3 s with 5000 ms hide the bar at 8 s, not at 5 s. The timer runs on a
     * daemon thread.
     */
    private void setHiddenTime(int iMillisecond) {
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
        m_timer.schedule(m_task, iMillisecond);
    }

    void showModeBar() {
        m_layoutMode.setVisibility(View.VISIBLE);
        setHiddenTime(5 * 1000);
    }

    // 800毫秒内在同一通道上的第二次点击返回true
    public boolean onOnePressed(int _s32TapChannel) {
        // Example: a tap on channel 2 at 1000 ms opens a window until 1800 ms and returns false.
        // Another tap on channel 2 at 1500 ms returns true. A tap on channel 3 at 1500 ms returns
        // false without moving the window. A tap at 2000 ms opens a new one.
        if (System.currentTimeMillis() > m_s64TapPressedTime + 800) {
            m_s64TapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = _s32TapChannel;
            return false;
        }
        // Inside the window the stored time is not refreshed, so a third quick tap on the same
        // channel is also swallowed.
        return System.currentTimeMillis() <= m_s64TapPressedTime + 800 && m_s32TapChannel == _s32TapChannel;
    }


    private void setAnimation(View view, int iResource) {
        Animation mAnimation = AnimationUtils.loadAnimation(this, iResource);
        view.startAnimation(mAnimation);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        m_fX = sensorEvent.values[0];
        m_fY = sensorEvent.values[1];
        // Readings are in m/s², with gravity near 9.8. A sideways tilt of 7 or more in either
        // direction counts as landscape, and Y of 8 or more counts as upright portrait. Example: x
        // = 5 and y = 6 change nothing, and an upside-down phone, with negative Y, is ignored.
        if (Math.abs(m_fX) >= 7) {
            // 延X轴
            setSensorOrientation(1);
        } else if (m_fY >= 8) {
            // 延Y轴
            setSensorOrientation(0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void setSensorOrientation(int iSensorOrientation) {
        // When the sensed posture differs from the current layout, the orientation goes back to
        // the sensor. This undoes the portrait or landscape lock set by the full-screen button, so
        // tilting the phone can rotate the screen again.
        if (iSensorOrientation == 1) {
            // 横屏
            if (!m_bIsFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            }
        } else if (iSensorOrientation == 0) {
            // 竖屏
            if (m_bIsFullScreen) {
                // Values other than 0 and 1 fall through and do nothing.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration mConfiguration) {
        // Runs only when the activity handles orientation changes itself; the logic matches
        // changeOrientation.
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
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
        super.onConfigurationChanged(mConfiguration);
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        /**
         * seekBar发生变化的时候就会执行此函数
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Also runs for setProgress made in code, and each change re-sends PTZ on with the new
            // speed to the fragment.
            m_s32PtzSpeedPercent = progress;
            m_tvPtzPercent.setText(String.format("%d%%", m_s32PtzSpeedPercent));
            if (!m_bIsMultiMode) {
                m_realIndexSingleFragment.setPtzCtrl(true, m_s32PtzSpeedPercent);
            }
        }

        /**
         * 按住拖动条开始拖动时执行这个函数
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * 拖动结束抬起的时候执行这个函数
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    };
}
