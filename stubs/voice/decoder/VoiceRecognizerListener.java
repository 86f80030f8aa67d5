/* Stand-in for the sound-wave Wi-Fi SDK (voice.* jar with its native voiceRecog library), which cannot be had.
   Called on the recognizer's own thread; volumnDB is the level of the current tone block (dB re 1 LSB). */
package voice.decoder;

public interface VoiceRecognizerListener
{
	void onRecognizeStart(float volumnDB);

	/** errorCode 0: data is the message text; otherwise data is null. */
	void onRecognizeEnd(float volumnDB, int errorCode, String data);
}
