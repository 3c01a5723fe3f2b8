/*
 * Tests the calling path: CallPhoneActivity placing a callback through the server, PhoneReceiver
 * answering the ring, and CallService taking over calls dialed outside the app. The Answering
 * shadow replaces acceptRingingCall with a counter, so answers are counted instead of reaching
 * telephony.
 */
package com.prilalia;

import static com.prilalia.zhiyutongxun.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.prilalia.receiver.CallService;
import com.prilalia.receiver.PhoneReceiver;
import com.prilalia.zhiyutongxun.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = CallTest.Answering.class)
public class CallTest extends AppTest {
	@Implements(TelecomManager.class)
	public static class Answering extends ShadowTelecomManager {
		/**
		 * The counter is static because Robolectric creates the shadow itself. noneAnswered resets
		 * it before each test so counts do not carry over.
		 */
		static int answered;

		@Implementation
		protected void acceptRingingCall() {
			answered++;
		}
	}

	@Before
	public void noneAnswered() {
		Answering.answered = 0;
	}

	/**
	 * Builds and fully sets up CallPhoneActivity with the CALLNUMBER and CALLNAME extras, the same
	 * ones CallService passes.
	 */
	private ActivityController<CallPhoneActivity> call(String number, String name) {
		Intent intent = new Intent(app, CallPhoneActivity.class).putExtra("CALLNUMBER", number).putExtra("CALLNAME", name);
		return Robolectric.buildActivity(CallPhoneActivity.class, intent).setup();
	}

	/**
	 * Reads the status text that the call screen updates as the server answers.
	 */
	private static String state(Activity call) {
		return ((TextView) call.findViewById(textViewId_ZT_CallingPhone1)).getText().toString();
	}

	/**
	 * Sends a phone-state broadcast. Awaiting an always-true condition idles the main looper once,
	 * so registered receivers run.
	 */
	private void ring(String state) throws InterruptedException {
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		await(() -> true);
	}

	@Test
	public void placesTheCallbackAnswersItAndHangsUp() throws Exception {
		register("13920000201", "pw&201");
		// Charging the card first gives the account credit. refusedCallShowsTheServersMessage
		// skips this step and is refused with an error ending in (8).
		ChargeDoActivity charge = Robolectric.buildActivity(ChargeDoActivity.class).setup().get();
		type(charge, editText1, "900000000002");
		type(charge, EditText02, "222222");
		charge.findViewById(button1).performClick();
		await(() -> ShadowToast.showedToast("充值成功"));

		// Three rows numbered -1, empty and -2 go into the call log before the call. After hang-up
		// the log holds exactly one row, so the call screen removed them.
		for (String invalid : new String[] {"-1", "", "-2"}) {
			ContentValues v = new ContentValues();
			v.put(Calls.NUMBER, invalid);
			app.getContentResolver().insert(Calls.CONTENT_URI, v);
		}
		ActivityController<CallPhoneActivity> screen = call("13800000009", "赵六");
		CallPhoneActivity call = screen.get();
		// The tone and the Wi-Fi lock are read from private fields by name, so renaming mp or
		// mWifiLock breaks this test.
		MediaPlayer tone = ReflectionHelpers.getField(call, "mp");
		WifiManager.WifiLock wifi = ReflectionHelpers.getField(call, "mWifiLock");
		assertTrue(wifi.isHeld());
		assertTrue(tone.isPlaying());
		// Starting the call logs it at once as one outgoing row with the given number and name.
		assertEquals(1, logged("number=? AND name=? AND type=" + Calls.OUTGOING_TYPE, "13800000009", "赵六"));
		await(() -> "呼叫成功".equals(state(call)));
		assertTrue(server.callbacks().contains("13920000201->13800000009"));

		// Once the callback is placed, a ringing broadcast is answered exactly once.
		ring(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(1, Answering.answered);

		// Hanging up stops the tone and finishes the screen, but the Wi-Fi lock is released only
		// when the activity is destroyed.
		call.findViewById(imageButtonId_FHH_CallingPhone1).performClick();
		assertFalse(tone.isPlaying());
		assertTrue(call.isFinishing());
		assertEquals(1, logged(null));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName()); // the launch intent
		screen.pause().stop().destroy();
		assertFalse(wifi.isHeld());
	}

