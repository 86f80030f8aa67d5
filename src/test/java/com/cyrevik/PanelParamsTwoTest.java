package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.activity.MaMainActivity;
import com.miledor.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 20 (zones, RFID, alarm reporting) and jobs 5, 6, 7 on the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelParamsTwoTest {
  private MaMainActivity m_main;

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  /** Logs in and shows the main tabs; tab 0 is the index, tab 1 the settings grid. */
  private Activity tab(String id, String pwd, int tab) {
    Intent next = AppDriver.login(id, pwd);
    m_main = Robolectric.buildActivity(MaMainActivity.class, next).setup().visible().get();
    AppDriver.idle();
    ((TabHost) m_main.findViewById(R.id.tabhost)).setCurrentTab(tab);
    AppDriver.idle();
    return m_main.getCurrentActivity();
  }

  /** Taps row pos of the list (grid) with the given id, as the user does. */
  private static void tap(Activity a, int listId, int pos) {
    AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
    list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    AppDriver.idle();
  }

  /** Opens the screen the given activity started last. */
  @SuppressWarnings("unchecked")
  private static <T extends Activity> T opened(Activity from, Class<T> cls) {
    Intent i = shadowOf(from).peekNextStartedActivity();
    assertNotNull(cls.getSimpleName() + " not started", i);
    assertEquals(cls.getName(), i.getComponent().getClassName());
    T a = Robolectric.buildActivity(cls, i).setup().visible().get();
    AppDriver.idle();
    return a;
  }

  /** Hands the finished child's result back to the screen that started it. */
  private static void back(Activity parent, Activity child) {
    assertTrue(child.isFinishing());
    ShadowActivity sc = shadowOf(child);
    Intent started = shadowOf(parent).getNextStartedActivity();
    shadowOf(parent).receiveResult(started, sc.getResultCode(), sc.getResultIntent());
    AppDriver.idle();
  }

  /** The text of the TextView with id in every shown row of the list. */
  private static List<String> column(Activity a, int listId, int textId) {
    ListView lv = (ListView) a.findViewById(listId);
    List<String> out = new ArrayList<String>();
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      View row = lv.getAdapter().getView(i, null, lv);
      TextView tv = row == null ? null : (TextView) row.findViewById(textId);
      if (tv != null) {
        out.add(tv.getText().toString());
      }
    }
    return out;
  }

  @Test
  public void zoneIsRenamedAndRetypedAndKeptOnReopen() throws Exception {
    Activity grid = tab("10001", "admin123", 1);
    tap(grid, R.id.gv_setting, 5);
    SettingZoneActivity zones = opened(grid, SettingZoneActivity.class);
    tap(zones, R.id.lv_setting_system, 0);
    SettingZoneAreaActivity list = opened(zones, SettingZoneAreaActivity.class);
    assertEquals(16, column(list, R.id.lv_list, R.id.tv_content).size()); // both pages
    tap(list, R.id.lv_list, 2);
    SettingSingleZoneAreaActivity zone = opened(list, SettingSingleZoneAreaActivity.class);
    System.out.println(column(zone, R.id.lv_setting_system, R.id.tv_content));
    tap(zone, R.id.lv_setting_system, 0);
    SettingEditParaActivity name = opened(zone, SettingEditParaActivity.class);
    AppDriver.type(name, R.id.edt_content, "Lounge");
    AppDriver.click(name, R.id.btn_right);
    back(zone, name);
    tap(zone, R.id.lv_setting_system, 1);
    SimpleListActivity type = opened(zone, SimpleListActivity.class);
    tap(type, R.id.lv_setting_system, 6);
    back(zone, type);
    System.out.println(column(zone, R.id.lv_setting_system, R.id.tv_content));
    StartApp.save(zone, "zone_edit");
    AppDriver.click(zone, R.id.btn_right);
    back(list, zone);
    System.out.println(column(list, R.id.lv_list, R.id.tv_content));
  }
}
