package com.prilalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalia.zhiyutongxun.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;
import stubs.server.OperatorServer;

/** What every test needs: the host stand-ins, the server stand-in, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected OperatorServer server;

	@Before
	public void startHost() {
		// A new server for every test, at the address held in R.string.http.
		app = RuntimeEnvironment.getApplication();
		server = OperatorServer.start(app.getString(R.string.http));
		Host.install(app);
	}

	/** Runs the main looper, where the server's answers arrive, until done holds (5 s at most). */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// 250 polls 20 ms apart. Each poll runs the main looper's pending work before checking, so
		// a condition that is already met returns without sleeping. Only the sleeps are counted,
		// so time spent idling can push the real wait past 5 s.
		for (int waited = 0; waited < 5000; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check after the final sleep. If it still fails, the test fails with "timed
		// out".
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The next activity started by anyone, waiting for it. */
	protected Intent nextStarted() throws InterruptedException {
		// A one-slot array, because the lambda can only capture effectively final locals.
		// getNextStartedActivity removes the intent from the queue, so it is kept on the same poll
		// that sees it.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity started, which must be screen. */
	protected Intent started(Class<?> screen) throws InterruptedException {
		Intent next = nextStarted();
		// Only the class name is compared. Extras and flags are left to the caller.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Throws if id is missing from the screen or is not a TextView.
	 */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Registers phone on the server through the register screen; the account is then stored. */
	protected void register(String phone, String password) throws InterruptedException {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.editTextId_name_old, phone);
		screen.findViewById(R.id.btn_yz_old).performClick();
		// The code can only be read once the server has recorded it.
		await(() -> server.codeFor(phone) != null);
		type(screen, R.id.editTextId_word_old, password);
		type(screen, R.id.editTextId_yz_old, server.codeFor(phone));
		screen.findViewById(R.id.buttonId_old).performClick();
		// Registration counts as done once the "Phone" preference holds the number.
		await(() -> phone.equals(prefs().getString("Phone", null)));
		// Drops activities started while registering, so the test's own nextStarted() and
		// started() calls see only what the test causes.
		shadowOf(app).clearNextStartedActivities();
	}

	/** Adds a contact with one name and one phone number to the phone's contacts. */
	protected void insertContact(String name, String number) {
		// The raw contact comes first, because its id links the data rows to it.
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, id);
		row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(Data.DATA1, name);
		app.getContentResolver().insert(Data.CONTENT_URI, row);
		// The same values are reused. Only MIMETYPE and DATA1 change, so RAW_CONTACT_ID carries
		// over to the phone row.
		row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Data.DATA1, number);
		app.getContentResolver().insert(Data.CONTENT_URI, row);
	}

	/** The number of call-log rows matching where. */
	protected int logged(String where, String... args) {
		// A null where counts every row. The args fill the ? marks in order.
		try (Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null, where, args, null)) {
			return c.getCount();
		}
	}

	protected android.content.SharedPreferences prefs() {
		// register() watches this file for the stored account.
		return app.getSharedPreferences("bosideng", Context.MODE_PRIVATE);
	}
}
