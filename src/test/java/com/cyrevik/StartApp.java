package com.cyrevik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): Robolectric builds the app from its manifest, launches the launcher activity and saves its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    android.content.Context app = RuntimeEnvironment.getApplication();
    // The launcher activity declared in the manifest; without one the intent is null and the next
    // line throws.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    Activity a = Robolectric.buildActivity(cls, launch).setup().visible().get();
    System.out.println("Screen saved: " + save(a, "start"));
  }

  /** Draws the activity's window into target/screens/NAME.png and returns the file. */
  public static File save(Activity a, String name) throws Exception {
    return save(a.getWindow().getDecorView(), name);
  }

  /** Draws the view (an activity's or a dialog's window) into target/screens/NAME.png and returns the file. */
  public static File save(View v, String name) throws Exception {
    // The view must already be laid out: a width or height of 0 makes createBitmap throw.
    Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(bmp));
    // Relative to the working directory of the test run; a file of the same name is overwritten.
    File out = new File("target/screens/" + name + ".png").getAbsoluteFile();
    out.getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      // PNG is lossless, so the quality 100 has no effect.
      bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    return out;
  }
}
