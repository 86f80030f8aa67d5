package glnk.media;

/**
 * Receives the audio that AudioProcessByJni hands back from its processing (see
 * AudioProcessByJni.onAudioCallBack).
 */
public interface AudioProcessByJniListener {
	/**
	 * Each call carries one buffer of processed audio.
	 */
	public void onAudioCallBack(byte[] data);
}
