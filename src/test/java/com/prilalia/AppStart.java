/*
 * Starts the app as a launch would. It starts the server at the http string resource, installs
 * Host, and builds the activity named by the package's launch intent. It prints each screen's name
 * and visible texts, then builds whichever activity that screen starts next. It stops after eight
 * screens, or when no activity starts within about three seconds.
 */
package com.prilalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilalia.zhiyutongxun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;
import stubs.server.OperatorServer;

/**
 * The start: does the host's part (the server stand-in, the host stand-ins), starts the launcher
 * activity that the manifest names and prints each screen that comes up. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OperatorServer.start(app.getString(R.string.http));
		Host.install(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The limit of eight screens stops two screens that start each other from looping forever.
		for (int screens = 0; intent != null && screens < 8; screens++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("== " + type.getSimpleName());
			// For a tab activity, it also prints the tab count and the class of the activity the
			// current tab shows.
			if (activity instanceof TabActivity) {
				TabActivity tabs = (TabActivity) activity;
				System.out.println("   tabs: " + tabs.getTabHost().getTabWidget().getTabCount() + ", showing "
						+ tabs.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
			}
			print(activity.getWindow().getDecorView());
			intent = next(app);
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so empty input fields still print their
			// prompt. Views that are not shown are skipped.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("   " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static Intent next(Application app) throws InterruptedException {
		// Polls up to 30 times, 100 ms apart. Each round first idles the main looper so posted
		// work can start an activity, then takes the next recorded start.
		for (int waited = 0; waited < 3000; waited += 100) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
