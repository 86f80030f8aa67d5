/*
 * Wraps a second native data source with the same shape: public methods forward to native code for
 * metadata, speed, tracking, recording, seeking, play date and a play interval. Its setMetaData
 * takes an extra islive integer, and setPlayInterval sends begin and end times as six separate
 * integers. native_setup receives a weak reference, and native code posts data-rate and end events
 * through postEventFromNative. These are queued on an EventHandler bound to the creating thread's
 * looper, or the main looper, which calls the AliOSSDataSourceListener declared in this class.
 * start and stop do no work here.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * class AliOSSDataSource3
 *
 */
public class AliOSSDataSource3 extends BaseDataSource {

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
		void onDataRate(int rate);
		void onEnds(AliOSSDataSource3 ossDatasource, int nEndType);
	}
	
	/**
	 * Event codes from native code; the handler ignores any other code.
	 */
	private static final int ALI_OSS_DATASOURCE_ONDATARATE = 10;
	private static final int ALI_OSS_DATASOURCE_ONENDS = 20;


	/**
	 * Chooses the caller's looper, or the main looper, for listener delivery before calling
	 * native_setup with a weak reference.
	 */
	public AliOSSDataSource3() {
		mNativeContext = 0;
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		
		native_setup(new WeakReference<AliOSSDataSource3>(this));

	}

	@Override
	int setPlayerDataSource(long JHplayerHander) {
		// Passes the player handle to native code and returns its status.
		return native_setPlayerDataSource(JHplayerHander);
	}
	
	/**
	 * @param key
	 *            Adj of stream. 1080p or 720p/1, 540p 或 480p/2, 360p/3
	 * @param value
	 *			key_StartTime(开始时间)
	 * @param date
	 *          YY/MM/DD
	 */
	public int setMetaData(String key, String value, int islive, String date){
		// islive goes to native code as an integer alongside the key, value and date strings.
		return native_setMetaData(key, value, islive, date);
	}
	
	@Override
	public void release(){
		native_release();
	}

	@Override
	int speed(int mode, int nvalue) {
		// Only nvalue reaches native code; mode is dropped.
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
		// Native code takes the path first, then the type.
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
		// Fixed value, not read from native code.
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
	 * @param minute
	 * 			minute 分钟
	 * @param second
	 * 			second 秒
	 */
	public void seekTo(int hour, int minute, int second){
		// The hour, minute and second go to native code as they are, with no range check here.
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
	 * 设置视频流的播放时间段
	 *
	 * @param beginHour beginMinute beginSecond
	 * 			起始的小时、分钟、秒
	 * @param endHour endMinute endSecond
	 * 			结束的小时、分钟、秒
	 */
	public void setPlayInterval(int beginHour, int beginMinute, int beginSecond, int endHour, int endMinute, int endSecond){
		// Begin and end times go to native code as six separate values in this order; nothing here
		// checks that begin comes before end.
		native_setPlayInterval(beginHour, beginMinute, beginSecond, endHour, endMinute, endSecond);
	}

	/**
	 * Entry for native code; events are dropped when the data source has been collected or there
	 * is no handler.
	 */
	private static void postEventFromNative(Object datasource_ref, int what,
			int arg1, int arg2, Object obj) {
		AliOSSDataSource3 mHlDataSource_ref = (AliOSSDataSource3) ((WeakReference) datasource_ref)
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
	 * Static nested handler; it reaches the data source only through mDataSource.
	 */
	private static class EventHandler extends Handler{
		private AliOSSDataSource3 mDataSource;
		
		public EventHandler(AliOSSDataSource3 dataSource, Looper looper){
			super(looper);
			mDataSource = dataSource;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALI_OSS_DATASOURCE_ONDATARATE:
				// The listener is looked up at handling time; arg1 carries the rate.
				if(mDataSource.mAliOSSDataSourceListener != null){
					mDataSource.mAliOSSDataSourceListener.onDataRate(msg.arg1);
				}
				break;
			case ALI_OSS_DATASOURCE_ONENDS:
				if(mDataSource.mAliOSSDataSourceListener != null){
					// arg1 carries the end type reported by native code.
					mDataSource.mAliOSSDataSourceListener.onEnds(mDataSource, msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Takes effect for every message handled after this call, including ones already queued.
	 */
	public void setAliOSSDataSourceListener(AliOSSDataSourceListener l) {
		mAliOSSDataSourceListener = l;
	}

	private final native int native_setPlayerDataSource(long JHplayerHander);

	private final native int native_setMetaData(String key, String value, int islive, String date);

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

	private final native void native_setPlayInterval(int hour_begin,int minute_begin,int second_begin,int hour_end,int minute_end,int second_end);
}
