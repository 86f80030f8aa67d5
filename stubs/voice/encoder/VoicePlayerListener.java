/* Stand-in for the sound-wave Wi-Fi SDK (voice.* jar with its native voiceRecog library), which cannot be had.
   Called on the player's own thread. */
package voice.encoder;

public interface VoicePlayerListener
{
	void onPlayStart(VoicePlayer player);

	void onPlayEnd(VoicePlayer player);
}
