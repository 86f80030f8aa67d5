package com.cyrevik;

import static com.cyrevik.AppDriver.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.activity.MaIpcListActivity;
import com.dorvobex.MaIpcVideoDorvoBexActivity;
import com.seldeto.manage.NetManageDorvoBex;
import com.tech.struct.StructP2pDevInfo;
import com.util.FileUtil;
import com.util.RecordFileManage;
import com.zenratro.VideoBaseView;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Live video of a DorvoBex camera (Did ending IHZNE), opened from the camera list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DorvoBexCameraTest {
  @Before
  public void setUp() {
    // As Android 14 does for an app targeting it: a receiver of app broadcasts must say whether it is exported.
    System.setProperty("robolectric.validateReceiverExportFlags", "true");
    // The property is set first, so every receiver registered from here on is checked.
    AppDriver.resetStandIns();
  }

  @After
  public void tearDown() {
    // Cleared so the check does not carry over to test classes run later in the same JVM.
    System.clearProperty("robolectric.validateReceiverExportFlags");
  }

  /** Taps the list's row of the camera with this Did. */
  static void openCamera(MaIpcListActivity list, String did) {
    ListView lv = list.findViewById(R.id.lv_setting_system);
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      // The adapter's items must be StructP2pDevInfo. A Did in no row fails the test.
      if (did.equals(((StructP2pDevInfo) lv.getAdapter().getItem(i)).getDid())) {
        clickItem(list, R.id.lv_setting_system, i);
        return;
      }
    }
    fail(did + " is not in the list");
  }

  /**
   * Builds one event with a pointer per x,y pair, with ids 0 to n-1 and equal down and event
   * times. Four values give two pointers, and an odd last value is dropped.
   */
  private static void touch(View v, int action, float... xy) {
    long t = SystemClock.uptimeMillis();
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      pp[i] = new MotionEvent.PointerProperties();
      pp[i].id = i;
      pc[i] = new MotionEvent.PointerCoords();
      pc[i].x = xy[2 * i];
      pc[i].y = xy[2 * i + 1];
    }
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  @Test
  public void gardenCameraPlaysMovesShootsAndRecords() throws Exception {
    MaIpcListActivity list = cameraList();
    // "000002", used below for the login and mode checks, is the middle part of this Did.
    openCamera(list, "FOUS-000002-IHZNE");
    MaIpcVideoDorvoBexActivity a = next(list, MaIpcVideoDorvoBexActivity.class);
    VideoBaseView video = a.getVideoView();

    // play: the camera logs in directly (LAN) with the saved password, frames come
    a.findViewById(R.id.ibtn_stop).performClick();
    idleFor(2000);
    assertTrue(video.isPlay());
    assertEquals(View.GONE, video.findViewById(R.id.pb_wait).getVisibility());
    assertEquals(NetManageDorvoBex.LOGIN_SUCCESS, NetManageDorvoBex.getSingleton().getP2pLogin("000002"));
    assertEquals(NetManageDorvoBex.MODE_P2P, NetManageDorvoBex.getSingleton().getP2pMode("000002"));
    StartApp.save(a, "dorvobex_live");

    // move the picture with a drag, enlarge it with a pinch: play goes on
    touch(video, MotionEvent.ACTION_DOWN, 100, 100);
    touch(video, MotionEvent.ACTION_MOVE, 160, 130);
    touch(video, MotionEvent.ACTION_UP, 160, 130);
    touch(video, MotionEvent.ACTION_DOWN, 100, 100);
    // The second finger, at pointer index 1, lands 40 px from the first. The move spreads them to
    // 100 px, a pinch outward.
    touch(video, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
    touch(video, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
    // The gesture ends with a single-pointer UP and no POINTER_UP.
    touch(video, MotionEvent.ACTION_UP, 100, 100);
    idleFor(1000);
    assertTrue(video.isPlay());

    // screenshot: a JPEG in the pictures folder, with the thumbnail the local pictures screen shows
    AppDriver.click(a, R.id.ibtn_shotscreen);
    assertEquals(a.getString(R.string.video_shot_screen_success), ShadowToast.getTextOfLatestToast());
    // The thumbnail folder holds exactly one file. The full JPEG has the same name under
    // getPicPath.
    String[] thumbs = new File(FileUtil.getZoomPicture()).list();
    assertEquals(1, thumbs.length);
    assertTrue(new File(FileUtil.getPicPath() + thumbs[0]).length() > 0);

    // record two seconds into the local videos folder
    AppDriver.click(a, R.id.ibtn_record);
    assertTrue(video.isRecord());
    idleFor(2000);
    AppDriver.click(a, R.id.ibtn_record);
    assertFalse(video.isRecord());
    assertEquals(a.getString(R.string.video_take_video_finish), ShadowToast.getTextOfLatestToast());
    List<String> records = RecordFileManage.getRecordFilePathArray();
    assertEquals(1, records.size());
    assertTrue(new File(records.get(0)).length() > 0);

    // stop (pause), then play again
    AppDriver.click(a, R.id.ibtn_stop);
    assertFalse(video.isPlay());
    assertEquals(View.VISIBLE, video.findViewById(R.id.btn_play).getVisibility());
    AppDriver.click(a, R.id.ibtn_stop);
    idleFor(1000);
    assertTrue(video.isPlay());
  }
}
