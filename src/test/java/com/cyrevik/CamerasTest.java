/*
 * Drives the camera screens end to end through AppDriver: each test logs in as the panel
 * administrator, reaches the camera list from the index tab, and then adds, edits, deletes,
 * searches, plays live or recorded video, or sets a camera's Wi-Fi with real taps. setUp resets
 * the shared singletons and database helpers, so every test starts from the same three-camera
 * list. The helpers chain screens with next() and back(), which read each screen's latest started
 * intent, so clicks and hand-backs must follow the order a user would take. Checks read adapters,
 * toasts, broadcasts, the database and private fields of custom views.
 */
package com.cyrevik;

import static com.cyrevik.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.activity.MaIpcEditActivity;
import com.activity.MaIpcListActivity;
import com.activity.MaReplayTimeSeekActivity;
import com.activity.MaSearchDeviceActivity;
import com.activity.MaVideoManageMultiDevActivity;
import com.activity.SettingDeviceWifiActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;
import com.util.FileUtil;
import com.util.IntentUtil;
import com.util.RecordFileManage;
import com.view.HorizontalNumPicker;
import com.view.RealView;
import com.view.TimeBarScaleView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Cameras of the P2P stand-in, from the index tab's camera item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamerasTest {
  /**
   * The search screen lists this DID in its last row, and the tests add it as a fourth camera.
   */
  private static final String NEW_DID = "FOUS-000003-BCDEF";

  @Before
  public void setUp() {
    // Without this, cameras and logins kept in static managers and database helpers by an earlier
    // test would leak into this one.
    AppDriver.resetStandIns();
  }

  /** Logs in, adds the hallway camera and opens its live video from the list. */
  private static MaVideoManageMultiDevActivity liveVideo() {
    MaIpcListActivity list = cameraList();
    addCamera(list, NEW_DID, "hall4567");
    // The list starts with rows 0 to 2, so the newly added camera sits at position 3.
    clickItem(list, R.id.lv_setting_system, 3);
    MaVideoManageMultiDevActivity video = next(list, MaVideoManageMultiDevActivity.class);
    // One second of looper time lets delayed posts run so the first frame can arrive before
    // callers check the player.
    idleFor(1000);
    return video;
  }

  /** The add screen's "search device" row below the fields. */
  private static MaSearchDeviceActivity search(MaIpcEditActivity edit) {
    ListView rows = edit.findViewById(R.id.lv_setting_system);
    // Row 6 is built straight from the adapter rather than laid out, and its layout_button is
    // clicked to start the search screen that next() checks.
    rows.getAdapter().getView(6, null, rows).findViewById(R.id.layout_button).performClick();
    return next(edit, MaSearchDeviceActivity.class);
  }

  /** Adds a camera as a user does: search the LAN, pick the camera, enter its password, save. */
  private static void addCamera(MaIpcListActivity list, String did, String psw) {
    AppDriver.click(list, R.id.iv_more);
    MaIpcEditActivity edit = next(list, MaIpcEditActivity.class);
    MaSearchDeviceActivity search = search(edit);
    ListView found = search.findViewById(R.id.lv_list);
    int pos = 0;
    // There is no upper bound, so the DID must appear among the search results for this loop to
    // stop.
    while (findText(found.getAdapter().getView(pos, null, found), did) == null) {
      pos++;
    }
    clickItem(search, R.id.lv_list, pos);
    // Handing the search result back carries the picked camera's details into the form before the
    // password row is edited.
    back(edit, search);
    // The edit goes through SettingEditParaActivity, as a user's tap on the row would.
    editRow(edit, 2, psw); // UserPsw
    AppDriver.click(edit, R.id.btn_right);
    // Saving finishes the edit screen; back() asserts that and delivers its result so the list
    // gains the new row.
    back(list, edit);
  }

  @Test
  public void addEditDeleteCamera() throws Exception {
    MaIpcListActivity list = cameraList();
    ListView lv = list.findViewById(R.id.lv_setting_system);
    assertEquals(3, lv.getAdapter().getCount());
    addCamera(list, NEW_DID, "hall4567");
    assertEquals(4, lv.getAdapter().getCount());
    StructP2pDevInfo cam = NetManageAll.getSingleton().getIpcInfo(NEW_DID);
    // Run flag 0 follows a successful login to the camera; the wrong-password test sees 1 instead.
    assertEquals(0, cam.getRunFlag()); // logged in: online
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    // The newest broadcast must be the online notice for this DID, so nothing else is broadcast
    // after the camera logs in.
    Intent online = sent.get(sent.size() - 1);
    assertEquals(IntentUtil.ACTION_DEVICE_ONLINE, online.getAction());
    assertEquals(NEW_DID, online.getStringExtra("Did"));
    // No name was typed, so this one comes from what the camera or the search reported.
    assertEquals("Hallway", cam.getName());
    StartApp.save(list, "cameras_list");

    // long press -> Edit: the zone becomes 3
    lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 3);
    // The long press on position 3 opens a menu list whose position 0 is Edit and position 1 is
    // Delete.
    clickItem(list, R.id.lv_list, 0);
    MaIpcEditActivity edit = next(list, MaIpcEditActivity.class);
    // Row 3 of the edit form is the zone.
    editRow(edit, 3, "3");
    AppDriver.click(edit, R.id.btn_right);
    // This save is checked by isFinishing alone, since the list already shows the row and needs no
    // result.
    assertTrue(edit.isFinishing());
    MaDataBase db = new MaDataBase(RuntimeEnvironment.getApplication());
    assertEquals("3", db.fetchIpcDataWithDid(NEW_DID).getZone());
    // Editing only the zone must leave the stored password from the add step untouched.
    assertEquals("hall4567", db.fetchIpcDataWithDid(NEW_DID).getPsw());

    // long press -> Delete -> confirm
    lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 3);
    clickItem(list, R.id.lv_list, 1);
    // The confirm button is found by its text in the newest dialog; if that text were absent,
    // findText would return null and the click would throw.
    findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.all_sure)).performClick();
    AppDriver.idle();
    assertEquals(3, lv.getAdapter().getCount());
    assertNull(NetManageAll.getSingleton().getIpcInfo(NEW_DID));
    // After the delete, the database again holds three cameras for user 10001, matching the list's
    // three rows.
    assertEquals(3, db.fetchIpcListDataWithUser("10001").size());
  }

  @Test
  public void foreignDidIsRefusedAndWrongPasswordStaysOffline() {
    MaIpcListActivity list = cameraList();
    AppDriver.click(list, R.id.iv_more);
    MaIpcEditActivity edit = next(list, MaIpcEditActivity.class);
    // Row 0 is the DID; its prefix differs from the listed cameras' prefix, so saving is refused
    // with a format-error toast and the screen stays open.
    editRow(edit, 0, "ABCD-000003-BCDEF"); // Did
    AppDriver.click(edit, R.id.btn_right);
    assertEquals(edit.getString(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());

    addCamera(list, NEW_DID, "wrong");
    // The camera is still added to the list, but its login fails, leaving run flag 1.
    assertEquals(1, NetManageAll.getSingleton().getIpcInfo(NEW_DID).getRunFlag()); // login failed
    // Dropping earlier started intents lets the assertNull below see only what this tap starts.
    shadowOf(list).clearNextStartedActivities();
    clickItem(list, R.id.lv_setting_system, 3);
    // Tapping an offline camera shows a toast and opens no video screen.
    assertEquals(list.getString(R.string.all_offline), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(list).getNextStartedActivity());
  }

  @Test
  public void searchListsLanCamerasAndRefreshes() throws Exception {
    MaIpcListActivity list = cameraList();
    AppDriver.click(list, R.id.iv_more);
    MaSearchDeviceActivity search = search(next(list, MaIpcEditActivity.class));
    ListView found = search.findViewById(R.id.lv_list);
    // Three LAN cameras are found, and the one to be added is in the last row.
    assertEquals(3, found.getAdapter().getCount());
    assertNotNull(findText(found.getAdapter().getView(2, null, found), NEW_DID));
    StartApp.save(search, "camera_search");

    // pull down to search again
    View pull = search.findViewById(R.id.refresh_view);
    // A drag at x 100 from y 20 through 60 to 400 over 150 ms pulls the view down 380 pixels,
    // enough to start a new search.
    long t = SystemClock.uptimeMillis();
    pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
    pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
    pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
    pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    AppDriver.idle();
    // The success text is looked for anywhere under the pull view.
    assertNotNull(findText(pull, search.getString(R.string.pull_refresh_succeed)));
    // A repeated search still gives three rows, so found cameras are not listed twice.
    assertEquals(3, found.getAdapter().getCount());
  }

  @Test
  public void liveVideoShotRecordPtzTalk() throws Exception {
    // free space where RecordFileManage.checkRecordMemory looks (no external storage here)
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    MaVideoManageMultiDevActivity video = liveVideo();
    RealView real = find(video.getWindow().getDecorView(), RealView.class);
    assertTrue(real.isPlay());
    assertEquals(View.GONE, real.findViewById(R.id.pb_wait).getVisibility()); // a frame came
    StartApp.save(video, "camera_live");

    // FragmentMore: screenshot, then record two seconds
    AppDriver.click(video, R.id.btn_pic_screen);
    // Exactly one picture name is in the zoom picture folder, and the file of the same name under
    // getPicPath must hold data.
    String[] pics = new File(FileUtil.getZoomPicture()).list();
    assertEquals(1, pics.length);
    assertTrue(new File(FileUtil.getPicPath() + pics[0]).length() > 0);
    AppDriver.click(video, R.id.btn_playback);
    // The latest toast is the failure message, so a refused recording shows why.
    assertTrue(ShadowToast.getTextOfLatestToast().toString(), real.isRecord());
    // Two seconds of looper time pass while recording.
    idleFor(2000);
    AppDriver.click(video, R.id.btn_playback);
    assertFalse(real.isRecord());
    ArrayList<String> records = RecordFileManage.getRecordFilePathArray();
    // One non-empty record file results from the two seconds.
    assertEquals(1, records.size());
    assertTrue(new File(records.get(0)).length() > 0);

    // pan/tilt: a swipe to the left turns the camera left and shows the arrow
    AppDriver.click(video, R.id.btn_mode_ptz);
    long t = SystemClock.uptimeMillis();
    // A swipe at y 100 from x 250 to 50 over 20 ms moves 200 pixels left, which in pan/tilt mode
    // turns the camera left.
    real.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
    real.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
    real.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
    AppDriver.idle();
    assertEquals(View.VISIBLE, real.findViewById(R.id.iv_left).getVisibility());

    // audio, then talk back (FragmentTalk), which takes the audio path over
    video.findViewById(R.id.btn_audio).performClick();
    assertTrue(real.isAudio());
    AppDriver.click(video, R.id.btn_talk);
    assertTrue(ShadowToast.showedToast(video.getString(R.string.talkback_open_success))); // TBCallBack 10
    // Opening talk back turns the earlier live audio off.
    assertFalse(real.isAudio());

    // stop, then play again with the play button
    AppDriver.click(video, R.id.btn_stopVideo);
    assertFalse(real.isPlay());
    real.findViewById(R.id.btn_play).performClick();
    idleFor(1000);
    // One second after the play button, frames flow again.
    assertTrue(real.isPlay());
  }

  @Test
  @Config(qualifiers = "xhdpi") // the time bar draws its ruler at fixed pixel offsets
  public void playbackFromTheTimeBar() throws Exception {
    MaVideoManageMultiDevActivity video = liveVideo();
    // The right button opens a popup menu whose item 0 is playback and item 1 is camera Wi-Fi.
    AppDriver.click(video, R.id.btn_right);
    PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView items = menu.getContentView().findViewById(R.id.popup_edit_area_listview);
    items.performItemClick(null, 0, 0); // playback
    MaReplayTimeSeekActivity replay = next(video, MaReplayTimeSeekActivity.class);
    TimeBarScaleView bar = replay.findViewById(R.id.tbv_time);
    // The bar holds one recorded span to draw.
    assertEquals(1, ((List<?>) ReflectionHelpers.getField(bar, "m_listTime")).size()); // today 14:00-14:30

    AppDriver.click(replay, R.id.btn_ctrl);
    // Playback runs for three seconds of looper time.
    idleFor(3000);
    RealView real = find(replay.getWindow().getDecorView(), RealView.class);
    assertTrue(real.isPlay());
    int secs = (Integer) ReflectionHelpers.getField(bar, "m_s32Secs");
    // m_s32Secs counts seconds of the day: 14 * 3600 = 50400, so after three seconds the bar must
    // sit between 50401 and 50404, just into the 14:00 span.
    assertTrue("at " + secs, secs > 14 * 3600 && secs <= 14 * 3600 + 4); // the bar follows the frames
    StartApp.save(replay, "camera_playback");
    AppDriver.click(replay, R.id.btn_ctrl);
    assertFalse(real.isPlay());

    // Edit: only alarm recordings: the hallway camera has none
    AppDriver.click(replay, R.id.btn_right);
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    HorizontalNumPicker type = dialog.findViewById(R.id.hnp_type);
    // Tapping ">" steps the type picker on to alarm recordings before OK applies the filter.
    findText(type, ">").performClick();
    dialog.findViewById(R.id.btn_ok).performClick();
    AppDriver.idle();
    // With no alarm recordings, the bar's span list becomes null.
    assertNull(ReflectionHelpers.getField(bar, "m_listTime"));
  }

  @Test
  public void cameraWifiIsReadAndSet() {
    MaVideoManageMultiDevActivity video = liveVideo();
    AppDriver.click(video, R.id.btn_right);
    ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.popup_edit_area_listview);
    items.performItemClick(null, 1, 1); // camera Wi-Fi
    // Peeking keeps the intent for next() and lets the same intent open the screen a second time.
    Intent wifiIntent = shadowOf(video).peekNextStartedActivity();
    SettingDeviceWifiActivity wifi = next(video, SettingDeviceWifiActivity.class);
    ListView rows = wifi.findViewById(R.id.lv_setting_system);
    // The Wi-Fi screen shows three rows, the first being the SSID.
    assertEquals(3, rows.getAdapter().getCount());
    editRow(wifi, 0, "Garage"); // Ssid
    AppDriver.click(wifi, R.id.btn_right);
    assertEquals(wifi.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());

    // opened again, the camera answers the new name
    SettingDeviceWifiActivity again = Robolectric.buildActivity(SettingDeviceWifiActivity.class, wifiIntent).setup().get();
    AppDriver.idle();
    rows = again.findViewById(R.id.lv_setting_system);
    assertNotNull(findText(rows.getAdapter().getView(0, null, rows), "Garage"));
  }
}
