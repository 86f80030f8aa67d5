/*
 * Singleton bridge to native audio processing: init, track and record start and stop, pushAudio
 * and release each forward to native code and return its status. Native code sends processed audio
 * back through onAudioCallBack to the single registered listener.
 */
package glnk.media;

public class AudioProcessByJni {

	private String TAG = "AudioProcessByJni";

	private AudioProcessByJniListener mAudioProcessByJniListener = null;

	public void setAudioProcessByJniListener(
			AudioProcessByJniListener mAudioProcessByJniListener) {
		this.mAudioProcessByJniListener = mAudioProcessByJniListener;
	}

	// Called from native code
	private void onAudioCallBack(byte[] data) {
		if (mAudioProcessByJniListener != null) {
			mAudioProcessByJniListener.onAudioCallBack(data);
		}
	}

	private static AudioProcessByJni mInstance;
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static AudioProcessByJni getInstance(){
		if(mInstance == null){
			mInstance = new AudioProcessByJni();

		}
		return mInstance;
	}

	private AudioProcessByJni(){
	}
	
	/**
	 * 
	 * @param  sampleRate 音频参数
	 * @param  channelCount 音频参数
	 * @param  bitsPerSample 音频参数
	 */
	public int init(int sampleRate, int channelCount, int bitsPerSample) {
		// The format values go to native code unchanged, for example 8000, 1 and 16.
		return native_init(sampleRate, channelCount, bitsPerSample);
	}

	public int release(){
		return native_release();
	}

	public int startTrack() {
		return native_startTrack();
	}

	public int startRecord() {
		return native_startRecord();
	}

	public int stopTrack() {
		return native_stopTrack();
	}

	public int stopRecord() {
		return native_stopRecord();
	}

	public int pushAudio(byte[] data) {
		return native_pushAudio(data);
	}

	private final native int native_init(int sampleRate, int channelCount,
			int bitsPerSample);

	private final native int native_release();

	private final native int native_startTrack();

	private final native int native_startRecord();

	private final native int native_stopTrack();

	private final native int native_stopRecord();

	private final native int native_pushAudio(byte[] data);
}
