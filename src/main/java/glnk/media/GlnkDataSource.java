/*
 * Bridges a device data channel to a native media layer. A constructor either creates a short
 * channel or takes a caller-supplied long-lived one, turns it into a native context through
 * MyDataChannelProvider, and calls native_setup. Metadata setters record the stream type, which
 * updatePlayType maps onto the attached player, then pass credentials to the short channel. Audio,
 * recording, talking, playback and seek calls go straight to native methods keyed by small integer
 * type codes. Native code reports events through postEventFromNative, which queues them on an
 * EventHandler so listener callbacks run on the looper thread chosen at construction.
 */
package glnk.media;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;

import java.util.HashMap;

public final class GlnkDataSource extends BaseDataSource
{
    private final static String TAG = "GlnkDataSource-Java";
    /**
     * Audio type and mode codes for native_getAudioMode and native_setAudioMode. AUDIO_PLAYOUT and
     * AUDIO_TRACK are both 1, and AUDIO_RECORD and AUDIO_TALK are both 2. So speaker mute and the
     * track flag address the same native audio type, as do microphone mute and the talk flag.
     */
    private final static int AUDIO_NORMAL = 0;
    private final static int AUDIO_MUTED = 1;
    private final static int AUDIO_PLAYOUT = 1;
    private final static int AUDIO_RECORD = 2;

    private final static int AUDIO_TALK = 2;
    private final static int AUDIO_TRACK = 1;
    /**
     * Mode values written by native_setAudioMode; TALK_TRACK_DISABLE has the same value, 0, as
     * AUDIO_NORMAL.
     */
    private final static int TALK_TRACK_DISABLE = 0;
    private final static int TALK_TRACK_ENABLE = 1;


    private long mNativeContext = 0; // accessed by native methods
    private EventHandler mEventHandler;
    /**
     * Short channel created by the first constructor; the metadata setters and setLongConnFlag use
     * only this one.
     */
    private DataChannel channel = null;
    /**
     * Channel supplied to the second constructor; startStream and stopStream prefer it over
     * channel when both are set.
     */
    private DataChannel longChannel = null;
    private GlnkDataSourceListener channelListener;
    /**
     * Wrapper built lazily by getGlnkChannel and cached from then on.
     */
    private GlnkChannel gchannel = null;
    private GlnkPlayer player = null;
    /**
     * Last streamingType passed to a metadata setter; it drives updatePlayType and
     * getStreamingType.
     */
    private int streamType = 0;

    public final static int REC_H264 = 1;
    public final static int REC_MP4 = 2;
    public final static int REC_MP4_2 = 4;
	public final static int REC_Original = 3;
    public final static int REC_MP4_3 = 5;


    /**
     * The handler binds to the calling thread's looper if it has one, otherwise to the main
     * looper, so listener callbacks arrive on that thread. The channel is created before
     * native_setup because the native context is derived from it.
     */
    public GlnkDataSource(GlnkClient client)
    {
        mEventHandler = null;
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        channel = new DataChannel(client, 608714);
        native_setup(new MyDataChannelProvider().provideCtx(this.channel));
    }

    /**
     * Wraps an existing channel instead of creating one. With a null argument it returns at once,
     * leaving mEventHandler null, both channels null and native_setup uncalled.
     */
    public GlnkDataSource(GlnkClient client, DataChannel glongChannel)
    {
        if (glongChannel == null) return;
        mEventHandler = null;
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        longChannel = glongChannel;
        native_setup(new MyDataChannelProvider().provideCtx(this.longChannel));
    }

    /**
     * Maps streamType 2 to player type 1, and 0 or 1 to player type 0. Any other value, or no
     * attached player, leaves the player unchanged. Both setPlayer and the metadata setters call
     * this, so the mapping applies whichever of them runs first.
     */
    private void updatePlayType()
    {
        if (streamType == 2 && player != null)
        {
            player.setPlayerType(1);
        }
        else if ((streamType == 1 || streamType == 0) && player != null)
        {
            player.setPlayerType(0);
        }
    }

