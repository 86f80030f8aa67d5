/*
 * Draws native video frames onto an AView. The constructor attaches this renderer to the view and
 * passes a weak reference of itself to native_setup. Static callbacks taking that reference as
 * weakThis allocate the RGB_565 frame buffer, announce new frames, deliver raw YUV or RGB data and
 * post size events to a Handler. No drawing happens in those callbacks. postRender only requests a
 * redraw, and onRender, called from AView.onDraw, draws the buffer through the current matrix
 * between nativeLockRender and nativeUnlockRender. A clear flag set by clearScreen or stop makes
 * the next draw paint black instead of a frame.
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
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenratro.yuyan.YuYanOperate;

import java.lang.ref.WeakReference;

/**
 * A renderer that draws video frames onto an AView. It shall contain the renderer native implementation.
 *
 */
public final class AViewRenderer extends VideoRenderer{

        private static String TAG_LOG = "AViewRenderer-Java";
        private AView mView = null;
        private Bitmap mCanvasBitmap = null;
        private Bitmap yuyanBitmap;
        private Context mContext = null;
        private EventHandler mEventHandler = null;
        private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
        /**
         * Set by clearScreen and stop. start clears it, and so does the next onRender after
         * painting black. It is read and written on different threads without the lock.
         */
        private boolean isClearScreen = false;
        private Matrix matrix = new Matrix();
        private Paint mPaint = new Paint();
        private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        /**
         * A zero-length array used as a monitor for rendererLocker and the frame-buffer swap.
         */
        private byte[] lock = new byte[0];
        /**
         * Counter moved by lockRenderer and unlockRenderer; release forces it to -1.
         */
        private int rendererLocker = 0;
        /**
         * Static, so every instance shares it. Each constructor resets it to false, and the first
         * postRender of any instance sets it to true. While it is false, a test bitmap takes the
         * place of the frame buffer in onRender.
         */
        private static boolean isRefreshData = false;
        /**
         * The last canvas passed to onRender. The reference is kept after that draw has finished.
         */
        public Canvas mCanvas = null;
        /**
         * Invoked at the end of onRender, except when the draw returns early for a clear or a
         * failed native lock.
         */
        public InvalidateCallBack callBack ;
        /**
         * Told of each new native frame in postRender, before the view is invalidated.
         */
        private InvalidateImgCallback invalidateCallBack;
        private long lasttime;
        /**
         * 播放状态标识
         */
        private boolean bIsRunning = false;

        /**
         * MODE_DEFAULT or MODE_TEST. In any mode other than MODE_DEFAULT, the test bitmap fills in
         * whenever no frame buffer exists.
         */
        private int MODE = MODE_DEFAULT;

        private static final int SURFACE_RENDER = 1;
        private static final int SURFACE_SET_VIDEO_SIZE = 5;
        public static final int MODE_DEFAULT = 1;
        public static final int MODE_TEST = 2;

        @SuppressWarnings("unused")
        private long mNativeContext;
        private static final String TAG = "AViewRenderer-java";

        /**
         * 窗口刷新的标志位
         */
        private boolean bIsFrashView = true;

        /**
         * 开启羽燕功能的标志位
         */
        public boolean isflashYuyan = false;
        public int translateX = 0;
        public int translateY = 0;
        public boolean fillview = false ;
        public boolean iscenter = false ;

        /**
         * Instantiates a AView renderer
         *
         * @param context
         * @param view
         */
        public AViewRenderer(Context context, AView view) {
                mContext = context;

                mView = view;
                if (mView != null) {
                	mView.setAViewRender(this);
                }

                Looper looper = null;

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

                native_setup(new WeakReference<AViewRenderer>(this));
        }

        public void setMODE(int mode) {
                MODE = mode;
        }

        public int getMODE() {
                return MODE;
        }
      
        private int canvasWidth ;
        private int canvasHeight ;
        /**
         *
         * 布局发生改变
         *
         */
        public void onLayoutchange(int width,int height) {
        	canvasWidth = width;
            canvasHeight = height;
            // Float height-to-width ratio: a 1920x1080 layout gives 1080/1920 = 0.5625. A zero
            // width gives Infinity, or NaN when the height is also zero.
            float y2xRatio =  canvasHeight / (canvasWidth * 1F) ;
            // The ratio goes to a shared singleton, and the init flag is reset so that state is
            // rebuilt for the new size.
            YuYanOperate.getInstance().setY2xRatio(y2xRatio);
            yuyaninit = false;
        }
        
        public void flashYuyanCanvas() {
        	try{
	            // Calls invalidate, which Android expects on the UI thread, unlike the
	            // postInvalidate used on the native-callback paths. Any exception is printed.
	            if(mView != null)
	            	mView.invalidate();
	        } catch (Exception e) {
	                e.printStackTrace();
	        }
        }
        
