/* Stand-in for the TI CC3000 SmartConfig library (com.integrity_project.smartconfiglib), which sends the access
   point's settings to a CC3000 device and reports the outcome. The device is host.WifiDevice
   (stubs/wifi-device.properties). */
package com.integrity_project.smartconfiglib;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.WifiDevice;

public class FirstTimeConfig
{
    private final FirstTimeConfigListener m_listener;
    private final String m_strPassword;
    private final String m_strSsid;
    private final String m_strGatewayIp;
    private final WifiDevice m_device;
    private Thread m_thread;
    private CountDownLatch m_stop;

    /**
     * @param transmitKey the access point's password
     * @param encryptionKey AES key for the password, null to send it plain (the device here takes it plain)
     * @param ipAddress the gateway of the phone's Wi-Fi network, where the settings are sent
     * @param deviceName the name the device announces itself with; the one device here is the one that answers
     */
    public FirstTimeConfig(FirstTimeConfigListener listener, String transmitKey, byte[] encryptionKey,
            String ipAddress, String ssid, String deviceName) throws Exception
    {
        m_listener = listener;
        m_strPassword = transmitKey;
        m_strSsid = ssid;
        m_strGatewayIp = ipAddress;
        m_device = WifiDevice.load();
    }

    /** Starts sending on a background thread; the outcome comes through the listener. */
    public synchronized void transmitSettings()
    {
        if (m_thread != null && m_thread.isAlive())
        {
            return;
        }
        final CountDownLatch stop = new CountDownLatch(1);
        m_stop = stop;
        m_thread = new Thread("FirstTimeConfig")
        {
            @Override
            public void run()
            {
                InetAddress gateway = WifiDevice.parseIpv4(m_strGatewayIp);
                if (gateway == null || gateway.isAnyLocalAddress())
                {
                    m_listener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_ERROR,
                            new IOException("No network to send on (gateway " + m_strGatewayIp + ")"));
                    return;
                }
                boolean bJoins = m_device.joins(m_strSsid, m_strPassword);
                try
                {
                    // The device announces itself after joinMs; with wrong settings nothing comes until the time-out.
                    if (stop.await(bJoins ? m_device.joinMs : m_device.timeoutMs, TimeUnit.MILLISECONDS))
                    {
                        return;    // stopTransmitting: no event
                    }
                }
                catch (InterruptedException e)
                {
                    return;
                }
                m_listener.onFirstTimeConfigEvent(bJoins ? FirstTimeConfigListener.FtcEvent.FTC_SUCCESS
                        : FirstTimeConfigListener.FtcEvent.FTC_TIMEOUT, null);
            }
        };
        m_thread.start();
    }

    /** Stops sending; no event follows. */
    public synchronized void stopTransmitting()
    {
        if (m_stop != null)
        {
            m_stop.countDown();
        }
    }
}
