package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import com.activity.MaAlarmVideoActivity;
import com.zenratro.MaAlarmIpcVideoGlnkActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.activity.MaMainActivity;
import com.activity.MaRestartAppActivity;
import com.database.MaDataBase;
import com.dorvobex.MaAlarmIpcVideoDorvoBexActivity;
import com.google.FcmPush;
import com.seldeto.api.ShadowNetCore;
import com.seldeto.manage.CtrlManage;
import com.util.IntentUtil;
import com.util.SharedPreferencesUtil;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Push alarms, from a zone the panel stand-in raises to the log, the notification and the alarm screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAlarmTest {
  /**
   * The Robolectric application; started services, activities, broadcasts and notifications are
   * all read from its shadow.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // As Android 14 does for an app targeting it: a receiver of app broadcasts must say whether it is exported.
    System.setProperty("robolectric.validateReceiverExportFlags", "true");
    AppDriver.resetStandIns();
  }

  @After
  public void tearDown() {
    // The property is JVM-wide, so it is cleared to keep it from reaching later test classes.
    System.clearProperty("robolectric.validateReceiverExportFlags");
  }

  /** Runs the push service the app started (the host starts none itself); it registers with the push server. */
  private void startPush() {
    // getNextStartedService removes the intent from the queue; a second call without a new start
    // returns null.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    // Flags 0 and start id 1, as for a first start.
    Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
    AppDriver.idle();
  }

  private Notification notification() {
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification posted under id 0xff10; null if none is posted.
    return shadowOf(nm).getNotification(0xff10);
  }

  /** The screen the app started last, run up to the screen. */
  private <T extends Activity> T next(Class<T> cls) {
    // Each started screen is taken from the queue once, so calls see the screens in the order they
    // were started.
    Intent i = shadowOf(app).getNextStartedActivity();
    assertNotNull(i);
    assertEquals(cls.getName(), i.getComponent().getClassName());
    T a = Robolectric.buildActivity(cls, i).setup().visible().get();
    AppDriver.idle();
    return a;
  }

  /** Triggers a zone of the panel as its sensor would and returns the newest row of the app's alarm log. */
  private String trigger(int zone) {
    assertTrue(ShadowNetCore.triggerZone("10001", zone));
    AppDriver.idle();
    Cursor c = new MaDataBase(app).fetchAllAlarmLogsData();
    // The last row is the alarm just logged. Columns 1, 3 and 4 form e.g. "1134 1 Front door".
    assertTrue(c.moveToLast());
    String row = c.getString(1) + " " + c.getString(3) + " " + c.getString(4);
    c.close();
    return row;
  }

  private int logCount() {
    MaDataBase db = new MaDataBase(app);
    if (!db.isTableExist(MaDataBase.TABLE_ALARM_LOG)) {
      return 0; // the first alarm makes the table
    }
    Cursor c = db.fetchAllAlarmLogsData();
    int n = c.getCount();
    c.close();
    return n;
  }

  @Test
  public void triggeredZoneReachesLogNotificationAndAlarmScreen() throws Exception {
    Intent main = AppDriver.login("10001", "admin123");
    startPush();
    ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    // The app schedules a repeating alarm every 60000 ms, i.e. once a minute.
    assertEquals(60000, restart.interval);
    MaMainActivity m = Robolectric.buildActivity(MaMainActivity.class, main).setup().visible().get();
    AppDriver.idle();

    // arming: a state message, and the index tab is told the new state
    AppDriver.click(m.getCurrentActivity(), R.id.btn_leaveDefense);
    assertEquals(app.getString(R.string.alarm_3401), notification().extras.getString(Notification.EXTRA_TITLE));
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals("ARM_STATUS_CHANGED", sent.get(sent.size() - 1).getAction());
    // 0 is the state the app broadcasts after this arming.
    assertEquals(0, sent.get(sent.size() - 1).getIntExtra("ARM_STATUS", -1));

    // zone 1 has the P2P camera, zone 2 the DorvoBex camera, zone 3 none, zone 4 the Goolink camera
    assertEquals("1134 1 Front door", trigger(1));
    assertEquals("Entry/exit alarm Zone: Front door(1)", notification().extras.getString(Notification.EXTRA_TEXT));
    // The tap intent is kept now, before later alarms post a new notification under the same id.
    Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
    MaAlarmVideoActivity video = next(MaAlarmVideoActivity.class);
    assertEquals("FOUS-000001-ABCDE", video.getIntent().getStringExtra("DID"));
    StartApp.save(video, "push_alarm_video");
    // its notification opens the alarm video again through a silent login
    Robolectric.buildActivity(MaRestartAppActivity.class, tap).setup();
    AppDriver.idle();
    assertEquals("FOUS-000001-ABCDE", next(MaAlarmVideoActivity.class).getIntent().getStringExtra("DID"));
    // the user goes to another app; the camera comes online meanwhile; back on the screen, its video is there
    ActivityController<MaAlarmVideoActivity> away = Robolectric.buildActivity(MaAlarmVideoActivity.class, video.getIntent()).setup();
    // Pause, save state and stop, as when the user switches to another app; the broadcast then
    // reaches a stopped screen.
    away.pause().saveInstanceState(new Bundle()).stop();
    app.sendBroadcast(new Intent(IntentUtil.ACTION_DEVICE_ONLINE).putExtra("Did", "FOUS-000001-ABCDE"));
    AppDriver.idle();
    away.restart().start().resume();
    AppDriver.idle();
    // After restart the video fragment must be resumed, not left paused from before.
    assertTrue(away.get().getSupportFragmentManager().findFragmentById(R.id.layout_video).isResumed());

    assertEquals("1134 2 Back door", trigger(2));
    StartApp.save(next(MaAlarmIpcVideoDorvoBexActivity.class), "push_alarm_dorvobex");
    assertEquals("1132 3 Living room", trigger(3));
    StartApp.save(next(MaDeviceAlarmDialogActivity.class), "push_alarm_dialog");
    assertEquals("1131 4 Kitchen", trigger(4));
    assertEquals("777777", next(MaAlarmIpcVideoGlnkActivity.class).getIntent().getStringExtra("IT_DEV_ID"));
  }

  /** The same alarm delivered twice (two registrations of the account) is handled once. */
  @Test
  public void repeatedAlarmIdIsDropped() {
    AppDriver.login("10001", "admin123");
    // peek leaves the intent queued, so startPush can consume it and the same intent then starts
    // the service a second time.
    Intent started = shadowOf(app).peekNextStartedService();
    startPush();
    Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
    AppDriver.idle();
    // The second registration marks the account as receiving each push twice.
    assertTrue(SharedPreferencesUtil.isDoublePush());
    int before = logCount();
    assertEquals("1110 7 Smoke hall", trigger(7));
    // Only one row is added although the alarm arrives twice.
    assertEquals(before + 1, logCount());
    next(MaDeviceAlarmDialogActivity.class);
    // Only one alarm screen is started for the doubled push.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  /** After a reboot only the push service runs: it notifies by itself, and the tap logs in again. */
  @Test
  public void afterBootTheServiceAloneNotifiesAndTheTapLogsIn() {
    AppDriver.login("10001", "admin123");
    AppDriver.resetStandIns();
    shadowOf(app).clearStartedServices();
    RunningAppProcessInfo push = new RunningAppProcessInfo();
    push.processName = app.getPackageName() + ":push";
    push.pid = android.os.Process.myPid();
    // Only the ":push" process is reported as running, so the app sees itself as the push service
    // alone.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(push));

    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    AppDriver.idle();
    startPush();
    assertEquals("1110 7 Smoke hall", trigger(7));
    assertEquals("Fire alarm Zone: Smoke hall(7)", notification().extras.getString(Notification.EXTRA_TEXT));
    next(MaDeviceAlarmDialogActivity.class);

    Robolectric.buildActivity(MaRestartAppActivity.class, shadowOf(notification().contentIntent).getSavedIntent()).setup();
    AppDriver.idle();
    next(MaMainActivity.class);
    // The tap on the notification ends in a full login with the control manager running.
    assertTrue(CtrlManage.getSingleton().isRunning());
  }

  /** FCM's token reaches the server with the login, and a new one through a token sync while logged in. */
  @Test
  public void fcmTokenReachesTheServer() {
    AppDriver.login("10001", "admin123");
    // The stored push token must already be on the server after login, without a separate sync.
    assertEquals(SharedPreferencesUtil.getPushToken(), ShadowNetCore.tokenOf("10001"));
    FcmPush.newToken(app);
    AppDriver.idle();
    assertEquals(SharedPreferencesUtil.getPushToken(), ShadowNetCore.tokenOf("10001"));
  }
}
