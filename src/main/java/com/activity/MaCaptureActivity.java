/*
 * Scans a barcode through the camera preview and turns the decoded text into a result for the
 * screen that started it, chosen by the int extra under ACTIVITY_CLASS. onCreate asks for the
 * camera permission, and a successful grant runs init, which prepares the beep and sets m_bIsOk.
 * m_bIsOk then decides whether onResume reopens the camera and whether onPause closes it. The
 * camera opens in initCamera once a surface exists, either from surfaceCreated or directly from
 * init or onResume. Decoded text reaches handleDecode, which either returns extras through
 * setResult and finishes, or shows a confirm dialog whose buttons resume scanning or return the
 * ID.
 */
package com.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.cyrevik.R;
import com.tech.util.LogUtil;
import com.util.ButtonUtil;
import com.tech.custom.CustomDialog;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.ViewUtil;
import com.view.ScanResultDeviceDialog;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 功能：条码扫描
 */
public class MaCaptureActivity extends Activity implements SurfaceHolder.Callback, PermissionInterface {
    /**
     * Intent extra key holding the scan purpose; the expected values are the three ACTIVITY_*
     * constants below.
     */
    public final static String ACTIVITY_CLASS = "ACTIVITY_CLASS";    // 数据
    public final static int ACTIVITY_ADD_IPC = 1;                       // 添加查看映像
    public final static int ACTIVITY_CREATE_ACCOUNT = 2;             // 创建账号
    public final static int ACTIVITY_ADD_PERIPHERAL_DEVICE = 3;      // 添加家居外设设备

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so initCamera runs only once per
     * surface, and init and onResume can tell whether to open the camera now or wait for the
     * callback.
     */
    private boolean m_bIshasSurface;// 标识是否有界面
    private RelativeLayout m_layoutCamera;
    private ViewfinderView m_viewfinderView;
    private TextView m_tvTitle;
    private Dialog m_sureDialog;  // 扫码结果确认框
    private SurfaceView m_surfaceView;
    /**
     * True only after the camera permission is granted and init has run; onPause closes the camera
     * driver and onResume reopens it only when this is set.
     */
    private boolean m_bIsOk;
    /**
     * Device ID from an ACTIVITY_ADD_IPC scan; shown in the confirm dialog and returned by its
     * negative button.
     */
    private String m_strId;
    private int m_s32ActivityType;    // 扫码用途，取值见 ACTIVITY_* 常量
    /**
     * Exists only while the camera is open: initCamera creates it after a successful open, and
     * onPause quits it and sets it to null.
     */
    private CaptureActivityHandler m_handler;
    /**
     * Neither this field nor m_strCharacterSet is assigned in this class, so the handler is built
     * with null for both.
     */
    private Vector<BarcodeFormat> m_vecDecodeFormats;
    private String m_strCharacterSet;
    private InactivityTimer m_inactivityTimer;
    private MediaPlayer m_mediaPlayer;
    private boolean m_bIsplayBeep;
    private boolean m_bIsVibrate;
    /**
     * Applied to both channels, as a fraction of the music stream volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds.
     */
    public static final long VIBRATE_DURATION = 200L;
    private android.os.PowerManager.WakeLock m_wakeLock;
    private PermissionHelper mPermissionHelper;

