package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.miledor.SettingMenuWithGestureLockActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 20, first half: panel parameter screens opened from the settings grid read the panel
 * stand-in, save an edit that a reopen shows, and refuse a value their editor checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelParamsOneTest {
  private static final String OK = "Operation succeeded";
  private static final String BAD = "Invalid format";

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  // ---------------------------------------------------------------- helpers

  private static void login(String id, String pwd) {
    assertNotNull(AppDriver.login(id, pwd));
  }

  /** The settings tab (no gesture password set) with grid item pos clicked: the screen it opened. */
  private static Activity grid(int pos) {
    Activity menu = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().get();
    return click(menu, (AbsListView) menu.findViewById(R.id.gv_setting), pos);
  }

  private static Activity click(Activity a, AbsListView lv, int pos) {
    lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    return started(a);
  }

  private static Activity started(Activity from) {
    Intent i = shadowOf(from).getNextStartedActivity();
    assertNotNull(i);
    try {
      Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
      Activity a = Robolectric.buildActivity(c, i).setup().get();
      AppDriver.idle();
      return a;
    } catch (ClassNotFoundException e) {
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

  private static int row(Activity a, String title) {
    ListView lv = list(a);
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      View v = lv.getAdapter().getView(i, null, lv);
      for (int id : new int[]{R.id.tv_title, R.id.tv_item_title, R.id.tv_name}) {
        TextView t = (TextView) v.findViewById(id);
        if (t != null && title.equals(t.getText().toString())) {
          return i;
        }
      }
    }
    throw new AssertionError("no row " + title + " in " + a.getClass().getSimpleName());
  }

  /** What the row titled title shows. */
  private static String value(Activity a, String title) {
    return ((TextView) rowView(a, title).findViewById(R.id.tv_content)).getText().toString();
  }

  /** Clicks the row titled title: the editor (or list) it opened. */
  private static Activity open(Activity a, String title) {
    return click(a, list(a), row(a, title));
  }

  /** Hands an editor's result back to the screen that opened it, as finishing it does. */
  private static void back(Activity screen, Activity editor) {
    ShadowActivity s = shadowOf(editor);
    shadowOf(screen).receiveResult(editor.getIntent(), s.getResultCode(), s.getResultIntent());
    AppDriver.idle();
  }

  /** Opens row title, types text and confirms; true when the editor took it. */
  private static boolean edit(Activity screen, String title, String text) {
    Activity editor = open(screen, title);
    ((EditText) editor.findViewById(R.id.edt_content)).setText(text);
    AppDriver.click(editor, R.id.btn_right);
    if (!editor.isFinishing()) {
      return false;
    }
    back(screen, editor);
    return true;
  }

  /** Opens the selector of row title and picks entry index. */
  private static void pick(Activity screen, String title, int index) {
    Activity chooser = open(screen, title);
    click(chooser, list(chooser), index);
    back(screen, chooser);
  }

  /** Clicks Save; the toast it ends with. */
  private static String save(Activity a) {
    AppDriver.click(a, R.id.btn_right);
    return ShadowToast.getTextOfLatestToast();
  }

  // ---------------------------------------------------------------- report centre

  @Test
  public void centreTelephoneNumbers() {
    login("10001", "admin123");
    Activity tel = open(grid(0), "Telephone centre");
    assertEquals("000123", value(tel, "User account"));
    assertEquals("4008005678", value(tel, "Phone 2:"));
    assertFalse(edit(tel, "Phone 2:", "40080x"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(tel, "Phone 2:", "4008009999"));
    assertTrue(edit(tel, "Dial attempts", "7"));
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
    assertFalse(edit(net, "Server port", "70000"));
    assertEquals(BAD, ShadowToast.getTextOfLatestToast());
    assertTrue(edit(net, "Server port", "7975"));
    assertEquals(OK, save(net));
    assertEquals("7975", value(open(grid(0), "Network centre"), "Server port"));
  }

  @Test
  public void centreRelayPlatformAndSaveAsAccount() {
    login("10001", "admin123");
    Activity relay = open(grid(0), "Relay platform");
    assertEquals("10001", value(relay, "Device ID"));
    assertTrue(edit(relay, "Device ID", "10002"));
    assertEquals(OK, save(relay));
    relay = open(grid(0), "Relay platform");
    assertEquals("10002", value(relay, "Device ID"));
  }
}
