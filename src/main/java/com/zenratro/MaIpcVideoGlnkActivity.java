/*
 * Shows one Goolink camera live. onCreate builds the Did from the P2P code head and the IT_DEV_ID
 * extra and reads its saved login. createPlayer adds a fresh AView to fl_video and wires a
 * GlnkDataSource and a GlnkPlayer to it; destroyPlayer ends any recording or talk and clears them.
 * The data source calls this activity's GlnkDataSourceListener methods, which write the link state
 * to tv_status and the rate to tv_rate, and reset the button texts on disconnect. The four buttons
 * share one click listener, idle while no player exists. m_bAuthFailed carries a refused login
 * from onAuthorized to onDisconnected.
 */
package com.zenratro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MaApplication;
import com.cyrevik.R;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.ToastUtil;
import com.util.PermissionUtil;
import com.util.RecordFileManage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

/**
 * Live video of a Goolink camera (Did HEAD-number-KNLG; MaIpcListActivity passes the number as
 * IT_DEV_ID). The camera is played by a GlnkPlayer from a GlnkDataSource on an AView renderer;
 * the channel events are shown in the status line; talk and record go through the data source.
 * The player is built in onStart and released in onStop.
 */
public class MaIpcVideoGlnkActivity extends MaBaseVideoActivity implements GlnkDataSourceListener
{
    /** Stream types of a live Goolink stream: 0 main (standard), 1 sub (smooth). */
    private static final int STREAM_SMOOTH = 1;
    /**
     * Connect timeout, the last argument of setMetaData.
     */
    private static final int CONNECT_TIMEOUT = 10;
    /**
     * Matched in onRequestPermissionsResult; results with other codes go on to the base class.
     */
    private static final int REQUEST_AUDIO = 10001;

    /**
     * The camera number as it came in the intent; the data source, the record file name and
     * getDevId use it, while the title and getDevName use the full Did.
     */
    private String m_strDevId;
    private String m_strDid;
    private String m_strUserId;
    private String m_strPsw;

    /**
     * Null between destroyPlayer and createPlayer, which test it to act once each; m_dataSource,
     * m_renderer and m_aView are set and cleared together with it.
     */
    private GlnkPlayer m_player;
    private GlnkDataSource m_dataSource;
    private AViewRenderer m_renderer;
    private AView m_aView;
    private FrameLayout m_flVideo;
    private TextView m_tvStatus;
    private TextView m_tvRate;
    private Button m_btnPlay;
    private Button m_btnAudio;
    private Button m_btnTalk;
    private Button m_btnRecord;
    /**
     * True while sound is on; the audio button then offers to turn it off.
     */
    private boolean m_bIsOpenAudio;
    /**
     * Set when onAuthorized reports a refusal, cleared at each new connect attempt, read by
     * onDisconnected.
     */
    private boolean m_bAuthFailed;
    /**
     * The last rate from onVideoFrameRate, shown beside the data rate at the next onDataRate.
     */
    private int m_s32FrameRate;

    protected int getLayoutId()
    {
        return R.layout.activity_ma_ipc_video_glnk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutId, so a subclass returning its own layout must keep the
        // ids looked up below.
        setContentView(getLayoutId());
        setBackButton();
        m_flVideo = (FrameLayout) findViewById(R.id.fl_video);
        m_tvStatus = (TextView) findViewById(R.id.tv_status);
        m_tvRate = (TextView) findViewById(R.id.tv_rate);
        m_btnPlay = (Button) findViewById(R.id.btn_play);
        m_btnAudio = (Button) findViewById(R.id.btn_audio);
        m_btnTalk = (Button) findViewById(R.id.btn_talk);
        m_btnRecord = (Button) findViewById(R.id.btn_record);
        m_btnPlay.setOnClickListener(m_onClickListener);
        m_btnAudio.setOnClickListener(m_onClickListener);
        m_btnTalk.setOnClickListener(m_onClickListener);
        m_btnRecord.setOnClickListener(m_onClickListener);
        // Needs the IT_DEV_ID extra; setDevice turns it into the Did and loads the login.
        setDevice(getIntent().getStringExtra("IT_DEV_ID"));
    }

