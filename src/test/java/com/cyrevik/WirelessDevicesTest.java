/*
 * Exercises the wireless-device screens of several panels, reached through AppDriver's
 * wirelessMenu and openItem. Screens are read back as text: rows builds one string per list row,
 * and texts flattens a view tree's visible TextViews joined by " / ". confirm presses an editor's
 * right button and passes its result to the list by hand. longPress and answerDialog drive the
 * delete confirmations. Outcomes are checked through the latest toast and by reopening lists from
 * the menu.
 */
package com.cyrevik;

import static com.cyrevik.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import com.miledor.SettingEditParaMaxAreaActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wireless: remotes, sensors, switches, learning, FSK devices, from the settings grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WirelessDevicesTest {
  @Before
  public void setUp() {
    // The tests change panel data yet assert fixed starting values, such as remote 2 reading
    // 100200032, so AppDriver.resetStandIns is called before each one.
    AppDriver.resetStandIns();
  }

  /** The texts of each row of a list, joined by " / ". */
  private static List<String> rows(Activity a, int listId) {
    // Each row's view is built fresh with a null convertView, so rows scrolled out of sight are
    // read too.
    AdapterView<?> list = a.findViewById(listId);
    Adapter adapter = list.getAdapter();
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Positions with a negative view type, which Android uses for items the list ignores, are
      // left out and shift no indices.
      if (adapter.getItemViewType(i) >= 0) {
        StringBuilder sb = new StringBuilder();
        texts(adapter.getView(i, null, list), sb);
        rows.add(sb.toString());
      }
    }
    return rows;
  }

  /**
   * An invisible or gone view is skipped together with all its children. A TextView with text,
   * including a Button or an EditText, adds its text. For example, labels "Remote control \t\t2"
   * and "100200032" become "Remote control \t\t2 / 100200032". An empty TextView adds nothing.
   */
  private static void texts(View v, StringBuilder sb) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      sb.append(sb.length() > 0 ? " / " : "").append(((TextView) v).getText());
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        texts(((ViewGroup) v).getChildAt(i), sb);
      }
    }
  }

  /** Confirms an editor opened from a list and hands its result back to the list. */
  private void confirm(Activity list, Activity editor) {
    // Taken before the click because Robolectric's receiveResult matches this intent against the
    // list's startActivityForResult calls to recover the request code.
    Intent request = editor.getIntent();
    AppDriver.click(editor, R.id.btn_right);
    // Results are not delivered automatically between these separately built activities, so the
    // editor's result code and intent are handed to the list's onActivityResult here.
    shadowOf(list).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    AppDriver.idle();
  }

  private static void longPress(Activity a, int listId, int position) {
    AdapterView<?> list = a.findViewById(listId);
    // Calls the listener directly with a freshly built row view, using the position as the id.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    AppDriver.idle();
  }

  /** The message of the latest dialog; taps its button labelled with the string {@code button}. */
  private static String answerDialog(int button) {
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    StringBuilder sb = new StringBuilder();
    // The text is collected before the tap, because the tap can dismiss the dialog.
    texts(d.getWindow().getDecorView(), sb);
    findButton(d.getWindow().getDecorView(), d.getContext().getString(button)).performClick();
    AppDriver.idle();
    return sb.toString();
  }

  /**
   * Depth-first in child order, returning the first Button whose label equals text; a non-matching
   * leaf returns null.
   */
  private static View findButton(View v, String text) {
    if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
      return v;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = findButton(((ViewGroup) v).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static String str(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  private static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void remoteSensorAndSwitchCodesAreReadAndWritten() {
    Activity menu = wirelessMenu("10001", "admin123");
    // The trailing spaces belong to the menu labels themselves.
    assertEquals(Arrays.asList("Remote control ", "Wireless sensor ", "Wireless switch ", "Learn alarm code",
        "Learn device code"), rows(menu, R.id.lv_setting_system));
    Activity remotes = openItem(menu, R.id.lv_setting_system, 0);
    // Row 1 is remote 2: its number shares a TextView with the label through tabs, and the code
    // sits in a second TextView.
    assertEquals("Remote control \t\t2 / 100200032", rows(remotes, R.id.lv_list).get(1));
    Activity edit = openItem(remotes, R.id.lv_list, 1);
    AppDriver.type(edit, R.id.edt_content, "100200040");
    confirm(remotes, edit);
    assertEquals(str(R.string.all_ctrl_success), toast());
    // each group of three digits is a byte: 300 is refused before anything is sent
    edit = openItem(remotes, R.id.lv_list, 2);
    AppDriver.type(edit, R.id.edt_content, "100300040");
    confirm(remotes, edit);
    assertEquals(str(R.string.all_set_format_err), toast());
    // Reopened from the menu so the list is read fresh: remote 2 kept its new code, and remote 3
    // still shows zeros after the refused edit.
    assertEquals(Arrays.asList("Remote control \t\t2 / 100200040", "Remote control \t\t3 / 000000000"),
        rows(openItem(menu, R.id.lv_setting_system, 0), R.id.lv_list).subList(1, 3));

    assertEquals("Wireless sensor \t\t1 / 200100041",
        rows(openItem(menu, R.id.lv_setting_system, 1), R.id.lv_list).get(0));

    // the panel keeps switch 1 as 030045101: shown with 0x70 added to the middle byte, sent back without it
    Activity switches = openItem(menu, R.id.lv_setting_system, 2);
    // 45 plus 0x70 (112) gives the 157 shown, so typing 160 below puts 048 into the code that is
    // sent.
    assertEquals("Wireless switch \t\t1 / 030157101", rows(switches, R.id.lv_list).get(0));
    edit = openItem(switches, R.id.lv_list, 0);
    AppDriver.type(edit, R.id.edt_content, "030160101");
    confirm(switches, edit);
    assertEquals(str(R.string.all_ctrl_success), toast());
    assertEquals("Wireless switch \t\t1 / 030160101",
        rows(openItem(menu, R.id.lv_setting_system, 2), R.id.lv_list).get(0));
  }

  @Test
  public void remotesOfAType2PanelCarryTheirAreas() {
    Activity menu = wirelessMenu("20001", "office123");
    Activity remotes = openItem(menu, R.id.lv_setting_system, 0);
    // This panel's remote rows show no tab gap between label and number.
    assertEquals("Remote control 1 / 100200031", rows(remotes, R.id.lv_list).get(0));
    Activity edit = openItem(remotes, R.id.lv_list, 0);
    assertTrue(edit instanceof SettingEditParaMaxAreaActivity);
    // After cb_area1 is checked, the reopened editor receives "1001" instead of "1000".
    assertEquals("1000", edit.getIntent().getStringExtra("AREA"));
    AppDriver.type(edit, R.id.edt_content, "100200050");
    ((CheckBox) edit.findViewById(R.id.cb_area1)).setChecked(true);
    confirm(remotes, edit);
    assertEquals(str(R.string.all_ctrl_success), toast());
    remotes = openItem(menu, R.id.lv_setting_system, 0);
    assertEquals("Remote control 1 / 100200050", rows(remotes, R.id.lv_list).get(0));
    assertEquals("1001", openItem(remotes, R.id.lv_list, 0).getIntent().getStringExtra("AREA"));
  }

  @Test
  public void alarmCodeLearningCanBeRepeated() throws Exception {
    Activity learn = openItem(wirelessMenu("10001", "admin123"), R.id.lv_setting_system, 3);
    TextView start = learn.findViewById(R.id.tv_start);
    // Two rounds show learning can start again after a finished run. Resetting toasts makes each
    // assertion read this round's toast.
    for (int i = 0; i < 2; i++) {
      ShadowToast.reset();
      learn.findViewById(R.id.iv_config).performClick();
      // While learning runs, the start label reads as a stop action.
      assertEquals(str(R.string.all_stop), start.getText().toString());
      if (i == 0) {
        StartApp.save(learn, "wireless_alarm_learning");
      }
      AppDriver.idle(); // the panel answers ConfigWlWaring
      assertEquals(str(R.string.setting_add_alarm), toast());
      assertEquals(str(R.string.all_start), start.getText().toString());
    }
    // no siren is in the office panel's radio range: the panel refuses
    learn = openItem(wirelessMenu("20001", "office123"), R.id.lv_setting_system, 3);
    learn.findViewById(R.id.iv_config).performClick();
    AppDriver.idle();
    assertEquals(str(R.string.all_ctrl_fail), toast());
    assertEquals(str(R.string.all_start), ((TextView) learn.findViewById(R.id.tv_start)).getText().toString());
  }

  @Test
  public void learnedDeviceIsAddedAndLearningErrorsAreReported() throws Exception {
    Activity config = openItem(wirelessMenu("20001", "office123"), R.id.lv_setting_system, 4);
    List<String> rows = rows(config, R.id.lv_list);
    // The last of the 6 rows is the switch that occupies the place the next learned switch needs.
    assertEquals(6, rows.size());
    assertEquals("Wireless switch 1 / 030157101", rows.get(5));
    // the switch heard has no free place on this panel (error 2)
    AppDriver.click(config, R.id.btn_right);
    assertEquals(str(R.string.device_config_dialog_worng), toast());
    // Deleting row 5 frees that place, and the list drops to 5 rows.
    longPress(config, R.id.lv_list, 5);
    answerDialog(R.string.all_sure);
    assertEquals(str(R.string.all_ctrl_success), toast());
    assertEquals(5, rows(config, R.id.lv_list).size());
    // now there is a place: the panel offers the switch, and saving it adds it to the list
    AppDriver.click(config, R.id.btn_right);
    // The middle byte 050 plus 0x70 is 162, which matches the row that appears after saving.
    assertTrue(answerDialog(R.string.all_sure).contains("Add new Switch\nID: 030050102"));
    rows = rows(config, R.id.lv_list);
    assertEquals(6, rows.size());
    assertEquals("Wireless switch 1 / 030162102", rows.get(5));
    // the next device heard is of a kind the panel has no list for (error 3)
    AppDriver.click(config, R.id.btn_right);
    assertEquals(str(R.string.wireless_unknown_dev), toast());
    StartApp.save(config, "wireless_device_config");
  }

  @Test
  public void fskDevicesAreLearnedShownAndDeleted() throws Exception {
    Activity menu = wirelessMenu("40001", "wifi123");
    // This panel's menu offers only device-code learning.
    assertEquals(Arrays.asList("Learn device code"), rows(menu, R.id.lv_setting_system));
    Activity fsk = openItem(menu, R.id.lv_setting_system, 0);
    assertEquals(Arrays.asList("Door contact / 5A5A0001", "PIR detector / 5A5A0002"), rows(fsk, R.id.lv_list));
    AppDriver.click(fsk, R.id.btn_right); // FskStudy: the panel hears and enrols a smoke detector
    assertEquals(str(R.string.all_ctrl_success), toast());
    assertEquals("Smoke detector / 5A5A0003", rows(fsk, R.id.lv_list).get(2));
    // Opens the status screen of the newly enrolled third device.
    Activity status = openItem(fsk, R.id.lv_list, 2);
    assertEquals(Arrays.asList("Number / 2", "Battery (V) / 3.0", "Tamper / Normal", "Status / Normal"),
        rows(status, R.id.lv_setting_system));
    StartApp.save(status, "wireless_fsk_status");
    // Deleting the first row shifts the remaining two up.
    longPress(fsk, R.id.lv_list, 0);
    answerDialog(R.string.all_sure);
    assertEquals(str(R.string.all_ctrl_success), toast());
    assertEquals(Arrays.asList("PIR detector / 5A5A0002", "Smoke detector / 5A5A0003"), rows(fsk, R.id.lv_list));
    // Back is sent as a down and up pair, as from a real key press.
    fsk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    fsk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(fsk.isFinishing()); // Back closes the screen
  }
}