        private Bitmap testbitmap ;
        public void setTestBitmap(Bitmap testbitmap) {
        	this.testbitmap = testbitmap ;
        }

        /**
         * @return the callBack
         */
        public InvalidateCallBack getCallBack() {
                return callBack;
        }

        /**
         * @param callBack the callBack to set
         */
        public void setCallBack(InvalidateCallBack callBack) {
                this.callBack = callBack;
        }

        private boolean bIsBmpCallBack;

        /**
         * Runs on the UI thread from AView.onDraw. Native frame data reaches the screen only
         * through this method.
         */
        protected void onRender(Canvas canvas) {
        	
        	lasttime = System.currentTimeMillis();
        	
        	if(System.currentTimeMillis() - lasttime > 150){
        		System.gc();
        	}
        	
            this.mCanvas = canvas;
                          
            /* 是否需要Bitmap回调 */
            bIsBmpCallBack = true;
            try {
                // Clears with CLEAR before anything else, so a frame smaller than the view leaves
                // transparent pixels rather than stale ones.
                mPaint.setXfermode(clearMode);
                canvas.drawPaint(mPaint);
                
                mPaint.setXfermode(dstoverMode);
                canvas.setDrawFilter(paintFilter);
                /* 清除屏幕 */
                if (isClearScreen) {
                		canvas.drawColor(Color.BLACK);
                        isClearScreen = false;
                        bIsBmpCallBack = false;
                        return;
                }

                // A negative result means the native side refused the lock. Nothing is drawn, and
                // callBack is skipped because the method returns.
                int ret = nativeLockRender();
                if (ret < 0) {
                		bIsBmpCallBack = false;
                        return;
                }
                try {
                // Until the first native frame is announced, the test bitmap is drawn in place of
                // the frame buffer.
                if(testbitmap != null && !isRefreshData){
                	mCanvasBitmap = testbitmap ;
                }
                
                // Outside MODE_DEFAULT, the test bitmap also fills in whenever the buffer is null,
                // even after native frames have arrived.
                if (MODE != MODE_DEFAULT && mCanvasBitmap == null && testbitmap != null) {
                		mCanvasBitmap = testbitmap ;
                }

                if (mCanvasBitmap != null) {
                    canvas.drawBitmap(mCanvasBitmap, getMatrix(), null);
                }
                } finally {
                nativeUnlockRender();
                }
                bIsBmpCallBack = false;        
            } catch (Exception e) {
                    bIsBmpCallBack = false;
                    e.printStackTrace();
            }
            bIsBmpCallBack = false;
            if(callBack!=null){
            	callBack.invalidate();
            }
        }

        /**
         * Replaces the drawing matrix and returns the previous one.
         */
        public Matrix matrixChangeTo(Matrix matrix) {
                // Swaps references and does not copy. The caller gets the previous Matrix object,
                // and later edits to the matrix passed in affect drawing.
                Matrix retMatrix = getMatrix();
                setMatrix(matrix);
                return retMatrix;
        }

        public Matrix getMatrix() {
                return matrix;
        }

        public void setMatrix(Matrix matrix) {
                this.matrix = matrix;
                Log.e("AViewRender", "setMatrix +++++=");
        }

