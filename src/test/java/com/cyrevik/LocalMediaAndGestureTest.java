package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.activity.MaGestureLockActivity;
import com.activity.MaGestureLockManageActivity;
import com.miledor.SettingMenuWithGestureLockActivity;
import com.util.SharedPreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 23, 24 (local recordings and screenshots) and 19 (gesture lock). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaAndGestureTest {
  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  /** Draws a pattern through the points with these numbers (1..9, row by row) on a gesture grid in body_layout. */
  private static void draw(Activity a, String pattern) {
    View grid = ((ViewGroup) a.findViewById(R.id.body_layout)).getChildAt(0);
    View drawl = ((ViewGroup) grid).getChildAt(0);
    float side = Math.min(grid.getWidth(), grid.getHeight());
    float left = (grid.getWidth() - side) / 2, top = (grid.getHeight() - side) / 2, cell = side / 3;
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < pattern.length(); i++) {
      int index = pattern.charAt(i) - '1';
      float x = left + cell * (index % 3) + cell / 2, y = top + cell * (index / 3) + cell / 2;
      drawl.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
      if (i == pattern.length() - 1) {
        drawl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
      }
    }
    AppDriver.idle();
  }

  private static String tips(Activity a) {
    return ((TextView) a.findViewById(R.id.tv_tips)).getText().toString();
  }

  @Test
  public void gestureLockIsSetAndThenGuardsTheSettingsTab() {
    Activity manage = Robolectric.buildActivity(MaGestureLockManageActivity.class).setup().visible().get();
    View slip = manage.findViewById(R.id.sbtn_gestruelock);
    long t = SystemClock.uptimeMillis();
    slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 10, 0));
    ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
    assertEquals(MaGestureLockActivity.class.getName(), started.intent.getComponent().getClassName());

    Activity lock = Robolectric.buildActivity(MaGestureLockActivity.class, started.intent).setup().visible().get();
    draw(lock, "1236");
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_title_gesture_second), tips(lock));
    draw(lock, "1236");
    assertTrue(lock.isFinishing());
    assertEquals("1236", SharedPreferencesUtil.getGestureLockPwd());
    assertTrue(SharedPreferencesUtil.getGestureSwitch());
    shadowOf(manage).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_change_pwd).getVisibility());

    // The settings tab asks for the pattern before it shows the grid; a wrong one is refused.
    Activity settings = Robolectric.buildActivity(SettingMenuWithGestureLockActivity.class).setup().visible().get();
    assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_pwd).getVisibility());
    draw(settings, "147");
    assertEquals(View.GONE, settings.findViewById(R.id.layout_gridview_menu).getVisibility());
    AppDriver.idleFor(2000);
    draw(settings, "1236");
    assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_gridview_menu).getVisibility());
  }

  @Test
  public void aDifferentRepeatIsRefusedWhenSettingThePattern() {
    Intent enable = new Intent(RuntimeEnvironment.getApplication(), MaGestureLockActivity.class).putExtra("ACTIVITY_TYPE", "ENABLE");
    Activity lock = Robolectric.buildActivity(MaGestureLockActivity.class, enable).setup().visible().get();
    draw(lock, "1236");
    draw(lock, "1478");
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_title_gesture_setpwd_err), tips(lock));
    assertFalse(SharedPreferencesUtil.getGestureSwitch());
  }
}
