// Stands in for Android's real TabHost: replaces Robolectric's fake ShadowTabHost so platform code runs.
package stubs.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {}
