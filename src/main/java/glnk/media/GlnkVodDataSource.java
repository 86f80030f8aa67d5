/*
 * Supplies stream data to a GlnkPlayer over a DataChannel opened on a GlnkClient. The constructor
 * creates an event handler on the current or main looper, then creates the channel and passes a
 * context obtained from it to native_setup. Mute, recording, talk and tracking calls become native
 * calls keyed by the audio channel constants. Native events come through postEventFromNative onto
 * the handler, which turns event codes into GlnkDataSourceListener callbacks on the looper thread.
 * release frees the channel and native state; afterwards channel is null.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.util.HashMap;

public final class GlnkVodDataSource extends BaseDataSource {
	private static final String TAG = "GlnkVodDataSource-Java";

    // Native data
    private long 	mNativeContext = 0;  // accessed by native methods

    /**
     * Created in the constructor and set to null by release.
     */
    private DataChannel channel = null;
    /**
     * Created on first use by getGlnkChannel and then reused.
     */
    private GlnkChannel gchannel = null;
	private EventHandler mEventHandler = null;
	/**
	 * May be null; every dispatch checks it first and drops the event if it is unset.
	 */
	private GlnkDataSourceListener channelListener;

    private static final int AUDIO_PLAYOUT 	= 1;			// 扬声器
    private static final int AUDIO_RECORD 	= 2;			// 麦克风
	
	/**
	 * Talking uses the microphone channel value and tracking uses the speaker channel value, so
	 * the talk and track methods share the same native calls and differ only in this argument.
	 */
	private static final int AUDIO_TALK   	= AUDIO_RECORD;		// 对讲
	private static final int AUDIO_TRACK   	= AUDIO_PLAYOUT;	// 远程应用
	
	private static final int AUDIO_NORMAL 	= 0;			// 恢复正常
	private static final int AUDIO_MUTED  	= 1;			// 静音

    /**
     * Format codes passed through startRecordVideo to native_startRecording.
     */
    public static final int REC_H264 		 = 1; 			//录制为H264文件
    public static final int REC_MP4          = 2; 			//录制为MP4文件

    
	/**
	 * The handler is set up before the channel so that events posted once native_setup runs can be
	 * queued.
	 */
	public GlnkVodDataSource(GlnkClient p2p)
	{
		super();
        
		Looper looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(this, looper);
            } else {
            	mEventHandler = null;
            }
        }

        // The channel must exist before native_setup, which receives the context that the provider
        // derives from it.
        channel = new DataChannel(p2p, 608714);
        MyDataChannelProvider provider = new MyDataChannelProvider();
        
        native_setup(provider.provideCtx(channel)); 

	}

    public int setMetaData(String activation, String code, String userid, int speaker, int microphone, int talk) {
    	// getBytes uses the platform default charset; a null argument throws NullPointerException
    	// before the channel is reached.
    	byte[] aData = activation.getBytes();
    	byte[] cData = code.getBytes();
    	byte[] uData = userid.getBytes();
    	
        return channel.setMetaData(aData, cData, uData, speaker, microphone, talk);
    }

	/**
     * Binds this data source to the native player.
     * @param player 	native context of the player
     * @return	the native result code
     */
	int setPlayerDataSource(long player)
	{
		return native_setPlayerDataSource(player);
	}

    /**
     * True only when native reports the muted state of 1; any other value, including an error
     * code, reads as not muted.
     */
    boolean isSpeakerMute() {
    	if(native_getAudioMode(AUDIO_PLAYOUT) == AUDIO_MUTED)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Returns the raw native result of the mode change.
     */
    int setSpeakerMute(boolean mute) {
    	
    	int nret = 0;
    	if(mute)
    	{
    		nret = native_setAudioMode(AUDIO_PLAYOUT, AUDIO_MUTED);
    	}
    	else
    	{
    		nret = native_setAudioMode(AUDIO_PLAYOUT, AUDIO_NORMAL);
    	}
    	
    	return nret;
    }

    boolean isMicrophoneMute() {
    	if(native_getAudioMode(AUDIO_RECORD) == AUDIO_MUTED)
    	{
    		return true;
    	}
    	
    	return false;
    }

    int setMicrophoneMute(boolean mute) {
    	int nret = 0;
    	if(mute)
    	{
    		nret = native_setAudioMode(AUDIO_RECORD, AUDIO_MUTED);
    	}
    	else
    	{
    		nret = native_setAudioMode(AUDIO_RECORD, AUDIO_NORMAL);
    	}
    	
    	return nret;    
    }
  
    
    public int startRecordVideo(int format, String path) {
    	return native_startRecording(path, format);
    }
    
    public boolean isRecordingVideo() {
    	// Recording status and stop are queried on the speaker channel value, while start takes
    	// only a path and a format.
    	return native_isRecording(AUDIO_PLAYOUT);
    }
    
    public void stopRecordVideo() {
    	native_stopRecording(AUDIO_PLAYOUT);
    }


	public int startTalking(){
		return native_startTalking(AUDIO_TALK);
	}

	public boolean isTalking() {
		return native_isTalking(AUDIO_TALK);
	}

	public void stopTalking() {
		native_stopTalking(AUDIO_TALK);
	}

	public int startTracking(){
		// Tracking reuses the talk natives with the speaker channel value.
		return native_startTalking(AUDIO_TRACK);
	}

	public boolean isTracking() {
		return native_isTalking(AUDIO_TRACK);
	}

	public void stopTracking() {
		native_stopTalking(AUDIO_TRACK);
	}

    
    public int remoteFileRequest(String filePath) {
    	return native_remoteFileRequest(filePath);
    }
    
    public HashMap<String, Object> getDeviceInfo()
    {
    	return channel.getDeviceInfo();
    }
    
    /**
     * Created once; later calls return the same wrapper around the current channel.
     */
    public GlnkChannel getGlnkChannel()
    {
    	if(gchannel == null)
    	{
    		gchannel = new GlnkChannel(channel);
    	}
    	
    	return gchannel;
    }


	/**
	 * Forwards to the listener when one is set; otherwise the data is dropped.
	 */
	private void onDataSIOCtrl(int type, byte[] data)
    {
    	if(channelListener != null)
		{
			channelListener.onIOCtrl(type, data);
		}
    }
    
    private void onDataSIOCtrlByManu(byte[] data)
    {
    	if(channelListener != null)
		{
			channelListener.onIOCtrlByManu(data);
		}
    }

	public void setGlnkDataSourceListener(GlnkDataSourceListener dslistener)
	{
		channelListener = dslistener;
	}
	
	/**
	 * The null check makes repeat calls do nothing; the channel is released before native state.
	 */
	public void release()
	{
		if(channel != null)
		{
			channel.release();
			native_release();
			channel = null;			
		}
		
	}

    @Override
	public int start() {
    	return 0;
	}

	@Override
	public void stop() {
	}
	
	@Override
	int getStreamingType() {
		// Not 0 or 1, so GlnkPlayer.pause and resume go through to native for this source.
		return -1;
	}

	private native int native_getAudioMode(int nChannel);
	private native int native_setAudioMode(int nChannel, int nState);
	private native boolean native_isRecording(int nChannel);
	private final native void native_setup(long ctx);
	private final native void native_release();
	private final native int native_setPlayerDataSource(long ctx);
	private final native int native_start();
	private final native void native_stop();
	
	private native int native_startRecording(String path, int formatType);
	private native void native_stopRecording(int nChannel);

	private native int native_startTalking(int nChannel);
	private native int native_stopTalking(int nChannel);
	private native boolean native_isTalking(int nChannel);

	private native int native_remoteFileRequest(String filePath);
	
	private class MyDataChannelProvider extends DataChannelProvider {
    
		/**
		 * Exposes the inherited provide call so the constructor can get a context for
		 * native_setup.
		 */
		public long provideCtx(DataChannel source) {
			return super.provide(source);
	    }
	}

	/**
	* Dispatches channel events to the data source listener.
	*/
	private static class EventHandler extends Handler
	{
		private GlnkVodDataSource mDataSource;
		
		public EventHandler(GlnkVodDataSource ds, Looper looper) {
			super(looper);
			mDataSource = ds;
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			// Codes 1 to 7 and 9 carry connection and talk state, 51 and 59 carry remote file
			// results, and all other codes are ignored.
			switch(msg.what)
			{
				case 1:
				{
	            	if(mDataSource.channelListener != null)
	            	{
						mDataSource.channelListener.onConnecting();
	            	}
					
					break;
				}
				
				case 2:
				{
	            	if(mDataSource.channelListener != null)
	            	{
						mDataSource.channelListener.onConnected(msg.arg1, (String)msg.obj, msg.arg2);
	            	}
					
					break;
				}
				
				case 3:
				{
					if(mDataSource.channelListener != null)
					{
						mDataSource.channelListener.onDisconnected(msg.arg1);
					}
			    	
					break;
				}
				
				case 4:
				{
					if(mDataSource.channelListener != null)
					{
						mDataSource.channelListener.onModeChanged(msg.arg1, (String)msg.obj, msg.arg2);
					}
			    	
			    	break;
				}
				
				case 5:
				{
					if(mDataSource.channelListener != null)
					{
						mDataSource.channelListener.onAuthorized(msg.arg1);
						// Both callbacks come from one message: arg1 is passed to onAuthorized and
						// arg2 to onPermision.
						mDataSource.channelListener.onPermision(msg.arg2);
					}
			    	
			    	break;
				}
				
				case 6:
				{
					if(mDataSource.channelListener != null)
					{
						mDataSource.channelListener.onDataRate(msg.arg1);
					}
			    	
			    	break;
				}
				
				case 7:
				{
					if(mDataSource.channelListener != null)
					{
						mDataSource.channelListener.onReConnecting();
					}
			    	
			    	break;
				}
				
				case 9:
				{
					if(mDataSource.channelListener != null)
					{
						mDataSource.channelListener.onTalkingResp(msg.arg1);
					}
			    	
			    	break;
				}
				
				case 51:
				{
					if(mDataSource.channelListener != null)
					{
						int app = msg.arg1;
						// arg1 packs two 16-bit values; for example, 0x00030005 gives 3 from the
						// shift and 5 from the mask. The shift keeps the sign, so a negative arg1
						// gives a negative first value.
						mDataSource.channelListener.onRemoteFileResp(app >> 16, app & 0x0FFFF, msg.arg2);
					}
			    	
					break;
				}
				
				case 59:
				{
					if(mDataSource.channelListener != null)
					{
						mDataSource.channelListener.onRemoteFileEOF();
					}
					
					break;
				}
				
				// Unlisted codes such as 8 are dropped silently.
				default:
					break;
			}
			
		}
	}

	/*
	 * Called from native code when an event happens.  This method
	 * just uses the EventHandler system to post the event back to the app thread.
	 */
	private static void postEventFromNative(Object dataSource_ref, int what,
                                            int arg1, int arg2, Object obj)
    {
		// Native code passes the data source itself here, not a WeakReference, so it is cast
		// directly.
		GlnkVodDataSource ds = (GlnkVodDataSource)dataSource_ref;

		if (ds != null) {
			// Null only when no looper existed at construction; the event is then dropped.
			if(ds.mEventHandler != null)
			{
				Message m = ds.mEventHandler.obtainMessage(what, arg1, arg2, obj);
				ds.mEventHandler.sendMessage(m);
			}
		}
	}
}