    /** The camera's login is the one saved with its Did (MaIpcEditActivity, IpcList). */
    private void setDevice(String strDevId)
    {
        m_strDevId = strDevId;
        // Example: code head ABC and number 123456 give ABC-123456-KNLG, the key
        // fetchIpcDataWithDid looks up.
        m_strDid = CtrlManage.getSingleton().getP2pCodeHead() + "-" + strDevId + "-KNLG";
        StructP2pDevInfo ipcInfo = new MaDataBase(this).fetchIpcDataWithDid(m_strDid);
        m_strUserId = ipcInfo.getUserId();
        m_strPsw = ipcInfo.getPsw();
        setTitle(m_strDid);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every return to the foreground, so the stream is opened again after the activity
        // was stopped.
        createPlayer();
    }

    @Override
    protected void onStop()
    {
        // Each time the activity leaves the screen, any recording and talk end and the player is
        // freed, so no stream runs in the background.
        destroyPlayer();
        super.onStop();
    }

    private void createPlayer()
    {
        if (m_player != null)
        {
            return;
        }
        if (!MaApplication.isInitGlnk())
        {
            // The Goolink client is initialised once for the app; a negative result leaves the
            // flag false, so the next createPlayer tries again.
            MaApplication.setIsInitGlnk(GlnkClient.getInstance().init() >= 0);
        }
        // Forgets a refused login from the last session before the new connection reports.
        m_bAuthFailed = false;
        m_aView = new AView(this);
        // A new AView each time, since destroyPlayer removed the old one from fl_video.
        m_flVideo.addView(m_aView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        m_renderer = new AViewRenderer(this, m_aView);
        m_renderer.setOnVideoSizeChangedListener(new VideoRenderer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(VideoRenderer renderer, int width, int height)
            {
                // The video's size is known only once frames arrive, so the fit is redone here as
                // well as on layout.
                fitVideo();
            }
        });
        m_aView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Layouts of zero width are skipped; otherwise the renderer gets the new size
                // first, then fitVideo scales the picture to it.
                if (m_renderer != null && right - left > 0)
                {
                    m_renderer.onLayoutchange(right - left, bottom - top);
                    fitVideo();
                }
            }
        });

        m_dataSource = new GlnkDataSource(GlnkClient.getInstance());
        m_dataSource.setGlnkDataSourceListener(this);
        // Login from setDevice; the stream type is the smooth sub stream.
        m_dataSource.setMetaData(m_strDevId, m_strUserId, m_strPsw, 0, STREAM_SMOOTH, CONNECT_TIMEOUT);

        m_player = new GlnkPlayer();
        m_player.setDataSource(m_dataSource);
        m_player.setDisplay(m_renderer);
        // Source and renderer are attached before prepare and start; the link state then arrives
        // through onConnecting, onConnected and the other listener methods.
        m_player.prepare();
        m_player.start();
        // The audio button follows the player's own mute state at start, not a stored choice.
        m_bIsOpenAudio = !m_player.isSpeakerMute();
        m_btnPlay.setText(R.string.glnk_stop);
        m_btnAudio.setText(m_bIsOpenAudio ? R.string.glnk_audio_off : R.string.glnk_audio_on);
        m_btnTalk.setText(R.string.glnk_talk);
        m_btnRecord.setText(R.string.glnk_record);
        // The rate of the last session is cleared until onDataRate reports again.
        m_tvRate.setText("");
    }

    private void destroyPlayer()
    {
        if (m_player == null)
        {
            return;
        }
        // An open recording or talk is ended first, while the data source is still in use.
        if (m_dataSource.isRecordingVideo())
        {
            m_dataSource.stopRecordVideo();
        }
        if (m_dataSource.isTalking())
        {
            m_dataSource.stopTalking();
        }
        m_player.stop();
        m_player.release();
        m_player = null;
        m_dataSource = null;
        m_renderer = null;
        // Removing the AView lets the next createPlayer add a fresh one without stacking views.
        m_flVideo.removeView(m_aView);
        m_aView = null;
    }

    /** Scales the video into the view, keeping its shape, centred. */
    private void fitVideo()
    {
        int w = m_renderer.getVideoWidth();
        int h = m_renderer.getVideoHeight();
        // Nothing to fit before the first frame or before layout; both listeners call again later.
        if (w <= 0 || h <= 0 || m_aView.getWidth() <= 0)
        {
            return;
        }
        // Example: a 1280x720 video in a 1080x1080 view gives min(0.84375, 1.5) = 0.84375, so it
        // is drawn 1080 by 607.5 and moved 236.25 down to be centred.
        float scale = Math.min(m_aView.getWidth() / (float) w, m_aView.getHeight() / (float) h);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((m_aView.getWidth() - w * scale) / 2, (m_aView.getHeight() - h * scale) / 2);
        m_renderer.setMatrix(matrix);
        m_aView.invalidate();
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every button does nothing between onStop and onStart.
            if (m_player == null)
            {
                return;
            }
            switch (v.getId())
            {
            case R.id.btn_play:
                // Play toggles on isPlaying: stopping sets the texts here, starting goes through
                // startStream or a new prepare.
                if (m_player.isPlaying())
                {
                    m_player.stopStream();
                    m_player.stop();
                    m_btnPlay.setText(R.string.glnk_play);
                    m_tvStatus.setText(R.string.glnk_stopped);
                }
                else
                {
                    // A stream of a live link starts again; a lost link is opened anew.
                    if (m_player.startStream(STREAM_SMOOTH, 0, 0) == 0)
                    {
                        m_tvStatus.setText(R.string.glnk_connected);
                    }
                    else
                    {
                        // A new connection attempt, so an earlier login refusal is forgotten.
                        m_bAuthFailed = false;
                        m_player.prepare();
                    }
                    // start runs in both branches, after the restarted stream or the new prepare.
                    m_player.start();
                    m_btnPlay.setText(R.string.glnk_stop);
                }
                break;
            case R.id.btn_audio:
                ctrlAudio(!m_bIsOpenAudio);
                break;
            case R.id.btn_talk:
                startTalkback();
                break;
            case R.id.btn_record:
                videoRecord();
                break;
            }
        }
    };

    @Override
    public void ctrlAudio(boolean open)
    {
        if (m_player == null)
        {
            return;
        }
        m_player.setSpeakerMute(!open);
        // Read back from the player after the change, so the button shows what the player really
        // does.
        m_bIsOpenAudio = !m_player.isSpeakerMute();
        m_btnAudio.setText(m_bIsOpenAudio ? R.string.glnk_audio_off : R.string.glnk_audio_on);
    }

    /** Talk button: starts talking (the camera answers in onTalkingResp) or ends it. */
    @Override
    public void startTalkback()
    {
        // A press while talking ends the talk and the button goes back to its talk text at once.
        if (m_dataSource.isTalking())
        {
            m_dataSource.stopTalking();
            m_btnTalk.setText(R.string.glnk_talk);
            ToastUtil.showToastTips(R.string.talkback_close);
            return;
        }
        if (!PermissionUtil.isHasAudioPermission())
        {
            // Without the microphone permission it is requested instead, and the talk starts from
            // onRequestPermissionsResult once granted.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            return;
        }
        // A zero result only means the request went out; the button changes in onTalkingResp when
        // the camera answers.
        if (m_dataSource.startTalking() != 0)
        {
            ToastUtil.showToastTips(R.string.talkback_open_fail);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == REQUEST_AUDIO)
        {
            // Talk starts only when granted and while the data source exists; a refusal, or an
            // empty result from an interrupted request, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && m_dataSource != null)
            {
                startTalkback();
            }
            return;
        }
        // Other request codes go on to the base activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Record button: records the stream to the local video folder (MaLocalVideoActivity). */
    @Override
    public void videoRecord()
    {
        if (m_dataSource.isRecordingVideo())
        {
            m_dataSource.stopRecordVideo();
            m_btnRecord.setText(R.string.glnk_record);
            ToastUtil.showToastTips(R.string.video_take_video_finish);
            return;
        }
        // Recording needs a playing stream.
        if (!m_player.isPlaying())
        {
            ToastUtil.showToastTips(R.string.video_open_please);
            return;
        }
        // RecordFileManage.checkRecordMemory decides whether there is room; on false nothing
        // starts.
        if (!RecordFileManage.checkRecordMemory())
        {
            return;
        }
        // The name is the camera number, an underscore and the local time as yyyyMMddHHmmss;
        // Locale.US keeps the digits ASCII.
        String strPath = MaApplication.getLocalVideoPath() + "/" + m_strDevId + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".264";
        // Raw H.264 is written; only a zero result changes the button.
        if (m_dataSource.startRecordVideo(GlnkDataSource.REC_H264, strPath) == 0)
        {
            m_btnRecord.setText(R.string.glnk_record_stop);
            ToastUtil.showToastTips(R.string.video_start_replay_local);
        }
    }

    @Override
    public void onConnecting()
    {
        m_tvStatus.setText(R.string.glnk_connecting);
    }

    @Override
    public void onConnected(int mode, String ip, int port)
    {
        // Mode 1 shows glnk_connected, any other mode glnk_connected_relay.
        m_tvStatus.setText(mode == 1 ? R.string.glnk_connected : R.string.glnk_connected_relay);
    }

    @Override
    public void onModeChanged(int mode, String ip, int port)
    {
        // A change of link mode shows the same text as a new connection.
        onConnected(mode, ip, port);
    }

    @Override
    public void onAuthorized(int result)
    {
        // Any result but 1 counts as refused.
        m_bAuthFailed = result != 1;
        if (m_bAuthFailed)
        {
            m_tvStatus.setText(R.string.glnk_auth_failed);
        }
    }

    @Override
    public void onDisconnected(int errcode)
    {
        // A refused login stays on screen as the reason.
        m_tvStatus.setText(getString(R.string.glnk_disconnected) + ": "
                + (m_bAuthFailed ? getString(R.string.glnk_auth_failed) : String.valueOf(errcode)));
        // With the stream gone, the rate and the button texts return to their idle state.
        m_tvRate.setText("");
        m_btnPlay.setText(R.string.glnk_play);
        m_btnTalk.setText(R.string.glnk_talk);
        m_btnRecord.setText(R.string.glnk_record);
    }

    @Override
    public void onReConnecting()
    {
        m_tvStatus.setText(R.string.glnk_reconnecting);
    }

    @Override
    public void onDataRate(int bytesPersecond)
    {
        // Bytes per second are shown as whole KiB, e.g. 153600 gives 150, next to the last frame
        // rate.
        m_tvRate.setText(getString(R.string.glnk_data_rate, bytesPersecond / 1024, m_s32FrameRate));
    }

    @Override
    public void onVideoFrameRate(int frameRate)
    {
        m_s32FrameRate = frameRate;
    }

    @Override
    public void onTalkingResp(int result)
    {
        if (result == 0)
        {
            m_btnTalk.setText(R.string.glnk_talk_stop);
            ToastUtil.showToastTips(R.string.talkback_open_success);
        }
        else
        {
            // A refused talk is stopped on this side too; the button keeps its talk text.
            m_dataSource.stopTalking();
            ToastUtil.showToastTips(R.string.talkback_ocuppied);
        }
    }

    // Channel events of playback and device commands, which a live view does not use.
    @Override public void onPermision(int permision) {}
    @Override public void onIOCtrl(int type, byte[] data) {}
    @Override public void onIOCtrlByManu(byte[] data) {}
    @Override public void onJsonDataRsp(byte[] data) {}
    @Override public void onGetFwdAddr(int result, String ip, int port) {}
    @Override public void onRemoteFileResp(int result, int fileCount, int fileSize) {}
    @Override public void onRemoteFileCtrlResp2(int result, int value) {}
    @Override public void onEndOfFileCtrl(int value) {}
    @Override public void onRemoteFileEOF() {}
    @Override public void onLocalFileOpenResp(int result, int duration) {}
    @Override public void onLocalFilePlayingStamp(int stamp) {}
    @Override public void onLocalFileEOF() {}
    @Override public void onOpenVideoProcess(int nProcess) {}
    @Override public void onAppVideoFrameRate(int frameRate) {}

    @Override
    public GlnkPlayer getGlnkPlayer()
    {
        // Null while the activity is stopped.
        return m_player;
    }

    @Override
    public boolean isOpenAudio()
    {
        return m_bIsOpenAudio;
    }

    @Override
    public String getDevId()
    {
        return m_strDevId;
    }

    @Override
    public String getDevName()
    {
        return m_strDid;
    }

    @Override
    public long getDevType()
    {
        // Always 0 for a Goolink camera here.
        return 0;
    }

    @Override
    public boolean getDevPrivacy()
    {
        return false;
    }

    /** A Goolink camera has no privacy mode here. */
    @Override
    public void setDevPrivacy(boolean privacy)
    {
    }
}
