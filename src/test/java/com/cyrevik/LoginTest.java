package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import com.seldeto.manage.CtrlManage;
import java.util.Collections;
import android.widget.TabHost;
import android.widget.TextView;
import com.activity.MaIndexActivity;
import com.activity.MaLoginActivity;
import com.activity.MaMainActivity;
import com.database.MaDataBase;
import com.util.SharedPreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in to the alarm server through the server and panel stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  @Test
  public void adminLoginReachesTheMainTabsWithTheCameraList() throws Exception {
    // A successful login yields the intent of the screen it started; each failing case below gets
    // null instead.
    Intent next = AppDriver.login("10001", "admin123");
    assertNotNull(next);
    assertEquals(MaMainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(SharedPreferencesUtil.getLoginMode());
    assertEquals(47, SharedPreferencesUtil.getLoginDevVersion());
    // Mode 1 fetched the panel's camera list into the database.
    assertEquals(3, new MaDataBase(RuntimeEnvironment.getApplication()).fetchIpcListDataWithUser("10001").size());

    // The main screen is built from the login's own intent, so it receives the extras the login
    // put there.
    MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class, next).setup().visible().get();
    AppDriver.idle();
    TabHost tabs = main.findViewById(R.id.tabhost);
    assertEquals(3, tabs.getTabWidget().getTabCount());
    assertTrue(main.getCurrentActivity() instanceof MaIndexActivity);
    StartApp.save(main, "main_tabs");
  }

  /** Leaving the app closes the server link, coming back logs in again with the saved account. */
  @Test
  public void returningToTheAppReconnects() {
    Intent next = AppDriver.login("10001", "admin123");
    ActivityController<MaMainActivity> main = Robolectric.buildActivity(MaMainActivity.class, next).setup();
    AppDriver.idle();
    // A nonzero manage value means the server link is open; the test expects it to drop to zero
    // once the app is left.
    assertNotEquals(0, CtrlManage.getSingleton().getManage());

    // The process is reported as cached while the screen is paused and stopped, which is what
    // leaving the app looks like here.
    setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
    main.pause().stop();
    AppDriver.idle();
    assertEquals(0, CtrlManage.getSingleton().getManage());

    // Foreground again before the restart; the resumed screen must then log in anew and leave
    // CtrlManage running.
    setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    main.restart().start().resume();
    AppDriver.idle();
    assertNotEquals(0, CtrlManage.getSingleton().getManage());
    assertTrue(CtrlManage.getSingleton().isRunning());
  }

  /**
   * Replaces the process list the shadow ActivityManager returns with a single entry for this
   * package and pid, so any lookup of running processes sees the given importance.
   */
  private static void setImportance(int importance) {
    RunningAppProcessInfo p = new RunningAppProcessInfo();
    p.processName = RuntimeEnvironment.getApplication().getPackageName();
    p.pid = android.os.Process.myPid();
    p.importance = importance;
    ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    shadowOf(am).setProcesses(Collections.singletonList(p));
  }

  @Test
  public void wrongPasswordIsRefused() {
    assertNull(AppDriver.login("10001", "wrong"));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void emptyUserIdIsRefusedBeforeSending() {
    // The fields are filled first, then the user ID is cleared, so the refusal comes from the
    // screen's own check before anything is sent.
    ActivityController<MaLoginActivity> c = AppDriver.loginScreen("10001", "admin123");
    ((TextView) c.get().findViewById(R.id.tv_userId)).setText("");
    assertNull(AppDriver.clickLogin(c.get()));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
  }

  /** No server answers on this port: the login gives up after its 60 s wait. */
  @Test
  public void unreachableServerTimesOut() throws Exception {
    // The third argument is the server port; nothing answers on it.
    ActivityController<MaLoginActivity> c = AppDriver.loginScreen("10001", "admin123", 18099);
    assertNull(AppDriver.clickLogin(c.get()));
    // A real wait of 60.5 s, just past the login's 60 s limit, because the timeout runs on wall
    // time; idling afterwards delivers the timeout toast.
    Thread.sleep(60500);
    AppDriver.idle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void refusedPanelModelIsRefused() {
    // This account's panel model is refused with the same toast as a wrong password.
    assertNull(AppDriver.login("30001", "lab123"));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
  }
}
