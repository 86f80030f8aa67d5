/* Stand-in for the Espressif ESPTouch library (com.espressif.iot.esptouch), which sends the phone's access point
   settings to an ESP8266/ESP32 device. The device is host.WifiDevice (stubs/wifi-device.properties). */
package com.espressif.iot.esptouch;

public interface IEsptouchListener
{
    /** Called on the task's thread for each device that has joined; post to the UI thread to show it. */
    void onEsptouchResultAdded(IEsptouchResult result);
}