        /**
         * Prepare the bitmap as a drawing canvas.
         *
         * @param width The width of the canvas
         * @param height The height of the canvas
         *
         * @return A Bitmap reference of the prepared drawing canvas
         */
        private Bitmap onPrepareBitmap(int width, int height) {
                // A zero or negative size returns null to the native caller and keeps the current
                // buffer. m_w and m_h are only updated after this check passes.
                if (width < 1 || height < 1) {
                        return null;
                }
                m_w = width;
                m_h = height;

                Debug.getNativeHeapFreeSize();


                Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                if (tmpBitmap == null) {
                        return null;
                }

                try {
                        // The swap happens under the lock. The old buffer is recycled, so nothing
                        // may draw a reference to it held from before the swap.
                        synchronized (lock) {
                                onReleaseBitmap(mCanvasBitmap);
                                mCanvasBitmap = tmpBitmap;
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                /* success */

                return mCanvasBitmap;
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

        private int m_w = 0, m_h = 0;
        private ValidateYUVCallback validateYUVCallBack = null;

        public void setValidateYUVCallback(ValidateYUVCallback validateYUVCallback) {
                validateYUVCallBack = validateYUVCallback;
        }

        /**
         * Forwards the three plane arrays and their offsets, adding the current video size from
         * the native getters. The data is dropped when no callback is set.
         */
        private void onCallback_yuv(byte[] y, int y_offset, byte[] u, int u_offset, byte[] v, int v_offset) {
                if(validateYUVCallBack != null) {
                        validateYUVCallBack.yuv_Callback(this.getVideoWidth(), this.getVideoHeight(), y, y_offset, u, u_offset, v, v_offset);
                }
        }

        private ValidateRGBCallback validateRGBCallBack = null;
        /**
         * Forwards the RGB frame with its line size; nothing happens without a callback.
         */
        private void onCallback_rgb(byte[] rgbFrameData, int linesize, int width, int height) {
                if (validateRGBCallBack != null) {
                        validateRGBCallBack.rgb_Callback(rgbFrameData, linesize, width, height);
                }
        }

        @Override
        public void clearScreen() {
                // Works from any thread because it uses postInvalidate. The next onRender paints
                // black.
                isClearScreen = true;
                if (mView != null) {
                	mView.postInvalidate();
                }
        }

        /**
         * Interface implementation
         *
         * @see VideoRenderer#lockRenderer()
         */
        @Override
        int lockRenderer() {
                synchronized (lock) {
                        // Pre-increment under the lock, so the caller gets the new count: locking
                        // at 0 returns 1.
                        return ++rendererLocker;
                }
        }

        /**
         * Interface implementation
         *
         * @see VideoRenderer#unlockRenderer()
         */
        @Override
        int unlockRenderer() {
                synchronized (lock) {
                        // Decrements are not bounded, so unlocking at 0 returns -1.
                        return --rendererLocker;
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

                // Copies without calling nativeLockRender. Returns null when no buffer exists yet
                // or when the copy throws.
                if (mCanvasBitmap == null) {
                        return null;
                }

                try {
                        retBmp = Bitmap.createBitmap(mCanvasBitmap);
                } catch (Exception e) {
                        e.printStackTrace();
                        retBmp = null;
                }

                return retBmp;
        }
        
        /**
         * 获取羽燕背景
         */
        public Bitmap getYuyanFrame() {
            return yuyanBitmap;
        }

        @Override
        int setPlayerRenderer(long mediaPlayerAddr) {
                return native_setPlayerRenderer(mediaPlayerAddr);
        }

        @Override
        public int start() {
                isClearScreen = false;
                return 0;
        }

        @Override
        public void stop() {
                // Only sets the clear flag. It requests no redraw, so the black screen appears at
                // the view's next draw.
                isClearScreen = true;
        }

        /**
         * Interface implementation
         *
         * @see VideoRenderer#release()
         */
        @Override
        public void release() {

                synchronized (lock) {
                        // Forced to -1 under the lock, before the buffer is recycled and the
                        // native state is freed.
                        rendererLocker = -1;
                }
                if (mCanvasBitmap != null) {
                        mCanvasBitmap.recycle();
                        mCanvasBitmap = null;
                }

                native_release();
        }

        @Override
        public AView getView() {
                return mView;
        }

        @Override
        public final native int getVideoWidth();

        @Override
        public final native int getVideoHeight();

        public void setCallBackDataType(int cbDataTpye) {
                try {
                        // Exceptions from the native call are printed, not thrown.
                        native_setCallBackDataType(cbDataTpye);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }
        
        public void setYuvRequestRGBFrame(ValidateRGBCallback validateRGBCallback){
                try {
                        // The callback is stored before native RGB delivery is requested, so a
                        // frame that arrives at once finds it set.
                        this.validateRGBCallBack = validateRGBCallback;
                        native_setYuvRequestRGBFrame();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        @Override
        public void setOnVideoSizeChangedListener( OnVideoSizeChangedListener listener) {
                this.mOnVideoSizeChangedListener = listener;
        }

        /**
         * Inner class: it reads the size listener from the enclosing renderer at the time each
         * message is handled.
         */
        private class EventHandler extends Handler {
                private AViewRenderer mRender = null;

                public EventHandler(AViewRenderer render, Looper looper) {
                        super(looper);
                        this.mRender = render;
                }

                @Override
                public void handleMessage(Message msg) {

                        // A zero native context means release has happened, so late events are
                        // discarded.
                        if (mRender.mNativeContext == 0) {
                                Log.w(TAG_LOG, "AViewRenderer went away with unhandled events");
                                return;
                        }

                        switch (msg.what) {
                        case SURFACE_RENDER:
                                break;

                        case SURFACE_SET_VIDEO_SIZE:
                                if (mOnVideoSizeChangedListener != null) {
                                        // arg1 carries the width and arg2 the height; for example
                                        // 1280 and 720 reach the listener on the handler's looper
                                        // thread.
                                        int width = msg.arg1;
                                        int height = msg.arg2;
                                        mOnVideoSizeChangedListener.onVideoSizeChanged(mRender, width, height);
                                }
                                return;

                        default:
                                Log.e(TAG_LOG, "Unknown message type " + msg.what);
                                return;
                        }
                }
        }

        public interface ValidateYUVCallback {
                public void yuv_Callback(int width, int height, byte[] yBuffer, int yOffset, byte[] uBuffer, int uOffset, byte[] vBuffer, int vOffset);
        }

        public interface ValidateRGBCallback {
                public void rgb_Callback(byte[] frameData, int linesize, int width, int height);
        }
        public interface InvalidateCallBack{
        	void invalidate();
        }
        public interface InvalidateImgCallback{
        	void imgCallback() ;
        }

        private static Bitmap prepareBitmap(Object weakThis, int width, int height) {
                // weakThis is the reference from native_setup. It is null after collection, and
                // then no buffer is allocated.
                AViewRenderer render = ((AViewRenderer) ((WeakReference<?>) weakThis).get());
                if (render == null) {
                        return null;
                }

                return render.onPrepareBitmap(width, height);
        }

        private static void releaseBitmap(Object weakThis, Bitmap bitmap) {
                AViewRenderer render = ((AViewRenderer) ((WeakReference<?>) weakThis).get());
                if (render == null) {
                        return;
                }

                render.onReleaseBitmap(bitmap);
        }

        private static void callback_yuv(Object outer, byte[] y, int y_offset, byte[] u, int u_offset, byte[] v, int v_offset) {
                // The same weak-reference check as the other callbacks; after collection the frame
                // data is dropped.
                AViewRenderer render = ((AViewRenderer) ((WeakReference<?>) outer).get());
                if (render == null) {
                        return;
                }
                render.onCallback_yuv(y, y_offset, u, u_offset, v, v_offset);
        }
        
        private static void callback_rgb(Object outer, byte[] rgbFrameData, int linesize, int width, int height) {
                AViewRenderer render = ((AViewRenderer) ((WeakReference<?>) outer).get());
                if (render == null) {
                        return;
                }
                render.onCallback_rgb(rgbFrameData, linesize, width, height);
        }

        /**
         * Data-type codes meant for setCallBackDataType.
         */
        public static final int CB_DATA_TYPE_YUV = 1;
        public static final int CB_DATA_TYPE_RGB = 2;
        @Override
        public boolean isSupportYuyan(){
        	return false;
        }
        private boolean yuyaninit = false;

        /**
         * 设置是否需要窗口刷新
         */
        public void setDrawing(boolean isFrash) {
                bIsFrashView = isFrash;
        }

        /**
         * 是否需要刷新
         */
        public boolean bIsNeedFrashView() {
                return bIsFrashView;
        }

        private static void postRender(Object weakThis, Bitmap bitmap) {
                // Returns at once if the renderer has been collected.
                AViewRenderer render = ((AViewRenderer) ((WeakReference<?>) weakThis).get());
                if (render == null) {
                        return;
                }
                // The bitmap argument is not drawn here. Setting this static flag ends the
                // test-bitmap substitution in every instance.
                if(!isRefreshData){
                	isRefreshData = true ;
                }
                if (render.invalidateCallBack != null ){
                	render.invalidateCallBack.imgCallback();
                }
                // postInvalidate is safe to call from the callback thread, and onRender later
                // draws mCanvasBitmap on the UI thread.
                if( render.mView != null){
                	render.mView.postInvalidate();  
                }
        }

        public InvalidateImgCallback getInvalidateCallBack() {
			return invalidateCallBack;
		}

		public void setInvalidateCallBack(InvalidateImgCallback invalidateCallBack) {
			this.invalidateCallBack = invalidateCallBack;
		}

		/**
		 * Moves the event onto the handler's looper thread. It is dropped when the renderer is
		 * gone or no handler exists.
		 */
		private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj) {
                AViewRenderer render = ((AViewRenderer) ((WeakReference<?>) weakThis).get());
                if (render == null) {
                        return;
                }

                if (render.mEventHandler != null) {
                        Message msg = render.mEventHandler.obtainMessage(what, arg1, arg2, obj);
                        render.mEventHandler.sendMessage(msg);
                }
        }

        private native final void native_setup(Object AViewRender);
        private native final void native_release();
        private native final int native_setPlayerRenderer(long mediaPlayerAddr);
        private native final int nativeLockRender();
        private native final void nativeUnlockRender();
        private native final void native_setCallBackDataType(int dataType);
        private native final void native_setYuvRequestRGBFrame();
}
