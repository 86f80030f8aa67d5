/* Stand-in for the sound-wave Wi-Fi SDK (voice.* jar with its native voiceRecog library), which cannot be had.
   Wi-Fi settings carried by a sound-wave message, as DataDecoder.decodeSSIDWiFi returns them. */
package voice;

public class SSIDWiFiInfo
{
	public String	ssid;
	public String	pwd;
}
