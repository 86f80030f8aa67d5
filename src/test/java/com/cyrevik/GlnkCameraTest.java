/*
 * Drives the camera list to add a camera by Did and password, opens its live screen, and checks
 * what the GlnkPlayer and the status text report. One test follows a good password through
 * playing, recording a clip to storage, starting talk, and stopping then playing again. The other
 * checks that a wrong password leaves the player stopped and puts the reason in the status. Both
 * go through addAndOpen, which visits the list, the edit screen and the live screen in that order.
 */
package com.cyrevik;

import static com.cyrevik.AppDriver.*;
import static com.cyrevik.DorvoBexCameraTest.openCamera;
import static org.junit.Assert.*;

import android.Manifest;
import android.os.Environment;
import com.activity.MaIpcEditActivity;
import com.activity.MaIpcListActivity;
import com.util.RecordFileManage;
import com.zenratro.MaIpcVideoGlnkActivity;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/** Live video of a Goolink camera (Did ending KNLG) that the user adds to the camera list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlnkCameraTest {
  @Before
  public void setUp() {
    // Runs before each test, so every test starts from what resetStandIns leaves.
    AppDriver.resetStandIns();
  }

  /** Adds the camera with the list's add button (Did and password typed in) and opens it from the list. */
  private static MaIpcVideoGlnkActivity addAndOpen(String did, String psw) {
    // Each step hands on to the next screen. The more button opens the edit screen, and its rows 0
    // and 2 take the Did and the password. The right button saves, and back returns the edit
    // result to the list before the camera is opened from it.
    MaIpcListActivity list = cameraList();
    AppDriver.click(list, R.id.iv_more);
    MaIpcEditActivity edit = next(list, MaIpcEditActivity.class);
    editRow(edit, 0, did);
    editRow(edit, 2, psw);
    AppDriver.click(edit, R.id.btn_right);
    back(list, edit);
    openCamera(list, did);
    MaIpcVideoGlnkActivity a = next(list, MaIpcVideoGlnkActivity.class);
    // Lets 3000 ms pass through idleFor, so the connection attempt has run before callers read the
    // status and the player.
    idleFor(3000);
    return a;
  }

  @Test
  public void addedCameraPlaysRecordsAndTalks() throws Exception {
    MaIpcVideoGlnkActivity a = addAndOpen("FOUS-123456-KNLG", "123456");
    assertEquals(a.getString(R.string.glnk_connected), text(a, R.id.tv_status));
    assertTrue(a.getGlnkPlayer().isPlaying());
    assertEquals(640, a.getGlnkPlayer().getVideoWidth());
    // The rate text is also the failure message, so a mismatch shows what the line actually held.
    assertTrue(text(a, R.id.tv_rate), text(a, R.id.tv_rate).matches("\\d+ KB/s · 10 fps"));
    StartApp.save(a, "glnk_live");

    // record two seconds (the app checks the free space first)
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    AppDriver.click(a, R.id.btn_record);
    assertEquals(a.getString(R.string.glnk_record_stop), text(a, R.id.btn_record));
    idleFor(2000);
    AppDriver.click(a, R.id.btn_record);
    List<String> records = RecordFileManage.getRecordFilePathArray();
    // The second click ends the recording, so exactly one file is listed and it must hold some
    // bytes.
    assertEquals(1, records.size());
    assertTrue(new File(records.get(0)).length() > 0);

    // Talk needs the microphone permission granted first; once it is, the label switches to the
    // stop text.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    AppDriver.click(a, R.id.btn_talk);
    assertEquals(a.getString(R.string.glnk_talk_stop), text(a, R.id.btn_talk));

    // stop, then play again
    AppDriver.click(a, R.id.btn_play);
    assertEquals(a.getString(R.string.glnk_stopped), text(a, R.id.tv_status));
    AppDriver.click(a, R.id.btn_play);
    idleFor(2000);
    assertTrue(a.getGlnkPlayer().isPlaying());
    // The player still holds its renderer after the stop, so another player cannot take it.
    VideoRenderer renderer = a.getGlnkPlayer().getDisplay();
    assertThrows(RuntimeException.class, () -> new GlnkPlayer().setDisplay(renderer));
  }

  @Test
  public void wrongPasswordIsShownAsTheReason() {
    MaIpcVideoGlnkActivity a = addAndOpen("FOUS-654321-KNLG", "wrong");
    // A refused login shows the disconnected text and the reason joined by a colon and a space.
    assertEquals(a.getString(R.string.glnk_disconnected) + ": " + a.getString(R.string.glnk_auth_failed),
        text(a, R.id.tv_status));
    assertFalse(a.getGlnkPlayer().isPlaying());
  }
}
