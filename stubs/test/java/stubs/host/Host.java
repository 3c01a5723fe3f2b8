// Stands in for the Android device host: its call-log/contacts providers and the media player's knowledge of app sounds.
package stubs.host;

import android.content.Context;
import com.prilalia.zhiyutongxun.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Host {
  private Host() {}

  /** Registers one PhoneProvider for "call_log" and "com.android.contacts" and makes the waiting tone playable. */
  public static void install(Context context) {
    Robolectric.buildContentProvider(PhoneProvider.class)
        .create(PhoneProvider.CALL_LOG + ";" + PhoneProvider.CONTACTS); // attaches and registers both
    // Same path ShadowMediaPlayer.create(Context, int) hands to setDataSource(String).
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.callphoneyinpinii),
        new ShadowMediaPlayer.MediaInfo(200, 0));
  }
}
