package com.cyrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaIpcListActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;
import com.util.SharedPreferencesUtil;
import com.zenratro.MaAlarmIpcVideoGlnkActivity;
import com.zenratro.MaIpcVideoGlnkActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 14: a Goolink camera (Did ending KNLG) added by the user opens from the camera list and
 * reaches the connected state; data rate, talk and record work; a wrong password is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"glnk.media"},
        shadows = {shadow.glnk.ShadowGlnkPlayer.class, shadow.glnk.ShadowGlnkDataSource.class,
                shadow.glnk.ShadowAViewRenderer.class})
public class GlnkCameraTest {

  private static StructP2pDevInfo addCamera(String did, String psw) {
    StructP2pDevInfo info = new StructP2pDevInfo();
    info.setDid(did);
    info.setUserId("admin");
    info.setPsw(psw);
    info.setZone("1");
    info.setEnable("T");
    NetManageAll.getSingleton().getIpcInfoList().add(info);
    new MaDataBase(RuntimeEnvironment.getApplication())
        .updateOneIpcData(SharedPreferencesUtil.getLoginUserId(), info);
    return info;
  }

  private static MaIpcVideoGlnkActivity openFromList(int position) {
    MaIpcListActivity list = Robolectric.buildActivity(MaIpcListActivity.class).setup().get();
    ListView lv = (ListView) list.findViewById(R.id.lv_setting_system);
    lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    Intent started = shadowOf(list).getNextStartedActivity();
    assertNotNull(started);
    assertEquals(MaIpcVideoGlnkActivity.class.getName(), started.getComponent().getClassName());
    ActivityController<MaIpcVideoGlnkActivity> c =
        Robolectric.buildActivity(MaIpcVideoGlnkActivity.class, started).setup().visible();
    return c.get();
  }

  private static String text(MaIpcVideoGlnkActivity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void addedCameraConnectsAndPlays() throws Exception {
    addCamera("FOUS-123456-KNLG", "123456");
    MaIpcVideoGlnkActivity a = openFromList(NetManageAll.getSingleton().getIpcInfoList().size() - 1);
    assertEquals("Connecting…", text(a, R.id.tv_status));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("Connected", text(a, R.id.tv_status));
    assertTrue(text(a, R.id.tv_rate), text(a, R.id.tv_rate).matches("\\d+ KB/s · 10 fps"));
    assertTrue(a.getGlnkPlayer().isPlaying());
    assertEquals(640, a.getGlnkPlayer().getVideoWidth());
    System.out.println("Screen saved: " + StartApp.save(a, "glnk_connected"));

    // free space for the recording (RecordFileManage.checkRecordMemory)
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    a.findViewById(R.id.btn_record).performClick();
    assertEquals("Stop recording", text(a, R.id.btn_record));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    a.findViewById(R.id.btn_record).performClick();
    File[] files = new File(com.MaApplication.getLocalVideoPath()).listFiles();
    assertTrue(files != null && files.length == 1 && files[0].getName().endsWith(".264") && files[0].length() > 0);

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    a.findViewById(R.id.btn_talk).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("End talk", text(a, R.id.btn_talk));

    a.findViewById(R.id.btn_play).performClick();
    assertEquals("Video stopped", text(a, R.id.tv_status));
    a.findViewById(R.id.btn_play).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(a.getGlnkPlayer().isPlaying());
  }

  @Test
  public void wrongPasswordIsShown() {
    addCamera("FOUS-654321-KNLG", "wrong");
    MaIpcVideoGlnkActivity a = openFromList(NetManageAll.getSingleton().getIpcInfoList().size() - 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("Disconnected: Wrong user name or password", text(a, R.id.tv_status));
  }

  @Test
  public void alarmVideoShowsAlarmAndConnects() {
    addCamera("FOUS-123456-KNLG", "123456");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaAlarmIpcVideoGlnkActivity.class);
    intent.putExtra("IT_DEV_ID", "123456");
    intent.putExtra("ALARM_ZONE", 1);
    intent.putExtra("ALARM_ZONE_NAME", "Door");
    intent.putExtra("ALARM_CID", "1100");
    intent.putExtra("ALARM_TIME", "2024-05-01 10:00:00");
    MaIpcVideoGlnkActivity a = Robolectric.buildActivity(MaAlarmIpcVideoGlnkActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(text(a, R.id.tv_alarm_info), text(a, R.id.tv_alarm_info).startsWith("Door · "));
    assertEquals("Connected", text(a, R.id.tv_status));
  }
}
