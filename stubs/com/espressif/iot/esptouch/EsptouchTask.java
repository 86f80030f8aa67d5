/* Stand-in for the Espressif ESPTouch library (com.espressif.iot.esptouch), which sends the phone's access point
   settings to an ESP8266/ESP32 device. The device is host.WifiDevice (stubs/wifi-device.properties). */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.WifiDevice;

public class EsptouchTask implements IEsptouchTask
{
    private final String m_strApSsid;
    private final String m_strApPassword;
    private final CountDownLatch m_interrupted = new CountDownLatch(1);
    private volatile IEsptouchListener m_listener;

    /**
     * @param apSsid the SSID's octets one char each (EspWifiAdminSimple.getWifiConnectedSsidAscii)
     * @param apBssid the access point's BSSID; it tells apart access points of one name, and the one device
     *                here knows a single access point, so it is not needed
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context)
    {
        m_strApSsid = apSsid;
        m_strApPassword = apPassword;
    }

    @Override
    public void interrupt()
    {
        m_interrupted.countDown();
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener)
    {
        m_listener = listener;
    }

    /** There is one device, so at most one device result, whatever expectTaskResultCount asks. */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount)
    {
        WifiDevice device;
        try
        {
            device = WifiDevice.load();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        String ssid = new String(m_strApSsid.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("UTF-8"));
        // No packets go out in this stub, unlike ESPTouch, which broadcasts the settings over UDP;
        // the outcome is whatever WifiDevice.joins decides.
        boolean bJoins = device.joins(ssid, m_strApPassword);

        List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
        boolean bCancelled;
        try
        {
            // The device joins after joinMs; with wrong settings nothing answers until the time-out.
            bCancelled = m_interrupted.await(bJoins ? device.joinMs : device.timeoutMs, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            bCancelled = true;
        }
        if (bCancelled || !bJoins)
        {
            results.add(new EsptouchResult(false, bCancelled, null, null));
            return results;
        }
        EsptouchResult result = new EsptouchResult(true, false, device.bssid, device.address);
        IEsptouchListener listener = m_listener;
        if (listener != null)
        {
            listener.onEsptouchResultAdded(result);
        }
        results.add(result);
        return results;
    }

    private static class EsptouchResult implements IEsptouchResult
    {
        private final boolean m_bIsSuc;
        private final boolean m_bIsCancelled;
        private final String m_strBssid;
        private final InetAddress m_address;

        EsptouchResult(boolean bIsSuc, boolean bIsCancelled, String strBssid, InetAddress address)
        {
            m_bIsSuc = bIsSuc;
            m_bIsCancelled = bIsCancelled;
            m_strBssid = strBssid;
            m_address = address;
        }

        @Override
        public boolean isSuc()
        {
            return m_bIsSuc;
        }

        @Override
        public String getBssid()
        {
            return m_strBssid;
        }

        @Override
        public boolean isCancelled()
        {
            return m_bIsCancelled;
        }

        @Override
        public InetAddress getInetAddress()
        {
            return m_address;
        }
    }
}
