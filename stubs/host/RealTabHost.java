/* Host shim, not app code: Robolectric fakes TabHost and ActivityGroup; these shadows let the real ones run so
   MaMainActivity shows its tabs under Robolectric (the host of this build). */
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowViewGroup;

/** Overrides Robolectric's fake ShadowTabHost: no @Implementation methods, so the real TabHost code runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
  /** Same for TabHost.TabSpec (ShadowTabHost.ShadowTabSpec would swallow setContent/setIndicator). */
  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec {}

  /** ActivityThread.performLaunchActivity (used by LocalActivityManager) asks this with a null system context. */
  @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
  public static class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) { return false; }
  }

  /** ShadowActivity.getParent() returns its own field (null); return the real mParent set by Activity.attach. */
  @Implements(Activity.class)
  public static class RealParentActivity extends ShadowActivity {
    @RealObject Activity self;
    @Implementation
    protected Activity getParent() {
      Activity p = super.getParent();
      return p != null ? p : (Activity) ReflectionHelpers.getField(self, "mParent");
    }

    /** ShadowActivity.finish() only marks the activity; a tab's finish() finishes its group, as Activity.finish does. */
    @Implementation
    protected void finish() {
      Activity p = getParent();
      if (p != null) {
        p.finishFromChild(self);
      } else {
        super.finish();
      }
    }
  }

  /** ShadowActivityGroup.getCurrentActivity() returns a test-set field (null); let the real one run. */
  @Implements(ActivityGroup.class)
  public static class RealActivityGroup extends RealParentActivity {}
}