    /**
     * Returns -4 when there is no short channel, which is the case for objects built with a long
     * channel and after release. Null strings become empty before conversion to bytes with the
     * platform default charset. The phone model is sent to native code before the channel receives
     * the metadata.
     */
    public int setMetaData(String devName, String devUserName, String devUserPwd, int port, int streamingType, int timeout)
    {
        if (channel == null) {
            return -4;
        }

        streamType = streamingType;

        if (devName == null) {
            devName = "";
        }

        if (devUserName == null) {
            devUserName = "";
        }

        if (devUserPwd == null) {
            devUserPwd = "";
        }

        updatePlayType();
        native_setPhoneModel(Build.MODEL);
        return channel.setMetaData(devName.getBytes(), devUserName.getBytes(), devUserPwd.getBytes(), port, streamingType, timeout);
    }

    /**
     * Same steps as the string variant, but keyContent is passed unchanged where the password
     * would go; it gets no null substitution.
     */
    public int setMetaData(String devName, String devUserName, byte[] keyContent, int port, int streamingType, int timeout)
    {
        if (channel == null) {
            return -4;
        }

        streamType = streamingType;

        if (devName == null) {
            devName = "";
        }

        if (devUserName == null) {
            devUserName = "";
        }

        updatePlayType();
        native_setPhoneModel(android.os.Build.MODEL);
        return channel.setMetaData(devName.getBytes(), devUserName.getBytes(), keyContent, port, streamingType, timeout);
    }

    /**
     * Only devName and devUserName get null substitution; proUserName goes to the channel as
     * given.
     */
    public int setMetaData2(String proUserName, int proAuthority, String devName, String devUserName, int port, int streamingType, int timeout)
    {
        if (channel == null) {
            return -4;
        }

        streamType = streamingType;

        if (devName == null) {
            devName = "";
        }

        if (devUserName == null) {
            devUserName = "";
        }

        updatePlayType();
        native_setPhoneModel(android.os.Build.MODEL);
        return channel.setMetaData2(proUserName, proAuthority, devName.getBytes(), devUserName.getBytes(), port, streamingType, timeout);
    }

    public void setYuyanAuth(int yuyan)
    {
        if(player != null)
            player.setYuyanAuth(yuyan);
    }

    /**
     * Takes the device identity as raw bytes, so no string conversion or null substitution happens
     * before the channel call.
     */
    public int setMetaData2(String proUserName, int proAuthority, byte[] realDeviceId, byte[] keyContent, int port, int streamingType, int timeout)
    {
        if (channel == null)
        {
            return -4;
        }

        streamType = streamingType;

        updatePlayType();
        native_setPhoneModel(android.os.Build.MODEL);
        return channel.setMetaData2(proUserName, proAuthority, realDeviceId, keyContent, port, streamingType, timeout);
    }

    @Override
    int setPlayerDataSource(long frequencyWorkCtx)
    {
        return native_setPlayerDataSource(frequencyWorkCtx);
    }

    @Override
    int getStreamingType()
    {
        return streamType;
    }

    @Override
    public void setPlayer(GlnkPlayer dataPlayer)
    {
        player = dataPlayer;
        updatePlayType();
    }

    public void setCtrlToJni(RecPlayCtrl ctrl, int value)
    {
        if (player != null)
        {
            player.setCtrlToJni(ctrl, value);
        }
    }

    @Override
    boolean isSpeakerMute()
    {
        // True when the native mode for audio type 1 reads 0, the same value setSpeakerMute(true)
        // writes through TALK_TRACK_DISABLE.
        return native_getAudioMode(AUDIO_PLAYOUT) == AUDIO_NORMAL;
    }

    @Override
    int setSpeakerMute(boolean mute)
    {
        return native_setAudioMode(AUDIO_PLAYOUT, mute ? TALK_TRACK_DISABLE : TALK_TRACK_ENABLE);
    }

    @Override
    boolean isMicrophoneMute()
    {
        return native_getAudioMode(AUDIO_RECORD) == AUDIO_NORMAL;
    }

    @Override
    int setMicrophoneMute(boolean mute)
    {
        // Muting writes 0 to native audio type 2, which isMicrophoneMute then reads as equal to
        // AUDIO_NORMAL.
        return native_setAudioMode(AUDIO_RECORD, mute ? TALK_TRACK_DISABLE : TALK_TRACK_ENABLE);
    }

	public int startRecordVideo(int recordType, String recordPath)
    {
		// The recordType chosen here reaches native code. isRecordingVideo and stopRecordVideo,
		// however, always query or stop record type 1.
		return native_startRecording(recordPath, recordType);
    }
	
	public boolean isRecordingVideo()
    {
        return native_isRecording(1);
    }
	
