/*
 * Draws video frames onto a Canvas for an AView, while native code decodes and fills the frame
 * bitmap. native_setup gives native code a weak reference, and native code later calls the static
 * prepareBitmap, releaseBitmap and postRender methods. prepareBitmap allocates the RGB_565 bitmap
 * that native code writes into, and postRender asks the view to redraw. onRender clears the
 * canvas, takes the native render lock, draws mCanvasBitmap through the current matrix and then
 * unlocks. Native events go through postEventFromNative to an EventHandler on the constructing
 * thread's looper, or the main looper, which notifies the video-size listener.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenratro.yuyan.YuYanOperate;

import java.lang.ref.WeakReference;

/**
 * class video rendering
 *
 */
public final class AViewRenderer2 extends VideoRenderer {
	/**
	 * Static, so one flag is shared by every instance; postRender sets it on the first frame and
	 * the constructor resets it, and onRender shows the test bitmap only while it is false.
	 */
	private static boolean isRefreshData = false;
	/**
	 * Parameter interface used for mView
	 */
	public interface InvalidateCallBack {
		public void invalidate();
	}

	public boolean iscenter = false;
	public boolean fillview = false; //是否填充满屏幕，true为充满，false为等比例缩放

	private static final String TAG = "AViewRenderer-java";
	private static String TAG_LOG = "AViewRenderer-Java";
	public static final int MODE_DEFAULT = 1;
	public static final int MODE_TEST = 2;
	private VideoRenderer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private AView mView = null;
	/**
	 * Points either to the bitmap from onPrepareBitmap, which native code writes frames into, or
	 * to testbitmap; onPrepareBitmap recycles the old one unless it is testbitmap.
	 */
	private Bitmap mCanvasBitmap = null;//缩放后像素数据
	private Context mContext = null;
	private EventHandler mEventHandler = null;
	private boolean isClearScreen = false;
	private Matrix matrix = new Matrix();
	private Paint mPaint = new Paint();
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OVER);
	private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Zero-length array used only as a monitor; it guards rendererLocker and the swap of
	 * mCanvasBitmap in onPrepareBitmap.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Count moved up by lockRenderer and down by unlockRenderer; release forces it to -1.
	 */
	private int rendererLocker = 0;
	public Canvas mCanvas = null;
	private boolean bIsRunning = false;//是否重绘
	private int MODE = MODE_DEFAULT;
	public int translateX;
	public int translateY;
	private Bitmap testbitmap;//测试用

	private long mNativeContext;

	private static final int SURFACE_RENDER = 1;
	private static final int SURFACE_SET_VIDEO_SIZE = 5;

	public void setMODE(int mode){
		MODE = mode;
	}

	public int getMODE(){
		return MODE;
	}

	/**
	 * Registers with the view and binds event delivery to the caller's looper, falling back to the
	 * main looper; native_setup runs last, after every field the callbacks can reach is set.
	 */
	public AViewRenderer2(Context context, AView view) {
		mContext = context;

		mView = view;
		if (mView != null){
			mView.setAViewRender2(this);
		}

		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		mPaint.setAntiAlias(true);
		matrix.reset();
		rendererLocker = 0;
		isRefreshData = false;
		bIsRunning = true;
		mCanvas = null;

		// Native code holds only this weak reference, and each static callback checks get() for
		// null before using the renderer.
		native_setup(new WeakReference<AViewRenderer2>(this));
	}

	public boolean isSupportYuyan(){
		return false;
	}

	/**
	 * Stores the view size and passes the height-to-width ratio on; a 1080x1920 view gives 1920 /
	 * 1080 = 1.777..., and a zero width gives float Infinity or NaN.
	 */
	public void onLayoutchange(int mWidth, int mHeight){
		canvasWidth = mWidth;
		canvasHeight = mHeight;
		float y2x = canvasHeight / (canvasWidth * 1f);
		YuYanOperate.getInstance().setY2xRatio(y2x);
	}

	private int canvasWidth;
	private int canvasHeight;

	public void setTestBitmap(Bitmap mBitmap){
		this.testbitmap = mBitmap;
	}

	private long lasttime;
	private boolean threadstar;

	/**
	 * Clears the whole canvas to transparent with the CLEAR mode first, so nothing from the
	 * previous frame stays under the new one.
	 */
	protected void onRender(Canvas canvas) {

		lasttime = System.currentTimeMillis();

		if (System.currentTimeMillis() - lasttime > 150){
			System.gc();
		}

		mCanvas = canvas;

		try {
			mPaint.setXfermode(clearMode);
			canvas.drawPaint(mPaint);
			mPaint.setXfermode(dstoverMode);
			canvas.setDrawFilter(paintFilter);

			// A clear requested by clearScreen or stop paints black once and skips the frame;
			// resetting the flag lets the next call draw normally.
			if (isClearScreen) {
				canvas.drawColor(Color.BLACK);
				isClearScreen = false;
				return;
			}

			// 显示帧数据
			{
				// A negative result means no frame can be read now; returning here skips
				// nativeUnlockRender, which runs only through the inner finally after a successful
				// lock.
				if (nativeLockRender() < 0) {
					return;
				}
			}
			try {

			if(!isRefreshData && testbitmap != null){
				// 还没有视频数据时显示测试图片
				mCanvasBitmap = testbitmap;
			}

			// In any mode other than MODE_DEFAULT, the test bitmap also fills in when there is no
			// frame bitmap, even after real data has arrived.
			if (MODE != MODE_DEFAULT && mCanvasBitmap == null && testbitmap != null){
				mCanvasBitmap = testbitmap;
			}
			if (mCanvasBitmap != null) {
				// Drawn with no paint through the shared matrix, so a transform set by setMatrix
				// or matrixChangeTo applies to every frame.
				canvas.drawBitmap(mCanvasBitmap, getMatrix(), null);
			}
			} finally {
				nativeUnlockRender();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs m and returns the previous matrix, so a caller can restore it later by passing it
	 * back.
	 */
	public Matrix matrixChangeTo(Matrix m) {
		Matrix tempMatrix = getMatrix();

		setMatrix(m);

		return tempMatrix;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * Keeps the caller's reference, so later changes the caller makes to m show on the next frame.
	 */
	public void setMatrix(Matrix m) {
		matrix = m;
		Log.e("AViewRender", "setMatrix +++++=");
	}

	private int m_w = 0;
	private int m_h = 0;

	// Called from native code
	private static Bitmap prepareBitmap(Object weakRender, int width, int height) {
		// Entry for native code; returns null once the renderer has been collected, so native code
		// gets no buffer.
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) weakRender)
				.get();
		if (render == null) {
			return null;
		}

		return render.onPrepareBitmap(width, height);
	}

	/**
	 * Sizes below 1 in either dimension, such as 0x720, return null before anything is allocated.
	 */
	private Bitmap onPrepareBitmap(int w, int h) {
		// Creating a new picture is a time-consuming
		if ((w < 1) || (h < 1)) {
			return null;
		}
		m_w = w;
		m_h = h;
		// RGB_565 takes 2 bytes per pixel, so a 1280x720 frame needs 1280 * 720 * 2 = 1,843,200
		// bytes.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		if (bitmap == null) {
			return null;
		}
		try {
			synchronized (lock) {
				// The swap runs under lock, the same monitor as the renderer count; the
				// caller-supplied test bitmap is never recycled, so it can still be shown later.
				if (mCanvasBitmap != testbitmap) {
					onReleaseBitmap(mCanvasBitmap);
				}
				mCanvasBitmap = bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCanvasBitmap;
	}

	// Called from native code
	private static void releaseBitmap(Object weakRender, Bitmap bitmap) {
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) weakRender)
				.get();
		if (render == null) {
			return;
		}

		render.onReleaseBitmap(bitmap);
	}

	/**
	 * Recycles the bitmap native code hands back; null is ignored.
	 */
	private void onReleaseBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	// Called from native code
	private static void postRender(Object weakRender, Bitmap bitmap) {
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) weakRender)
				.get();
		if (render == null) {
			return;
		}

		// Marks that real data has arrived, for every renderer since the flag is static, then
		// requests a redraw rather than drawing here.
		if (isRefreshData == false){
			isRefreshData = true;
		}

		if (render.mView != null) {
			render.mView.postInvalidate();
		}
	}

	@Override
	public void clearScreen() {
		// Only sets a flag for the next onRender and requests a redraw.
		isClearScreen = true;
		if (mView != null) {
			mView.postInvalidate();
		}
	}

	// render_locker: The following utility functions
	@Override
	int lockRenderer() {
		// Pre-increment returns the new count; for example, 0 becomes 1.
		synchronized (lock) {
			return ++rendererLocker;
		}
	}

	@Override
	int unlockRenderer() {
		synchronized (lock) {
			return --rendererLocker;
		}
	}

	/**
	 * Returns Bitmap.createBitmap of the current frame, or null when there is no frame or the copy
	 * throws.
	 */
	public Bitmap getFrame() {

		if(mCanvasBitmap == null) {return null;}

		Bitmap mybitmap = null;
		try {
			mybitmap = Bitmap.createBitmap(mCanvasBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mybitmap;
	}

	@Override
	public int start() {
		// Drops any pending clear before starting native playback; it returns 0 whatever
		// native_start does.
		isClearScreen = false;
		native_start();
		return 0;
	}

	@Override
	public void stop() {
		// Only schedules a black frame; native code is not stopped here.
		isClearScreen = true;
	}

	@Override
	public void release() {
		// Sets the count to -1 under lock, recycles and clears the frame bitmap, and only then
		// releases the native side.
		synchronized (lock) {
			rendererLocker = -1;
		}

		if (mCanvasBitmap != null) {
			mCanvasBitmap.recycle();
			mCanvasBitmap = null;
		}
		native_release();
	}

	public AView getView() {
		return mView;
	}

	@Override
	public void drawData(byte[] data, int length, int livePort) {
		// The base class sees the data first, then the native renderer gets the same buffer,
		// length and port.
		super.drawData(data, length, livePort);

		native_drawData(data, length, livePort);
	}

	private class EventHandler extends Handler {
		private AViewRenderer2 mRender;

		public EventHandler(AViewRenderer2 render, Looper looper) {
			super(looper);
			this.mRender = render;
		}

		@Override
		public void handleMessage(Message msg) {

			// mNativeContext is never assigned in Java; while it is 0, every event is dropped with
			// a warning.
			if (mRender.mNativeContext == 0) {
				Log.w(TAG_LOG,
						"AViewRenderer went away with unhandled events");
				return;
			}

			switch (msg.what) {
			// Accepted but ignored.
			case SURFACE_RENDER:
				break;
			case SURFACE_SET_VIDEO_SIZE:
				// arg1 and arg2 are passed to the listener unchanged.
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(mRender, msg.arg1,
							msg.arg2);
				}
				break;
				default:{
					Log.e(TAG_LOG, "Unknown message type " + msg.what);
				}
			}
		}

	}

	/**
	 * Register a callback to be invoked when the video size changes
	 *
	 * @param l the callback that will be run
	 */
	@Override
	public void setOnVideoSizeChangedListener(VideoRenderer.OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	/**
	 * Entry for native code: wraps the event in a Message for the handler's looper, so listeners
	 * run on that thread; the event is dropped if there is no handler or the renderer has been
	 * collected.
	 */
	private static void postEventFromNative(Object weakRender, int what,
			int arg1, int arg2, Object obj) {
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) weakRender).get();
		if (render == null) {
			return;
		}

		if (render.mEventHandler != null) {
			Message m = render.mEventHandler.obtainMessage(what, arg1, arg2,
					obj);
			render.mEventHandler.sendMessage(m);
		}
	}

	/*
	 * get video width
	 *
	 * @return video width pixels
	 */
	public native final int getVideoWidth();

	/*
	 * get video height
	 *
	 * @return video height pixels
	 */
	public native final int getVideoHeight();

	private final native int nativeLockRender();

	private final native void nativeUnlockRender();

	private final native void native_setup(Object Weak_this);//将 this 指针传给native代码

	private final native void native_start();

	private final native void native_release();

	private final native void native_drawData(byte[] data, int length, int livePort);

	@Override
	int setPlayerRenderer(long JHplayerHander) {
		return 0;
	}
}
