// Stands in for Android's SdkSandboxActivityAuthority (absent service), needed when LocalActivityManager starts tab activities.
package stubs.host;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class PlatformSandboxAuthority {
  /**
   * Always false, whereas Android checks the intent's action.
   */
  @Implementation
  protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
}
