package com.cyrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;
import com.activity.MaIndexActivity;
import com.activity.MaIndexExActivity;
import com.activity.MaMainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArmAndSettingsTest {
  @Before
  public void setUp() {
    AppDriver.resetStandIns();
  }

  /** Logs in, runs the push service login started (the host starts no services) and opens the main tabs. */
  private static MaMainActivity main(String id, String pwd) {
    Application app = RuntimeEnvironment.getApplication();
    Intent next = AppDriver.login(id, pwd);
    Intent push = shadowOf(app).getNextStartedService();
    Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
    MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class, next).setup().visible().get();
    AppDriver.idle();
    return main;
  }

  @Test
  public void armStayDisarmOnTheIndexTab() throws Exception {
    MaMainActivity main = main("10001", "admin123");
    MaIndexActivity index = (MaIndexActivity) main.getCurrentActivity();
    TextView status = index.findViewById(R.id.tv_status);
    System.out.println("STATUS0 " + status.getText());
    AppDriver.click(index, R.id.btn_leaveDefense);
    System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    System.out.println("STATUS1 " + status.getText());
    AppDriver.click(index, R.id.btn_stayDefense);
    System.out.println("STATUS2 " + status.getText());
    TabHost tabs = main.findViewById(R.id.tabhost);
    tabs.setCurrentTab(2);
    AppDriver.idle();
    tabs.setCurrentTab(0);
    AppDriver.idle();
    System.out.println("STATUS3 " + status.getText());
    StartApp.save(main, "t6_index_armed");
  }

  @Test
  public void areas() throws Exception {
    MaMainActivity main = main("20001", "office123");
    System.out.println("CUR " + main.getCurrentActivity());
    MaIndexExActivity index = (MaIndexExActivity) main.getCurrentActivity();
    StartApp.save(main, "t6_indexex_0");
    AppDriver.click(index, R.id.ibtn_area_2);
    AppDriver.click(index, R.id.btn_leaveDefense);
    System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    for (int id : new int[]{R.id.iv_area_1, R.id.iv_area_2}) {
      android.widget.ImageView iv = index.findViewById(id);
      System.out.println("AREA " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId()));
    }
    TabHost tabs = main.findViewById(R.id.tabhost);
    tabs.setCurrentTab(2);
    AppDriver.idle();
    tabs.setCurrentTab(0);
    AppDriver.idle();
    for (int id : new int[]{R.id.iv_area_1, R.id.iv_area_2}) {
      android.widget.ImageView iv = index.findViewById(id);
      System.out.println("AREA " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId()));
    }
    StartApp.save(main, "t6_indexex_1");
  }
}
