package com.cyrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import com.MaApplication;
import com.activity.MaIpcListActivity;
import com.activity.MaLoginActivity;
import com.activity.MaMainActivity;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.miledor.SettingEditParaActivity;
import org.robolectric.util.ReflectionHelpers;
import com.seldeto.api.ShadowNetCore;
import com.seldeto.api.ShadowPushCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetManageDorvoBex;
import com.tech.struct.StructAccount;
import com.util.SharedPreferencesUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helper: drives the app as a user does, on the stand-ins' initial state. */
public final class AppDriver {
  private AppDriver() {}

  /** Closes what the app kept open from an earlier test, as leaving it does, and puts the stand-ins back to their data files' state. */
  public static void resetStandIns() {
    // These singletons keep their state across tests in the same process, so each one is stopped
    // and emptied here before the next login.
    CtrlManage.getSingleton().stopRun();
    CtrlManage.getSingleton().finalClose();
    NetManageAll.getSingleton().destroy();
    NetManageAll.getSingleton().clearAllDeviceIpc();
    NetManageDorvoBex.getSingleton().resetManageAll();
    MaApplication.setIsAppOnForeground(false);
    // Each test is a new start of the app: drop the database helpers it keeps for its process.
    ReflectionHelpers.setStaticField(MaDataBase.DatabaseHelper.class, "m_instance", null);
    ReflectionHelpers.setStaticField(UserDataBase.DatabaseHelper.class, "m_instance", null);
    // The alarm sound (R.raw.beep) is known to the host's media player, as a phone's player knows it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cyrevik/" + R.raw.beep),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowNetCore.reset();
    ShadowPushCore.reset();
  }

  /** Runs the main looper, and what other threads post to it meanwhile, until it stays idle. */
  public static void idle() {
    // Five rounds of idle plus a 40 ms sleep give other threads about 200 ms to post to the main
    // looper. A post that arrives later than that is missed.
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    for (int i = 0; i < 5; i++) {
      looper.idle();
      try {
        Thread.sleep(40);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    // This last idle runs whatever was posted during the final sleep.
    looper.idle();
  }

  /** Lets the main looper's clock run on by this many milliseconds (delayed posts fire). */
  public static void idleFor(long millis) {
    // Moving the clock fires the delayed runnables due within millis. idle() then picks up what
    // those runnables handed to other threads.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    idle();
  }

  /** Opens the launcher with the given saved account (127.0.0.1:18034, the stand-in server) selected. */
  public static ActivityController<MaLoginActivity> loginScreen(String id, String pwd) {
    return loginScreen(id, pwd, 18034);
  }

  /** Opens the launcher with the given saved account (127.0.0.1, this port) selected. */
  public static ActivityController<MaLoginActivity> loginScreen(String id, String pwd, int port) {
    // The user accepts the runtime permissions the launcher asks for.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ActivityController<MaLoginActivity> c = Robolectric.buildActivity(MaLoginActivity.class).setup();
    // Anything the launcher started during setup is dropped, so clickLogin() sees only what the
    // click itself starts.
    shadowOf(c.get()).clearNextStartedActivities();
    StructAccount a = new StructAccount();
    a.setAccount(id);
    a.setId(id);
    a.setPsw(pwd);
    a.setRemember(1);
    a.setType(1);
    a.setIp("127.0.0.1");
    a.setPort(port);
    a.setUid("");
    // The returned row id is saved as the login key. It is narrowed to int, which holds while the
    // table has fewer than 2^31 rows.
    long key = new MaDataBase(RuntimeEnvironment.getApplication()).insertAccountData(a);
    SharedPreferencesUtil.saveLoginDbKeyId((int) key);
    // The account is inserted after setup, so it reaches the screen only through this pause and
    // resume.
    c.pause().resume();
    return c;
  }

  /** Clicks the login button and returns the intent the login screen started next (null if none). */
  public static Intent clickLogin(MaLoginActivity login) {
    click(login, R.id.btn_login);
    idle();
    // This consumes the intent, so a second call returns the next one or null.
    return shadowOf(login).getNextStartedActivity();
  }

  /** Logs in with an account of the stand-in's data file and returns the activity that login started. */
  public static Intent login(String id, String pwd) {
    ActivityController<MaLoginActivity> c = loginScreen(id, pwd);
    return clickLogin(c.get());
  }

  public static void click(Activity a, int id) {
    View v = a.findViewById(id);
    // Throws NullPointerException if the id is not in the activity's layout.
    v.performClick();
    idle();
  }

  public static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  /** The text that the view id of the activity shows. */
  public static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** Logs in and runs the main screen (its tabs) that login started. */
  public static MaMainActivity mainScreen(String id, String pwd) {
    MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class, login(id, pwd)).setup().visible().get();
    idle();
    return main;
  }

  /** Shows a tab of the main screen (0 the index, 1 the settings grid, 2 the settings) and returns its activity. */
  public static Activity showTab(MaMainActivity main, int tab) {
    ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(tab);
    idle();
    return main.getCurrentActivity();
  }

  /** Logs in as the panel's administrator and opens the camera item of the index tab. */
  public static MaIpcListActivity cameraList() {
    // Position 4 exists only in the administrator's list of five rows; a plain user's list has
    // four.
    Activity index = mainScreen("10001", "admin123").getCurrentActivity();
    clickItem(index, R.id.lv_module, 4);
    return next(index, MaIpcListActivity.class);
  }

  /** Logs in, opens the settings tab and taps its Wireless entry (grid position 4). */
  public static Activity wirelessMenu(String id, String pwd) {
    return openItem(showTab(mainScreen(id, pwd), 1), R.id.gv_setting, 4);
  }

  /** Taps row position of the list (or grid) listId. */
  public static void clickItem(Activity a, int listId, int position) {
    AdapterView<?> list = a.findViewById(listId);
    // The row view comes fresh from the adapter, not from the screen, so the tap works even before
    // the list is laid out.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    idle();
  }

  /** The activity the given one started last, run up to the screen; its intent stays for back(). */
  public static <T extends Activity> T next(Activity from, Class<T> cls) {
    // Peek leaves the intent queued, because back() takes it from there to deliver the result.
    Intent i = shadowOf(from).peekNextStartedActivity();
    assertNotNull(cls.getSimpleName() + " not started", i);
    assertEquals(cls.getName(), i.getComponent().getClassName());
    T a = Robolectric.buildActivity(cls, i).setup().visible().get();
    idle();
    return a;
  }

  /** Hands the result of a finished screen back to the screen that started it. */
  public static void back(Activity from, Activity sub) {
    assertTrue(sub.isFinishing());
    // This takes the intent that next() left queued. After openItem() or clickLogin() there is
    // none to take.
    shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(sub).getResultCode(),
        shadowOf(sub).getResultIntent());
    idle();
  }

