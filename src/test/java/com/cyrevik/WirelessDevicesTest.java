package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;
import com.activity.MaMainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 20, Wireless: remotes, sensors, switches, learning, FSK devices, from the settings grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WirelessDevicesTest {
  private Intent m_started;

  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  /** Logs in, opens the settings tab and taps its Wireless entry (grid position 4). */
  private Activity wirelessMenu(String id, String pwd) {
    Intent next = AppDriver.login(id, pwd);
    MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class, next).setup().visible().get();
    AppDriver.idle();
    ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
    AppDriver.idle();
    return open(main.getCurrentActivity(), R.id.gv_setting, 4);
  }

  /** Taps a row of a list and runs the screen that the tap started. */
  private Activity open(Activity from, int listId, int position) {
    AdapterView<?> list = from.findViewById(listId);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    AppDriver.idle();
    m_started = shadowOf(from).getNextStartedActivity();
    assertNotNull(m_started);
    try {
      Class<? extends Activity> cls = Class.forName(m_started.getComponent().getClassName()).asSubclass(Activity.class);
      Activity a = Robolectric.buildActivity(cls, m_started).setup().visible().get();
      AppDriver.idle();
      return a;
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The texts of each row of a list, joined by " / ". */
  private static List<String> rows(Activity a, int listId) {
    AdapterView<?> list = a.findViewById(listId);
    Adapter adapter = list.getAdapter();
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItemViewType(i) >= 0) {
        StringBuilder sb = new StringBuilder();
        texts(adapter.getView(i, null, list), sb);
        rows.add(sb.toString());
      }
    }
    return rows;
  }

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

  @Test
  public void probe() throws Exception {
    Activity menu = wirelessMenu("10001", "admin123");
    System.out.println("MENU " + menu.getClass() + " " + rows(menu, R.id.lv_setting_system));
    for (int t = 0; t < 3; t++) {
      Activity dev = open(menu, R.id.lv_setting_system, t);
      System.out.println("DEV" + t + " " + rows(dev, R.id.lv_list));
    }
    Activity cfg = open(menu, R.id.lv_setting_system, 4);
    System.out.println("CFG " + rows(cfg, R.id.lv_list));
    StartApp.save(cfg, "t10_cfg");
  }
}
