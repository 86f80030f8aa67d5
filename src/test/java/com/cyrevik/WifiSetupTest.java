/*
 * Drives three Wi-Fi setup screens under Robolectric. Each test starts with the phone connected to
 * HomeWifi through shadowed ConnectivityManager and WifiManager state. The SmartConfig and
 * Esptouch helpers type a password, press the config button, poll with waitUntil until a dialog
 * shows its outcome, and return the message, which the tests compare with string resources. The
 * sound-wave test records every byte written to AudioTrack and then plays those same bytes back
 * through ShadowAudioRecord as the camera's answer. tearDown clears that static recorder source.
 */
package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;
import com.activity.MaWifiSmartConfigAcitvity;
import com.activity.MaWifiSmartConfigEsptouchActivity;
import com.zenratro.MaIpcAcousticCommunicationExActivity;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Wi-Fi provisioning of the panel (SmartConfig, Esptouch) and sound-wave setup of a camera. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
  /**
   * Read in a field initializer, so it runs once for each test instance, and each test looks up
   * services on its own application.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  /** The phone is on the access point HomeWifi (the one the device stand-ins are set up with). */
  @Before
  public void phoneOnHomeWifi() {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Marks Wi-Fi as the connected network type, so screens that check connectivity before sending
    // see an active Wi-Fi link.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    // Screens prefill their SSID field from this connection info, which is why the tests expect
    // "HomeWifi" in et_ssid.
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("HomeWifi");
    shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
    shadowOf(wm).setConnectionInfo(info);
    DhcpInfo dhcp = new DhcpInfo();
    dhcp.gateway = 0x0101A8C0; // 192.168.1.1, lowest byte first
    shadowOf(wm).setDhcpInfo(dhcp);
    // An empty scan list means any screen that scans finds no other access points.
    shadowOf(wm).setScanResults(new ArrayList<>());
    wm.setWifiEnabled(true);
  }

  @After
  public void tearDown() {
    // The source set by the sound-wave test is static, so it is cleared here to keep its tones
    // from reaching the recorder in later tests.
    ShadowAudioRecord.clearSource();
  }

  /**
   * Calls AppDriver.idle up to 100 times and stops as soon as done holds. The final assert fails
   * the test if the condition is still false after the hundredth round. For example, a condition
   * that turns true after 3 rounds means 3 idles and then a passing check.
   */
  private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      AppDriver.idle();
    }
    assertTrue(done.getAsBoolean());
  }

  private String smartConfig(String password) throws Exception {
    Activity a = Robolectric.buildActivity(MaWifiSmartConfigAcitvity.class).setup().get();
    // Checks that the screen took its SSID from the connection info before anything is sent.
    assertEquals("HomeWifi", ((TextView) a.findViewById(R.id.et_ssid)).getText().toString());
    AppDriver.type(a, R.id.et_psw, password);
    AppDriver.click(a, R.id.btn_config);
    // getLatestAlertDialog stays null until the screen shows its result alert, so the returned
    // message is that alert's text.
    waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void smartConfigSendsTheSettingsTheDeviceJoinsWith() throws Exception {
    assertEquals(app.getString(R.string.alert_network_connect_ok), smartConfig("12345678"));
  }

  @Test
  public void smartConfigWithAWrongPasswordTimesOut() throws Exception {
    assertEquals(app.getString(R.string.all_network_timeout), smartConfig("wrongpass"));
  }

  private String esptouch(String password) throws Exception {
    Activity a = Robolectric.buildActivity(MaWifiSmartConfigEsptouchActivity.class).setup().get();
    AppDriver.type(a, R.id.et_psw, password);
    AppDriver.click(a, R.id.btn_config);
    // Taken right after the click, so this is the progress dialog the click opened. Its positive
    // button only becomes enabled once the task has finished.
    ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
    waitUntil(() -> d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    return shadowOf(d).getMessage().toString();
  }

  @Test
  public void esptouchReportsTheDeviceThatJoined() throws Exception {
    // The success message carries details of the joined device after the resource text, so only
    // the prefix is compared.
    assertTrue(esptouch("12345678").startsWith(app.getString(R.string.smartconfig_esptouch_success)));
  }

  @Test
  public void esptouchWithAWrongPasswordFails() throws Exception {
    assertEquals(app.getString(R.string.smartconfig_esptouch_failed), esptouch("wrongpass"));
  }

  @Test
  public void soundWaveSendsTheSettingsAndHearsTheCameraAnswer() throws Exception {
    ByteArrayOutputStream played = new ByteArrayOutputStream();
    // Appends every buffer any AudioTrack writes, so played ends up holding the whole tone
    // sequence in write order.
    ShadowAudioTrack.OnAudioDataWrittenListener tap = (track, data, format) -> played.write(data, 0, data.length);
    ShadowAudioTrack.addAudioDataListener(tap);
    Activity a = Robolectric.buildActivity(MaIpcAcousticCommunicationExActivity.class).setup().visible().get();
    TextView tips = a.findViewById(R.id.btn_play_tips);
    assertEquals("HomeWifi", ((TextView) a.findViewById(R.id.et_ssid)).getText().toString());
    AppDriver.click(a, R.id.btn_play_voice); // no field has the focus yet
    // With the password still empty, both this click and the next one leave the same empty-field
    // tip, whether or not the password field has focus.
    assertEquals(app.getString(R.string.sound_recognition_ssid_empty), tips.getText().toString());
    shadowOf(a).setCurrentFocus(a.findViewById(R.id.et_psd)); // the user is in the password field
    AppDriver.click(a, R.id.btn_play_voice);
    assertEquals(app.getString(R.string.sound_recognition_ssid_empty), tips.getText().toString());

    AppDriver.type(a, R.id.et_psd, "12345678");
    AppDriver.click(a, R.id.btn_play_voice);
    // Both conditions are needed: audio was written, and the tip was cleared once a valid password
    // was accepted.
    waitUntil(() -> played.size() > 0 && tips.getText().length() == 0);
    // Removed before the recording starts so the captured tones stop growing.
    ShadowAudioTrack.removeAudioDataListener(tap);

    // The camera answers with the same tones; the recognizer decodes them.
    byte[] tones = played.toByteArray();
    // A one-element array lets the anonymous source advance the read position, since captured
    // locals must be effectively final.
    int[] pos = {0};
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
        // Copies at most len bytes from the current position. For 10000 bytes of tones read in
        // chunks of 4096, the reads return 4096, 4096 and 1808. After that the buffer is filled
        // with zeros and the full length is reported, so the recognizer hears silence instead of
        // an end of stream.
        int n = Math.min(len, tones.length - pos[0]);
        if (n <= 0) {
          java.util.Arrays.fill(buf, off, off + len, (byte) 0);
          return len;
        }
        System.arraycopy(tones, pos[0], buf, off, n);
        pos[0] += n;
        return n;
      }
    });
    // Passes only if the recognizer decoded the replayed tones into the success tip.
    waitUntil(() -> app.getString(R.string.sound_recognition_ok).equals(tips.getText().toString()));
  }
}
