package com.cyrevik;

import static com.cyrevik.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.miledor.*;
import com.seldeto.api.ShadowNetCore;
import com.view.SlipButton;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Zones, keypad areas, linked zones, RFID cards, alarm reporting and fault display from the
 * settings grid, and bypass, smart switches and the panel log from the index shortcuts,
 * on the panel stand-in: each change is read back from the panel when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelParamsTwoTest {
  /**
   * The list inside a sub screen such as the zone or card list.
   */
  private static final int LIST = R.id.lv_list;
  /**
   * Serves as both the rows of a parameter screen and the entries of SimpleListActivity.
   */
  private static final int PARAMS = R.id.lv_setting_system;

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  /** Logs in and shows a main tab: 0 the index (its shortcut list), 1 the settings grid. */
  private static Activity tab(String id, String pwd, int tab) {
    return showTab(mainScreen(id, pwd), tab);
  }

  /** Taps row pos of the list (or grid) listId and opens the screen that the tap started. */
  private static <T extends Activity> T open(Activity from, int listId, int pos, Class<T> cls) {
    // The tap must come first: next builds the activity that this tap asked to start from the
    // given screen.
    clickItem(from, listId, pos);
    return next(from, cls);
  }

  /** The text of the view textId in every row of the list. */
  private static List<String> column(Activity a, int listId, int textId) {
    ListView lv = (ListView) a.findViewById(listId);
    List<String> out = new ArrayList<String>();
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      // With a null convert view the adapter builds each row anew, so rows scrolled out of sight
      // are read too.
      View row = lv.getAdapter().getView(i, null, lv);
      TextView tv = row == null ? null : (TextView) row.findViewById(textId);
      // Rows that come back null or lack the view are left out, so the size counts only rows that
      // hold this text.
      if (tv != null) {
        out.add(tv.getText().toString());
      }
    }
    return out;
  }

  /** The switch switchId of the shown row pos. */
  private static SlipButton switchOf(Activity a, int listId, int pos, int switchId) {
    ListView lv = (ListView) a.findViewById(listId);
    // getChildAt takes an index among the laid-out children, so pos is shifted by the first
    // visible position; a row that is not laid out gives null and the lookup throws.
    return (SlipButton) lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(switchId);
  }

  /** Slides the switch of the shown row pos on or off, as a finger does. */
  private static void slide(Activity a, int listId, int pos, int switchId, boolean on) {
    SlipButton sb = switchOf(a, listId, pos, switchId);
    // Pressing at x 0 and releasing at the right edge (width minus 1) turns the switch on;
    // releasing at x 0 turns it off.
    sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1, 0));
    sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? sb.getWidth() - 1 : 0, 1, 0));
    AppDriver.idle();
  }

  /** Picks entry choice of the selector row pos of a parameter screen through SimpleListActivity. */
  private static void pick(Activity a, int pos, int choice) {
    SimpleListActivity list = open(a, PARAMS, pos, SimpleListActivity.class);
    AdapterView<?> lv = (AdapterView<?>) list.findViewById(PARAMS);
    // The entry is clicked by position with a null view, and its position also serves as the id.
    lv.performItemClick(null, choice, choice);
    // Returning to the parameter screen delivers the picked entry to row pos.
    back(a, list);
  }

  /** Clicks Save and checks the panel's answer. */
  private static void save(Activity a) {
    // The right-hand title button is Save.
    AppDriver.click(a, R.id.btn_right);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void zoneIsRenamedAndRetyped() throws Exception {
    SettingZoneActivity zones = open(tab("10001", "admin123", 1), R.id.gv_setting, 5, SettingZoneActivity.class);
    SettingZoneAreaActivity list = open(zones, PARAMS, 0, SettingZoneAreaActivity.class);
    List<String> titles = column(list, LIST, R.id.tv_title);
    assertEquals(16, titles.size()); // the footer loaded the second page of 8
    // Row 8 shows "Zone 9:", so rows are zero-based while zone numbers start at 1; row 2 below is
    // zone 3.
    assertEquals("Zone 9:", titles.get(8));
    SettingSingleZoneAreaActivity zone = open(list, LIST, 2, SettingSingleZoneAreaActivity.class);
    assertEquals(Arrays.asList("Living room", "Interior", "Pulse"), column(zone, PARAMS, R.id.tv_content));
    editRow(zone, 0, "Lounge");
    // Entry 6 of the type selector in row 1 is read back as "Fire" after reopening.
    pick(zone, 1, 6);
    save(zone);
    back(list, zone);
    // Coming back updates the name in the zone list without reopening it.
    assertEquals("Lounge", column(list, LIST, R.id.tv_content).get(2));

    // A fresh list and zone screen, so the values shown are read back from the panel.
    list = open(zones, PARAMS, 0, SettingZoneAreaActivity.class);
    zone = open(list, LIST, 2, SettingSingleZoneAreaActivity.class);
    assertEquals(Arrays.asList("Lounge", "Fire", "Pulse"), column(zone, PARAMS, R.id.tv_content));
    StartApp.save(zone, "zone_edit");
  }

  @Test
  public void linkedZoneIntervalIsSaved() throws Exception {
    SettingZoneActivity zones = open(tab("10001", "admin123", 1), R.id.gv_setting, 5, SettingZoneActivity.class);
    SettingZoneGroupActivity groups = open(zones, PARAMS, 1, SettingZoneGroupActivity.class);
    assertEquals(3, column(groups, LIST, R.id.tv_title).size());
    SettingSingleZoneGroupActivity group = open(groups, LIST, 1, SettingSingleZoneGroupActivity.class);
    assertEquals(Arrays.asList("3", "5", "60"), column(group, PARAMS, R.id.tv_content));
    // Row 2 is the third value, which changes from 60 to 90.
    editRow(group, 2, "90");
    save(group);
    back(groups, group);

    groups = open(zones, PARAMS, 1, SettingZoneGroupActivity.class);
    group = open(groups, LIST, 1, SettingSingleZoneGroupActivity.class);
    assertEquals(Arrays.asList("3", "5", "90"), column(group, PARAMS, R.id.tv_content));
  }

  @Test
  public void officeKeypadAreasAreSaved() throws Exception {
    SettingZoneActivity zones = open(tab("20001", "office123", 1), R.id.gv_setting, 5, SettingZoneActivity.class);
    SettingZoneKeyboardActivity keypads = open(zones, PARAMS, 1, SettingZoneKeyboardActivity.class);
    assertEquals(3, column(keypads, LIST, R.id.tv_title).size());
    SettingEditParaActivity edit = open(keypads, LIST, 1, SettingEditParaActivity.class);
    assertTrue(((CheckBox) edit.findViewById(R.id.cb_area2)).isChecked());
    assertFalse(((CheckBox) edit.findViewById(R.id.cb_area1)).isChecked());
    ((CheckBox) edit.findViewById(R.id.cb_area1)).setChecked(true);
    // Save is clicked directly here, and the success toast is checked only after going back, since
    // it stays the latest toast.
    AppDriver.click(edit, R.id.btn_right);
    back(keypads, edit);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());

    keypads = open(zones, PARAMS, 1, SettingZoneKeyboardActivity.class);
    edit = open(keypads, LIST, 1, SettingEditParaActivity.class);
    assertTrue(((CheckBox) edit.findViewById(R.id.cb_area1)).isChecked());
    assertTrue(((CheckBox) edit.findViewById(R.id.cb_area2)).isChecked());
    StartApp.save(edit, "keypad_areas");
  }

  @Test
  public void rfidCardIsEnrolled() throws Exception {
    Activity grid = tab("10001", "admin123", 1);
    SettingRfidActivity cards = open(grid, R.id.gv_setting, 6, SettingRfidActivity.class);
    // The third card slot is empty, and enrolment goes into it.
    assertEquals(Arrays.asList("A1B2C3D4", "0F1E2D3C", ""), column(cards, LIST, R.id.tv_content));
    SettingSingleRfidActivity card = open(cards, LIST, 2, SettingSingleRfidActivity.class);
    editRow(card, 0, "11223344");
    editRow(card, 1, "Carl");
    // Entry 2 of the selector in row 2 is read back as "Arm only".
    pick(card, 2, 2);
    save(card);
    back(cards, card);
    assertEquals("11223344", column(cards, LIST, R.id.tv_content).get(2));

    cards = open(grid, R.id.gv_setting, 6, SettingRfidActivity.class);
    card = open(cards, LIST, 2, SettingSingleRfidActivity.class);
    assertEquals(Arrays.asList("11223344", "Carl", "Arm only"), column(card, PARAMS, R.id.tv_content));
  }

  @Test
  public void alarmEventIsAlsoSentByEmail() throws Exception {
    SettingAlarmActivity alarm = open(tab("10001", "admin123", 1), R.id.gv_setting, 7, SettingAlarmActivity.class);
    SettingAlarmInfoActivity events = open(alarm, PARAMS, 0, SettingAlarmInfoActivity.class);
    // The first page shows 10 events; scrolling to the end loads more, so there are 11 afterwards.
    assertEquals(10, column(events, LIST, R.id.tv_title).size());
    ListView lv = (ListView) events.findViewById(LIST);
    lv.setSelection(lv.getAdapter().getCount() - 1); // the user scrolls to the footer
    AppDriver.idle();
    List<String> names = column(events, LIST, R.id.tv_title);
    assertEquals(11, names.size());
    assertEquals("Perimeter alarm", names.get(0));
    SettingSingleAlarmInfoActivity sendby = open(events, LIST, 0, SettingSingleAlarmInfoActivity.class);
    assertEquals(Arrays.asList("Push notification", "SMS", "Phone call", "E-mail", "Alarm centre"),
        column(sendby, PARAMS, R.id.tv_item_title));
    // Row 3 is the E-mail entry in the titles read above.
    assertFalse(switchOf(sendby, PARAMS, 3, R.id.sbtn_zone_bypass).isSelect());
    slide(sendby, PARAMS, 3, R.id.sbtn_zone_bypass, true);
    save(sendby);
    StartApp.save(sendby, "alarm_sendby");

    sendby = open(events, LIST, 0, SettingSingleAlarmInfoActivity.class);
    assertTrue(switchOf(sendby, PARAMS, 3, R.id.sbtn_zone_bypass).isSelect());
  }

  @Test
  public void officeFaultDisplayIsSaved() {
    // On this account the alarm settings sit at grid position 6, whereas the 10001 account finds
    // them at position 7.
    Activity alarm = open(tab("20001", "office123", 1), R.id.gv_setting, 6, SettingAlarmActivity.class);
    SettingFaultDisplayActivity faults = open(alarm, PARAMS, 1, SettingFaultDisplayActivity.class);
    assertEquals(5, column(faults, PARAMS, R.id.tv_item_title).size());
    assertFalse(switchOf(faults, PARAMS, 2, R.id.sbtn_zone_bypass).isSelect());
    slide(faults, PARAMS, 2, R.id.sbtn_zone_bypass, true);
    save(faults);

    faults = open(alarm, PARAMS, 1, SettingFaultDisplayActivity.class);
    assertTrue(switchOf(faults, PARAMS, 2, R.id.sbtn_zone_bypass).isSelect());
  }

  @Test
  public void zoneIsBypassedFromTheIndexShortcut() throws Exception {
    Activity index = tab("10001", "admin123", 0);
    SettingBypassActivity bypass = open(index, R.id.lv_module, 0, SettingBypassActivity.class);
    // On this panel row 1 shows the zone number " 2" with a leading space; the version 48 panel
    // shows zone names instead.
    assertEquals(" 2", column(bypass, LIST, R.id.tv_id).get(1));
    assertFalse(switchOf(bypass, LIST, 1, R.id.sbtn_zone_bypass).isSelect());
    slide(bypass, LIST, 1, R.id.sbtn_zone_bypass, true);
    StartApp.save(bypass, "bypass");

    bypass = open(index, R.id.lv_module, 0, SettingBypassActivity.class);
    assertTrue(switchOf(bypass, LIST, 1, R.id.sbtn_zone_bypass).isSelect());
    assertFalse(ShadowNetCore.triggerZone("10001", 2)); // a bypassed zone raises no alarm
  }

  @Test
  public void version48PanelShowsBypassZonesByName() {
    SettingBypassActivity bypass = open(tab("20001", "office123", 0), R.id.lv_module, 0, SettingBypassActivity.class);
    List<String> names = column(bypass, LIST, R.id.tv_id);
    assertEquals(16, names.size());
    assertEquals("Front door", names.get(0));
  }

  @Test
  public void smartSwitchIsTurnedOnAndRenamed() throws Exception {
    Activity index = tab("10001", "admin123", 0);
    SettingSmartSwtichActivity switches = open(index, R.id.lv_module, 1, SettingSmartSwtichActivity.class);
    assertEquals(Arrays.asList("Hall light", "Heater", "Garden pump"), column(switches, LIST, R.id.tv_name));
    assertFalse(switchOf(switches, LIST, 0, R.id.sbtn_switch).isSelect());
    slide(switches, LIST, 0, R.id.sbtn_switch, true);
    // Sliding a switch in the list is sent at once, and the success toast appears without any
    // Save.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_ctrl_success), ShadowToast.getTextOfLatestToast());
    SettingSingleSwitchEditActivity edit = open(switches, LIST, 2, SettingSingleSwitchEditActivity.class);
    assertEquals(Arrays.asList("Garden pump", "07:00", "07:30"), column(edit, PARAMS, R.id.tv_content));
    editRow(edit, 0, "Sprinkler");
    slide(edit, PARAMS, 4, R.id.sbtn_switch, true); // the status row below the times
    save(edit);
    back(switches, edit);
    StartApp.save(switches, "smart_switches");

    switches = open(index, R.id.lv_module, 1, SettingSmartSwtichActivity.class);
    assertEquals(Arrays.asList("Hall light", "Heater", "Sprinkler"), column(switches, LIST, R.id.tv_name));
    assertTrue(switchOf(switches, LIST, 0, R.id.sbtn_switch).isSelect());
    // Row 2 was switched on through the status row of the edit screen, not in the list.
    assertTrue(switchOf(switches, LIST, 2, R.id.sbtn_switch).isSelect());
  }

  @Test
  public void officePanelLogShowsEveryPage() throws Exception {
    // Seven alarms are raised on zone 7 before the log opens, so the first row read is one of
    // them.
    for (int i = 0; i < 7; i++) {
      assertTrue(ShadowNetCore.triggerZone("20001", 7)); // the fire zone alarms even when disarmed
    }
    SettingLogActivity log = open(tab("20001", "office123", 0), R.id.lv_module, 2, SettingLogActivity.class);
    List<String> events = column(log, LIST, R.id.tv_log_event);
    // Row 10 still shows an older entry that was logged before these alarms.
    assertEquals(11, events.size()); // two pages of 10
    assertEquals("Fire alarm", events.get(0));
    assertEquals("Armed by user", events.get(10));
    StartApp.save(log, "panel_log");
  }
}