	public void stopRecordVideo()
    {
        native_stopRecording(1);
    }
	
    public int startTalking()
    {
        // Talking and tracking share the native start, query and stop calls and differ only by the
        // audio data type: 2 for talk, 1 for track.
        return native_startTalking(AUDIO_TALK);
    }
    public boolean isTalking()
    {
        return native_isTalking(AUDIO_TALK);
    }
    public void stopTalking()
    {
        native_stopTalking(AUDIO_TALK);
    }
    public int startTracking()
    {
        return native_startTalking(AUDIO_TRACK);
    }
    public boolean isTracking()
    {
        return native_isTalking(AUDIO_TRACK);
    }
    public void stopTracking()
    {
        native_stopTalking(AUDIO_TRACK);
    }
    @Override
    public int setTalkFlag(boolean Flag)
    {
        // Unlike the mute setters, true here writes TALK_TRACK_ENABLE. getTalkFlag reports true
        // only when the native mode reads exactly 1.
        return native_setAudioMode(AUDIO_TALK, Flag ? TALK_TRACK_ENABLE : TALK_TRACK_DISABLE);
    }
    @Override
    public int setTrackFlag(boolean Flag)
    {
        return native_setAudioMode(AUDIO_TRACK, Flag ? TALK_TRACK_ENABLE : TALK_TRACK_DISABLE);
    }
    @Override
    public boolean getTalkFlag()
    {
        return native_getAudioMode(AUDIO_TALK) == TALK_TRACK_ENABLE;
    }
    @Override
    public boolean getTrackFlag()
    {
        return native_getAudioMode(AUDIO_TRACK) == TALK_TRACK_ENABLE;
    }

    public int remoteFileRequest(String devName)
    {
        return native_remoteFileRequest(devName);
    }

    public int remoteFileRequest2(int type, int resolution, int channle, int bit, int quality,int rate)
    {
        // Always sends ctrlBit 0; remoteFileRequest2_2 lets the caller choose it.
        return native_remoteFileRequest2(type, resolution, channle, bit, quality,rate,0);
    }

    public int remoteFileRequest2_2(int type, int resolution, int channle, int bit, int quality,int rate,int ctrlBit)
    {
       return native_remoteFileRequest2(type, resolution, channle, bit, quality,rate, ctrlBit);
    }

    public int getDevRecVersion()
    {
        return native_getDevRecVersion();
    }

    public void setSysnEnable(boolean sysnEnable)
    {
        // Stored natively as 1 or 0; isSysnEnable is true only for an exact 1.
        if(sysnEnable)
        {
            native_setSynchroSwitch(1);
        }
        else
        {
            native_setSynchroSwitch(0);
        }
    }

    public boolean isSysnEnable()
    {
        return native_getSynchroSwitch() == 1;
    }

    public HashMap<String, Object> getDeviceInfo()
    {
        // Prefers the short channel, and returns null only when neither channel exists.
        if(channel == null && longChannel == null)
            return null;
        else if(channel != null)
            return channel.getDeviceInfo();
        else
            return longChannel.getDeviceInfo();
    }

    @Override
    public int startStream(int type, int channelNo, int bindstatus)
    {
        // Prefers the long channel when both exist, the reverse of the order getDeviceInfo and
        // getGlnkChannel use. A result of -3 means no channel is available.
        if(channel == null && longChannel == null)
            return -3;
        if(longChannel != null)
        {
            return longChannel.startStream(type, channelNo, bindstatus);
        }
        else if(channel != null)
        {
            return channel.startStream(type, channelNo, bindstatus);
        }
        return -3;
    }
    @Override
    public int stopStream()
    {
        if(channel == null && longChannel == null)
            return -3;
        if(longChannel != null)
        {
            return longChannel.stopStream();
        }
        else if(channel != null)
        {
            return channel.stopStream();
        }
        return -3;
    }

    @Override
    void seekTo(int cont)
    {
        native_seekTo(cont);
    }

    @Override
    int getDuration()
    {
        return native_getDuration();
    }

    @Override
    public void setTrackType(int mediaGet)
    {
        // Updates the superclass state first, then forwards the same value to native code.
        super.setTrackType(mediaGet);
        Log.e(TAG, "native_setTrackType = " + mediaGet);
        native_setTrackType(mediaGet);
    }


