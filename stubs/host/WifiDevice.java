/* Stand-in data holder, not app code: the Wi-Fi device that the ESPTouch and TI SmartConfig stand-ins
   (com.espressif.iot.esptouch.EsptouchTask, com.integrity_project.smartconfiglib.FirstTimeConfig) send the
   access point's settings to. Read from /wifi-device.properties on the classpath (stubs/wifi-device.properties). */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public final class WifiDevice
{
    /** The access point the device is set up with. */
    public final String ssid;
    public final String password;
    /** What the device reports once joined. */
    public final String bssid;
    public final InetAddress address;
    /** Time the device takes to join and report; time after which a sender gives up. */
    public final long joinMs;
    public final long timeoutMs;

    private WifiDevice(Properties p)
    {
        ssid = p.getProperty("ssid");
        password = p.getProperty("password");
        bssid = p.getProperty("device.bssid");
        address = parseIpv4(p.getProperty("device.ip"));
        joinMs = Long.parseLong(p.getProperty("join.ms"));
        timeoutMs = Long.parseLong(p.getProperty("timeout.ms"));
        if (ssid == null || password == null || bssid == null || address == null)
        {
            throw new IllegalStateException("wifi-device.properties needs ssid, password, device.bssid, device.ip");
        }
    }

    public static WifiDevice load() throws IOException
    {
        InputStream in = WifiDevice.class.getResourceAsStream("/wifi-device.properties");
        if (in == null)
        {
            throw new IOException("wifi-device.properties is not on the classpath");
        }
        try
        {
            Properties p = new Properties();
            p.load(new InputStreamReader(in, "UTF-8"));
            return new WifiDevice(p);
        }
        finally
        {
            in.close();
        }
    }

    /** Whether the device can join its access point with the settings it was sent. */
    public boolean joins(String apSsid, String apPassword)
    {
        return ssid.equals(apSsid) && password.equals(apPassword);
    }

    /** A dotted IPv4 literal as an address (no name lookup); null when the text is not one. */
    public static InetAddress parseIpv4(String text)
    {
        if (text == null)
        {
            return null;
        }
        String[] parts = text.trim().split("\\.");
        if (parts.length != 4)
        {
            return null;
        }
        byte[] bytes = new byte[4];
        try
        {
            for (int i = 0; i < 4; i++)
            {
                int n = Integer.parseInt(parts[i]);
                if (n < 0 || n > 255)
                {
                    return null;
                }
                bytes[i] = (byte) n;
            }
            return InetAddress.getByAddress(bytes);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        catch (UnknownHostException e)
        {
            return null;
        }
    }
}
