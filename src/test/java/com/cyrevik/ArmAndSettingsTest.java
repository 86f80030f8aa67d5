/*
 * Robolectric tests that drive the app through its screens: each test logs in through main(),
 * which also runs the push service that login started and builds the main screen, then clicks
 * views, raises zones with ShadowNetCore.triggerZone and checks texts, icons, started activities,
 * toasts, notification channels and saved preferences. setUp calls AppDriver.resetStandIns before
 * every test, and mainScreen keeps the controller of the last main screen built so a test can
 * drive its lifecycle. AppDriver.idle follows each action before its effect is checked. Helpers at
 * the end click list rows, find dialog buttons by label, simulate a slide gesture and save
 * screenshots through StartApp.save.
 */
package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.MaApplication;
import com.database.MaDataBase;
import com.activity.MaAlarmLogsActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.activity.MaGestureLockManageActivity;
import com.activity.MaIndexActivity;
import com.activity.MaIndexExActivity;
import com.activity.MaIpcListActivity;
import com.activity.MaLocalShotScreenActivity;
import com.activity.MaLocalVideoActivity;
import com.activity.MaMainActivity;
import com.activity.MaSettingActivity;
import com.activity.MaSettingAlarmSoundActivity;
import com.miledor.SettingAboutVersionActivity;
import com.miledor.SettingBypassActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.miledor.SettingSystemActivity;
import com.seldeto.api.ShadowNetCore;
import com.seldeto.manage.NetManageAll;
import com.util.SharedPreferencesUtil;
import com.zenratro.MaIpcAcousticCommunicationExActivity;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Arm/stay/disarm/clear on the index tab (per area on type 2), the alarm log,
 * alarm popups and sound, reboot / factory reset / logout and the push token on the settings tab,
 * and ProgramFinish after leaving the panel settings tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArmAndSettingsTest {
  /**
   * The application from RuntimeEnvironment; used for system services, for shadowOf checks on
   * started and stopped services and activities, and by text() to resolve strings.
   */
  private Application app;
  /**
   * Set by main() on every login, so it holds the most recent main screen; the area test pauses,
   * stops and destroys it through this field.
   */
  private ActivityController<MaMainActivity> mainScreen;

  @Before
  public void setUp() {
    // As Android 14 does for an app targeting it: a receiver of app broadcasts must say whether it is exported.
    System.setProperty("robolectric.validateReceiverExportFlags", "true");
    // Run before each test, and again mid-test before a second login, as the shortcut test does.
    AppDriver.resetStandIns();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() {
    // System properties are shared by the whole JVM, so the flag is removed to keep it from
    // reaching other test classes.
    System.clearProperty("robolectric.validateReceiverExportFlags");
  }

  // ------------------------------------------------------------------ index tab

  @Test
  public void indexTabArmsStaysAndDisarmsAndALaterGetShowsIt() throws Exception {
    // Account 10001 opens on MaIndexActivity; the cast throws ClassCastException if another tab is
    // current.
    MaMainActivity main = main("10001", "admin123");
    MaIndexActivity index = (MaIndexActivity) main.getCurrentActivity();
    TextView status = index.findViewById(R.id.tv_status);
    // The status line is the prefix string followed by the state string, and a fresh login starts
    // disarmed.
    assertEquals(text(R.string.device_index_status) + text(R.string.all_system_disarm), status.getText().toString());

    AppDriver.click(index, R.id.btn_leaveDefense); // the panel pushes 3401, the screen follows
    assertEquals(text(R.string.device_index_status) + text(R.string.all_system_arm), status.getText().toString());
    AppDriver.click(index, R.id.btn_stayDefense);
    assertEquals(text(R.string.device_index_status) + text(R.string.all_system_stay), status.getText().toString());
    AppDriver.click(index, R.id.btn_clearAlarm); // clearing alarms leaves the arm state
    assertEquals(text(R.string.device_index_status) + text(R.string.all_system_stay), status.getText().toString());
    StartApp.save(main, "t6_index_stay");

    // Coming back to the tab asks the panel again (GetAlarmStatus): it kept what was set.
    status.setText("");
    // The text was blanked just above, so the stay text seen after returning to tab 0 must come
    // from the panel being asked again, not from what was left on screen.
    AppDriver.showTab(main, 2);
    AppDriver.showTab(main, 0);
    assertEquals(text(R.string.device_index_status) + text(R.string.all_system_stay), status.getText().toString());
    AppDriver.click(index, R.id.btn_cancelDefense);
    assertEquals(text(R.string.device_index_status) + text(R.string.all_system_disarm), status.getText().toString());
  }

  @Test
  public void officePanelArmsOneAreaOnTheAreaIndex() throws Exception {
    // Account 20001 opens on MaIndexExActivity, the per-area index.
    MaMainActivity main = main("20001", "office123");
    MaIndexExActivity index = (MaIndexExActivity) main.getCurrentActivity();
    // Area 2 is picked before arming, so only that area should change.
    AppDriver.click(index, R.id.ibtn_area_2);
    AppDriver.click(index, R.id.btn_leaveDefense);
    assertEquals(text(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    // Area 1 keeps its disarmed icon while area 2 shows armed.
    assertIcon(index, R.id.iv_area_1, R.drawable.index_safety_cancel);
    assertIcon(index, R.id.iv_area_2, R.drawable.index_safety_defense);

    // A later GetArea still shows area 2 armed after the icons were reset.
    ((ImageView) index.findViewById(R.id.iv_area_2)).setImageResource(R.drawable.index_safety_cancel);
    // As on the plain index, the icon was reset just above, so the armed icon after the tab round
    // trip must come from a new query.
    AppDriver.showTab(main, 2);
    AppDriver.showTab(main, 0);
    assertIcon(index, R.id.iv_area_2, R.drawable.index_safety_defense);
    StartApp.save(main, "t6_index_areas");

    // Leaving the main screen destroys the index, which then no longer hears arm changes.
    mainScreen.pause().stop().destroy();
    // After destroy, no receiver for ARM_STATUS_CHANGED may remain registered with the
    // application.
    assertTrue(shadowOf(app).getReceiversForIntent(new Intent("ARM_STATUS_CHANGED")).isEmpty());
  }

  @Test
  public void indexShortcutsOpenTheirScreensAndTheCameraListOnlyForTheAdmin() {
    // The admin list has five rows; each is clicked in turn and the started activity class is
    // compared by position, so expected must follow the list order.
    MaIndexActivity admin = (MaIndexActivity) main("10001", "admin123").getCurrentActivity();
    Class<?>[] expected = {SettingBypassActivity.class, SettingSmartSwtichActivity.class, SettingLogActivity.class,
        MaAlarmLogsActivity.class, MaIpcListActivity.class};
    ListView list = admin.findViewById(R.id.lv_module);
    assertEquals(expected.length, list.getAdapter().getCount());
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i].getName(), clickRow(admin, list, i).getComponent().getClassName());
    }
    // Reset before the second login, so the user account starts from the same state as the admin
    // did.
    AppDriver.resetStandIns();
    MaIndexActivity user = (MaIndexActivity) main("10002", "user123").getCurrentActivity();
    // Only the row count is checked for the plain user, not which row is absent.
    assertEquals(4, ((ListView) user.findViewById(R.id.lv_module)).getAdapter().getCount());
  }

  /** A camera's own arm state goes through NetManageAll (Client/SetAlarmStatus, CurrentStatus). */
  @Test
  public void cameraArmStateIsKeptThroughNetManageAll() {
    main("10001", "admin123");
    String did = "FOUS-000001-ABCDE";
    // A camera not yet set reports status 0.
    assertEquals(0, NetManageAll.getSingleton().getIpcInfo(did).getDevStatus());
    HashMap<String, String> set = new HashMap<String, String>();
    set.put("DevStatus", "S32,0,3|2");
    NetManageAll.getSingleton().reqSimpleSet(null, did, "Client", "SetAlarmStatus", set, new String[] {"DevStatus"});
    AppDriver.idle();
    // After the set, the camera's stored status reads 2.
    assertEquals(2, NetManageAll.getSingleton().getIpcInfo(did).getDevStatus());
    // Status is forced to -1 first, so reading 2 afterwards can only come from the CurrentStatus
    // answer and not from the earlier set.
    NetManageAll.getSingleton().getIpcInfo(did).setDevStatus(-1);
    NetManageAll.getSingleton().reqSimpleSet(null, did, "Client", "CurrentStatus", new HashMap<String, String>(),
        new String[] {"DevStatus"});
    AppDriver.idle();
    assertEquals(2, NetManageAll.getSingleton().getIpcInfo(did).getDevStatus());
  }

  // ------------------------------------------------------------------ alarm log

  @Test
  public void alarmLogListsWhatThePushServiceStoredAndDeletesAll() throws Exception {
    MaMainActivity main = main("10001", "admin123");
    MaIndexActivity index = (MaIndexActivity) main.getCurrentActivity();
    AppDriver.click(index, R.id.btn_leaveDefense);          // pushed 3401
    assertTrue(ShadowNetCore.triggerZone("10001", 1));      // pushed 1134, front door
    AppDriver.idle();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The pushes above leave a notification channel; opening the log must remove it.
    assertNotNull(nm.getNotificationChannel("ff10"));

    // Row 3 is the fourth admin shortcut, MaAlarmLogsActivity in the expected order of the
    // shortcut test; the activity is then built from the returned intent.
    Intent open = clickRow(index, (ListView) index.findViewById(R.id.lv_module), 3);
    MaAlarmLogsActivity logs = Robolectric.buildActivity(MaAlarmLogsActivity.class, open).setup().visible().get();
    AppDriver.idle();
    assertNull(nm.getNotificationChannel("ff10"));
    ListView list = logs.findViewById(R.id.lv_setting_system);
    // Exactly two entries: the arm push and the zone push.
    assertEquals(2, list.getAdapter().getCount());
    java.util.Set<String> newest = new java.util.HashSet<String>();
    for (int i = 0; i < 2; i++) {
      Cursor c = (Cursor) list.getAdapter().getItem(i);
      newest.add(c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_CID)) + " zone " + c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_ZONE)));
    }
    // Each row reads as code plus zone; a set is compared, so the order of the two rows is not
    // asserted.
    assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("3401 zone 0", "1134 zone 1")), newest);
    StartApp.save(logs, "t6_alarm_logs");

    // The right title button asks for confirmation; after all_sure the same adapter must be empty.
    AppDriver.click(logs, R.id.btn_right);
    clickButton(ShadowDialog.getLatestDialog(), text(R.string.all_sure));
    assertEquals(0, list.getAdapter().getCount());
  }

  // ------------------------------------------------------------------ popups and sound

  @Test
  public void alarmPopupSwitchStopsAndRestartsAlarmPopups() throws Exception {
    MaMainActivity main = main("10001", "admin123");
    // Tab 2 is the settings screen.
    MaSettingActivity settings = settings(main);
    View slip = settings.findViewById(R.id.sbtn_alarmSwitch);
    // A press near the right edge released at x 10 moves the switch off; the reverse slide below
    // turns it back on.
    slide(slip, slip.getWidth() - 10, 10);                   // slide to off
    StartApp.save(main, "t6_settings_popups_off");
    assertFalse(SharedPreferencesUtil.getAlarmSwitch());
    assertFalse(MaApplication.isAlarm());
    // Earlier starts are cleared so the null check below sees only what the zone alarm starts.
    shadowOf(app).clearNextStartedActivities();
    assertTrue(ShadowNetCore.triggerZone("10001", 8));       // panic button
    AppDriver.idle();
    assertNull(shadowOf(app).getNextStartedActivity());

    slide(slip, 10, slip.getWidth() - 10);                   // slide to on
    assertTrue(MaApplication.isAlarm());
    assertTrue(ShadowNetCore.triggerZone("10001", 8));
    AppDriver.idle();
    // With popups on, the same alarm starts MaDeviceAlarmDialogActivity.
    assertEquals(MaDeviceAlarmDialogActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void pickedAlarmSoundIsSavedAndPlayedOnTheNextAlarm() throws Exception {
    // An empty file is enough: the shadow player takes its 2000 ms duration and zero preparation
    // delay from the MediaInfo registered below, not from the file.
    File sound = new File(app.getFilesDir(), "chime.ogg");
    new FileOutputStream(sound).close();
    // Set before any query, because the provider's single row reads this static.
    MediaLibrary.path = sound.getPath();
    // Registers MediaLibrary under the MediaStore authority, so media queries from the picker
    // reach it.
    Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    MaSettingActivity settings = settings(main("10001", "admin123"));

    // Its row is hidden in the settings list; its click opens the picker.
    settings.findViewById(R.id.layout_alarmSound).performClick();
    // The row click starts the picker; its intent is taken from the shadow and used to build the
    // activity by hand.
    Intent open = shadowOf(settings).getNextStartedActivity();
    MaSettingAlarmSoundActivity picker =
        Robolectric.buildActivity(MaSettingAlarmSoundActivity.class, open).setup().visible().get();
    ListView list = picker.findViewById(R.id.lv_alarm_sound);
    // MediaLibrary returns one row, so the list holds one more entry besides it; clicking position
    // 1 stores the library file's path.
    assertEquals(2, list.getAdapter().getCount());
    list.performItemClick(list.getChildAt(1), 1, 1);
    assertEquals(sound.getPath(), SharedPreferencesUtil.getAlarmSoundPath());
    // Opened again, the picker shows the saved choice.
    picker = Robolectric.buildActivity(MaSettingAlarmSoundActivity.class, open).setup().visible().get();
    // A second picker built from the same intent comes up with position 1 checked.
    assertEquals(1, ((ListView) picker.findViewById(R.id.lv_alarm_sound)).getCheckedItemPosition());
    StartApp.save(picker, "t6_alarm_sound");

    assertTrue(ShadowNetCore.triggerZone("10001", 8));
    AppDriver.idle();
    // The player used for the alarm is read from the static field by reflection.
    MediaPlayer player = ReflectionHelpers.getStaticField(MaApplication.class, "m_mediaPlay");
    assertEquals(DataSource.toDataSource(sound.getPath()), shadowOf(player).getDataSource());
    assertTrue(player.isPlaying());
    // Stopped so the next alarm starts from a quiet player.
    MaApplication.stopPlaySound();

    // The picked file is deleted afterwards (the phone's player cannot open it): the next alarm plays the default beep.
    assertTrue(sound.delete());
    // The shadow player is keyed by data source, not by the file on disk, so the exception is
    // registered to make opening that path fail.
    ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()), new FileNotFoundException(sound.getPath()));
    assertTrue(ShadowNetCore.triggerZone("10001", 8));
    AppDriver.idle();
    player = ReflectionHelpers.getStaticField(MaApplication.class, "m_mediaPlay");
    // After the failure the alarm falls back to the app's raw beep resource URI.
    assertEquals(DataSource.toDataSource("android.resource://com.cyrevik/" + R.raw.beep), shadowOf(player).getDataSource());
    assertTrue(player.isPlaying());
    MaApplication.stopPlaySound();
  }

  // ------------------------------------------------------------------ reboot, factory reset, logout

  @Test
  public void rebootRestartsThePanel() {
    // Reboot asks for confirmation; all_sure sends it and a success toast follows.
    MaSettingActivity settings = settings(main("10001", "admin123"));
    AppDriver.click(settings, R.id.layout_reboot);
    clickButton(ShadowDialog.getLatestDialog(), text(R.string.all_sure));
    assertEquals(text(R.string.setting_reboot_success), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void factoryResetNeedsTheLoginPasswordAndRestoresThePanel() throws Exception {
    MaMainActivity main = main("10001", "admin123");
    // Armed first, so the later disarmed status proves the reset cleared it.
    AppDriver.click(main.getCurrentActivity(), R.id.btn_leaveDefense);
    MaSettingActivity settings = settings(main);

    // A password one character short of the login password gets the error toast and leaves the
    // main screen open.
    factoryReset(settings, "admin12");
    assertEquals(text(R.string.setting_title_gesture_err), ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());

    // The login password resets the panel, closes the main screen and turns auto login off.
    factoryReset(settings, "admin123");
    assertEquals(text(R.string.setting_factory_success), ShadowToast.getTextOfLatestToast());
    assertTrue(main.isFinishing());
    assertFalse(SharedPreferencesUtil.isAutoLogin());

    // The panel is back to its first state: disarmed.
    MaIndexActivity index = (MaIndexActivity) main("10001", "admin123").getCurrentActivity();
    // A fresh login after the reset shows the disarmed status again.
    assertEquals(text(R.string.device_index_status) + text(R.string.all_system_disarm),
        ((TextView) index.findViewById(R.id.tv_status)).getText().toString());
  }

  @Test
  public void logoutStopsPushClearsNotificationsAndCloses() {
    MaMainActivity main = main("10001", "admin123");
    Activity index = main.getCurrentActivity();
    AppDriver.click(index, R.id.btn_leaveDefense); // a notification on channel ff10
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(nm.getNotificationChannel("ff10"));
    MaSettingActivity settings = settings(main);
    AppDriver.click(settings, R.id.layout_quit);
    clickButton(ShadowDialog.getLatestDialog(), text(R.string.all_sure));

    // The first service stopped after logout is PushService.
    assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    // Its 60 s restart alarm is cancelled too, so push does not come back with the old account.
    assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    // The stored push token is emptied.
    assertEquals("", SharedPreferencesUtil.getPushToken());
    assertNull(nm.getNotificationChannel("ff10"));
    assertFalse(SharedPreferencesUtil.isAutoLogin());
    assertTrue(main.isFinishing());
    // The server ended the session: a panel command gets no answer any more.
    ShadowToast.reset();
    // Toasts were reset just above, so null here means no toast at all followed the command.
    AppDriver.click(index, R.id.btn_cancelDefense);
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void settingsRowsOpenTheirScreens() {
    // Each row is paired by index with the activity it must start; rows and expected must keep the
    // same length and order.
    MaSettingActivity settings = settings(main("10001", "admin123"));
    int[] rows = {R.id.layout_record, R.id.layout_picture, R.id.layout_wifi, R.id.layout_gesturelock,
        R.id.layout_device_info};
    Class<?>[] expected = {MaLocalVideoActivity.class, MaLocalShotScreenActivity.class,
        MaIpcAcousticCommunicationExActivity.class, MaGestureLockManageActivity.class, SettingAboutVersionActivity.class};
    for (int i = 0; i < rows.length; i++) {
      AppDriver.click(settings, rows[i]);
      assertEquals(expected[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
  }

  // ------------------------------------------------------------------ push token

  @Test
  public void longPressOnTheLogoShowsThePushToken() throws Exception {
    MaMainActivity main = main("10001", "admin123");
    MaSettingActivity settings = settings(main);
    String token = SharedPreferencesUtil.getPushToken();
    // Login stores a token of 140 characters.
    assertEquals(140, token.length());
    // A long press on the logo opens a dialog whose message includes the token after the
    // PushToken: label.
    settings.findViewById(R.id.imageView1).performLongClick();
    AppDriver.idle();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(dialog).getMessage().toString().contains("PushToken:" + token));
    saveDialog(dialog, "t6_push_token");
  }

  // ------------------------------------------------------------------ ProgramFinish

  @Test
  public void programFinishIsSentThreeSecondsAfterLeavingTheSettingsTab() throws Exception {
    MaMainActivity main = main("10001", "admin123");
    // Tab 1 is a menu grid; item 2 opens SettingSystemActivity, built below from the started
    // intent.
    Activity menu = AppDriver.showTab(main, 1);
    android.widget.GridView grid = menu.findViewById(R.id.gv_setting);
    grid.performItemClick(grid.getChildAt(2), 2, 2);
    Intent open = shadowOf(menu).getNextStartedActivity();
    assertEquals(SettingSystemActivity.class.getName(), open.getComponent().getClassName());
    SettingSystemActivity system = Robolectric.buildActivity(SettingSystemActivity.class, open).setup().get();
    AppDriver.idle();
    // The right button saves and marks parameters as set.
    AppDriver.click(system, R.id.btn_right);
    assertTrue(MaApplication.isSetPara());

    // The log is cleared so only replies logged after leaving the tab count.
    ShadowLog.clear();
    AppDriver.showTab(main, 0);
    // Real sleeps are used, and the reply must be missing after 2 s and present after 3.5 s,
    // bounding when it is sent.
    Thread.sleep(2000);
    AppDriver.idle();
    assertFalse(programFinishAnswered());
    Thread.sleep(1500);
    AppDriver.idle();
    assertTrue(programFinishAnswered());
    // The flag is cleared once ProgramFinish is answered.
    assertFalse(MaApplication.isSetPara());
  }

  // ------------------------------------------------------------------ helpers

  /** The phone's media library with one alarm sound (the host has none). */
  public static class MediaLibrary extends ContentProvider {
    /**
     * Static so the test can set it before Robolectric creates the provider.
     */
    static String path;

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // The cursor takes the caller's projection, and addRow needs exactly two values per row, so
      // the projection must have two columns, title then path.
      MatrixCursor c = new MatrixCursor(projection);
      c.addRow(new Object[] {"Chime", path});
      return c;
    }

    /**
     * The write methods change nothing, so the picker can only read.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * Scans the log lines captured by ShadowLog for the exact success reply; without the clear in
   * the test, an older reply would also count.
   */
  private static boolean programFinishAnswered() {
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.msg != null && item.msg.contains("<ProgramFinish><Err>ERR|00</Err></ProgramFinish>")) {
        return true;
      }
    }
    return false;
  }

  /** Logs in, runs the push service that login started (the host runs no services) and opens the tabs. */
  private MaMainActivity main(String id, String pwd) {
    // Login returns the intent for the next screen; the service it started is taken from the
    // shadow and run by hand with create and startCommand, flags 0 and start id 1.
    Intent next = AppDriver.login(id, pwd);
    Intent push = shadowOf(app).getNextStartedService();
    Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
    // Kept in mainScreen so a test can later move this screen through its lifecycle.
    mainScreen = Robolectric.buildActivity(MaMainActivity.class, next).setup().visible();
    AppDriver.idle();
    return mainScreen.get();
  }

  private static MaSettingActivity settings(MaMainActivity main) {
    // Tab 2 must be MaSettingActivity, otherwise the cast throws.
    return (MaSettingActivity) AppDriver.showTab(main, 2);
  }

  /**
   * Confirms the first dialog, then types the password into the first EditText of the password
   * dialog, saves a screenshot and confirms it, idling after each confirm.
   */
  private static void factoryReset(MaSettingActivity settings, String password) throws Exception {
    AppDriver.click(settings, R.id.layout_factory);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppDriver.idle();
    AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
    AppDriver.find(input.getWindow().getDecorView(), EditText.class).setText(password);
    saveDialog(input, "t6_factory_password");
    input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppDriver.idle();
  }

  /**
   * getView builds a fresh row view, so a row can be clicked even if the list has not laid it out;
   * returns the next started intent, or null if none.
   */
  private static Intent clickRow(android.app.Activity a, ListView list, int position) {
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    return shadowOf(a).getNextStartedActivity();
  }

  /**
   * Sends only a down event and an up event 50 ms later at y 10, with no move events between, then
   * idles.
   */
  private static void slide(View v, float fromX, float toX) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
    AppDriver.idle();
  }

  /**
   * The first Button whose text equals the label is clicked; if none matches, the test fails with
   * the label.
   */
  private static void clickButton(Dialog dialog, String label) {
    for (Button b : findAll(dialog.getWindow().getDecorView(), Button.class, new java.util.ArrayList<Button>())) {
      if (label.contentEquals(b.getText())) {
        b.performClick();
        AppDriver.idle();
        return;
      }
    }
    fail("no button " + label);
  }

  /**
   * Depth-first walk, each view before its children; matches are appended to out, which is
   * returned.
   */
  private static <T extends View> java.util.List<T> findAll(View root, Class<T> type, java.util.List<T> out) {
    if (type.isInstance(root)) {
      out.add(type.cast(root));
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        findAll(((ViewGroup) root).getChildAt(i), type, out);
      }
    }
    return out;
  }

  /**
   * Compares the resource id the drawable was created from, as recorded by the Robolectric shadow,
   * not its pixels.
   */
  private static void assertIcon(android.app.Activity a, int id, int drawable) {
    assertEquals(drawable, shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
  }

  private String text(int id) {
    return app.getString(id);
  }

  /**
   * Saves the dialog's whole decor view.
   */
  private static void saveDialog(Dialog d, String name) throws Exception {
    StartApp.save(d.getWindow().getDecorView(), name);
  }
}
