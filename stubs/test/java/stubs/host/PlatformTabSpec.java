// Stands in for Android's real TabHost.TabSpec: replaces Robolectric's fake ShadowTabSpec so platform code runs.
package stubs.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class PlatformTabSpec {}
