/*
 * Wraps a native media player and attaches a video renderer and a stream data source to it. The
 * constructor binds an event handler to the calling thread's looper, or the main looper if there
 * is none, and then registers a weak reference to itself with native code. setDisplay and
 * setDataSource hand mNativeContext to the renderer and the source so both attach to the same
 * native player. Most public calls forward to the source or the renderer and return a fallback
 * value when none is attached. Native events come in through postEventFromNative and are queued on
 * the handler, which currently discards them. release tears down native state first, then the
 * source, then the renderer.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.client.RecPlayCtrl;

import java.lang.ref.WeakReference;

public class GlnkPlayer {
	public static final int 		PLAYER_TYPE_REAL = 0;		//实时
	public static final int 		PLAYER_TYPE_PLAY_BACK = 1;	//回放

	private static final String TAG = "GlnkPlayer-Java";
	// Native data
	private long	mNativeContext;  // accessed by native methods

	/**
	 * Held only after lockRenderer succeeds in setDisplay; it is unlocked and released only in
	 * release.
	 */
	private VideoRenderer mRenderer = null;
	private BaseDataSource mSource = null;
	/**
	 * Kept so that a renderer attached later by setDisplay receives the value set earlier through
	 * setYuyanAuth.
	 */
	private int nFishEyeAuth = 0;	//是否有鱼眼权限
	/**
	 * -1 means no type has been set; any other value is replayed onto each data source passed to
	 * setDataSource.
	 */
	private int nTrackType = -1;	//跟踪类型,单画面有跟踪，四画面没用

	private EventHandler mEventHandler;
	// Message types posted from native code via postEventFromNative
	private static final int MEDIA_NOP 				= 0; // interface test message
	/**
	 * Message codes carried in Message.what; each one has its own case in
	 * EventHandler.handleMessage.
	 */
	private static final int MEDIA_PREPARED 		= 1;
	private static final int MEDIA_PLAYBACK_COMPLETE 	= 2;
	private static final int MEDIA_BUFFERING_UPDATE 	= 3;
	private static final int MEDIA_SEEK_COMPLETE 	= 4;
	private static final int MEDIA_SET_VIDEO_SIZE 	= 5;
	private static final int MEDIA_ERROR 			= 100;
	private static final int MEDIA_INFO 			= 200;

	/**
	 * Accepted values for setliveDecType.
	 */
	public static final int LIVE_DEC_TYPE_BY_FRAMTE 	= 1;//默认按帧率软解
	public static final int LIVE_DEC_TYPE_BY_TIMESATAMP  = 2;//按时间戳硬解


	/**
	 * Events are delivered on the thread that owns the chosen looper, so callbacks run there and
	 * not on native threads.
	 */
	public GlnkPlayer() {
		// 取此线程的Looper
		Looper looper = Looper.myLooper();
		if (looper != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			// from main thread
			looper = Looper.getMainLooper();
			if (looper != null) {
				mEventHandler = new EventHandler(this, looper);
			} else {
				// no main thread
				mEventHandler = null;
			}
		}
		// Runs after mEventHandler is assigned, so any event native code posts from this point on
		// can be queued; the weak reference keeps the native side from holding the player alive.
		native_setup(new WeakReference<GlnkPlayer>(this));
	}

	/**
	 * Sets the {@link VideoRenderer} used to display the video.
	 * Has no effect if a renderer is already set.
	 *
	 * @param sh the renderer to use for video display
	 * @throws RuntimeException if the renderer is already in use
	 */
	public void setDisplay(VideoRenderer sh) {
		//重复设置
		if(mRenderer != null)
		{
			// A second call is ignored even with a different renderer; call release first to
			// switch renderers.
			return;
		}

		// A return of 1 means the lock was taken; any other value throws, and mRenderer stays
		// null.
		int ret = sh.lockRenderer();

		if(ret != 1)
		{
			throw new RuntimeException("Use a using Renderer.");
		}
		else
		{
			mRenderer = sh;
			// Binds the renderer to this native player before passing on the fish-eye setting.
			mRenderer.setPlayerRenderer(mNativeContext);
			mRenderer.setYuyanAuth(nFishEyeAuth);	//是否有鱼眼权限，设置下去，让画面放到视频的一半或绘制下矫正的矩阵
		}
	}


	public VideoRenderer getDisplay()
	{
		return mRenderer;
	}

	/**
	 * Sets video source to play.
	 *
	 */
	public void setDataSource(BaseDataSource sc) {
		//重复设置
		if(mSource != null)
		{
			// The previous source is released and dropped before the new one is bound.
			mSource.release();
			mSource = null;
		}

		mSource = sc;
		sc.setPlayerDataSource(mNativeContext);
		sc.setPlayer(this);				//指定数据源使用的播放器

		// Replays a track type set before this source was attached.
		if(nTrackType != -1)
		{
			sc.setTrackType(nTrackType);
		}
	}

	public BaseDataSource getDataSource()
	{
		return mSource;
	} 

	/**
	 * android 播放器解码时用，单画面加跟踪的话，跟踪也有一路码流，需要用到，
  	 *
	 */
	public void setTrackType(int type)
	{
		nTrackType = type;

		if(mSource != null)
		{
			mSource.setTrackType(type);
		}
	}

	public int startStream(int type, int chn, int level) {
		if(mSource != null)
		{
			return mSource.startStream(type, chn, level);
		}

		// -3 is the result when no source is attached; stopStream uses the same value.
		return -3;
	}

	public int stopStream() {
		if(mSource != null)
		{
			return mSource.stopStream();
		}

		return -3;
	}

	/**
	 * The renderer is started before native playback begins.
	 */
	public void start() throws IllegalStateException {
		if(mRenderer != null)
			mRenderer.start();

		
		_start();
	}

	/**
	 * Order is source, then renderer, then native player, so data stops flowing before drawing and
	 * decoding stop.
	 */
	public void stop() throws IllegalStateException {
		if(mSource != null)
			mSource.stop();

		if(mRenderer != null)
		{
			// The renderer stays locked, as start may use it again; release gives it back.
			mRenderer.stop();
		}

		_stop();
	}

	public Bitmap getFrame() {
		if(mRenderer != null)
		{
			return mRenderer.getFrame();
		}

		return null;
	}

	public int getVideoWidth() {
		if(mRenderer != null)
		{
			return mRenderer.getVideoWidth();
		}
		
		return 0;
	}

	public int getVideoHeight() {
		if(mRenderer != null)
		{
			return mRenderer.getVideoHeight();
		}
		
		return 0;
	}

	public void seekTo(int msec) {
		if(mSource != null)
		{
			mSource.seekTo(msec);
		}
	}

	/**
	 * The position comes from the native player, but it is read only when a source is attached;
	 * otherwise the result is 0.
	 */
	public int getCurrentPosition() {
		if(mSource != null)
		{
			return native_getCurrentPosition();
		}

		return 0;

	}

	public int getDuration() {
		if(mSource != null)
			return mSource.getDuration();

		return -1;
	}

	public boolean isSpeakerMute()
	{
		if(mSource != null)
		{
			return mSource.isSpeakerMute();
		}
		
		return false;
	}

	public int setSpeakerMute(boolean mute)
	{
		// 6 is the result when no source is attached, unlike -1 in the other setters.
		int ret = 6;

		if(mSource != null)
		{
			ret = mSource.setSpeakerMute(mute);
		}

		return ret;

	}


	public boolean isMicrophoneMute()
	{
		if(mSource != null)
		{
			return mSource.isMicrophoneMute();
		}
		
		return false;
	}

	public int setMicrophoneMute(boolean mute)
	{
		int ret = -1;
		
		if(mSource != null)
		{
			ret = mSource.setMicrophoneMute(mute);
		}

		return ret;
	}

	public int setTalkFlag(boolean flag)
	{
		int ret = -1;
		
		if(mSource != null)
		{
			ret = mSource.setTalkFlag(flag);
		}

		return ret;
	}

	public int setTrackFlag(boolean flag)
	{
		int ret = -1;
		
		if(mSource != null)
		{
			ret = mSource.setTrackFlag(flag);
		}

		return ret;
	}

	public int pause() {
        if(mSource == null)
            return -1;

        // streaming types 0 and 1 cannot be paused
        int streamingType = mSource.getStreamingType();
        // GlnkVodDataSource reports -1 here, so for that source the call reaches native_pause.
        if (streamingType == 0 ||
                streamingType == 1) {
            return -1;
        }

        return native_pause();
    }

    public int resume() {
        if(mSource == null)
            return -1;

        // streaming types 0 and 1 cannot be resumed
        int streamingType = mSource.getStreamingType();
        if (streamingType == 0 ||
                streamingType == 1) {
            return -1;
        }

        return native_resume();
    }

    public int speed(int speed) {
        if(mSource == null)
            return -1;

		// The first argument is fixed at 1; only the speed value varies.
		return mSource.speed(1, speed);
	}

	/***********************
	 * Interface with jni
	 ***********************/


	private native final void native_setup(Object mediaplayer_this);
	private final native int native_pause();
	private final native int native_resume();
	public native void prepare();
	private native void _start() throws IllegalStateException;
	private native void _stop() throws IllegalStateException;
	public native boolean isPlaying();
	private final native int native_getCurrentPosition();
	private final native int native_getDuration();
	private native void _release();
	private native void _reset();
	private final native void native_setLocalFilePath(String path);
	private final native void native_finalize();
	private final native void native_seekTo(int msec);
	private final native void native_setCtrlToJni(int args);
	private final native void native_setPlayerType(int type);
	private final native void native_setliveDecType(int type);

	public void setPlayerType(int nType) {
		native_setPlayerType(nType);
	}

	// 将播放速度控制转换为倍率传给底层：加速为 2/4，减速为 -2/-4，其余为 1
	public void setCtrlToJni(RecPlayCtrl nCtrl, int nRatio) {

		// Examples: Plus with 4 gives 4, Plus with 3 gives 1, Minus with 2 gives -2, Minus with 3
		// gives 1, and any other control gives 1.
		if (nCtrl == RecPlayCtrl.Play_Ctrl_Plus) {
			if (nRatio != 2 && nRatio != 4) {
				nRatio = 1;
			}
		} else if (nCtrl == RecPlayCtrl.Play_Ctrl_Minus) {
			if (nRatio == 2 || nRatio == 4) {
				nRatio = -nRatio;
			} else {
				nRatio = 1;
			}
		} else {
			nRatio = 1;
		}

		native_setCtrlToJni(nRatio);
	}

	/**
	 * 是否有360度鱼眼
	 * @param nAuth 0:没有，1:有
     */
	public void setYuyanAuth(int nAuth) {
		// Applied to the current renderer and also stored, so setDisplay passes it to a renderer
		// attached later.
		if(mRenderer != null) {
			mRenderer.setYuyanAuth(nAuth);
		}

		nFishEyeAuth = nAuth;
	}


	/**
	 * 解码模式
	 *
	 * @param type GlnkPlayer.LIVE_DEC_TYPE_BY_FRAMTE
	 * GlnkPlayer.LIVE_DEC_TYPE_BY_TIMESATAMP
	 */
	public void setliveDecType(int type) {
		native_setliveDecType(type);
	}


    /**
     * Calls release when the collector finalizes the player, so teardown also runs if the app
     * never calls release.
     */
    protected void finalize() {
		release();
	}

	public void release()
	{
		// Native state goes first; the renderer is unlocked before its own release, so another
		// player can lock it.
		_release();
		
		if(mSource != null)
		{
			mSource.release();
			mSource = null;
		}

		if(mRenderer != null)
		{
			mRenderer.unlockRenderer();
			mRenderer.release();
			mRenderer = null;
		}

	}

	/**
	 * The file path must be set before start, which then starts the renderer and native playback.
	 */
	public void LocalFilePlay(String filepath)
	{
		native_setLocalFilePath(filepath);
		start();
	}

	/**
	 * Always returns 0, whatever stop does.
	 */
	public int LocalFileStop()
	{
		stop();
		return 0;
	}

	public void LocalFileSeekto(int msec)
	{
		native_seekTo(msec);
	} 

	/***********************
	 * Interface for jni
	 ***********************/
	private static void postEventFromNative(Object mediaplayer_ref,
			int what, int arg1, int arg2, Object obj) {
		// get returns null once the player has been collected; the event is then dropped.
		GlnkPlayer mp = (GlnkPlayer)((WeakReference)mediaplayer_ref).get();
		
		if(mp == null)
			return;
		
		// Null only when no looper was available at construction; events are then dropped.
		if (mp.mEventHandler != null) {
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(m);
		}
	}

	private class EventHandler extends Handler
	{
		private GlnkPlayer mMediaPlayer;

		public EventHandler(GlnkPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			// A zero native context is treated as the player being gone, and the event is dropped
			// with a warning.
			if (mMediaPlayer.mNativeContext == 0) {
				Log.w(TAG, "mediaplayer went away with unhandled events");
				return;
			}

			switch(msg.what) {
			// Each known code is consumed here without further action; only unknown codes are
			// logged.
			case MEDIA_NOP: // interface test message - ignore
				break;

			case MEDIA_PREPARED:
				return;

			case MEDIA_PLAYBACK_COMPLETE:
				return;

			case MEDIA_BUFFERING_UPDATE:
				return;

			case MEDIA_SEEK_COMPLETE:
				return;

			case MEDIA_SET_VIDEO_SIZE:
				return;

			case MEDIA_ERROR:
				return;

			case MEDIA_INFO:
				return;

			default:
				Log.e(TAG, "Unknown message type " + msg.what);
				return;
			} 
		}
	}
}
