package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.activity.MaIpcEditActivity;
import com.activity.MaIpcListActivity;
import com.activity.MaMainActivity;
import com.activity.MaSearchDeviceActivity;
import com.activity.MaVideoManageMultiDevActivity;
import com.database.MaDataBase;
import com.miledor.SettingEditParaActivity;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;
import com.util.FileUtil;
import com.util.RecordFileManage;
import com.view.RealView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9, 10, 12, 15, 16: cameras of the P2P stand-in, from the index tab's camera item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamerasTest {
  private static final String NEW_DID = "FOUS-000003-BCDEF";

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  /** The activity the given one started last, run up to the screen. */
  private static <T extends Activity> T next(Activity from, Class<T> cls) {
    Intent i = shadowOf(from).peekNextStartedActivity();
    assertNotNull(i);
    assertEquals(cls.getName(), i.getComponent().getClassName());
    T a = Robolectric.buildActivity(cls, i).setup().visible().get();
    AppDriver.idle();
    return a;
  }

  /** Hands the result of a finished screen back to the screen that started it. */
  private static void back(Activity from, Activity sub) {
    assertTrue(sub.isFinishing());
    shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(sub).getResultCode(),
        shadowOf(sub).getResultIntent());
    AppDriver.idle();
  }

  private static void clickItem(Activity a, int listId, int position) {
    ListView lv = a.findViewById(listId);
    lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    AppDriver.idle();
  }

  private static boolean clickText(View v, String text) {
    if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
      v.performClick();
      AppDriver.idle();
      return true;
    }
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View v, Class<T> cls) {
    if (cls.isInstance(v)) {
      return (T) v;
    }
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        T t = find(((android.view.ViewGroup) v).getChildAt(i), cls);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  /** Runs the main looper for the given seconds of camera time. */
  private static void play(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    AppDriver.idle();
  }

  /** Logs in, adds the hallway camera and opens its live video from the list. */
  private static MaVideoManageMultiDevActivity liveVideo() {
    MaIpcListActivity list = cameraList();
    addCamera(list, NEW_DID, "hall4567");
    clickItem(list, R.id.lv_setting_system, 2);
    MaVideoManageMultiDevActivity video = next(list, MaVideoManageMultiDevActivity.class);
    play(1);
    return video;
  }

  /** Logs in as the administrator and opens the index tab's camera item. */
  private static MaIpcListActivity cameraList() {
    Intent main = AppDriver.login("10001", "admin123");
    MaMainActivity m = Robolectric.buildActivity(MaMainActivity.class, main).setup().visible().get();
    AppDriver.idle();
    Activity index = m.getCurrentActivity();
    clickItem(index, R.id.lv_module, 4);
    return next(index, MaIpcListActivity.class);
  }

  /** From the list's add button: search the LAN, pick the camera, enter its password, save. */
  private static void addCamera(MaIpcListActivity list, String did, String psw) {
    AppDriver.click(list, R.id.iv_more);
    MaIpcEditActivity edit = next(list, MaIpcEditActivity.class);
    ListView rows = edit.findViewById(R.id.lv_setting_system);
    // the "search device" row below the fields
    rows.getAdapter().getView(6, null, rows).findViewById(R.id.layout_button).performClick();
    MaSearchDeviceActivity search = next(edit, MaSearchDeviceActivity.class);
    ListView found = search.findViewById(R.id.lv_list);
    int pos = -1;
    for (int i = 0; i < found.getAdapter().getCount(); i++) {
      View row = found.getAdapter().getView(i, null, found);
      if (did.equals(((android.widget.TextView) row.findViewById(R.id.tv_did)).getText().toString())) {
        pos = i;
      }
    }
    assertTrue("searched " + found.getAdapter().getCount(), pos >= 0);
    clickItem(search, R.id.lv_list, pos);
    back(edit, search);
    clickItem(edit, R.id.lv_setting_system, 2); // UserPsw
    SettingEditParaActivity para = next(edit, SettingEditParaActivity.class);
    AppDriver.type(para, R.id.edt_content, psw);
    AppDriver.click(para, R.id.btn_right);
    back(edit, para);
    AppDriver.click(edit, R.id.btn_right);
    back(list, edit);
  }

  @Test
  public void job9_addEditDeleteCamera() throws Exception {
    MaIpcListActivity list = cameraList();
    ListView lv = list.findViewById(R.id.lv_setting_system);
    assertEquals(2, lv.getAdapter().getCount());
    addCamera(list, NEW_DID, "hall4567");
    assertEquals(3, lv.getAdapter().getCount());
    StructP2pDevInfo cam = NetManageAll.getSingleton().getIpcInfo(NEW_DID);
    assertEquals(0, cam.getRunFlag()); // logged in: online
    assertEquals("Hallway", cam.getName());
    StartApp.save(list, "cameras_list");

    // long press -> Edit: the zone becomes 3
    lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
    clickItem(list, R.id.lv_list, 0);
    MaIpcEditActivity edit = next(list, MaIpcEditActivity.class);
    clickItem(edit, R.id.lv_setting_system, 3);
    SettingEditParaActivity para = next(edit, SettingEditParaActivity.class);
    AppDriver.type(para, R.id.edt_content, "3");
    AppDriver.click(para, R.id.btn_right);
    back(edit, para);
    AppDriver.click(edit, R.id.btn_right);
    assertTrue(edit.isFinishing());
    MaDataBase db = new MaDataBase(RuntimeEnvironment.getApplication());
    assertEquals("3", db.fetchIpcDataWithDid(NEW_DID).getZone());
    assertEquals("hall4567", db.fetchIpcDataWithDid(NEW_DID).getPsw());

    // long press -> Delete -> confirm
    lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
    clickItem(list, R.id.lv_list, 1);
    clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.all_sure));
    assertEquals(2, lv.getAdapter().getCount());
    assertNull(NetManageAll.getSingleton().getIpcInfo(NEW_DID));
    assertEquals(2, db.fetchIpcListDataWithUser("10001").size());
  }

  @Test
  public void job12_liveVideoShotRecordPtzTalk() throws Exception {
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    MaVideoManageMultiDevActivity video = liveVideo();
    RealView real = find(video.getWindow().getDecorView(), RealView.class);
    assertTrue(real.isPlay());
    assertEquals(View.GONE, real.findViewById(R.id.pb_wait).getVisibility()); // a frame came
    StartApp.save(video, "camera_live");

    // FragmentMore: screenshot, then record two seconds
    AppDriver.click(video, R.id.btn_pic_screen);
    String[] pics = new File(FileUtil.getZoomPicture()).list();
    assertEquals(1, pics.length);
    assertTrue(new File(FileUtil.getPicPath() + pics[0]).length() > 0);
    AppDriver.click(video, R.id.btn_playback);
    assertTrue(real.isRecord());
    play(2);
    AppDriver.click(video, R.id.btn_playback);
    assertFalse(real.isRecord());
    ArrayList<String> records = RecordFileManage.getRecordFilePathArray();
    assertEquals(1, records.size());
    assertTrue(new File(records.get(0)).length() > 0);

    // pan/tilt: a swipe to the left turns the camera left and shows the arrow
    AppDriver.click(video, R.id.btn_mode_ptz);
    long t = SystemClock.uptimeMillis();
    real.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
    real.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
    real.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
    AppDriver.idle();
    assertEquals(View.VISIBLE, real.findViewById(R.id.iv_left).getVisibility());

    // audio, then talk back (FragmentTalk), which takes the audio path over
    video.findViewById(R.id.btn_audio).performClick();
    assertTrue(real.isAudio());
    AppDriver.click(video, R.id.btn_talk);
    assertEquals(video.getString(R.string.talkback_open_success), ShadowToast.getTextOfLatestToast());
    assertFalse(real.isAudio());

    // stop, then play again with the play button
    AppDriver.click(video, R.id.btn_stopVideo);
    assertFalse(real.isPlay());
    real.findViewById(R.id.btn_play).performClick();
    play(1);
    assertTrue(real.isPlay());
  }
}