    // 按钮事件
    public View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_back:    // 返回
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.btn_positive:    // 确定
                    // The positive button keeps the activity open and restarts decoding so that
                    // another code can be scanned.
                    m_handler.restartPreviewAndDecode();
                    m_sureDialog.cancel();
                    break;
                case R.id.btn_negative:    // 取消
                    m_sureDialog.cancel();
                    // The negative button returns the scanned ID to the caller as RESULT_OK and
                    // closes the scanner.
                    intent = new Intent();
                    intent.putExtra("DID_XMLVAL", "STR,31|" + m_strId);
                    intent.putExtra("FROM_ACTIVITY", "ADD");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The screen is held in portrait and kept on while the camera is scanning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ma_capture);

        m_layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);

        // Defaults to 0, which matches no constant: the title keeps its layout text and any decode
        // falls to the default branch, which shows an error and finishes.
        m_s32ActivityType = getIntent().getIntExtra(ACTIVITY_CLASS, 0);
        m_bIshasSurface = false;
        m_bIsOk = false;

        // Must run before CameraManager.get() is used in initCamera and onPause.
        CameraManager.init(getApplication());
        m_inactivityTimer = new InactivityTimer(this);

        // 条码扫描
        if (m_s32ActivityType==ACTIVITY_ADD_IPC || m_s32ActivityType==ACTIVITY_ADD_PERIPHERAL_DEVICE){
            m_tvTitle.setText(R.string.capture_scan_code_adding_device);
        } else if (m_s32ActivityType == ACTIVITY_CREATE_ACCOUNT) {
            m_tvTitle.setText(R.string.account_scan_code_adding);
        }

        // The helper calls requestPermissionsSuccess when the camera permission is held, and that
        // in turn runs init.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // If the helper handles the result, the base class is not called.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code the helper uses to match the answer in onRequestPermissionsResult.
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[] {
                Manifest.permission.CAMERA
        };
    }

    @Override
    public void requestPermissionsSuccess() {
        init();
    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //唤醒屏幕
        if (null != this.m_wakeLock && (!m_wakeLock.isHeld())) {
            m_wakeLock.acquire();
        }
        // The surface is usually torn down while paused. Re-registering the callback lets
        // surfaceCreated reopen the camera on return; a surviving surface reopens it here.
        if (!m_bIshasSurface) {
            SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else if (m_bIsOk) {
            initCamera(m_surfaceView.getHolder());
        }
    }

    // 初始化组件
    @SuppressWarnings("ResourceType")
    private void init() {
        SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
        // The surface may already exist when permission arrives, because onResume registered the
        // callback first; in that case the camera opens at once.
        if (m_bIshasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        m_bIsplayBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode; silent and vibrate modes turn it off, but
        // vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_bIsplayBeep = false;
        }
        initBeepSound();
        m_bIsVibrate = true;
        m_bIsOk = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the driver closes, so decoding ends before the
        // camera is released.
        if (m_handler != null) {
            m_handler.quitSynchronously();
            m_handler = null;
        }
        // The driver is closed only if init ran, which pairs with the reopen check in onResume.
        if (m_bIsOk) {
            CameraManager.get().closeDriver();
        }
        if (null != this.m_wakeLock && this.m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Shuts down the timer created in onCreate.
        m_inactivityTimer.shutdown();
        super.onDestroy();
    }

    // 处理扫码事件
    public void handleDecode(com.google.zxing.Result rawResult, Bitmap bitmap) {
        // Resets the inactivity timer, because a scan counts as activity.
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = rawResult.getText();
        LogUtil.d("resultString = " + resultString);
        JSONObject object = null;
        Intent intent = null;

        // The scan purpose selects how the text is parsed and what is returned.
        switch (m_s32ActivityType) {
            //Api2,设备添加
            case ACTIVITY_ADD_IPC:
                // The first form is JSON with an "S" key. If the text is not JSON or has no "S",
                // the catch tries the "T"/"D" form.
                try {
                    object = new JSONObject(resultString);
                    m_strId = object.getString("S");
                    showSureDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        object = new JSONObject(resultString);
                        String type = object.getString("T");
                        String deviceId = object.getString("D");
                        // Example: {"T":"224","D":"A1"} gives "FOUS-A1-KNLG", and "225" gives
                        // "FOUS-A1-IHZNE". Any other T, or an empty D, shows the error toast and
                        // finishes.
                        if ("224".equals(type) && !TextUtils.isEmpty(deviceId)) {
                            m_strId = "FOUS-" + deviceId + "-KNLG";
                            showSureDialog();
                        }else if ("225".equals(type) && !TextUtils.isEmpty(deviceId)){
                            m_strId = "FOUS-" + deviceId + "-IHZNE";
                            showSureDialog();
                        } else {
                            Toast.makeText(this,
                                    getResources().getString(R.string.all_ctrl_fail) + "," +
                                            getResources().getString(R.string.capture_code_error), Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(this,
                                getResources().getString(R.string.all_ctrl_fail) + "," +
                                        getResources().getString(R.string.capture_code_error), Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                }
                break;
            //Api2,创建新账户界面
            case ACTIVITY_CREATE_ACCOUNT:
                // All four keys must be present; a missing key throws, and the error toast is
                // shown instead. MaCreateActivity.onActivityResult reads these extras.
                try {
                    object = new JSONObject(resultString);
                    intent = new Intent();
                    intent.putExtra("Id", object.getString("Id"));
                    intent.putExtra("Pwd", object.getString("Pwd"));
                    intent.putExtra("Ip", object.getString("Ip"));
                    intent.putExtra("Port", object.getString("Port"));
                    setResult(RESULT_OK, intent);
                    finish();
                    //开闭动画
                    this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this,
                            getResources().getString(R.string.all_ctrl_fail) + "," +
                                    getResources().getString(R.string.capture_code_error), Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
                break;
            //Api2,外设添加界面
            case ACTIVITY_ADD_PERIPHERAL_DEVICE:
                // Accepts JSON with a "WlId" key. Failing that, the raw text is accepted if it is
                // exactly 9 characters long, for example "123456789".
                try {
                    object = new JSONObject(resultString);
                    intent = new Intent();
                    intent.putExtra("WlId", object.getString("WlId"));
                    setResult(RESULT_OK, intent);
                    finish();
                    //开闭动画
                    this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(resultString) && resultString.length() == 9) {
                        intent = new Intent();
                        intent.putExtra("WlId", resultString);
                        setResult(RESULT_OK, intent);
                    } else {
                        Toast.makeText(this,
                                getResources().getString(R.string.all_ctrl_fail) + "," +
                                        getResources().getString(R.string.capture_code_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Finishes in both cases. When no result was set, the caller gets the default
                    // RESULT_CANCELED.
                    finish();
                }
                break;
            // Also reached when ACTIVITY_CLASS was missing (0) or unknown.
            default:
                Toast.makeText(this,
                        getResources().getString(R.string.all_ctrl_fail) + "," +
                                getResources().getString(R.string.capture_code_error), Toast.LENGTH_SHORT)
                        .show();
                finish();
                break;
        }
    }

    /**
     * Opens the camera driver on the given surface. An IOException or any other failure returns
     * without creating a handler. A RuntimeException also paints both views black. On success both
     * views are made transparent so that the preview shows through.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder, m_layoutCamera);
            m_surfaceView.setBackgroundResource(android.R.color.transparent);
            m_viewfinderView.setBackgroundResource(android.R.color.transparent);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            m_surfaceView.setBackgroundResource(R.color.black);
            m_viewfinderView.setBackgroundResource(R.color.black);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // An existing handler is kept; only the first successful open after onCreate or onPause
        // creates one.
        if (m_handler == null) {
            m_handler = new CaptureActivityHandler(this, m_vecDecodeFormats, m_strCharacterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reacts only to the first creation; a later call while the surface flag is still set does
        // nothing.
        if (!m_bIshasSurface) {
            m_bIshasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onResume registers the callback again and waits for a new surface.
        m_bIshasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return m_viewfinderView;
    }

    public Handler getHandler() {
        return m_handler;
    }

    public void drawViewfinder() {
        if (m_viewfinderView != null) {
            m_viewfinderView.drawViewfinder();
        }
    }

    /**
     * Builds the player once and reuses it for every scan, and only when beeping is allowed.
     */
    private void initBeepSound() {
        if (m_bIsplayBeep && m_mediaPlayer == null) {
            // Play on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(beepListener);
            // The beep is a raw resource inside the package, so it is played through its
            // descriptor, offset and length.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                m_mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed setup leaves the player null, and playBeepSoundAndVibrate then skips
                // the sound.
                m_mediaPlayer = null;
                e.printStackTrace();
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Plays only when the ringer mode allowed it and the player was prepared.
        if (m_bIsplayBeep && m_mediaPlayer != null) {
            m_mediaPlayer.start();
        }
        if (m_bIsVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each playback so the next start plays the beep from its beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Tip dialog whose single button only closes it.
     */
    public void showCameraDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.all_tips);
        customBuilder.setMessage(getString(R.string.capture_capture_scan_tips_dialog));
        customBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        customBuilder.create().show();
    }

    // 提示框
    public void showSureDialog() {
        // Builds the confirm dialog around m_strId; both of its buttons go to m_onClickListener,
        // which stores this dialog in m_sureDialog so it can be cancelled there.
        ScanResultDeviceDialog.Builder customBuilder = new ScanResultDeviceDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_scan_result_device, null);
        TextView tvID = (TextView) layout.findViewById(R.id.tv_deviceId);
        ButtonUtil.setButtonListener(layout, R.id.btn_positive, m_onClickListener);
        ButtonUtil.setButtonListener(layout, R.id.btn_negative, m_onClickListener);
        tvID.setText(m_strId);
        customBuilder.setContentView(layout);
        m_sureDialog = customBuilder.create();
        m_sureDialog.show();
    }

    // 查看映像扫码错误提示
    public void showWrongDialog() {
        // Error dialog whose confirm button restarts decoding before closing, so scanning
        // continues.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(getString(R.string.capture_scan_wrong));
        customBuilder.setMessage(getString( R.string.capture_scan_wrong_tips));
        customBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_handler.restartPreviewAndDecode();
                dialog.cancel();
            }
        });
        customBuilder.create().show();
    }
}
