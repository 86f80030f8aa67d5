package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.miledor.SettingWirelessDeviceActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Job 2 (saved accounts, import by QR) and job 11 (scan a QR code to add a camera), and the scanner's third use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsAndScannerTest {
  private MaDataBase m_db;

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // The scan screen's beep (res/raw) plays for 200 ms on the host's media player.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    // The app keeps one database helper per process: start each test without saved accounts.
    m_db = new MaDataBase(RuntimeEnvironment.getApplication());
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
    login.pause().resume();

    // The login screen keeps the account it had; the drop-down offers the new one.
    TextView user = login.get().findViewById(R.id.tv_userId);
    assertEquals("10002", user.getText().toString());
    AppDriver.click(login.get(), R.id.layout_userId);
    ListView list = latestPopup().getContentView().findViewById(R.id.lv_account);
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

    AppDriver.type(edit, R.id.edt_psw, "");
    AppDriver.click(edit, R.id.btn_right);
    assertFalse(edit.isFinishing());
    assertEquals(edit.getString(R.string.all_content_null), ShadowToast.getTextOfLatestToast());

    AppDriver.type(edit, R.id.edt_psw, "admin123");
    AppDriver.click(edit, R.id.btn_right);
    assertTrue(edit.isFinishing());
    assertEquals(1, accountCount());

    login.pause().resume();
    assertEquals("admin123", text(login.get(), R.id.edv_psw));
    assertNotNull(AppDriver.clickLogin(login.get()));
  }

  @Test
  public void deleteRemovesTheAccountFromTheList() throws Exception {
    AppDriver.loginScreen("10002", "user123");
    ActivityController<MaLoginActivity> login = AppDriver.loginScreen("10001", "admin123");
    MaAccountActivity accounts = openAccounts(login.get());
    ListView list = accounts.findViewById(R.id.lv_account);
    assertEquals(2, list.getCount());
    list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
    Dialog dialog = ShadowDialog.getLatestDialog();
    clickText(dialog.getWindow().getDecorView(), accounts.getString(R.string.all_sure));
    AppDriver.idle();
    assertEquals(1, list.getCount());
    assertEquals(1, accountCount());
    Cursor left = m_db.fetchAllAccountData();
    left.moveToFirst();
    assertEquals("10001", left.getString(left.getColumnIndex(MaDataBase.KEY_USER_ID)));
  }

  /** Mode 2: a scanned account code fills the new account, which is then saved. */
  @Test
  public void scannedAccountCodeFillsTheNewAccount() throws Exception {
    ActivityController<MaLoginActivity> login = AppDriver.loginScreen("10002", "user123");
    MaCreateActivity create = openAdd(login.get());
    AppDriver.click(create, R.id.btn_scan_code);
    Intent result = scan(create, "{\"Id\":\"10001\",\"Pwd\":\"admin123\",\"Ip\":\"127.0.0.1\",\"Port\":\"18034\"}",
        "capture_account");
    assertNotNull(result);
    assertEquals("10001", text(create, R.id.edt_id));
    assertEquals("admin123", text(create, R.id.edt_psw));
    assertEquals("127.0.0.1", text(create, R.id.edt_ip));
    assertEquals("18034", text(create, R.id.edt_port));
    AppDriver.click(create, R.id.btn_right);
    assertEquals(2, accountCount());
  }

  /** Mode 1 (job 11): a camera code {T:224, D} fills the Did of a new camera. */
  @Test
  public void scannedCameraCodeFillsTheNewCamerasDid() throws Exception {
    Intent next = AppDriver.login("10001", "admin123");
    assertNotNull(next);
    MaIpcListActivity ipcList = Robolectric.buildActivity(MaIpcListActivity.class).setup().get();
    AppDriver.idle();
    AppDriver.click(ipcList, R.id.iv_more);
    MaIpcEditActivity edit = started(ipcList, MaIpcEditActivity.class);
    ListView rows = edit.findViewById(R.id.lv_setting_system);
    View scanRow = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
    scanRow.findViewById(R.id.layout_button).performClick();
    Intent result = scan(edit, "{\"T\":\"224\",\"D\":\"123456\"}", "capture_camera");
    assertNull(result);
    // The result dialog shows the id; its add button hands it back.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("FOUS-123456-KNLG", ((TextView) dialog.findViewById(R.id.tv_deviceId)).getText().toString());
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
    shadowOf(from).getNextStartedActivity();
    T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
    AppDriver.idle();
    return a;
  }

  /**
   * Runs the scan screen the given activity started for a result, shows it a QR code made of
   * text and returns the result the scan screen handed back to it (null while it stays open).
   */
  private Intent scan(Activity from, String text, String screen) throws Exception {
    org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
    assertEquals(MaCaptureActivity.class.getName(), req.intent.getComponent().getClassName());
    ActivityController<MaCaptureActivity> c = Robolectric.buildActivity(MaCaptureActivity.class, req.intent).setup().visible();
    MaCaptureActivity capture = c.get();
    SurfaceView surface = capture.findViewById(R.id.preview_view);
    org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
      cb.surfaceCreated(holder);
      cb.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
    }
    AppDriver.idle();
    Field f = CameraManager.class.getDeclaredField("m_camera");
    f.setAccessible(true);
    Camera camera = (Camera) f.get(CameraManager.get());
    assertNotNull(camera);
    Camera.Size size = camera.getParameters().getPreviewSize();
    shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
    for (int i = 0; i < 20 && !capture.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
      AppDriver.idle();
    }
    StartApp.save(capture, screen);
    if (!capture.isFinishing()) {
      return null;
    }
    c.pause().stop().destroy();
    Intent data = shadowOf(capture).getResultIntent();
    int code = shadowOf(capture).getResultCode();
    shadowOf(from).receiveResult(req.intent, code, data);
    AppDriver.idle();
    return code == Activity.RESULT_OK ? data : null;
  }

  /** An NV21 preview frame that shows a QR code of text in its middle. */
  private static byte[] frame(String text, int width, int height) throws Exception {
    BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
    int scale = Math.max(1, (Math.min(width, height) * 5 / 9) / qr.getWidth());
    byte[] data = new byte[width * height * 3 / 2];
    java.util.Arrays.fill(data, (byte) 0xE0);
    java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
    int left = (width - qr.getWidth() * scale) / 2;
    int top = (height - qr.getHeight() * scale) / 2;
    for (int y = 0; y < qr.getHeight() * scale; y++) {
      for (int x = 0; x < qr.getWidth() * scale; x++) {
        if (qr.get(x / scale, y / scale)) {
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
    View row = list.getAdapter().getView(position, null, list);
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
    AppDriver.idle();
  }

  private static boolean clickText(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
      v.performClick();
      return true;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        if (clickText(g.getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private int accountCount() {
    return m_db.fetchAllAccountData().getCount();
  }
}
