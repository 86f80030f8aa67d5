/* Stand-in for the Espressif ESPTouch library (com.espressif.iot.esptouch), which sends the phone's access point
   settings to an ESP8266/ESP32 device. The device is host.WifiDevice (stubs/wifi-device.properties). */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult
{
    /** Whether a device joined the access point. */
    boolean isSuc();

    /** The device's BSSID; null when none joined. */
    String getBssid();

    /** Whether the task was interrupted before it ended. */
    boolean isCancelled();

    /** The device's address on the access point's network; null when none joined. */
    InetAddress getInetAddress();
}
