/* Stand-in for the sound-wave Wi-Fi SDK (voice.* jar with its native voiceRecog library), which cannot be had.
   Message layout (read back by voice.decoder.DataDecoder): byte 0 is the info type (1 Wi-Fi, 3 string);
   Wi-Fi: byte 1 is the SSID's UTF-8 length, then the SSID, then the password, all UTF-8. */
package voice.encoder;

import java.nio.charset.Charset;

public class DataEncoder
{
	private static final Charset	UTF8			= Charset.forName("UTF-8");
	private static final int		INFO_TYPE_WIFI	= 1;

	/** Encodes SSID and password as one Wi-Fi message for VoicePlayer.play. */
	public static byte[] encodeSSIDWiFi(String ssid, String pwd)
	{
		byte[] s = ssid.getBytes(UTF8);
		byte[] p = pwd.getBytes(UTF8);
		// The length stays below 0x80 so the message is valid UTF-8 text end to end
		if (s.length > 127)
		{
			throw new IllegalArgumentException("ssid too long");
		}
		byte[] buf = new byte[2 + s.length + p.length];
		buf[0] = INFO_TYPE_WIFI;
		buf[1] = (byte) s.length;
		System.arraycopy(s, 0, buf, 2, s.length);
		System.arraycopy(p, 0, buf, 2 + s.length, p.length);
		return buf;
	}
}
