/* Stand-in for the Espressif ESPTouch library (com.espressif.iot.esptouch), which sends the phone's access point
   settings to an ESP8266/ESP32 device. The device is host.WifiDevice (stubs/wifi-device.properties). */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.Charset;

public class EspWifiAdminSimple
{
    private final Context m_context;

    public EspWifiAdminSimple(Context context)
    {
        m_context = context.getApplicationContext();
    }

    /**
     * The SSID as the octets that go on air, one char (0-255) each. WifiInfo.getSSID gives a name that is not
     * UTF-8 as bare hex digits: when ssid is the connected one in that form, its octets are the decoded hex;
     * otherwise they are the UTF-8 bytes of ssid.
     */
    public String getWifiConnectedSsidAscii(String ssid)
    {
        byte[] octets;
        WifiInfo info = getWifiManager().getConnectionInfo();
        if (info != null && ssid.equals(info.getSSID()) && ssid.length() % 2 == 0 && ssid.matches("[0-9a-fA-F]+"))
        {
            octets = new byte[ssid.length() / 2];
            for (int i = 0; i < octets.length; i++)
            {
                octets[i] = (byte) Integer.parseInt(ssid.substring(2 * i, 2 * i + 2), 16);
            }
        }
        else
        {
            octets = ssid.getBytes(Charset.forName("UTF-8"));
        }
        return new String(octets, Charset.forName("ISO-8859-1"));
    }

    /** The connected access point's BSSID; null when not connected. */
    public String getWifiConnectedBssid()
    {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    private WifiManager getWifiManager()
    {
        return (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
    }
}
