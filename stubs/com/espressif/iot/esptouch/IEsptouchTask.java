/* Stand-in for the Espressif ESPTouch library (com.espressif.iot.esptouch), which sends the phone's access point
   settings to an ESP8266/ESP32 device. The device is host.WifiDevice (stubs/wifi-device.properties). */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask
{
    /** Ends a running executeForResults early; its result is then a cancelled one. */
    void interrupt();

    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Sends the settings until expectTaskResultCount devices joined or the time-out; blocks, so it runs on a
     * background thread. The list holds the joined devices, or one unsuccessful (possibly cancelled) result.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
