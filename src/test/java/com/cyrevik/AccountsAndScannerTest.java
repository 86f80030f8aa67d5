package com.cyrevik;

import static com.cyrevik.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.activity.MaAccountActivity;
import com.activity.MaCaptureActivity;
import com.activity.MaCreateActivity;
import com.activity.MaIpcEditActivity;
import com.activity.MaIpcListActivity;
import com.activity.MaLoginActivity;
import com.activity.MaMainActivity;
import com.database.MaDataBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miledor.SettingEditParaActivity;
import com.miledor.SettingEditParaMaxAreaActivity;
import com.util.SharedPreferencesUtil;
import com.zxing.camera.CameraManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Saved accounts (import by QR), scanning a QR code to add a camera, and the scanner's third use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsAndScannerTest {
  /**
   * Reads the account table for accountCount.
   */
  private MaDataBase m_db;

  @Before
  public void setUp() {
    // Static state left by earlier tests is cleared.
    AppDriver.resetStandIns();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // The scan screen's beep (res/raw) plays for 200 ms on the host's media player.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    // The app keeps one database helper per process: start each test without saved accounts.
    m_db = new MaDataBase(RuntimeEnvironment.getApplication());
    // Deleted only if present, so a first run with no table does not fail.
    if (m_db.isTableExist(MaDataBase.TABLE_ACCOUNT)) {
      m_db.deleteTable(MaDataBase.TABLE_ACCOUNT);
    }
  }

  @Test
  public void addedAccountIsOfferedByTheDropDownAndLogsIn() throws Exception {
    ActivityController<MaLoginActivity> login = AppDriver.loginScreen("10002", "user123");
    MaCreateActivity create = openAdd(login.get());
    AppDriver.type(create, R.id.edt_account, "Home");
    AppDriver.type(create, R.id.edt_id, "10001");
    AppDriver.type(create, R.id.edt_psw, "admin123");
    AppDriver.type(create, R.id.edt_ip, "127.0.0.1");
    AppDriver.click(create, R.id.btn_right);
    assertTrue(create.isFinishing());
    // The login screen rereads the saved accounts on resume.
    login.pause().resume();

    // The login screen keeps the account it had; the drop-down offers the new one.
    TextView user = login.get().findViewById(R.id.tv_userId);
    assertEquals("10002", user.getText().toString());
    AppDriver.click(login.get(), R.id.layout_userId);
    ListView list = latestPopup().getContentView().findViewById(R.id.lv_account);
    // The account from loginScreen plus the new one; row 1 is the new one.
    assertEquals(2, list.getCount());
    clickRow(list, 1);
    assertEquals("Home", user.getText().toString());
    StartApp.save(login.get(), "account_login_home");

    Intent next = AppDriver.clickLogin(login.get());
    assertNotNull(next);
    assertEquals(MaMainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("10001", SharedPreferencesUtil.getLoginUserId());
    assertEquals(18034, SharedPreferencesUtil.getLoginPort());
  }

  @Test
  public void editChangesTheSavedAccountAndEmptyFieldsAreRefused() throws Exception {
    ActivityController<MaLoginActivity> login = AppDriver.loginScreen("10001", "old");
    MaAccountActivity accounts = openAccounts(login.get());
    ListView list = accounts.findViewById(R.id.lv_account);
    clickRow(list, 0);
    MaCreateActivity edit = started(accounts, MaCreateActivity.class);
    assertEquals("10001", text(edit, R.id.edt_id));
    assertEquals("old", text(edit, R.id.edt_psw));
    assertEquals("127.0.0.1", text(edit, R.id.edt_ip));
    StartApp.save(edit, "account_edit");

    // An empty password is refused with a toast and the editor stays open.
    AppDriver.type(edit, R.id.edt_psw, "");
    AppDriver.click(edit, R.id.btn_right);
    assertFalse(edit.isFinishing());
    assertEquals(edit.getString(R.string.all_content_null), ShadowToast.getTextOfLatestToast());

    AppDriver.type(edit, R.id.edt_psw, "admin123");
    AppDriver.click(edit, R.id.btn_right);
    assertTrue(edit.isFinishing());
    // Still one row: editing replaces the account instead of adding one.
    assertEquals(1, accountCount());

    login.pause().resume();
    assertEquals("admin123", text(login.get(), R.id.edv_psw));
    assertNotNull(AppDriver.clickLogin(login.get()));
  }

  /** A server name longer than the app's 128-byte address field is cut to it: the login goes out, no crash. */
  @Test
  public void overlongServerNameIsCutToItsField() throws Exception {
    ActivityController<MaLoginActivity> login = AppDriver.loginScreen("10001", "admin123");
    MaAccountActivity accounts = openAccounts(login.get());
    clickRow(accounts.findViewById(R.id.lv_account), 0);
    MaCreateActivity edit = started(accounts, MaCreateActivity.class);
    // 132 characters, 4 more than the 128-byte field.
    AppDriver.type(edit, R.id.edt_ip, "alarm-receiving-centre.north-district.regional-security-services"
        + ".example-holding-group.customer-portal.eu-west-1.alarm-cloud.example"); // 132 characters
    AppDriver.click(edit, R.id.btn_right);
    login.pause().resume();
    // null: no main screen was started.
    assertNull(AppDriver.clickLogin(login.get())); // no answer from that name: no crash, no main screen
    // A real 60.5 s wait, so the timeout fires within this test and its toast can be checked.
    Thread.sleep(60500); // the login's own 60 s wait ends before the next test
    AppDriver.idle();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_network_timeout), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void deletedAccountLeavesTheListAndTheLoginScreen() throws Exception {
    // Two accounts are saved; the second call leaves 10001 selected.
    AppDriver.loginScreen("10002", "user123");
    ActivityController<MaLoginActivity> login = AppDriver.loginScreen("10001", "admin123");
    MaAccountActivity accounts = openAccounts(login.get());
    ListView list = accounts.findViewById(R.id.lv_account);
    assertEquals(2, list.getCount());
    StartApp.save(accounts, "account_list");
    // A long press on the selected account (10001) asks before deleting it.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The confirm button is found by its text.
    findText(dialog.getWindow().getDecorView(), accounts.getString(R.string.all_sure)).performClick();
    AppDriver.idle();
    assertEquals(1, list.getCount());
    assertEquals(1, accountCount());

    // Back on the login screen the remaining account takes its place.
    login.pause().resume();
    assertEquals("10002", text(login.get(), R.id.tv_userId));
    assertEquals("user123", text(login.get(), R.id.edv_psw));
  }

  /** Mode 2: a scanned account code fills the new account, which is then saved. */
  @Test
  public void scannedAccountCodeFillsTheNewAccount() throws Exception {
    ActivityController<MaLoginActivity> login = AppDriver.loginScreen("10002", "user123");
    MaCreateActivity create = openAdd(login.get());
    AppDriver.click(create, R.id.btn_scan_code);
    // An account code carries Id, Pwd, Ip and Port.
    Intent result = scan(create, "{\"Id\":\"10001\",\"Pwd\":\"admin123\",\"Ip\":\"127.0.0.1\",\"Port\":\"18034\"}",
        "capture_account");
    assertNotNull(result);
    assertEquals("10001", text(create, R.id.edt_id));
    assertEquals("admin123", text(create, R.id.edt_psw));
    assertEquals("127.0.0.1", text(create, R.id.edt_ip));
    assertEquals("18034", text(create, R.id.edt_port));
    AppDriver.click(create, R.id.btn_right);
    assertEquals(2, accountCount());

    // A code whose port is not a number is refused on saving, and nothing is saved.
    create = openAdd(login.get());
    AppDriver.click(create, R.id.btn_scan_code);
    // "18O34" has a letter O: the scan accepts it and only saving refuses it.
    assertNotNull(scan(create, "{\"Id\":\"10001\",\"Pwd\":\"admin123\",\"Ip\":\"127.0.0.1\",\"Port\":\"18O34\"}",
        "capture_account_bad_port"));
    AppDriver.click(create, R.id.btn_right);
    assertFalse(create.isFinishing());
    assertEquals(create.getString(R.string.all_set_format_err), ShadowToast.getTextOfLatestToast());
    assertEquals(2, accountCount());
  }

  /** Mode 1: a camera code {T:224, D} fills the Did of a new camera. */
  @Test
  public void scannedCameraCodeFillsTheNewCamerasDid() throws Exception {
    MaMainActivity main = AppDriver.mainScreen("10001", "admin123");
    MaIpcListActivity ipcList = (MaIpcListActivity) openItem(main.getCurrentActivity(), R.id.lv_module, 4);
    AppDriver.click(ipcList, R.id.iv_more);
    MaIpcEditActivity edit = started(ipcList, MaIpcEditActivity.class);
    ListView rows = edit.findViewById(R.id.lv_setting_system);
    // The last settings row is the one that starts the scan.
    View scanRow = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
    scanRow.findViewById(R.id.layout_button).performClick();
    // null: a camera code opens a dialog first and the scan screen stays open.
    assertNull(scan(edit, "{\"T\":\"224\",\"D\":\"123456\"}", "capture_camera"));
    // The result dialog shows the id; its add button hands it back.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("FOUS-123456-KNLG", ((TextView) dialog.findViewById(R.id.tv_deviceId)).getText().toString());
    dialog.findViewById(R.id.btn_negative).performClick();
    // Once the add button is pressed the scan screen finishes with a result.
    assertNotNull(finishScan(edit));
    assertNotNull(findText(rows.getAdapter().getView(0, null, rows), "FOUS-123456-KNLG"));

    // Saved, the panel takes the camera and the list shows it.
    ListView cameras = ipcList.findViewById(R.id.lv_setting_system);
    int s32Before = cameras.getAdapter().getCount();
    AppDriver.click(edit, R.id.btn_right);
    assertTrue(edit.isFinishing());
    assertEquals(edit.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    // The result is handed to the list by hand; the test runner does not deliver it.
    shadowOf(ipcList).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    assertEquals(s32Before + 1, cameras.getAdapter().getCount());
    assertNotNull(findText(cameras.getAdapter().getView(s32Before, null, cameras), "FOUS-123456-KNLG"));
  }

  /** Mode 3: a scanned wireless id fills the sensor editor and is sent to the panel. */
  @Test
  public void scannedWirelessIdFillsTheSensorEditor() throws Exception {
    Activity sensors = openItem(wirelessMenu("10001", "admin123"), R.id.lv_setting_system, 1);
    SettingEditParaActivity edit = (SettingEditParaActivity) openItem(sensors, R.id.lv_list, 3);
    Intent editRequest = edit.getIntent();
    AppDriver.click(edit, R.id.btn_scan_code);
    assertNotNull(scan(edit, "{\"WlId\":\"200100077\"}", "capture_wireless"));
    assertEquals("200100077", text(edit, R.id.edt_content));
    AppDriver.click(edit, R.id.btn_right);
    shadowOf(sensors).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    AppDriver.idle();
    assertEquals(edit.getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    ListView rows = sensors.findViewById(R.id.lv_list);
    assertNotNull(findText(rows.getAdapter().getView(3, null, rows), "200100077"));
  }

  /** Mode 3 on a type 2 panel: a bare nine-digit code fills the remote editor that carries areas. */
  @Test
  public void bareWirelessCodeFillsTheAreaRemoteEditor() throws Exception {
    Activity remotes = openItem(wirelessMenu("20001", "office123"), R.id.lv_setting_system, 0);
    SettingEditParaMaxAreaActivity edit = (SettingEditParaMaxAreaActivity) openItem(remotes, R.id.lv_list, 2);
    AppDriver.click(edit, R.id.btn_scan_code);
    assertNotNull(scan(edit, "100200077", "capture_wireless_area"));
    assertEquals("100200077", text(edit, R.id.edt_content));
  }

  /**
   * Codes that do not fit the scan's use are refused with a toast and no result: a camera code of
   * an unknown type, an account code without its port, a wireless code of the wrong length. The
   * camera dialog's other button goes on scanning, and the {S} camera form is taken as it is.
   */
  @Test
  public void codesThatDoNotFitAreRefusedAndScanningGoesOn() throws Exception {
    // The refusal toast joins the two strings with a comma.
    String refused = RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_fail) + ","
        + RuntimeEnvironment.getApplication().getString(R.string.capture_code_error);
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    // Indexed by mode - 1: an unknown type for mode 1, an account code with no Port for mode 2,
    // eight digits for mode 3.
    String[] codes = {"{\"T\":\"226\",\"D\":\"123456\"}", "{\"Id\":\"1\",\"Pwd\":\"2\",\"Ip\":\"127.0.0.1\"}", "12345678"};
    for (int mode = 1; mode <= 3; mode++) {
      caller.startActivityForResult(new Intent(caller, MaCaptureActivity.class)
          .putExtra(MaCaptureActivity.ACTIVITY_CLASS, mode), 1);
      assertNull(scan(caller, codes[mode - 1], "capture_refused"));
      assertTrue(m_capture.get().isFinishing());
      assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    caller.startActivityForResult(new Intent(caller, MaCaptureActivity.class)
        .putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_IPC), 1);
    assertNull(scan(caller, "{\"S\":\"FOUS-000001-ABCDE\"}", "capture_s"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("FOUS-000001-ABCDE", ((TextView) dialog.findViewById(R.id.tv_deviceId)).getText().toString());
    // This button closes the dialog and keeps the scan screen open.
    dialog.findViewById(R.id.btn_positive).performClick();
    assertFalse(dialog.isShowing());
    // A second frame goes to the scan screen that is still open, without a new scan call.
    showCode("{\"T\":\"225\",\"D\":\"000002\"}");
    dialog = ShadowDialog.getLatestDialog();
    assertEquals("FOUS-000002-IHZNE", ((TextView) dialog.findViewById(R.id.tv_deviceId)).getText().toString());
    dialog.findViewById(R.id.btn_negative).performClick();
    assertEquals("STR,31|FOUS-000002-IHZNE", finishScan(caller).getStringExtra("DID_XMLVAL"));
  }

  // ---- helpers ----

  private MaAccountActivity openAccounts(MaLoginActivity login) {
    AppDriver.click(login, R.id.btn_account);
    return started(login, MaAccountActivity.class);
  }

  private MaCreateActivity openAdd(MaLoginActivity login) {
    MaAccountActivity accounts = openAccounts(login);
    AppDriver.click(accounts, R.id.btn_right);
    return started(accounts, MaCreateActivity.class);
  }

  /** Runs the activity the given one started (for a result or not) and returns it. */
  private static <T extends Activity> T started(Activity from, Class<T> cls) {
    Intent intent = shadowOf(from).peekNextStartedActivity();
    assertNotNull(intent);
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    // Consumed, so the next peek sees the next started activity.
    shadowOf(from).getNextStartedActivity();
    T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
    AppDriver.idle();
    return a;
  }

  /**
   * The scan screen scan() opened, kept for showCode and finishScan.
   */
  private ActivityController<MaCaptureActivity> m_capture;
  /**
   * The intent that opened it, needed to hand its result back.
   */
  private Intent m_scanRequest;

  /**
   * Runs the scan screen the given activity started for a result, shows its camera a QR code of
   * text and returns what it handed back (null while it stays open; see finishScan).
   */
  private Intent scan(Activity from, String text, String screen) throws Exception {
    // Takes the request off the queue, so each scan consumes its own.
    m_scanRequest = shadowOf(from).getNextStartedActivityForResult().intent;
    assertEquals(MaCaptureActivity.class.getName(), m_scanRequest.getComponent().getClassName());
    m_capture = Robolectric.buildActivity(MaCaptureActivity.class, m_scanRequest).setup().visible();
    MaCaptureActivity capture = m_capture.get();
    // The preview surface comes up: the scan screen opens the camera.
    SurfaceView surface = capture.findViewById(R.id.preview_view);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
    // Iterated over a copy, so a callback that registers or removes callbacks does not break the
    // loop.
    for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
      cb.surfaceCreated(holder);
      cb.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
    }
    AppDriver.idle();
    // Frames are requested only while previewing, so the code shown below would otherwise never be
    // decoded.
    assertTrue(shadowOf(camera()).isPreviewing());
    StartApp.save(capture, screen);
    showCode(text);
    return finishScan(from);
  }

  /** The camera the scan screen opened. */
  private static Camera camera() throws Exception {
    Field field = CameraManager.class.getDeclaredField("m_camera");
    field.setAccessible(true);
    return (Camera) field.get(CameraManager.get());
  }

  /** Shows the open scan screen's camera a QR code of text, until the screen answers. */
  private void showCode(String text) throws Exception {
    MaCaptureActivity capture = m_capture.get();
    Camera camera = camera();
    // Built at the camera's preview size, which CameraManager passes on as the frame's width and
    // height.
    Camera.Size size = camera.getParameters().getPreviewSize();
    // Kept so a newly shown dialog can be told apart.
    Dialog before = ShadowDialog.getLatestDialog();
    // Calls the one-shot callback that requestPreviewFrame set.
    shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    // Decoding runs on its own thread, so the main looper is idled up to 20 times until the screen
    // finishes or shows a new dialog.
    for (int i = 0; i < 20 && !capture.isFinishing() && ShadowDialog.getLatestDialog() == before; i++) {
      AppDriver.idle();
    }
  }

  /** When the scan screen has finished: closes it and hands its result to from. */
  private Intent finishScan(Activity from) {
    MaCaptureActivity capture = m_capture.get();
    if (!capture.isFinishing()) {
      return null;
    }
    // The scan screen is taken through its full close before its result is delivered.
    m_capture.pause().stop().destroy();
    int code = shadowOf(capture).getResultCode();
    Intent data = shadowOf(capture).getResultIntent();
    shadowOf(from).receiveResult(m_scanRequest, code, data);
    AppDriver.idle();
    // Only RESULT_OK yields data; a cancel reads as null, like a screen still open.
    return code == Activity.RESULT_OK ? data : null;
  }

  /** An NV21 preview frame that shows a QR code of text in its middle. */
  private static byte[] frame(String text, int width, int height) throws Exception {
    // Size 0x0 gives the code's smallest matrix, quiet margin included.
    BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
    // The code spans about 5/9 of the shorter side, inside the 0.625 square that is decoded. For
    // 640x480 and a 33-module matrix: 480*5/9 = 266, scale 8, 264 px.
    int scale = Math.max(1, (Math.min(width, height) * 5 / 9) / qr.getWidth());
    // NV21: a width*height Y plane, then interleaved VU at half that. 640x480 gives 307200 +
    // 153600 = 460800 bytes.
    byte[] data = new byte[width * height * 3 / 2];
    // A light background in Y.
    java.util.Arrays.fill(data, (byte) 0xE0);
    // Chroma 128 keeps the frame colourless.
    java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
    // Centred, as the decoded square is.
    int left = (width - qr.getWidth() * scale) / 2;
    int top = (height - qr.getHeight() * scale) / 2;
    for (int y = 0; y < qr.getHeight() * scale; y++) {
      for (int x = 0; x < qr.getWidth() * scale; x++) {
        if (qr.get(x / scale, y / scale)) {
          // Dark modules, well below the background.
          data[(top + y) * width + left + x] = 0x10;
        }
      }
    }
    return data;
  }

  private static PopupWindow latestPopup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  private static void clickRow(ListView list, int position) {
    // The row view is built from the adapter, since performItemClick takes a view.
    View row = list.getAdapter().getView(position, null, list);
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
    AppDriver.idle();
  }

  private int accountCount() {
    // Counts the saved accounts in the database, not the rows on screen.
    return m_db.fetchAllAccountData().getCount();
  }
}
