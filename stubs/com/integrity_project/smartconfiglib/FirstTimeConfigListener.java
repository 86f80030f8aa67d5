/* Stand-in for the TI CC3000 SmartConfig library (com.integrity_project.smartconfiglib), which sends the access
   point's settings to a CC3000 device and reports the outcome. The device is host.WifiDevice
   (stubs/wifi-device.properties). */
package com.integrity_project.smartconfiglib;

public interface FirstTimeConfigListener
{
    enum FtcEvent
    {
        /** The device joined the access point and announced itself. */
        FTC_SUCCESS,
        /** Sending failed; the exception says why. */
        FTC_ERROR,
        /** No device announced itself in time. */
        FTC_TIMEOUT
    }

    /** Called on the library's sending thread (post to a handler to touch views); except is null but on FTC_ERROR. */
    void onFirstTimeConfigEvent(FtcEvent value, Exception except);
}
