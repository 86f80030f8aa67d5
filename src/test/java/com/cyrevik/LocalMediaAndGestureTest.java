/*
 * Writes recordings and screenshots into the app's local folders, then checks that the local video
 * list plays, hands off or deletes them, and that the screenshot grid opens images in the zoom
 * viewer. The gesture tests draw patterns by touch on the lock grid. They check that two equal
 * patterns are stored and switch the lock on, that the settings tab then asks for the pattern, and
 * that a differing repeat is refused. Every pattern goes through draw, which maps the digits 1 to
 * 9 to grid cells. Storage permissions are granted before each test.
 */
package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import com.activity.MaLocalShotScreenActivity;
import com.activity.MaLocalVideoActivity;
import com.activity.MaViewBigImageActivity;
import com.util.FileUtil;
import com.view.RealView;
import com.view.SlipButton;
import com.zenratro.PlayMP4Activity;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.activity.MaGestureLockActivity;
import com.activity.MaGestureLockManageActivity;
import com.miledor.SettingMenuWithGestureLockActivity;
import com.util.SharedPreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Local recordings and screenshots, and the gesture lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaAndGestureTest {
  @Before
  public void setUp() {
    // Both storage permissions are granted so the screens can read and write the local media
    // folders.
    AppDriver.resetStandIns();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /** Draws a pattern through the points with these numbers (1..9, row by row) on a gesture grid in body_layout. */
  private static void draw(Activity a, String pattern) {
    // The gesture view is the first child of the grid, and the grid is the first child of
    // body_layout; touches go to that inner view.
    View grid = ((ViewGroup) a.findViewById(R.id.body_layout)).getChildAt(0);
    View drawl = ((ViewGroup) grid).getChildAt(0);
    // The nine points sit on a square of side min(width, height) centred in the grid, split into 3
    // by 3 cells, with each point at its cell's centre. For '6', index 5 gives column 5 % 3 = 2
    // and row 5 / 3 = 1, so x = left + 2.5 cells and y = top + 1.5 cells.
    float side = Math.min(grid.getWidth(), grid.getHeight());
    float left = (grid.getWidth() - side) / 2, top = (grid.getHeight() - side) / 2, cell = side / 3;
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < pattern.length(); i++) {
      int index = pattern.charAt(i) - '1';
      float x = left + cell * (index % 3) + cell / 2, y = top + cell * (index / 3) + cell / 2;
      // The first point sends a down and the others send moves, all with the same event time. An
      // up at the last point ends the pattern, so a one-digit pattern gets a down and an up at the
      // same spot.
      drawl.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
      if (i == pattern.length() - 1) {
        drawl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
      }
    }
    // Idling runs whatever the screen posts after the pattern ends, so callers read its tips and
    // state only after that.
    AppDriver.idle();
  }

  private static String tips(Activity a) {
    return ((TextView) a.findViewById(R.id.tv_tips)).getText().toString();
  }

  /** A small JPEG of one solid colour. */
  private static byte[] jpeg(int color) {
    // A 64 by 48 bitmap filled with one colour and compressed at quality 90.
    Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  @Test
  public void localRecordingsPlayOpenAndDelete() throws Exception {
    // A recording as live video leaves it (frames of length + JPEG), and an .mp4 clip.
    File dir = new File(FileUtil.getLocalVideoPath());
    File rec = new File(dir, "FOUS-000001-ABCDE_20261212_120000.264");
    // Each frame is a four-byte big-endian length from writeInt, followed by that many JPEG bytes;
    // three blue frames are written in all.
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(rec))) {
      for (int i = 0; i < 3; i++) {
        byte[] frame = jpeg(Color.BLUE);
        out.writeInt(frame.length);
        out.write(frame);
      }
    }
    // An empty file is written, and it still makes the second row of the list.
    new FileOutputStream(new File(dir, "clip.mp4")).close();

    Activity a = Robolectric.buildActivity(MaLocalVideoActivity.class).setup().visible().get();
    ListView list = a.findViewById(R.id.lv_onlineFile);
    assertEquals(2, list.getAdapter().getCount());
    // The test does not fix the order of the two rows, so it checks whether row 0's name ends in
    // .264. The other row is then 1 - recRow.
    int recRow = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString().endsWith(".264") ? 0 : 1;

    list.performItemClick(list.getAdapter().getView(recRow, null, list), recRow, recRow);
    AppDriver.idle();
    // A .264 row plays in place: the first child of layout_video is the RealView, and it must now
    // be playing.
    assertTrue(((RealView) ((ViewGroup) a.findViewById(R.id.layout_video)).getChildAt(0)).isPlay());

    list.performItemClick(list.getAdapter().getView(1 - recRow, null, list), 1 - recRow, 1 - recRow);
    // An .mp4 row starts the MP4 player instead, with the file's path in the IT_DATA_KEY extra.
    Intent mp4 = shadowOf(a).getNextStartedActivity();
    assertEquals(PlayMP4Activity.class.getName(), mp4.getComponent().getClassName());
    assertTrue(mp4.getStringExtra("IT_DATA_KEY").endsWith("clip.mp4"));

    // Select mode: mark the recording, delete it.
    AppDriver.click(a, R.id.iv_more);
    // In select mode the same click marks the row instead of playing it. The right button then
    // deletes what is marked, removing both the file and its row.
    list.performItemClick(list.getAdapter().getView(recRow, null, list), recRow, recRow);
    AppDriver.click(a, R.id.btn_right);
    assertFalse(rec.exists());
    assertEquals(1, list.getAdapter().getCount());
  }

  @Test
  public void localScreenshotsOpenInTheZoomView() throws Exception {
    // A screenshot as live video leaves it, with the thumbnails the live screen then brings up to date.
    try (FileOutputStream out = new FileOutputStream(FileUtil.getPicPath() + "shot1.jpg")) {
      out.write(jpeg(Color.RED));
    }
    FileUtil.getImage();

    Activity a = Robolectric.buildActivity(MaLocalShotScreenActivity.class).setup().visible().get();
    GridView grid = a.findViewById(R.id.gv_image);
    assertEquals(1, grid.getAdapter().getCount());
    // Tapping the cell starts the viewer with the full path. The test builds the viewer from that
    // intent to check that an image was loaded.
    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    Intent big = shadowOf(a).getNextStartedActivity();
    assertEquals(FileUtil.getPicPath() + "shot1.jpg", big.getStringExtra("IT_DATA_KEY"));
    Activity viewer = Robolectric.buildActivity(MaViewBigImageActivity.class, big).setup().visible().get();
    ImageView image = viewer.findViewById(R.id.iv_local_shot_screen);
    assertNotNull(image.getDrawable());
    StartApp.save(viewer, "local_screenshot");

    // Select mode: a tapped cell stays marked when the grid is drawn again.
    AppDriver.click(a, R.id.iv_more);
    grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    // A fresh view is asked for at position 0, so the mark must come from the adapter's state and
    // not from the clicked view.
    ImageView mark = grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image_selected_state);
    assertEquals(R.drawable.image_selected, shadowOf(mark.getDrawable()).getCreatedFromResId());

    // A screenshot deleted after the grid was filled opens an empty viewer.
    assertTrue(new File(FileUtil.getPicPath() + "shot1.jpg").delete());
    // The same intent is reused after the file is gone, so the viewer gets a path that no longer
    // exists and shows no drawable.
    Activity empty = Robolectric.buildActivity(MaViewBigImageActivity.class, big).setup().visible().get();
    assertNull(((ImageView) empty.findViewById(R.id.iv_local_shot_screen)).getDrawable());
  }

  @Test
  public void gestureLockIsSetAndThenGuardsTheSettingsTab() {
    Activity manage = Robolectric.buildActivity(MaGestureLockManageActivity.class).setup().visible().get();
    View slip = manage.findViewById(R.id.sbtn_gestruelock);
    long t = SystemClock.uptimeMillis();
    // A down at x 10 and an up at x 90 slide the switch on, which starts the lock screen for a
    // result.
    slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 10, 0));
    ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
    assertEquals(MaGestureLockActivity.class.getName(), started.intent.getComponent().getClassName());

    Activity lock = Robolectric.buildActivity(MaGestureLockActivity.class, started.intent).setup().visible().get();
    // The first pattern only asks for a repeat. The second, equal one stores 1236, turns the
    // switch on and finishes the lock screen.
    draw(lock, "1236");
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_title_gesture_second), tips(lock));
    draw(lock, "1236");
    assertTrue(lock.isFinishing());
    assertEquals("1236", SharedPreferencesUtil.getGestureLockPwd());
    assertTrue(SharedPreferencesUtil.getGestureSwitch());
    // The result is handed back by hand with RESULT_OK, as finishing would do, after which the
    // manage screen shows the change-password row.
    shadowOf(manage).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_change_pwd).getVisibility());

    // The settings tab asks for the pattern before it shows the grid; a wrong one is refused.
    Activity settings = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().visible().get();
    assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_pwd).getVisibility());
    // 147 differs from the stored 1236, so the menu grid stays hidden. 2000 ms pass before the
    // right pattern is drawn.
    draw(settings, "147");
    assertEquals(View.GONE, settings.findViewById(R.id.layout_gridview_menu).getVisibility());
    AppDriver.idleFor(2000);
    draw(settings, "1236");
    assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_gridview_menu).getVisibility());

    // Sliding the switch off and backing out of the lock screen puts the switch back on.
    slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, 10, 0));
    slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    started = shadowOf(manage).getNextStartedActivityForResult();
    lock = Robolectric.buildActivity(MaGestureLockActivity.class, started.intent).setup().visible().get();
    AppDriver.click(lock, R.id.btn_back);
    assertTrue(lock.isFinishing());
    shadowOf(manage).receiveResult(started.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    assertTrue(SharedPreferencesUtil.getGestureSwitch());
    assertTrue(((SlipButton) slip).isSelect());
  }

  @Test
  public void aDifferentRepeatIsRefusedWhenSettingThePattern() {
    // The ACTIVITY_TYPE extra set to ENABLE opens the lock screen directly for setting a new
    // pattern, without going through the manage screen.
    Intent enable = new Intent(RuntimeEnvironment.getApplication(), MaGestureLockActivity.class).putExtra("ACTIVITY_TYPE", "ENABLE");
    Activity lock = Robolectric.buildActivity(MaGestureLockActivity.class, enable).setup().visible().get();
    draw(lock, "1236");
    // 1478 after 1236 is a different repeat, so the error tip shows and the switch stays off.
    draw(lock, "1478");
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_title_gesture_setpwd_err), tips(lock));
    assertFalse(SharedPreferencesUtil.getGestureSwitch());
  }
}
