/* Stand-in for the sound-wave Wi-Fi SDK (voice.* jar with its native voiceRecog library), which cannot be had.
   Reads the messages voice.encoder.DataEncoder builds: byte 0 is the info type (1 Wi-Fi, 3 string), then
   for Wi-Fi the SSID's byte length, the SSID and the password; for a string the UTF-8 text. */
package voice.decoder;

import java.nio.charset.Charset;

import voice.SSIDWiFiInfo;

public class DataDecoder
{
	private static final Charset	UTF8				= Charset.forName("UTF-8");
	private static final int		INFO_TYPE_WIFI		= 1;
	private static final int		INFO_TYPE_STRING	= 3;

	/** Info type of a recognized message (1 Wi-Fi, 3 string), -1 for an empty one. */
	public static int decodeInfoType(byte[] data)
	{
		if (data == null || data.length == 0)
		{
			return -1;
		}
		return data[0];
	}

	/** Text of a string message; null when recognition failed or the message is no string. */
	public static String decodeString(int errorCode, byte[] data)
	{
		if (errorCode != 0 || decodeInfoType(data) != INFO_TYPE_STRING)
		{
			return null;
		}
		return new String(data, 1, data.length - 1, UTF8);
	}

	/** SSID and password of a Wi-Fi message; null when recognition failed or the message is malformed. */
	public static SSIDWiFiInfo decodeSSIDWiFi(int errorCode, byte[] data)
	{
		if (errorCode != 0 || decodeInfoType(data) != INFO_TYPE_WIFI || data.length < 2)
		{
			return null;
		}
		int len = data[1] & 0xFF;
		if (2 + len > data.length)
		{
			return null;
		}
		SSIDWiFiInfo info = new SSIDWiFiInfo();
		info.ssid = new String(data, 2, len, UTF8);
		info.pwd = new String(data, 2 + len, data.length - 2 - len, UTF8);
		return info;
	}
}
