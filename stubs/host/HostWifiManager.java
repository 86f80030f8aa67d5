/* Host shim, not app code: a phone's WifiManager answers getScanResults with an empty list when it has seen no
   network, where Robolectric's answers null; this keeps Robolectric's Wi-Fi manager and only mends that answer. */
package host;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class HostWifiManager extends ShadowWifiManager {
  @Implementation
  @Override
  protected List<ScanResult> getScanResults() {
    List<ScanResult> results = super.getScanResults();
    return results == null ? new ArrayList<ScanResult>() : results;
  }
}
