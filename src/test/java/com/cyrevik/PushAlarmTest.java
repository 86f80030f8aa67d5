package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.activity.MaAlarmVideoActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.activity.MaMainActivity;
import com.database.MaDataBase;
import com.dorvobex.MaAlarmIpcVideoDorvoBexActivity;
import com.seldeto.api.ShadowNetCore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 17: push alarms from a triggered zone to the log, the notification and the alarm screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAlarmTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
    // the alarm sound (R.raw.beep) as the host's media player knows it
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cyrevik/" + R.raw.beep),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /** Runs the push service the app started (as the system would) and lets it register. */
  private PushService startPush() {
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(PushService.class.getName(), started.getComponent().getClassName());
    PushService s = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
    AppDriver.idle();
    return s;
  }

  private Notification notification() {
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(nm).getNotification(0xff10);
  }

  /** The alarm screen the app opened, run up to its screen. */
  private <T extends Activity> T alarmScreen(Class<T> cls) {
    Intent i = shadowOf(app).getNextStartedActivity();
    assertNotNull(i);
    assertEquals(cls.getName(), i.getComponent().getClassName());
    T a = Robolectric.buildActivity(cls, i).setup().visible().get();
    AppDriver.idle();
    return a;
  }

  @Test
  public void triggeredZoneReachesLogNotificationAndAlarmScreen() throws Exception {
    Intent main = AppDriver.login("10001", "admin123");
    startPush();
    MaMainActivity m = Robolectric.buildActivity(MaMainActivity.class, main).setup().visible().get();
    AppDriver.idle();
    AppDriver.click(m.getCurrentActivity(), R.id.btn_leaveDefense);
    System.out.println("N1 " + notification().extras);
    for (Intent b : shadowOf(app).getBroadcastIntents()) System.out.println("B " + b + " " + b.getExtras());

    assertTrue(ShadowNetCore.triggerZone("10001", 1));
    AppDriver.idle();
    System.out.println("N2 " + notification().extras);
    Cursor c = new MaDataBase(app).fetchAllAlarmLogsData();
    while (c.moveToNext()) System.out.println("log " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
    System.out.println("Screen " + StartApp.save(alarmScreen(MaAlarmVideoActivity.class), "push_alarm_video"));

    assertTrue(ShadowNetCore.triggerZone("10001", 2));
    AppDriver.idle();
    System.out.println("Screen " + StartApp.save(alarmScreen(MaAlarmIpcVideoDorvoBexActivity.class), "push_alarm_dorvobex"));
    assertTrue(ShadowNetCore.triggerZone("10001", 3));
    AppDriver.idle();
    System.out.println("Screen " + StartApp.save(alarmScreen(MaDeviceAlarmDialogActivity.class), "push_alarm_dialog"));
  }
}
