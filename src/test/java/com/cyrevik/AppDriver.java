package com.cyrevik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.MaApplication;
import com.activity.MaLoginActivity;
import com.database.MaDataBase;
import com.database.UserDataBase;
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
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    for (int i = 0; i < 5; i++) {
      looper.idle();
      try {
        Thread.sleep(40);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    looper.idle();
  }

  /** Lets the main looper's clock run on by this many milliseconds (delayed posts fire). */
  public static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    idle();
  }

  /** Opens the launcher with the given saved account (127.0.0.1:18034) selected. */
  public static ActivityController<MaLoginActivity> loginScreen(String id, String pwd) {
    // The user accepts the runtime permissions the launcher asks for.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ActivityController<MaLoginActivity> c = Robolectric.buildActivity(MaLoginActivity.class).setup();
    shadowOf(c.get()).clearNextStartedActivities();
    StructAccount a = new StructAccount();
    a.setAccount(id);
    a.setId(id);
    a.setPsw(pwd);
    a.setRemember(1);
    a.setType(1);
    a.setIp("127.0.0.1");
    a.setPort(18034);
    a.setUid("");
    long key = new MaDataBase(RuntimeEnvironment.getApplication()).insertAccountData(a);
    SharedPreferencesUtil.saveLoginDbKeyId((int) key);
    c.pause().resume();
    return c;
  }

  /** Clicks the login button and returns the intent the login screen started next (null if none). */
  public static Intent clickLogin(MaLoginActivity login) {
    click(login, R.id.btn_login);
    idle();
    return shadowOf(login).getNextStartedActivity();
  }

  /** Logs in with an account of the stand-in's data file and returns the activity that login started. */
  public static Intent login(String id, String pwd) {
    ActivityController<MaLoginActivity> c = loginScreen(id, pwd);
    return clickLogin(c.get());
  }

  public static void click(Activity a, int id) {
    View v = a.findViewById(id);
    v.performClick();
    idle();
  }

  public static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }
}
