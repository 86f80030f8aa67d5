/*
 * Runs the scan loop between the main thread and a "decode" HandlerThread. This handler, on the
 * main looper, asks CameraManager for one preview frame, which reaches the decode thread's handler
 * as DECODE. decode then posts back DECODE_FAILED, which asks for the next frame while the state
 * is PREVIEW, or DECODE_SUCCEEDED with the result and a thumbnail, which sets SUCCESS and hands
 * both to the activity. The state field gates the loop: SUCCESS waits for restartPreviewAndDecode,
 * and DONE follows quitSynchronously.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.activity.MaCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码流程：在主线程上请求一帧预览，交给解码线程；解不出则再取下一帧，解出后交给
 * MaCaptureActivity.handleDecode 并停下，直到 restartPreviewAndDecode。
 */
public final class CaptureActivityHandler extends Handler
{
    private static final int DECODE = 1;             // 解码线程：解一帧
    private static final int DECODE_SUCCEEDED = 2;   // 主线程：解出结果
    private static final int DECODE_FAILED = 3;      // 主线程：本帧无码
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW means a frame is requested or being decoded. SUCCESS means a result was delivered.
     * DONE means quit, so late failures request no frame and restart does nothing.
     */
    private enum State
    {
        PREVIEW, SUCCESS, DONE
    }

    private final MaCaptureActivity m_activity;
    private final HandlerThread m_decodeThread;
    private final Handler m_decodeHandler;
    private final MultiFormatReader m_reader = new MultiFormatReader();
    private State m_state;

    /** Formats null or empty: every format MultiFormatReader knows; characterSet null: its own guess. */
    public CaptureActivityHandler(MaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet)
    {
        super(Looper.getMainLooper());
        m_activity = activity;

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty())
        {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null)
        {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        m_reader.setHints(hints);

        m_decodeThread = new HandlerThread("decode");
        m_decodeThread.start();
        // The decode thread's handler consumes every message but acts only on DECODE, whose arg1
        // and arg2 carry the frame size that CameraManager put there.
        m_decodeHandler = new Handler(m_decodeThread.getLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == DECODE)
                {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
                return true;
            }
        });

        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
        // request the first frame. The preview is started first because requestPreviewFrame does
        // nothing while the camera is not previewing.
        m_state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case DECODE_SUCCEEDED:
                // No frame is requested here, so decoding stays stopped until
                // restartPreviewAndDecode is called.
                m_state = State.SUCCESS;
                Bitmap bitmap = msg.getData().getParcelable(BARCODE_BITMAP);
                m_activity.handleDecode((Result) msg.obj, bitmap);
                break;
            case DECODE_FAILED:
                // A failure that arrives after a result or after quit is dropped, so the loop
                // never restarts by itself.
                if (m_state == State.PREVIEW)
                {
                    CameraManager.get().requestPreviewFrame(m_decodeHandler, DECODE);
                }
                break;
        }
    }

    /** Starts decoding again after a result; does nothing while already decoding or after quit. */
    public void restartPreviewAndDecode()
    {
        if (m_state == State.SUCCESS)
        {
            m_state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(m_decodeHandler, DECODE);
            m_activity.drawViewfinder();
        }
    }

    /** Stops the preview and the decode thread; no result arrives after this returns. */
    public void quitSynchronously()
    {
        m_state = State.DONE;
        // stopPreview clears the one-shot callback and the pending handler, so no new frame
        // reaches the decode thread.
        CameraManager.get().stopPreview();
        m_decodeThread.quit();
        try
        {
            // The thread is given at most 500 ms to finish a frame it is decoding. Results it
            // posted to this handler are then removed below.
            m_decodeThread.join(500L);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    // 解码线程上运行
    private void decode(byte[] data, int width, int height)
    {
        // The crop is the centred square that the viewfinder shows. For example, a 1280x720 frame
        // gives side 450 (720 * 0.625) at offset (415, 135).
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result = null;
        try
        {
            // The hints from the constructor apply to every frame. A ReaderException only means
            // this frame held no readable code.
            result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        }
        catch (ReaderException e)
        {
            // 本帧没有可识别的码
        }
        finally
        {
            // The reader is reset after every frame, found or not, so no state carries over to the
            // next frame.
            m_reader.reset();
        }
        if (result == null)
        {
            // The message goes to this handler, so it is handled on the main looper.
            sendEmptyMessage(DECODE_FAILED);
            return;
        }
        Message message = obtainMessage(DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
