/*
 * Robolectric tests for the splash launch, the four main tabs and the contact that holds the
 * account's callback numbers. The splash test seeds a contact and the Service preference, times
 * the splash and checks each side effect of launching: push registration, the static
 * Contact.allmap index, the call service and the tab start. Later tests check tab switching and
 * the back-key hint. The last two check the sync that stores callback numbers under a contact
 * named after the app, once through a launch and once by calling ContactTest.saveNumbers directly.
 */
package com.prilalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.prilalia.fragment.Contact;
import com.prilalia.receiver.CallService;
import com.prilalia.utils.ContactTest;
import com.prilalia.zhiyutongxun.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Launch, the main tabs and the callback-number contact. */
public class LaunchTest extends AppTest {

	@Test
	public void launchShowsSplashStartsPushIndexesContactsStartsServiceAndOpensTabs() throws Exception {
		insertContact("张三", "13930007101");
		prefs().edit().putBoolean("Service", true).commit();
		Robolectric.buildActivity(MoreActivity.class).setup(); // warms the sandbox: a cold setup outlasts the splash
		long start = System.nanoTime();
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

		View title = ((ViewGroup) shadowOf(splash).getContentView()).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), ((TextView) title).getText().toString());
		// Both read the device token saved by the push agent during launch, so they pass only
		// after enable has run.
		assertNotNull(UmengRegistrar.getRegistrationId(app));
		assertTrue(PushAgent.getInstance(app).isRegistered());
		assertEquals("张三", Contact.allmap.get("13930007101"));
		assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		// 850 000 000 ns is 0.85 s, leaving a margin under the splash's roughly 0.9 s wait.
		assertTrue("the splash stays ~0.9 s", System.nanoTime() - start >= 850_000_000L);
		await(splash::isFinishing); // the splash thread finishes right after it starts the tabs
	}

	@Test
	public void launchWithServiceOffStartsNoServiceButStillOpensTabs() throws Exception {
		prefs().edit().putBoolean("Service", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(MainTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		// With Service false no service start is queued, yet the tabs still open.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void mainTabsShowFourTabsToggleKeypadAndWarnOnFirstBack() throws Exception {
		register("13930007102", "pw7102");
		TabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabWidget widget = tabs.getTabHost().getTabWidget();
		assertEquals(4, widget.getTabCount());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof DialActivity);
		assertFalse("an account keeps the dial tab", tabs.getLocalActivityManager().getCurrentActivity().isFinishing());

		Class<?>[] pages = {ContactsActivity.class, ChargeDoActivity.class, MoreActivity.class};
		for (int i = 1; i <= 3; i++) {
			widget.getChildTabViewAt(i).performClick();
			assertEquals(pages[i - 1], tabs.getLocalActivityManager().getCurrentActivity().getClass());
		}
		View dialTab = widget.getChildTabViewAt(0);
		dialTab.performClick(); // from another tab: back to dial, keypad left as it was
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof DialActivity);
		assertEquals(View.VISIBLE, DialActivity.ll_keyborad.getVisibility());
		// Clicking the dial tab while it is already current toggles the keypad, reached through
		// DialActivity's static field: hidden, then shown again.
		dialTab.performClick();
		assertEquals(View.GONE, DialActivity.ll_keyborad.getVisibility());
		dialTab.performClick();
		assertEquals(View.VISIBLE, DialActivity.ll_keyborad.getVisibility());

		Field isExit = MainTabActivity.class.getDeclaredField("isExit");
		isExit.setAccessible(true);
		try {
			// Only the first back press is sent; it shows the exit hint and sets the static isExit
			// flag without finishing.
			tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(tabs.isFinishing());
		} finally {
			isExit.set(null, false); // a second back (in any later test) would call System.exit
		}
	}

	@Test
	public void launchWithAccountKeepsCallbackNumbersUnderAppNamedContact() throws Exception {
		register("13930007103", "pw7103");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The numbers come from the test server once the account exists. The await polls until
		// both are stored, and the raw-contact count shows that no second contact was made.
		await(() -> numbersOf(app.getString(R.string.app_name)).containsAll(List.of("02100000001", "02100000002")));
		assertEquals(1, rawContacts());
		nextStarted(); // let the splash hand over before the test ends
	}

	@Test
	public void resyncReusesAppNamedContactReplacesNumbersAndIgnoresRefusals() {
		String name = app.getString(R.string.app_name);
		insertContact(name, "02100000009"); // left by an earlier install: reused, not duplicated
		// Numbers are trimmed before saving: " 02100000001 " is stored as 02100000001.
		new ContactTest().saveNumbers("{\"retCode\":0,\"numbers\":[\" 02100000001 \",\"02100000002\"]}", app);
		assertEquals(List.of("02100000001", "02100000002"), numbersOf(name));
		// A second successful reply replaces the stored numbers instead of adding to them.
		new ContactTest().saveNumbers("{\"retCode\":0,\"numbers\":[\"02100000003\"]}", app);
		assertEquals(List.of("02100000003"), numbersOf(name));
		// A non-zero retCode and a reply that is not JSON both leave the stored number unchanged.
		new ContactTest().saveNumbers("{\"retCode\":2,\"message\":\"密码错误\"}", app);
		new ContactTest().saveNumbers("<html>502</html>", app);
		assertEquals(List.of("02100000003"), numbersOf(name));
		// Still one raw contact: the app-named contact found at the start was reused for every
		// save.
		assertEquals(1, rawContacts());
	}

	/** The non-empty phone numbers listed under a display name, in row order. */
	private List<String> numbersOf(String name) {
		List<String> numbers = new ArrayList<>();
		try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {"display_name", "data1"},
				"display_name = ?", new String[] {name}, "_id")) {
			while (c.moveToNext()) {
				if (c.getString(1) != null && !c.getString(1).isEmpty()) {
					numbers.add(c.getString(1));
				}
			}
		}
		return numbers;
	}

	private int rawContacts() {
		// Counts raw contacts of any name, so a duplicate app-named contact would show as 2.
		try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}
}
