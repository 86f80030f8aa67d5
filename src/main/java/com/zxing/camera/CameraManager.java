package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码相机管理：打开后置摄像头，在 SurfaceHolder 上预览，并把单帧预览数据交给解码线程。
 * The preview runs in portrait (display turned 90 degrees); frames stay in the camera's landscape
 * coordinates, which does not matter for decoding.
 */
public final class CameraManager
{
    /** Side of the square scan frame as a part of the shorter side, both on screen and in a frame. */
    public static final float FRAME_RATIO = 0.625f;

    /**
     * Holds the only instance; get() returns null until init has run once.
     */
    private static CameraManager m_cameraManager;

    private final Context m_context;
    private Camera m_camera;
    private Point m_previewSize;        // 预览帧尺寸（相机坐标，横向）
    private boolean m_bIsPreviewing;
    private Handler m_previewHandler;   // 接收下一帧的 handler，取一帧后清空
    private int m_s32PreviewMessage;

    /**
     * Stays set as the one-shot preview callback, so each requestPreviewFrame yields at most one
     * frame.
     */
    private final Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback()
    {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            // With no pending request the frame is dropped; the handler is also null after
            // stopPreview.
            if (m_previewHandler != null && data != null)
            {
                // Width and height are the preview size in the camera's landscape coordinates, not
                // the portrait screen's.
                m_previewHandler.obtainMessage(m_s32PreviewMessage, m_previewSize.x, m_previewSize.y, data)
                        .sendToTarget();
                // Cleared so a second frame cannot reach the same request; the next frame needs a
                // new requestPreviewFrame.
                m_previewHandler = null;
            }
        }
    };

    public static void init(Context context)
    {
        // Later calls keep the first context.
        if (m_cameraManager == null)
        {
            m_cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get()
    {
        return m_cameraManager;
    }

    private CameraManager(Context context)
    {
        m_context = context;
    }

    /**
     * Opens the camera once per driver life and shows its preview on the holder. The preview size
     * is the supported one closest in shape to the camera layout (or the screen while the layout has
     * no size yet).
     */
    public void openDriver(SurfaceHolder holder, RelativeLayout layoutCamera) throws IOException
    {
        // Already open: the preview size from the first call stays, even if the layout has changed
        // since.
        if (m_camera != null)
        {
            return;
        }
        // With no back-facing camera this returns null rather than throwing.
        m_camera = Camera.open();
        if (m_camera == null)
        {
            throw new IOException("No back-facing camera");
        }
        m_camera.setPreviewDisplay(holder);

        int s32Width = layoutCamera.getWidth();
        int s32Height = layoutCamera.getHeight();
        // Before layout the view reports 0, so the screen size stands in for it.
        if (s32Width <= 0 || s32Height <= 0)
        {
            DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
            s32Width = metrics.widthPixels;
            s32Height = metrics.heightPixels;
        }
        Camera.Parameters parameters = m_camera.getParameters();
        // Camera sizes are landscape, so the long side is matched against width. A 1080x1920
        // portrait layout gives long 1920 and short 1080.
        Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes(),
                Math.max(s32Width, s32Height), Math.min(s32Width, s32Height));
        if (size != null)
        {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only where the driver lists it; otherwise the driver's default
        // mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        m_camera.setParameters(parameters);
        m_camera.setDisplayOrientation(90);    // 竖屏显示

        // Read back from the camera, so frames are described by the size it actually uses, also
        // when findPreviewSize returned null.
        Camera.Size previewSize = m_camera.getParameters().getPreviewSize();
        m_previewSize = new Point(previewSize.width, previewSize.height);
    }

    public void closeDriver()
    {
        if (m_camera != null)
        {
            // The preview is stopped and the frame request dropped before the camera is released.
            stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }

    public void startPreview()
    {
        // The flag keeps a second start from reaching the camera.
        if (m_camera != null && !m_bIsPreviewing)
        {
            m_camera.startPreview();
            m_bIsPreviewing = true;
        }
    }

    public void stopPreview()
    {
        if (m_camera != null && m_bIsPreviewing)
        {
            // The one-shot callback is removed first, so no frame arrives after the stop.
            m_camera.setOneShotPreviewCallback(null);
            m_camera.stopPreview();
            m_bIsPreviewing = false;
        }
        // Cleared even when not previewing, so an old request never fires after a later start.
        m_previewHandler = null;
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data). */
    public void requestPreviewFrame(Handler handler, int what)
    {
        // Ignored while not previewing; the caller must ask again after startPreview.
        if (m_camera != null && m_bIsPreviewing)
        {
            m_previewHandler = handler;
            m_s32PreviewMessage = what;
            m_camera.setOneShotPreviewCallback(m_previewCallback);
        }
    }

    /** The centred square of a frame that the ViewfinderView frame shows (Y plane of NV21). */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height)
    {
        // For 1280x720: side 720 * 0.625 = 450, left (1280-450)/2 = 415, top (720-450)/2 = 135.
        // Only the Y bytes (first width*height) are read.
        int s32Side = (int) (Math.min(width, height) * FRAME_RATIO);
        return new PlanarYUVLuminanceSource(data, width, height, (width - s32Side) / 2,
                (height - s32Side) / 2, s32Side, s32Side, false);
    }

    /** Closest in aspect ratio (ties: the larger), not larger than the screen; null keeps the default. */
    private static Camera.Size findPreviewSize(List<Camera.Size> sizes, int s32Long, int s32Short)
    {
        if (sizes == null)
        {
            return null;
        }
        // Long over short, e.g. 1920/1080 = 1.778, compared with each size's width/height.
        float fTarget = (float) s32Long / s32Short;
        Camera.Size best = null;
        float fBestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes)
        {
            // Sizes larger than the target on either side are skipped; if all are, null is
            // returned.
            if (size.width > s32Long || size.height > s32Short)
            {
                continue;
            }
            float fDiff = Math.abs((float) size.width / size.height - fTarget);
            // Diffs within 0.01 count as a tie and the larger area wins. The first candidate
            // always passes the first test, so best is set before the second test reads it.
            if (fDiff < fBestDiff - 0.01f
                    || (fDiff <= fBestDiff + 0.01f && size.width * size.height > best.width * best.height))
            {
                best = size;
                // The lower diff is kept on a tie, so the tie window does not drift. Best 0.000,
                // tie at 0.008: a later 0.015 is still no tie.
                fBestDiff = Math.min(fDiff, fBestDiff);
            }
        }
        return best;
    }
}