  /** Taps a row of a list and runs the screen that the tap started, whatever its class (its intent is taken). */
  public static Activity openItem(Activity from, int listId, int position) {
    clickItem(from, listId, position);
    // Unlike next(), this takes the intent out of the queue, so back() cannot follow openItem().
    Intent started = shadowOf(from).getNextStartedActivity();
    assertNotNull(started);
    try {
      // asSubclass throws ClassCastException if the started component is not an Activity.
      Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
      Activity a = Robolectric.buildActivity(cls, started).setup().visible().get();
      idle();
      return a;
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Edits one row of a parameter list screen (lv_setting_system) in SettingEditParaActivity and hands it back. */
  public static void editRow(Activity screen, int row, String text) {
    clickItem(screen, R.id.lv_setting_system, row);
    SettingEditParaActivity para = next(screen, SettingEditParaActivity.class);
    type(para, R.id.edt_content, text);
    click(para, R.id.btn_right);
    back(screen, para);
  }

  /** The TextView under v showing the text, or null. */
  public static TextView findText(View v, String text) {
    // text must not be null. The search is depth first with the parent checked first, and the
    // first match wins.
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
      return (TextView) v;
    }
    // Putting the ViewGroup test in the loop condition skips the loop for leaf views.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      TextView t = findText(((ViewGroup) v).getChildAt(i), text);
      if (t != null) {
        return t;
      }
    }
    return null;
  }

  /** The first view under v (v itself included) of the class, or null. */
  @SuppressWarnings("unchecked")
  public static <T extends View> T find(View v, Class<T> cls) {
    if (cls.isInstance(v)) {
      return (T) v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T t = find(((ViewGroup) v).getChildAt(i), cls);
      if (t != null) {
        return t;
      }
    }
    return null;
  }
}
