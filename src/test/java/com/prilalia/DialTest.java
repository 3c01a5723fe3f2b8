/*
 * Robolectric tests for the dial tab, its row popup and keypad, the daily version check, the
 * first-run tutorial offer and the contacts list. Tests seed call-log rows with log, then open the
 * main tabs with dial, which waits until tab 0's list shows the expected number of grouped rows.
 * Rows are read by asking the adapter for a fresh view. Clicks go through shadows of the list,
 * dialogs and popup windows. Static state that a test changes (Contact.allmap, Build.BRAND, the
 * server's version entry) is put back in a finally block, so a failed assertion does not leak it
 * into later tests.
 */
package com.prilalia;

import static com.prilalia.zhiyutongxun.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalia.fragment.Contact;
import com.prilalia.zhiyutongxun.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DialTest extends AppTest {
	/**
	 * A and B start with 138 and C with 139; typingFiltersHistoryAndContacts relies on that split
	 * when it types 1, 3, 8.
	 */
	private static final String A = "13800000001", B = "13800000002", C = "13900000004";
	private TabActivity tabs;

	/**
	 * Writes one call-log row through the app's content resolver, so the dial screen's own query
	 * sees it. A larger date is a newer call, and a null name stands for an unnamed caller.
	 */
	private void log(String number, String name, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, date);
		app.getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	/** Opens the tabs; waits for the dial screen (tab 0) to list rows history rows. */
	private DialActivity dial(int rows) throws InterruptedException {
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		DialActivity dial = (DialActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// The list fills after setup returns, so the count is polled. Waiting for an exact count,
		// not just a non-null adapter, lets dial(0) check an empty history too.
		await(() -> list(dial).getAdapter() != null && list(dial).getAdapter().getCount() == rows);
		return dial;
	}

	private static ListView list(Activity a) {
		return a.findViewById(listViewId_main);
	}

	private static View row(ListView list, int i) {
		// With no convertView the adapter inflates and binds a new row, so its text can be read
		// without the list laying it out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks each view id in order, then returns the number field's text; called with no ids it
	 * only reads the field.
	 */
	private static String typed(Activity dial, int... keys) {
		for (int key : keys) {
			dial.findViewById(key).performClick();
		}
		return ((TextView) dial.findViewById(editTextId_main)).getText().toString();
	}

	/** Presses a row's call button and confirms with "呼叫"; the call screen must open. */
	private Intent callRow(View row) throws InterruptedException {
		row.findViewById(ButtonId_date_fill_dial).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨号", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return started(CallPhoneActivity.class);
	}

	private static int icon(View row) {
		// The resource id the row's type drawable was created from, compared with R.drawable
		// constants.
		return shadowOf(((ImageView) row.findViewById(imageViewId_type_fill_dial)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsGroupedHistoryAndCallsARowAfterConfirming() throws Exception {
		register("13920000101", "pw101");
		log("-1", null, Calls.OUTGOING_TYPE, 500); // an invalid row, removed at start
		log(A, null, Calls.INCOMING_TYPE, 1000);
		log(A, null, Calls.OUTGOING_TYPE, 2000);
		log("+86 138-0000-0002", "李四", Calls.MISSED_TYPE, 3000);
		// Four logged calls become two rows: the invalid one is dropped and A's two calls are
		// grouped. Rows run newest first, so row 0 is B's missed call at 3000 and row 1 is A,
		// whose latest call at 2000 is outgoing.
		ListView list = list(dial(2));
		View first = row(list, 0), second = row(list, 1);
		assertEquals("李四", text(first, textViewId_name_fill_dial));
		assertEquals("", text(first, textViewId_name_fill_dial1));
		assertEquals(R.drawable.ic_call_log_header_missed_call, icon(first));
		assertEquals("未命名", text(second, textViewId_name_fill_dial));
		// A grouped row shows its call count in the second name field, here (2); a single call
		// leaves that field empty, as on row 0.
		assertEquals("(2)", text(second, textViewId_name_fill_dial1));
		assertEquals(R.drawable.ic_call_log_header_outgoing_call, icon(second));

		Intent call = callRow(first);
		// The logged form "+86 138-0000-0002" reaches the call screen as B, with the country
		// prefix, spaces and dashes gone.
		assertEquals(B, call.getStringExtra("CALLNUMBER"));
		assertEquals("李四", call.getStringExtra("CALLNAME"));
	}

	@Test
	public void keypadEditsDialsTogglesAndSwitchesToContacts() throws Exception {
		register("13920000102", "pw102");
		DialActivity dial = dial(0);
		// Keys 1 and 2, then call: "12" is refused with a toast and no activity is started.
		typed(dial, buttonId_num1_main, buttonId_num2_main, buttonId_hujiao3_main);
		assertTrue(ShadowToast.showedToast("请输入正确号码"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Star and 0 make "12*0", and delete drops the last character, leaving "12*", which the
		// next call does dial.
		assertEquals("12*", typed(dial, buttonId_numX_main, buttonId_num0_main, imageButtonId_delete_main));
		typed(dial, buttonId_hujiao3_main);
		assertEquals("12*", started(CallPhoneActivity.class).getStringExtra("CALLNUMBER"));
		// A long click on delete clears the whole field.
		dial.findViewById(imageButtonId_delete_main).performLongClick();
		assertEquals("", typed(dial));

		View keyboard = dial.findViewById(keyboardId_main);
		// Each click on the same radio flips the keypad: hidden, then shown.
		typed(dial, radioId_bohao3_y_main);
		assertEquals(View.GONE, keyboard.getVisibility());
		typed(dial, radioId_bohao3_y_main);
		assertEquals(View.VISIBLE, keyboard.getVisibility());

		// The contacts key clears the typed 9 and switches the tab host to tab 1.
		assertEquals("", typed(dial, buttonId_num9_main, buttonId_contact3_main));
		assertEquals(1, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void typingFiltersHistoryAndContacts() throws Exception {
		register("13920000103", "pw103");
		log(A, null, Calls.OUTGOING_TYPE, 1000);
		log(C, null, Calls.OUTGOING_TYPE, 2000);
		try {
			Contact.allmap = new HashMap<>(); // as the launch's contacts index would hold them
			Contact.allmap.put(A, "甲");
			Contact.allmap.put("13800000003", "丙");
			Contact.allmap.put("15000000000", "丁");
			DialActivity dial = dial(2);
			ListView list = list(dial);
			// Lays the list's rows out so that performItemClick in popup has child views to click.
			shadowOf(list).populateItems();
			popup(list, 0).findViewById(ll_contacts_b).performClick(); // an unnamed history row
			// Consumes the insert screen started for unnamed row 0 (C), so the null check at the
			// end sees only what the filtered row does.
			shadowOf(app).getNextStartedActivity();
			// Typing 138 leaves two rows, first A and then the contact 丙; C (139) and 丁 (150) drop
			// out, and A shows once although it is both in history and in allmap.
			typed(dial, buttonId_num1_main, buttonId_num3_main, buttonId_num8_main);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals(List.of(A, "13800000003"), List.of(text(row(list, 0), textViewId_number_fill_dial),
					text(row(list, 1), textViewId_number_fill_dial)));
			shadowOf(list).populateItems();
			popup(list, 1).findViewById(ll_contacts_b).performClick(); // the contact found by number
			assertTrue(ShadowToast.showedToast("联系人已存在"));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// allmap is static and outlives the test, so it is emptied even when an assertion
			// fails.
			Contact.allmap = new HashMap<>();
		}
	}

	/**
	 * Clicks a list row, which must open a popup window, and returns that popup's content view for
	 * its action buttons.
	 */
	private View popup(ListView list, int row) {
		assertTrue(shadowOf(list).performItemClick(row));
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	@Test
	public void rowPopupInvitesSavesAndDeletes() throws Exception {
		register("13920000104", "pw104");
		log(A, null, Calls.INCOMING_TYPE, 1000);
		log(A, null, Calls.INCOMING_TYPE, 2000);
		log(B, "李四", Calls.INCOMING_TYPE, 3000);
		log(B, "李四", Calls.INCOMING_TYPE, 500);
		log(C, null, Calls.INCOMING_TYPE, 100);
		// Five calls group into three rows ordered by each group's newest call: B (3000), A
		// (2000), C (100). B's older call at 500 does not move it.
		ListView list = list(dial(3));
		shadowOf(list).populateItems();

		// On named B, ll_contacts_f opens an SMS to B and ll_contacts_b only toasts. On unnamed A,
		// ll_contacts_b starts a contact insert with A's number and an empty name.
		popup(list, 0).findViewById(ll_contacts_f).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + B, sms.getDataString());
		popup(list, 0).findViewById(ll_contacts_b).performClick();
		assertTrue(ShadowToast.showedToast("联系人已存在"));
		popup(list, 1).findViewById(ll_contacts_b).performClick();
		Intent save = nextStarted();
		assertEquals(Intent.ACTION_INSERT, save.getAction());
		assertEquals(A, save.getStringExtra(Insert.PHONE));
		assertEquals("", save.getStringExtra(Insert.NAME));

		// Deleting row 1 removes every call-log row for A and starts the tab activity again, which
		// the next line consumes.
		popup(list, 1).findViewById(ll_contacts_d).performClick();
		assertEquals(0, logged("number=?", A));
		started(MainTabActivity.class);
		// Row 2 is C; deleting it leaves both of B's rows, so a delete touches only the selected
		// number.
		popup(list, 2).findViewById(ll_contacts_d).performClick();
		assertEquals(0, logged("number=?", C));
		assertEquals(2, logged("number=?", B));
	}

	@Test
	public void checksTheClientVersionOnceADay() throws Exception {
		register("13920000105", "pw105");
		// Edits, by reflection, the version that the test server reports; finally puts 1.0.0 back
		// so other tests see no update.
		JSONObject version = ((JSONObject) ReflectionHelpers.getField(server, "data")).getJSONObject("version");
		version.put("number", "2.0.0"); // a newer major version than the app's 1.0.0
		try {
			dial(0);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			version.put("number", "1.0.0");
		}
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(update).getTitle().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("http://faq.example/download.html", nextStarted().getDataString());
		// Answering the update leaves a "time" preference, which the daily check reads on later
		// launches.
		assertNotNull(prefs().getString("time", null));

		ShadowAlertDialog.reset();
		ShadowToast.reset();
		dial(0);
		// No event is expected here, so the test waits about one second (5 × 200 ms) before
		// checking, with an await after each pause.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(200);
			await(() -> true);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
		prefs().edit().remove("time").commit(); // the next day, the same version
		dial(0);
		// With "time" removed, the check runs again; the server's 1.0.0 now matches, so only the
		// up-to-date toast appears.
		await(() -> ShadowToast.showedToast("最新版本！"));
	}

	@Test
	public void xiaomiFirstRunOffersTheTutorialOnce() throws Exception {
		register("13920000106", "pw106");
		String brand = Build.BRAND;
		// BRAND is a static final field, so it is set by reflection and restored in finally.
		ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
		try {
			dial(0);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("友情提示", shadowOf(offer).getTitle().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Accepting the offer opens the tutorial page. The second launch with the same brand
			// shows no dialog, so the offer is remembered.
			started(ShopActivity.class);
			ShadowAlertDialog.reset();
			dial(0);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
		}
	}

	@Test
	public void unregisteredUserIsSentToRegister() throws Exception {
		// No account is registered, so the dial screen must hand over to the login screen and
		// finish.
		DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		started(LoginActivity.class);
		assertTrue(dial.isFinishing());
	}

	@Test
	public void listsContactsAndCallsThemAfterConfirming() throws Exception {
		register("13920000107", "pw107");
		insertContact("王五", "13800000005");
		try {
			// The contacts screen is built on its own, outside the tab host, and must list exactly
			// the one inserted contact.
			ListView list = Robolectric.buildActivity(ContactsActivity.class).setup().get().findViewById(contact_list);
			assertEquals(1, list.getAdapter().getCount());
			View row = row(list, 0);
			assertEquals("王五", text(row, textViewId_name_fill_dial));
			assertEquals("13800000005", text(row, textViewId_number_fill_dial));
			Intent call = callRow(row);
			assertEquals("13800000005", call.getStringExtra("CALLNUMBER"));
			assertEquals("王五", call.getStringExtra("CALLNAME"));
		} finally {
			Contact.allmap = new HashMap<>();
		}
	}
}
