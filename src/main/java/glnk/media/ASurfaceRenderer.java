/*
 * Draws decoded video frames onto the Surface of a SurfaceView. The constructor gives native_setup
 * a weak reference to this renderer. The private static methods that take that reference back as
 * weakThis are the callback entry points, and each one returns quietly once the renderer has been
 * collected. Through them the native side gets an RGB_565 frame bitmap, hands finished frames to
 * onRender and posts size events to a Handler. onRender clears the whole surface and then draws
 * the frame through the current matrix. The lock object serializes the bitmap swap, the pause flag
 * and each surface lock-and-post cycle, so pause and resume take effect between frames.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

/**
 * A renderer that draws video frames onto a SurfaceView. It shall
 * contain the renderer native implementation.
 *
 */
public final class ASurfaceRenderer extends VideoRenderer implements SurfaceHolder.Callback {
    private static String TAG_LOG = "ASurfaceRender-Java";

    private SurfaceView surfaceView;
    /**
     * Taken once from the holder in the constructor. Every draw checks isValid first, because the
     * surface may not exist yet or may already have been destroyed.
     */
    private Surface mSurface;
    /**
     * The current frame buffer. onPrepareBitmap replaces it, getFrame copies it and release
     * recycles it.
     */
    private Bitmap mCanvasBitmap = null;
    private Context mContext = null;

    /**
     * Stays null only when no looper can be found, and then every native event is dropped.
     */
    private EventHandler mEventHandler = null;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

    private Matrix matrix = new Matrix();
    private Paint mPaint = new Paint();
    /**
     * drawPaint with CLEAR wipes the whole surface before each frame, so a scaled or offset bitmap
     * leaves no stale pixels from the previous frame around it.
     */
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    /**
     * Added to each canvas before drawBitmap, so frames that the matrix scales get bitmap
     * filtering and anti-aliasing.
     */
    private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * A zero-length array used only as a monitor. It guards mFlags, the canvas bitmap swap and
     * each lockCanvas/unlockCanvasAndPost pair.
     */
    private byte[] lock = new byte[0];
    /**
     * The pause flag. At 0 frames are drawn; pause sets it to 1, and onRender then skips frames
     * until resume sets it back to 0.
     */
    private int mFlags = 0;

    /**
     * Codes carried in Message.what by postEventFromNative. SURFACE_RENDER is accepted and does
     * nothing, while SURFACE_SET_VIDEO_SIZE carries the width in arg1 and the height in arg2.
     */
    private static final int SURFACE_RENDER = 1;
    private static final int SURFACE_SET_VIDEO_SIZE = 5;

    /**
     * No Java code here assigns this field. The event handler treats a value of zero as the
     * renderer having gone away and drops the message.
     */
    @SuppressWarnings("unused")
    private long mNativeContext;

    /**
     * Instantiates a renderer drawing on the given SurfaceView
     *
     * @param context
     * @param surfaceView
     */
    public ASurfaceRenderer(Context context, SurfaceView surfaceView) {
        mContext = context;

        this.surfaceView = surfaceView;
        if (this.surfaceView != null) {
            mSurface = this.surfaceView.getHolder().getSurface();
            // Registers this object for surface callbacks. The holder is also typed for pushed
            // buffers, a setting that newer Android versions ignore.
            this.surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.surfaceView.getHolder().addCallback(this);
        } else {
            mSurface = null;
        }

        Looper looper = null;

        // Prefers the looper of the constructing thread, so size events arrive on that thread.
        // Threads without a looper fall back to the main looper.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        mPaint.setAntiAlias(true);
        matrix.reset();

        // Runs last, after all fields are ready. The native side receives only a weak reference,
        // so it does not keep this renderer alive.
        native_setup(new WeakReference<ASurfaceRenderer>(this));
    }