    @Override
    public int start()
    {
        // Returns 0 without acting; data flow is started through startStream.
        return 0;
    }

    @Override
    public int speed(int cont, int type)
    {
        // The sign of type picks the control. Negative values send Play_Ctrl_Minus with the
        // magnitude, others send Play_Ctrl_Plus; for example, type -2 sends Minus with 2. The
        // control reaches the player only if one is attached, while native_speed always receives
        // the original signed type.
        if(type < 0)
        {
            setCtrlToJni(RecPlayCtrl.Play_Ctrl_Minus,type*-1);
        }
        else
        {
            setCtrlToJni(RecPlayCtrl.Play_Ctrl_Plus,type);
        }
        Log.e("java setCtrlToJni","value = " + type);
        return native_speed(cont, type);
    }
    @Override
    public void stop()
    {

    }

    public void setTalkVolue(double scale)
    {
        native_setTalkVolue(scale);
    }

    public void setTrackVole(double scale)
    {
        native_setTrackVolue(scale);
    }

    public GlnkChannel getGlnkChannel()
    {
        // Built once from whichever channel exists, preferring the short one, and linked back to
        // this source. Later calls return the cached wrapper, even after release has cleared
        // channel.
        if (gchannel == null) {
            if (channel != null) {
                gchannel = new GlnkChannel(channel);
            } else if (longChannel != null) {
                gchannel = new GlnkChannel(longChannel);
            } else {
                return null;
            }
            gchannel.setGlnkSource(this);
        }
        return gchannel;
    }

    public long getCamera()
    {
        // Exposes the raw native handle, which stays 0 until native code sets mNativeContext.
        return mNativeContext;
    }

    @Override
    public void release()
    {
        // Releases and clears the short channel before freeing native state. A channel supplied to
        // the second constructor is not released here.
        if (channel != null)
        {
            channel.release();
            channel = null;
        }
        native_release();
    }

    public void setLongConnFlag(int flag)
    {
        channel.setLongConnFlag(flag);
    }

    private void onDataSIOCtrl(int enctype, byte[] data)
    {
        // Passes raw IO control data to the listener; with no listener registered, the data is
        // discarded.
        if (this.channelListener != null)
        {
            this.channelListener.onIOCtrl(enctype, data);
        }
    }

    private void onCallBackJson(byte[] data)
    {
        // Passes a JSON response payload to the listener when one is registered.
        if(this.channelListener != null)
        {
            this.channelListener.onJsonDataRsp(data);
        }
    }

    private void onDataSIOCtrlByManu(byte[] data)
    {
        // Same pattern as onDataSIOCtrl, but without an encryption type argument.
        if (this.channelListener != null)
        {
            this.channelListener.onIOCtrlByManu(data);
        }
    }

    /**
     * Register a callback to be invoked when a channel event is available.
     * @param listener the callback that will be run
     */
    public void setGlnkDataSourceListener(GlnkDataSourceListener listener)
    {
        // Replaces any earlier listener. The handler reads this field when each message is
        // handled, not when it is posted.
        this.channelListener = listener;
    }

    /*
     * Called from native code when an interesting event happens.  This method
     * just uses the EventHandler system to post the event back to the handler's thread.
     */
    private static void postEventFromNative(Object glnkdatapF_ref,
    int what, int arg1, int arg2, Object obj)
    {
        // The reference arrives as a plain Object and is cast back. A null reference or a missing
        // handler drops the event.
        GlnkDataSource pF = (GlnkDataSource)glnkdatapF_ref;
        if (pF == null) {
            return;
        }

        if (pF.mEventHandler != null) {
            // Only the sending happens on the native caller's thread; the listener methods run
            // later on the handler's looper.
            Message m = pF.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            pF.mEventHandler.sendMessage(m);

        }
    }

    /**
     * Holds a reference to its source and dispatches by message code. Most codes call the listener
     * only if one is set at handling time, so a listener registered after posting still receives
     * queued events.
     */
    private static class EventHandler extends Handler
    {
        private GlnkDataSource mDataSource;

