/*
 * Wraps a native data source: nearly every public method forwards straight to a native counterpart
 * for metadata, speed, tracking, recording, seeking, play date or continue flag. native_setup
 * receives a weak reference, and native code reports data-rate and end events through
 * postEventFromNative. That method queues them on an EventHandler tied to the creating thread's
 * looper, or the main looper, which then calls the registered AliOSSDataSourceListener on that
 * thread. start and stop do no work here, and start always returns 0.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * class AliOSSDataSource
 *
 */
public class AliOSSDataSource extends BaseDataSource {

	private long mNativeContext;//Native 和 Java 对应的结构体,保存着Java 类中的 Jnifields
	private EventHandler mEventHandler = null;
	private AliOSSDataSourceListener mAliOSSDataSourceListener = null;
	
	/**
	 * Values for startRecordVideo's nRecType argument.
	 */
	public static final int REC_H264 = 1;
	public static final int REC_MP4 = 2;
	public static final int REC_Original = 3;

	public interface AliOSSDataSourceListener {
		public void onDataRate(int rate);
		public void onEnds(AliOSSDataSource ossDatasource,int nEndType);
	}
	
	/**
	 * Event codes native code sends through postEventFromNative; the handler ignores any other
	 * code.
	 */
	private static final int ALI_OSS_DATASOURCE_ONDATARATE = 10;
	private static final int ALI_OSS_DATASOURCE_ONENDS = 20;


	/**
	 * Picks the caller's looper, or the main looper if the caller has none, for listener
	 * callbacks, then calls native_setup last with a weak reference.
	 */
	public AliOSSDataSource() {
		mNativeContext = 0;
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		
		native_setup(new WeakReference<AliOSSDataSource>(this));

	}

	@Override
	int setPlayerDataSource(long JHplayerHander) {
		// Hands the player handle to native code and returns its status.
		return native_setPlayerDataSource(JHplayerHander);
	}
	
	/**
	 * @param key
	 *            Adj of stream. 1080p or 720p/1, 540p 或 480p/2, 360p/3
	 * @param value
	 * 			key_isLive(是否是直播，1表示是直播，0表示不是直播，这时将和key_startTime和key_endTime有效)
	 *            key_startTime（UTC秒）
	 *            key_endTime（UTC秒）
	 *            key_offsetTime（spts坐标点）
	 */
	public int setMetaData(String key, String value, String date){
		// All three strings go to native code unchanged, and its status is returned.
		return native_setMetaData(key, value, date);
	}
	
	@Override
	public void release(){
		native_release();
	}

	@Override
	int speed(int mode, int nvalue) {
		// mode is not forwarded; only nvalue reaches native code.
		return native_speed(nvalue);
	}
	
	public int startTracking(){
		return native_startTracking();
	}
	
	public void stopTracking() {
		native_stopTracking();
	}
	
	/**
	 * 开始录像时，调用此接口
	 * 
	 * @param nRecType  录像类型 1:h264，2:mp4,3:原有数据
	 * @param path		保存路径
	 * @return 			0:开启成功，其他:错误码
	 */
	public int startRecordVideo(int nRecType, String path){
		// Native code takes the path first and the type second, the reverse of this method's
		// order.
		return native_startRecording(path, nRecType);
	}
	
	/**
	 * 停止录像时，调用此接口
	 */
	public void stopRecordVideo(){
		native_stopRecording();
	}
	
	/**
	 * 判断是否在录像
	 * 
	 * @return 			true:表示在录像，false:表示没有在录像
	 */
	public boolean isRecording(){
		return native_isRecording();
	}
	
	@Override
	int getStreamingType() {
		// Fixed value, independent of any native state.
		return 2;
	}

	@Override
	public int start() {
		return 0;
	}

	@Override
	public void stop() {
	}

	/*
	 * seek 到指定时间
	 *
	 * @param hour
	 * 			hour 小时
	 *          minute 分钟
	 *          second 秒
	 */
	public void seekTo(int hour, int minute, int second){
		native_seekTo(hour, minute, second);
	}
	
	/*
	 * 设置视频流的播放日期
	 *
	 * @param date
	 * 			YY/MM/DD
	 */
	public int setPlayDate(String date){
		return native_setPlayDate(date);
	}

	/*
	 * 设置当前播放视频是不是之前的视频
	 *
	 * @param flag
	 * 			flag 0 不是之前的视频 1 是之前的视频
	 */
	public void setContinueFlag(int flag){
		native_setContinueFlag(flag);
	}

	/**
	 * Entry for native code; events are dropped when the data source has been collected or there
	 * is no handler.
	 */
	private static void postEventFromNative(Object datasource_ref, int what,
			int arg1, int arg2, Object obj) {
		AliOSSDataSource mHlDataSource_ref = (AliOSSDataSource) ((WeakReference) datasource_ref)
				.get();
		if (mHlDataSource_ref == null) {
			return;
		}

		if (mHlDataSource_ref.mEventHandler != null) {
			Message m = mHlDataSource_ref.mEventHandler.obtainMessage(what,
					arg1, arg2, obj);
			mHlDataSource_ref.mEventHandler.sendMessage(m);
		}
	}
	
	/**
	 * Static, so it holds the data source only through mDataSource and not as an outer instance.
	 */
	private static class EventHandler extends Handler{
		private AliOSSDataSource mDataSource;
		
		public EventHandler(AliOSSDataSource dataSource, Looper looper){
			super(looper);
			mDataSource = dataSource;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALI_OSS_DATASOURCE_ONDATARATE:
				// The listener is read when the message is handled, so a listener set after the
				// event was queued still receives it; arg1 carries the rate.
				if(mDataSource.mAliOSSDataSourceListener != null){
					mDataSource.mAliOSSDataSourceListener.onDataRate(msg.arg1);
				}
				break;
			case ALI_OSS_DATASOURCE_ONENDS:
				if(mDataSource.mAliOSSDataSourceListener != null){
					// arg1 carries the end type from native code.
					mDataSource.mAliOSSDataSourceListener.onEnds(mDataSource, msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}

	public void setAliOSSDataSourceListener(AliOSSDataSourceListener l) {
		mAliOSSDataSourceListener = l;
	}

	private final native int native_setPlayerDataSource(long JHplayerHander);

	private final native int native_setMetaData(String key, String value, String date);

	private final native void native_release();

	private final native void native_setup(Object JHplayerHandler_ref); // 将 this
																	// 指针传给native代码

	private final native int native_start();

	private final native void native_stop();

	private final native int native_speed(int nvalue);

	private final native int native_startTracking();

	private final native void native_stopTracking();
	
	private final native int native_startRecording(String path, int nRecType);
	
	private final native void native_stopRecording();
	
	private final native boolean native_isRecording();

	private final native void native_seekTo(int hour,int minute,int second);

	private final native int native_setPlayDate(String date);
	
	private final native void native_setContinueFlag(int flag);
}