    @SuppressWarnings("deprecation")
    private void onRender(Bitmap bitmap) {
        try {
            synchronized (lock) {
                // Skips the frame while paused or when the surface is invalid. lockCanvas(null)
                // locks the whole surface, and a null canvas also skips the frame.
                if (mFlags == 0 && mSurface.isValid()) {
                    Canvas canvas = mSurface.lockCanvas(null);
                    if (canvas != null) {
                        mPaint.setXfermode(clearMode);
                        canvas.drawPaint(mPaint);

                        mPaint.setXfermode(dstoverMode);
                        canvas.setDrawFilter(paintFilter);
                        canvas.drawBitmap(bitmap, getMatrix(), null);
                        mSurface.unlockCanvasAndPost(canvas);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the drawing matrix and returns the previous one.
     */
    public Matrix matrixChangeTo(Matrix matrix) {
        // Swaps references and does not copy. The caller gets back the previous Matrix object, and
        // later edits to the matrix passed in change how frames are drawn.
        Matrix retMatrix = getMatrix();
        setMatrix(matrix);
        return retMatrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Prepare the bitmap as a drawing canvas.
     *
     * @param width  The width of the canvas
     * @param height The height of the canvas
     * @return A Bitmap reference of the prepared drawing canvas
     */
    private Bitmap onPrepareBitmap(int width, int height) {
        // Allocated outside the lock, which is then held only for the swap. RGB_565 uses 2 bytes
        // per pixel, so 640x480 takes 614400 bytes.
        Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        try {
            synchronized (lock) {
                onReleaseBitmap(mCanvasBitmap);
                mCanvasBitmap = tmpBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Normally returns the new buffer. If the swap threw, this is whatever the field held
        // before.
        return mCanvasBitmap; // success
    }

    /**
     * Release the drawing canvas resources.
     *
     * @param bitmap Bitmap reference
     */
    private void onReleaseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Interface implementation
     *
     * @see VideoRenderer#getFrame()
     */
    @Override
    public Bitmap getFrame() {
        Bitmap retBmp = null;

        // The native lock holds frame writing off while the buffer is copied. A negative result
        // returns null without copying, and the unlock always runs after an attempted copy, even a
        // failed one.
        int ret = nativeLockRender();
        if (ret < 0) {
            return null;
        }

        try {
            retBmp = Bitmap.createBitmap(mCanvasBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            retBmp = null;
        }

        nativeUnlockRender();
        return retBmp;
    }

    @Override
    int setPlayerRenderer(long mediaPlayerAddr) {
        return native_setPlayerRenderer(mediaPlayerAddr);
    }

    @Override
    public int start() {
        return -1;
    }

    @Override
    public void stop() {
    }

    public boolean pause() {
        synchronized (lock) {
            // Takes effect at the next onRender, which reads the flag under the same lock.
            mFlags = 1;
            return true;
        }
    }

    /**
     * Resumes drawing; when clearFlag is set, the surface is cleared and the
     * current frame is redrawn first.
     */
    @SuppressWarnings("deprecation")
    public boolean resume(boolean clearFlag) {
        // getFrame runs before this lock is taken, so the native render lock and the renderer lock
        // are not held together here. With a null frame the surface is still cleared and posted
        // empty.
        if (clearFlag == true) {
            Bitmap bitmap = getFrame();
            try {
                synchronized (lock) {
                    if (mSurface.isValid()) {
                        Canvas canvas = mSurface.lockCanvas(null);
                        if (canvas != null) {
                            mPaint.setXfermode(clearMode);
                            canvas.drawPaint(mPaint);

                            mPaint.setXfermode(dstoverMode);
                            if (bitmap != null) {
                                canvas.drawBitmap(bitmap, getMatrix(), null);
                            }
                            mSurface.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        synchronized (lock) {
            // Clearing the flag after the optional redraw lets the next native frame draw
            // normally.
            mFlags = 0;
            return true;
        }
    }

    @Override
    public void clearScreen() {
    }

    /**
     * Interface implementation
     *
     * @see VideoRenderer#release()
     */
    @Override
    public void release() {
        // Drops the Java buffer first, then native_release tears down the native renderer.
        if (mCanvasBitmap != null) {
            mCanvasBitmap.recycle();
            mCanvasBitmap = null;
        }

        native_release();
    }

    @Override
    public native int getVideoWidth();

    @Override
    public native int getVideoHeight();

    @Override
    public SurfaceView getView() {
        return surfaceView;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.mOnVideoSizeChangedListener = listener;
    }

    /**
     * Static nested class that keeps a strong reference to its renderer and handles messages on
     * the looper chosen in the constructor.
     */
    private static class EventHandler extends Handler {
        private ASurfaceRenderer mRender = null;

        public EventHandler(ASurfaceRenderer render, Looper looper) {
            super(looper);
            this.mRender = render;
        }

        @Override
        public void handleMessage(Message msg) {
            // A zero native context means release has happened, so any late messages are
            // discarded.
            if (mRender.mNativeContext == 0) {
                Log.w(TAG_LOG, "ASurfaceRender went away with unhandled events");
                return;
            }

            switch (msg.what) {
                case SURFACE_RENDER:
                    break;

                // For a 1280x720 stream, arg1 = 1280 and arg2 = 720 reach the listener on the
                // handler's thread.
                case SURFACE_SET_VIDEO_SIZE:
                    if (mRender.mOnVideoSizeChangedListener != null) {
                        int width = msg.arg1;
                        int height = msg.arg2;
                        mRender.mOnVideoSizeChangedListener.onVideoSizeChanged(mRender, width, height);
                    }
                    return;

                default:
                    Log.e(TAG_LOG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }

    private static Bitmap prepareBitmap(Object weakThis, int width, int height) {
        // weakThis is the WeakReference given to native_setup. After collection get() returns
        // null, and no bitmap is allocated.
        ASurfaceRenderer render = (ASurfaceRenderer) ((WeakReference<?>) weakThis).get();
        if (render == null) {
            return null;
        }
        return render.onPrepareBitmap(width, height);
    }

    private static void releaseBitmap(Object weakThis, Bitmap bitmap) {
        ASurfaceRenderer render = (ASurfaceRenderer) ((WeakReference<?>) weakThis).get();
        if (render == null) {
            return;
        }

        render.onReleaseBitmap(bitmap);
    }

    private static void postRender(Object weakThis, Bitmap bitmap) {
        ASurfaceRenderer render = (ASurfaceRenderer) ((WeakReference<?>) weakThis).get();
        if (render == null) {
            return;
        }
        render.onRender(bitmap);
    }

    /**
     * Moves the event from the calling thread to the handler's looper. Without a handler the event
     * is dropped.
     */
    private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj) {
        ASurfaceRenderer render = (ASurfaceRenderer) ((WeakReference<?>) weakThis).get();
        if (render == null) {
            return;
        }

        if (render.mEventHandler != null) {
            Message msg = render.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            render.mEventHandler.sendMessage(msg);
        }
    }

    private native final void native_setup(Object ASurfaceRender);

    private native final void native_release();

    private native final int native_setPlayerRenderer(long mediaPlayerAddr);

    private native int nativeLockRender();

    private native void nativeUnlockRender();

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        System.out.println("surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }
}