        public EventHandler(GlnkDataSource mfp, Looper looper) {
            super(looper);
            mDataSource = mfp;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onConnecting();
                    }
                    break;
                case 2:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onConnected(msg.arg1, (String)msg.obj, msg.arg2);
                    }
                    break;
                case 3:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onDisconnected(msg.arg1);
                    }
                    break;
                case 4:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onModeChanged(msg.arg1, (String)msg.obj, msg.arg2);
                    }
                    break;
                case 5:
                    // One message carries two results: arg1 goes to onAuthorized and arg2 to
                    // onPermision.
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onAuthorized(msg.arg1);
                        mDataSource.channelListener.onPermision(msg.arg2);
                    }
                    break;
                case 6:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onDataRate(msg.arg1);
                    }
                    break;
                case 7:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onReConnecting();
                    }
                    break;
                case 9:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onTalkingResp(msg.arg1);
                    }
                    break;
                case 10:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onGetFwdAddr(msg.arg1, (String)msg.obj, msg.arg2);
                    }
                    break;

                case 51:
                    if (mDataSource.channelListener != null) {
                        // arg1 packs two 16-bit values: high half and low half
                        int iMsg1 = msg.arg1;
                        // For example, arg1 0x00030005 gives 3 and 5. The shift is signed, so a
                        // set top bit yields a negative first value.
                        mDataSource.channelListener.onRemoteFileResp((iMsg1>>16), (iMsg1&0xffff), msg.arg2);
                    }
                    break;
                case 52:
                    break;
                case 53:
                    if(mDataSource.channelListener != null)
                    {
                        mDataSource.channelListener.onRemoteFileCtrlResp2(msg.arg1,msg.arg2);
                    }
                    break;
                case 54:
                    if(mDataSource.channelListener != null)
                    {
                        mDataSource.channelListener.onEndOfFileCtrl(msg.arg1);
                    }
                    break;
                case 59:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onRemoteFileEOF();
                    }
                    break;
                case 60:
                    if (mDataSource.channelListener != null) {
                        GlnkDataSourceListener ig = mDataSource.channelListener;
                    }
                    break;
                case 61:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onLocalFileOpenResp(msg.arg1, msg.arg2);
                    }
                    break;
                case 62:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onLocalFilePlayingStamp(msg.arg1);
                    }
                    break;
                case 63:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onLocalFileEOF();
                    }
                    break;
                case 68:
                    // This code needs no listener: it updates the player through setYuyanAuth,
                    // which does nothing when no player is attached.
                    if(mDataSource != null){
                        mDataSource.setYuyanAuth(msg.arg1);
                    }
                    break;
                case 69:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onOpenVideoProcess(msg.arg1);
                    }
                    break;
                case 70:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onVideoFrameRate(msg.arg1);
                    }
                    break;
                case 71:
                    if (mDataSource.channelListener != null) {
                        mDataSource.channelListener.onAppVideoFrameRate(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // These methods are native.

    private final native void native_setup(long channel);
    /**
     * Native entry points; the audio calls take the small type codes defined at the top of the
     * class.
     */
    private final native int native_start();
    private final native void native_stop();
    private final native int native_setPlayerDataSource(long frequencyWorkCtx);
    private final native void native_release();

    // private metohd
    private final native int native_getAudioMode(int audioType);
    private final native int native_setAudioMode(int audioType, int isMuted);
	private final native int native_startRecording(String path, int type);
    private final native boolean native_isRecording(int recordType);
	private final native void native_stopRecording(int recordType);
    private final native int native_startTalking(int audioDataType);
    private final native boolean native_isTalking(int recordType);
    private final native int native_stopTalking(int audioDataType);
    private final native void native_setTalkVolue(double scale);
    private final native void native_setTrackVolue(double scale);
    private final native int native_remoteFileRequest(String devName);
    private final native void native_setPlayBackVersion(int version);
    private final native void native_setPhoneModel(String model);
    private final native int native_remoteFileRequest2(int type, int resolution, int channle, int bit, int quality,int rate,int ctrlBit);
    private final native void native_setSynchroSwitch(int flag);
    private final native int native_getSynchroSwitch();
    private final native int native_getDuration();
    private final native int native_seekTo(int cont);
    private final native int native_getDevRecVersion();
    private final native int native_speed(int cont, int type);
    private final native void native_setTrackType(int type);

    /**
     * Converts a DataChannel into the long context that both constructors pass to native_setup,
     * using the inherited provide method.
     */
    private class MyDataChannelProvider extends DataChannelProvider
    {
        public MyDataChannelProvider()
        {

        }

        public long provideCtx(DataChannel glchannel)
        {
            return this.provide(glchannel);
        }
    }
}