	@Test
	public void refusedCallShowsTheServersMessage() throws Exception {
		register("13920000202", "pw202");
		CallPhoneActivity call = call("13800000008", "").get();
		// Without credit, the status shows failure, the toast carries the server's message, and no
		// callback is recorded.
		await(() -> "呼叫失败".equals(state(call)));
		assertEquals("余额不足(8)", ShadowToast.getTextOfLatestToast());
		assertFalse(server.callbacks().contains("13920000202->13800000008"));
	}

	@Test
	public void refusesWithoutAnAccount() throws Exception {
		// With no stored account, create alone is enough for the screen to toast, start
		// DialActivity and finish.
		Activity call = Robolectric.buildActivity(CallPhoneActivity.class,
				new Intent().putExtra("CALLNUMBER", "13800000007")).create().get();
		assertTrue(ShadowToast.showedToast("请登录后再试！"));
		assertEquals(DialActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(call.isFinishing());
	}

	@Test
	public void meizuAndM040DoNotListenForTheCallback() throws Exception {
		register("13920000203", "pw203");
		// BRAND and MODEL are static fields changed through reflection. The finally block restores
		// them so later tests see the real values.
		String brand = Build.BRAND, model = Build.MODEL;
		String unsupported = app.getString(R.string.call_autolisten_unsupport_toast);
		try {
			// Each of the two brand/model pairs must bring up the unsupported-autolisten toast. A
			// later ring is then not answered.
			for (String[] phone : new String[][] {{"Meizu", model}, {brand, "M040"}}) {
				ReflectionHelpers.setStaticField(Build.class, "BRAND", phone[0]);
				ReflectionHelpers.setStaticField(Build.class, "MODEL", phone[1]);
				ShadowToast.reset();
				call("13800000006", "");
				assertTrue(ShadowToast.showedToast(unsupported));
			}
			ring(TelephonyManager.EXTRA_STATE_RINGING);
			assertEquals(0, Answering.answered);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
			ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
		}
	}

	@Test
	public void answersOnlyWhenRinging() {
		String ring = TelephonyManager.EXTRA_STATE_RINGING, phoneState = "android.intent.action.PHONE_STATE";
		// Of the four broadcasts, only the last one, with the phone-state action and the ringing
		// state, should be answered; the others change the state or the action.
		for (String[] sent : new String[][] {{phoneState, TelephonyManager.EXTRA_STATE_OFFHOOK},
				{phoneState, TelephonyManager.EXTRA_STATE_IDLE}, {"other", ring}, {phoneState, ring}}) {
			new PhoneReceiver().onReceive(app, new Intent(sent[0]).putExtra(TelephonyManager.EXTRA_STATE, sent[1]));
		}
		assertEquals(1, Answering.answered);
	}

	/** Dials outside the app (number as result data, or extra); gives the final result data. */
	private String dialOutside(String number, String extra) throws InterruptedException {
		// The "unset" sentinel tells a final receiver that has not run yet apart from one that saw
		// null result data.
		String[] result = {"unset"};
		Intent intent = new Intent("android.intent.action.NEW_OUTGOING_CALL");
		if (extra != null) {
			intent.putExtra(Intent.EXTRA_PHONE_NUMBER, extra);
		}
		// The final receiver runs after all ordered receivers, so it sees the result data as
		// CallService left it. The number passed in is the initial result data.
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		await(() -> !"unset".equals(result[0]));
		return result[0];
	}

	@Test
	public void serviceTakesOverCallsDialledOutside() throws Exception {
		ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
		// While the service runs, the dial is cancelled to null and CallPhoneActivity starts with
		// the number.
		assertNull(dialOutside("13800000005", null));
		Intent call = nextStarted();
		assertEquals(CallPhoneActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13800000005", call.getStringExtra("CALLNUMBER"));

		// With null result data, the number comes from the EXTRA_PHONE_NUMBER extra instead.
		assertNull(dialOutside(null, "13800000004"));
		assertEquals("13800000004", nextStarted().getStringExtra("CALLNUMBER"));

		// After destroy the receiver is unregistered, so the result data passes through unchanged
		// and nothing starts.
		service.destroy();
		assertEquals("13800000003", dialOutside("13800000003", null));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
