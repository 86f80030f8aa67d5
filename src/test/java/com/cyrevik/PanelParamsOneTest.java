/*
 * Logs in to a panel, opens the parameter screens from the settings grid, reads the value each row
 * shows, edits rows through their editors, saves, and reopens the screen to see the saved value.
 * Navigation is done by hand. The started helper turns each click's started intent into a built
 * activity, and back hands an editor's result to the screen that opened it, so edit, pick and open
 * act on that screen. Rows are found by their title text. The toast texts OK, BAD and MAX tell a
 * saved change from one the editor refused. Each login picks a panel, and the panels differ in
 * menus and rows.
 */
package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import com.database.MaDataBase;
import com.miledor.SettingMenuWithGestureLockActivity;
import com.miledor.SettingTimeServerActivity;
import com.view.LoadingDialog;
import com.view.SlipButton;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Panel parameter screens opened from the settings grid read the panel
 * stand-in, save an edit that a reopen shows, and refuse a value their editor checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelParamsOneTest {
  /**
   * The toast texts the screens end with: a successful save, a refused format, and a value over
   * its length limit.
   */
  private static final String OK = "Operation succeeded";
  private static final String BAD = "Invalid format";
  private static final String MAX = "Maximum length reached";

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  // ---------------------------------------------------------------- helpers

  private static void login(String id, String pwd) {
    // Every test logs in first. A null from AppDriver.login fails here rather than later on a
    // screen.
    assertNotNull(AppDriver.login(id, pwd));
  }

  /** The settings tab (no gesture password set) with grid item pos clicked: the screen it opened. */
  private static Activity grid(int pos) {
    // A new settings tab is built on every call, so each reopen shows a freshly built screen.
    Activity menu = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
    return click(menu, (AbsListView) menu.findViewById(R.id.gv_setting), pos);
  }

  private static Activity click(Activity a, AbsListView lv, int pos) {
    // getView with a null convert view builds a fresh row to pass as the clicked view; the
    // position and the id are both pos.
    lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    return started(a);
  }

  private static Activity started(Activity from) {
    // Only the next intent the screen started is taken. If the click started nothing, the
    // assertion fails here.
    Intent i = shadowOf(from).getNextStartedActivity();
    assertNotNull(i);
    try {
      // The component's class is loaded by name, so any screen can be built from its intent,
      // extras included, through setup.
      Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
      Activity a = Robolectric.buildActivity(c, i).setup().get();
      // Idling runs the work the screen posted during setup before any row is read.
      AppDriver.idle();
      return a;
    } catch (ClassNotFoundException e) {
      // A component class that cannot be loaded becomes a test failure.
      throw new AssertionError(e);
    }
  }

  private static ListView list(Activity a) {
    return (ListView) a.findViewById(R.id.lv_setting_system);
  }

  private static View rowView(Activity a, String title) {
    ListView lv = list(a);
    return lv.getAdapter().getView(row(a, title), null, lv);
  }

  /** Position of the row titled title; -1 if the screen has none. */
  private static int find(Activity a, String title) {
    ListView lv = list(a);
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      View v = lv.getAdapter().getView(i, null, lv);
      // Rows use either of two title ids, so both are checked. The first row whose title equals
      // title wins.
      for (int id : new int[]{R.id.tv_title, R.id.tv_item_title}) {
        TextView t = (TextView) v.findViewById(id);
        if (t != null && title.equals(t.getText().toString())) {
          return i;
        }
      }
    }
    return -1;
  }

  private static int row(Activity a, String title) {
    int i = find(a, title);
    // The message names both the missing title and the screen, which tells a wrong screen apart
    // from a wrong row.
    assertTrue("no row " + title + " in " + a.getClass().getSimpleName(), i >= 0);
    return i;
  }

  /** What the row titled title shows. */
  private static String value(Activity a, String title) {
    // Reads the tv_content text of a freshly bound row.
    return ((TextView) rowView(a, title).findViewById(R.id.tv_content)).getText().toString();
  }

  /** Clicks the row titled title: the editor (or list) it opened. */
  private static Activity open(Activity a, String title) {
    return click(a, list(a), row(a, title));
  }

  /** Hands an editor's result back to the screen that opened it, as finishing it does. */
  private static void back(Activity screen, Activity editor) {
    ShadowActivity s = shadowOf(editor);
    // The editor's own intent, result code and result data are passed back, as if it had finished
    // and returned.
    shadowOf(screen).receiveResult(editor.getIntent(), s.getResultCode(), s.getResultIntent());
    AppDriver.idle();
  }

  /** Opens row title, types text and confirms; true when the editor took it. */
  private static boolean edit(Activity screen, String title, String text) {
    Activity editor = open(screen, title);
    ((EditText) editor.findViewById(R.id.edt_content)).setText(text);
    AppDriver.click(editor, R.id.btn_right);
    // An editor that refuses the text stays open. The edit is then reported false, and nothing is
    // handed back.
    if (!editor.isFinishing()) {
      return false;
    }
    back(screen, editor);
    return true;
  }

  /** Opens the selector of row title and picks entry index. */
  private static void pick(Activity screen, String title, int index) {
    Activity chooser = open(screen, title);
    // The chooser's list is clicked with a null view, using index as both position and id, and the
    // chooser's result is then handed back.
    list(chooser).performItemClick(null, index, index);
    back(screen, chooser);
  }

  /** The settings tab's top button: the screen it opened. */
  private static Activity top() {
    Activity menu = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
    // btn_ctrl is the tab's top button; the screen it starts is built and returned.
    AppDriver.click(menu, R.id.btn_ctrl);
    return started(menu);
  }

  /** Sets the hour and minute wheels of the open time dialog and confirms it. */
  private static void wheel(int hour, int minute) {
    // The wheels are looked up in the latest dialog's decor view, set, and confirmed with its OK
    // button.
    View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    ((NumberPicker) v.findViewById(R.id.wheel_hour)).setValue(hour);
    ((NumberPicker) v.findViewById(R.id.wheel_minute)).setValue(minute);
    v.findViewById(R.id.btn_ok).performClick();
    AppDriver.idle();
  }

  /** The dialog of the picker fragment a screen shows under tag. */
  private static AlertDialog dialog(Activity a, String tag) {
    // Idling first lets the pending fragment transaction run, so findFragmentByTag can see the
    // picker. With no fragment under tag, f is null and the cast call fails.
    AppDriver.idle();
    DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    return (AlertDialog) f.getDialog();
  }

  /** Clicks the view under root that shows text. */
  private static void tap(View root, String text) {
    // Searches depth first. Every TextView whose text equals text is clicked, buttons included,
    // and the children of a matched view are not searched.
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
      root.performClick();
      AppDriver.idle();
      return;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        tap(((ViewGroup) root).getChildAt(i), text);
      }
    }
  }

  /** Clicks Save; the toast it ends with. */
  private static String save(Activity a) {
    AppDriver.click(a, R.id.btn_right);
    // Returns the latest toast text, which the tests compare with OK.
    return ShadowToast.getTextOfLatestToast();
  }

  // ---------------------------------------------------------------- report centre

  @Test
  public void centreTelephoneNumbers() {
    login("10001", "admin123");
    // Grid item 0 is the report centre menu; its rows open the centre screens by title.
    Activity tel = open(grid(0), "Telephone centre");
    assertEquals("000123", value(tel, "User account"));
    assertEquals("4008005678", value(tel, "Phone 2:"));
    // 40080x contains a letter, so the phone editor refuses it with BAD.
    assertFalse(edit(tel, "Phone 2:", "40080x"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(tel, "Phone 2:", "4008009999"));
    assertTrue(edit(tel, "Dial attempts", "7"));
    // Both edits are confirmed before a single save, whose toast is OK. A freshly opened screen
    // then shows both values.
    assertEquals(OK, save(tel));
    tel = open(grid(0), "Telephone centre");
    assertEquals("4008009999", value(tel, "Phone 2:"));
    assertEquals("7", value(tel, "Dial attempts"));
  }

  @Test
  public void centreNetworkPlatform() {
    login("10001", "admin123");
    Activity net = open(grid(0), "Network centre");
    assertEquals("7974", value(net, "Server port"));
    // 70000 lies above the 16-bit port range and is refused, while 7975 is taken.
    assertFalse(edit(net, "Server port", "70000"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(net, "Server port", "7975"));
    assertEquals(OK, save(net));
    assertEquals("7975", value(open(grid(0), "Network centre"), "Server port"));
  }

  @Test
  public void centreRelayPlatformSavedAndKeptAsLoginAccount() {
    login("10001", "admin123");
    Activity relay = open(grid(0), "Relay platform");
    assertEquals("10001", value(relay, "Device ID"));
    // This 17-character password is refused with MAX.
    assertFalse(edit(relay, "Password", "0123456789abcdefg"));
    assertEquals(MAX, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(relay, "Device ID", "10002"));
    assertEquals(OK, save(relay));
    relay = open(grid(0), "Relay platform");
    assertEquals("10002", value(relay, "Device ID"));
    // The row's button opens a confirm dialog, and its OK is tapped.
    rowView(relay, "Save as login account").findViewById(R.id.layout_button).performClick();
    tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
    Cursor c = new MaDataBase(relay).fetchAllAccountData();
    boolean saved = false;
    // Each row is OR-ed in, so any account row holding Account(10002) with password admin123 makes
    // saved true.
    while (c.moveToNext()) {
      saved |= "Account(10002)".equals(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)))
          && "admin123".equals(c.getString(c.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
    }
    assertTrue(saved);
  }

  // ---------------------------------------------------------------- network

  @Test
  public void networkWithDhcpOnVersion47() {
    login("10001", "admin123");
    Activity net = grid(1);
    // On this login, grid item 1 goes straight to SettingNetWorkActivity, which has a DHCP row.
    assertEquals("SettingNetWorkActivity", net.getClass().getSimpleName());
    assertTrue(find(net, "DHCP") >= 0);
    assertEquals("192.168.1.88", value(net, "IP address"));
    // 300 is above 255 in the first octet, so the address is refused as BAD.
    assertFalse(edit(net, "IP address", "300.1.1.1"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(net, "IP address", "192.168.1.90"));
    assertEquals(OK, save(net));
    assertEquals("192.168.1.90", value(grid(1), "IP address"));
  }

  @Test
  public void wifiPanelNetworkMenuLanAndWifiWithRestart() {
    // The phone sees two Wi-Fi networks.
    List<ScanResult> scan = new ArrayList<>();
    // Two scan results with WPA2 capabilities feed the Wi-Fi name chooser, where entry 1 is later
    // read back as GardenNet.
    for (String ssid : new String[]{"HomeNet", "GardenNet"}) {
      ScanResult r = new ScanResult();
      r.SSID = ssid;
      r.capabilities = "[WPA2-PSK-CCMP][ESS]";
      scan.add(r);
    }
    shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
    // The 40001 login gives a panel whose network item opens a menu of the wired and Wi-Fi
    // screens.
    login("40001", "wifi123");
    Activity menu = grid(1);
    Activity lan = open(menu, "Wired network");
    assertEquals("192.168.1.88", value(lan, "IP address"));
    assertEquals(-1, find(lan, "DHCP")); // DHCP is asked for on type 0 only
    Activity wifi = open(menu, "Wi-Fi network");
    assertEquals("HomeNet", value(wifi, "Wi-Fi name"));
    assertEquals("WPA/WPA2", value(wifi, "Encryption"));
    // Encryption entry 1 reads back as WEP after the reopen.
    pick(wifi, "Encryption", 1);
    // 65 NUL chars with each replaced by 'a' make a 65-letter password, which is refused with MAX.
    assertFalse(edit(wifi, "Password", new String(new char[65]).replace('\0', 'a')));
    assertEquals(MAX, ShadowToast.getTextOfLatestToast());
    pick(wifi, "Wi-Fi name", 1);
    assertEquals(OK, save(wifi));
    // Saving the Wi-Fi settings asks for a restart, and OK confirms it.
    tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
    // The wait dialog of the restart closes on the panel's Reset reply.
    assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    wifi = open(grid(1), "Wi-Fi network");
    assertEquals("GardenNet", value(wifi, "Wi-Fi name"));
    assertEquals("WEP", value(wifi, "Encryption"));
    // A cleared password is sent once the empty-password prompt is confirmed.
    assertEquals("homenet-2024", value(wifi, "Password"));
    // The editor takes the empty password. The save then asks about it, and OK there sends it.
    assertTrue(edit(wifi, "Password", ""));
    AppDriver.click(wifi, R.id.btn_right);
    tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
    assertEquals(OK, ShadowToast.getTextOfLatestToast());
    assertEquals("", value(open(grid(1), "Wi-Fi network"), "Password"));
  }

  // ---------------------------------------------------------------- system

  @Test
  public void systemDelays() {
    login("10001", "admin123");
    Activity sys = grid(2);
    assertEquals("30", value(sys, "Entry delay (s)"));
    // 300 seconds is refused as BAD, while 45 is taken.
    assertFalse(edit(sys, "Entry delay (s)", "300"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(sys, "Entry delay (s)", "45"));
    assertEquals(OK, save(sys));
    assertEquals("45", value(grid(2), "Entry delay (s)"));
  }

  @Test
  public void timeServerZoneAndDateFromThePickers() {
    login("10001", "admin123");
    // Grid item 11 is the time server screen.
    SettingTimeServerActivity time = (SettingTimeServerActivity) grid(11);
    assertEquals("pool.ntp.org", value(time, "NTP server"));
    assertEquals("GMT+08:00", value(time, "Time zone"));
    assertEquals("2024-05-01 08:00:00", value(time, "Date and time"));
    // A server name longer than 32 characters is refused with MAX.
    assertFalse(edit(time, "NTP server", "ntp-server-with-a-name-longer-than-32.example.org"));
    assertEquals(MAX, ShadowToast.getTextOfLatestToast());
    // Time zone entry 13 reads back as GMT+01:00.
    pick(time, "Time zone", 13);
    // Clicking the date row shows the datepicker fragment, and its OK then shows the timepicker,
    // so the two are set in that order.
    list(time).performItemClick(null, row(time, "Date and time"), 0);
    AlertDialog date = dialog(time, "datepicker");
    // DatePicker months count from 0, so (2025, 2, 5) is 5 March 2025, shown as 2025-03-05.
    AppDriver.find(date.getWindow().getDecorView(), DatePicker.class).updateDate(2025, 2, 5);
    date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppDriver.idle();
    AlertDialog clock = dialog(time, "timepicker");
    TimePicker tp = AppDriver.find(clock.getWindow().getDecorView(), TimePicker.class);
    tp.setHour(9);
    tp.setMinute(7);
    clock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppDriver.idle();
    assertEquals(OK, save(time));
    Activity again = grid(11);
    assertEquals("GMT+01:00", value(again, "Time zone"));
    assertEquals("2025-03-05 09:07:00", value(again, "Date and time"));

    // Turned while the date picker is open, the screen shows it again with the date being picked.
    ActivityController<SettingTimeServerActivity> turned =
        Robolectric.buildActivity(SettingTimeServerActivity.class, again.getIntent()).setup();
    list(turned.get()).performItemClick(null, row(turned.get(), "Date and time"), 0);
    AlertDialog picking = dialog(turned.get(), "datepicker");
    // (2026, 0, 2) is 2 January 2026. After recreate, the restored datepicker is fetched from the
    // new activity by its tag and confirmed, and the shown date must be the one picked before.
    AppDriver.find(picking.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 0, 2);
    turned.recreate();
    dialog(turned.get(), "datepicker").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AlertDialog clockAgain = dialog(turned.get(), "timepicker");
    TimePicker tpAgain = AppDriver.find(clockAgain.getWindow().getDecorView(), TimePicker.class);
    tpAgain.setHour(10);
    tpAgain.setMinute(30);
    clockAgain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppDriver.idle();
    assertEquals("2026-01-02 10:30:00", value(turned.get(), "Date and time"));
  }

  @Test
  public void versionFromTheTopButtonAndRestartOnTheWifiPanel() {
    login("10001", "admin123");
    // On this panel the top button opens the version screen. On the Wi-Fi panel it opens a menu
    // with About device and Restart panel.
    Activity version = top();
    assertEquals("HOME ALARM G2", value(version, "Device model"));
    assertEquals("00:1A:2B:3C:4D:5E", value(version, "MAC address"));
    // Resetting mid-test lets the second login pick the other panel.
    AppDriver.resetStandIns();
    login("40001", "wifi123");
    Activity others = top();
    assertEquals("ST6_WF", value(open(others, "About device"), "Device model"));
    // The restart row asks for confirmation, and tapping OK there ends with the restarting toast.
    list(others).performItemClick(null, row(others, "Restart panel"), 0);
    tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
    assertEquals("Panel restarting", ShadowToast.getTextOfLatestToast());
  }

  // ---------------------------------------------------------------- phone

  @Test
  public void phoneNumbersAreSentOneByOne() {
    login("10001", "admin123");
    // Grid item 3 is the phone screen. Here each confirmed edit is answered with its own OK toast,
    // and no save is clicked.
    Activity phone = grid(3);
    assertEquals("13900139000", value(phone, "Phone 2:"));
    assertFalse(edit(phone, "Phone 3:", "137x"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(phone, "Phone 3:", "13700137000"));
    assertEquals(OK, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(phone, "Dial attempts", "4"));
    assertEquals(OK, ShadowToast.getTextOfLatestToast());
    phone = grid(3);
    assertEquals("13700137000", value(phone, "Phone 3:"));
    assertEquals("4", value(phone, "Dial attempts"));
  }

  @Test
  public void areaPanelPhoneNumbersCarryTheirAreas() {
    login("20001", "office123");
    Activity phone = grid(3);
    // On the 20001 login, the phone row opens the area editor, which has area checkboxes.
    Activity editor = open(phone, "Phone 3:");
    assertEquals("SettingEditParaMaxAreaActivity", editor.getClass().getSimpleName());
    ((EditText) editor.findViewById(R.id.edt_content)).setText("13700137000");
    ((CheckBox) editor.findViewById(R.id.cb_area2)).setChecked(true);
    AppDriver.click(editor, R.id.btn_right);
    back(phone, editor);
    assertEquals(OK, ShadowToast.getTextOfLatestToast());
    Activity again = grid(3);
    assertEquals("13700137000", value(again, "Phone 3:"));
    editor = open(again, "Phone 3:");
    assertTrue(((CheckBox) editor.findViewById(R.id.cb_area2)).isChecked());
    assertFalse(((CheckBox) editor.findViewById(R.id.cb_area1)).isChecked());
  }

  // ---------------------------------------------------------------- others

  @Test
  public void gprs() {
    login("10001", "admin123");
    Activity gprs = grid(8);
    assertEquals("internet", value(gprs, "APN"));
    // a-user-name-of-17 is 17 characters long and is refused with MAX.
    assertFalse(edit(gprs, "User name", "a-user-name-of-17"));
    assertEquals(MAX, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(gprs, "APN", "cmnet"));
    // The Enable row's switch uses the sbtn_zone_bypass id, and it starts off.
    SlipButton enable = (SlipButton) rowView(gprs, "Enable").findViewById(R.id.sbtn_zone_bypass);
    assertFalse(enable.isSelect());
    enable.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0));
    enable.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 1, 0)); // slid past its right end
    assertEquals(OK, save(gprs));
    Activity again = grid(8);
    assertEquals("cmnet", value(again, "APN"));
    assertTrue(((SlipButton) rowView(again, "Enable").findViewById(R.id.sbtn_zone_bypass)).isSelect());
  }

  @Test
  public void email() {
    login("10001", "admin123");
    Activity mail = grid(10);
    assertEquals("owner@example.org", value(mail, "Recipient"));
    // Port 0 is refused as BAD.
    assertFalse(edit(mail, "SMTP port", "0"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(mail, "Recipient", "guard@example.org"));
    assertEquals(OK, save(mail));
    assertEquals("guard@example.org", value(grid(10), "Recipient"));
  }

  @Test
  public void armScheduleFromTheWheelsAndWeekDialog() {
    login("10001", "admin123");
    // Grid item 9 is the schedule list. Row 1 opens two sets of wheels in turn, then the week
    // dialog, and the row later shows the first time over the second.
    list(grid(9)).performItemClick(null, 1, 1);
    wheel(21, 15);
    wheel(7, 45);
    AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
    ((CheckBox) week.findViewById(R.id.cb_sun)).setChecked(true);
    week.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    AppDriver.idle();
    assertEquals(OK, ShadowToast.getTextOfLatestToast());
    ListView lv = list(grid(9));
    View again = lv.getAdapter().getView(1, null, lv);
    assertEquals("21:15", ((TextView) again.findViewById(R.id.tv_content)).getText().toString());
    assertEquals("07:45", ((TextView) again.findViewById(R.id.tv_content_sub)).getText().toString());
    assertTrue(again.findViewById(R.id.tv_sun).isSelected());
    assertFalse(again.findViewById(R.id.tv_mon).isSelected());
    // Area panel: Disarmed picked for row 1, then row 0's type dialog confirmed as it opens (Armed).
    AppDriver.resetStandIns();
    login("20001", "office123");
    Activity arm = grid(8); // no RFID entry on type 2
    for (int r : new int[]{1, 0}) {
      list(arm).performItemClick(null, r, r);
      // Each row takes a single 06:30 from one set of wheels before its type dialog.
      wheel(6, 30);
      // The type dialog is the latest alert once the wheels close. Row 1 picks its list entry 1
      // before the three confirmations.
      AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
      if (r == 1) {
        type.getListView().performItemClick(null, 1, 1);
      }
      for (int step = 0; step < 3; step++) { // type, area, week
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
      }
    }
    // A fresh screen reads rows 0 and 1 back as Armed and Disarmed.
    lv = list(grid(8));
    assertEquals("Armed", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_content_sub)).getText().toString());
    assertEquals("Disarmed", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_content_sub)).getText().toString());
  }
}
