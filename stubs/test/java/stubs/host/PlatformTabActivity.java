// Stands in for Android's real TabActivity: replaces Robolectric's fake ShadowTabActivity so platform code runs.
package stubs.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class PlatformTabActivity extends ShadowActivityGroup {}
