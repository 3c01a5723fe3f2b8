/*
 * Drives the account screens end to end against the server started in AppTest. Each test builds an
 * activity with Robolectric, types into its fields, clicks, and then waits for the toast or
 * started activity that follows. Most tests first register a new phone number through register, so
 * the account exists both on the server and in preferences. Each test uses its own number so that
 * server records from one test do not change the outcome of another.
 */
package com.prilalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.prilalia.zhiyutongxun.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register, login, password reset, recharge and balance. */
public class AccountTest extends AppTest {

	@Test
	public void registerStoresAccountAndOpensTabs() throws Exception {
		String phone = "13910003001";
		LoginActivity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(reg, R.id.editTextId_name_old, phone);
		click(reg, R.id.btn_yz_old);
		// Requesting the code is asynchronous, so the test waits for the toast before reading the
		// code the server issued for this phone.
		awaitToast("验证码获取成功，请等待语音验证码呼入！");
		type(reg, R.id.editTextId_word_old, "pw3001");
		type(reg, R.id.editTextId_yz_old, server.codeFor(phone));
		click(reg, R.id.buttonId_old);
		// A successful register starts MainTabActivity, stores the account and finishes the
		// register screen.
		started(MainTabActivity.class);
		assertAccountStored(phone, "pw3001");
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerRefusesEmptyFieldsAndWrongCode() throws Exception {
		LoginActivity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(reg, R.id.editTextId_word_old, "pw");
		// With no phone typed, the click is refused at once, so the toast can be read without
		// waiting.
		click(reg, R.id.buttonId_old);
		assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editTextId_name_old, "13910003002");
		type(reg, R.id.editTextId_word_old, "");
		click(reg, R.id.buttonId_old);
		assertEquals("请输入自定义密码!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editTextId_word_old, "pw");
		type(reg, R.id.editTextId_yz_old, "000000");
		click(reg, R.id.buttonId_old);
		// A wrong code reaches the server and returns an error ending in (3). Nothing is stored
		// and no screen starts.
		awaitToast("(3)");
		assertNull(prefs().getString("Phone", null));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void linksBetweenAccountScreens() throws Exception {
		LoginActivity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// login_tv1 on the register screen opens the dialer with a tel: URI rather than another
		// app screen.
		click(reg, R.id.login_tv1);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		click(reg, R.id.login_tv2);
		started(OldLoginActivity.class);
		// Each screen is built fresh rather than from the started intent, because only the
		// intent's target class is checked.
		OldLoginActivity login = Robolectric.buildActivity(OldLoginActivity.class).setup().get();
		click(login, R.id.login_tv2);
		started(LoginActivity.class);
		ModifyWordActivity reset = Robolectric.buildActivity(ModifyWordActivity.class).setup().get();
		click(reset, R.id.modify_back);
		started(OldLoginActivity.class);
		assertTrue(reset.isFinishing());
	}

	@Test
	public void loginStoresAccountAndOpensTabs() throws Exception {
		String phone = "13910003003";
		register(phone, "pw3003");
		// Preferences are cleared after register, so only the login itself could have written the
		// account.
		prefs().edit().clear().commit();
		login(Robolectric.buildActivity(OldLoginActivity.class).setup().get(), phone, "pw3003");
		started(MainTabActivity.class);
		assertAccountStored(phone, "pw3003");
	}

	@Test
	public void loginRefusesWrongPassword() throws Exception {
		String phone = "13910003004";
		register(phone, "pw3004");
		prefs().edit().clear().commit();
		OldLoginActivity login = Robolectric.buildActivity(OldLoginActivity.class).setup().get();
		login(login, phone, "wrong");
		// A wrong password gives a server error ending in (2). Nothing is stored and the login
		// screen stays open.
		awaitToast("(2)");
		assertNull(prefs().getString("Phone", null));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void passwordResetFromLoginThenLoginWithNewPassword() throws Exception {
		String phone = "13910003005";
		register(phone, "old3005");
		// The code issued at register is kept to show that the reset request makes the server
		// issue a different one.
		String registerCode = server.codeFor(phone);
		OldLoginActivity login = Robolectric.buildActivity(OldLoginActivity.class).setup().get();
		click(login, R.id.login_tv1);
		Intent toReset = nextStarted();
		assertEquals(ModifyWordActivity.class.getName(), toReset.getComponent().getClassName());
		ModifyWordActivity reset = Robolectric.buildActivity(ModifyWordActivity.class, toReset).setup().get();
		type(reset, R.id.modify_phone, phone);
		click(reset, R.id.modify_hq);
		// Waiting for the code button's text to end in 秒 gives the request time to reach the
		// server before the code is compared.
		await(() -> text(reset, R.id.modify_hq).endsWith("秒"));
		assertNotEquals(registerCode, server.codeFor(phone));
		type(reset, R.id.modify_newpassword, "new3005");
		type(reset, R.id.modify_newpassword1, "new3005");
		// A wrong code is refused and the screen stays open with its fields, so the right code can
		// be typed and sent again.
		type(reset, R.id.modify_yz, "000000");
		click(reset, R.id.modify);
		awaitToast("验证码错误");
		assertFalse("a refusal keeps the screen and what was typed", reset.isFinishing());
		type(reset, R.id.modify_yz, server.codeFor(phone));
		click(reset, R.id.modify);
		awaitToast("密码修改成功");
		assertTrue(reset.isFinishing());
		// Clearing preferences makes the last login depend on the new password alone.
		prefs().edit().clear().commit();
		login(Robolectric.buildActivity(OldLoginActivity.class).setup().get(), phone, "new3005");
		started(MainTabActivity.class);
		assertAccountStored(phone, "new3005");
	}

	@Test
	public void passwordResetRefusesMismatchedPasswords() throws Exception {
		ModifyWordActivity reset = Robolectric.buildActivity(ModifyWordActivity.class).setup().get();
		type(reset, R.id.modify_phone, "13910003006");
		type(reset, R.id.modify_newpassword, "abc1");
		type(reset, R.id.modify_newpassword1, "abc2");
		type(reset, R.id.modify_yz, "123456");
		// Mismatched passwords are refused before any request, so the toast is read without
		// waiting.
		click(reset, R.id.modify);
		assertEquals("新密码不一致！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeCreditsStoredPhoneAndLinksFaq() throws Exception {
		String phone = "13910003007";
		register(phone, "pw3007");
		ChargeDoActivity charge = Robolectric.buildActivity(ChargeDoActivity.class).setup().get();
		// The charge screen shows the stored phone as the hint of its phone field.
		assertEquals(phone, ((TextView) charge.findViewById(R.id.charge_do_textview)).getHint().toString());
		type(charge, R.id.editText1, "900000000001");
		type(charge, R.id.EditText02, "111111");
		click(charge, R.id.button1);
		awaitToast("充值成功");
		QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
		// The balance screen loads asynchronously. Once its text ends in 元, it shows the 50.00
		// credited by this card.
		await(() -> text(query, R.id.money_tv).endsWith("元"));
		assertEquals("50.00元", text(query, R.id.money_tv));
		// The FAQ link starts WebsiteActivity with an http URL and the title extra.
		click(charge, R.id.cjwt_tv);
		Intent faq = nextStarted();
		assertEquals(WebsiteActivity.class.getName(), faq.getComponent().getClassName());
		assertTrue(faq.getStringExtra("pathweb").startsWith("http"));
		assertEquals("常见问题", faq.getStringExtra("title"));
	}

	@Test
	public void rechargeRefusesEmptyFieldsAndUsedCard() throws Exception {
		register("13910003008", "pw3008");
		ChargeDoActivity charge = Robolectric.buildActivity(ChargeDoActivity.class).setup().get();
		type(charge, R.id.editText1, "900000000003");
		// With the card password left empty, the screen refuses without sending anything.
		click(charge, R.id.button1);
		assertEquals("输入有误,请重新输入!", ShadowToast.getTextOfLatestToast());
		type(charge, R.id.EditText02, "333333");
		click(charge, R.id.button1);
		awaitToast("充值成功");
		// Sending the same card again after it has been used gives a server error ending in (7).
		click(charge, R.id.button1);
		awaitToast("(7)");
	}

	@Test
	public void balanceShowsPhoneMoneyExpiryAndBackFinishes() throws Exception {
		String phone = "13910003009";
		register(phone, "pw3009");
		QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
		// A newly registered account shows 0.00 and an expiry date one year ahead.
		await(() -> text(query, R.id.money_tv).endsWith("元"));
		assertEquals(phone, text(query, R.id.iphone_tv));
		assertEquals("0.00元", text(query, R.id.money_tv));
		// One year is taken as 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 ms. The L suffix keeps
		// the product in long range, since it would overflow an int.
		String inAYear = new SimpleDateFormat("yyyy年MM月dd日")
				.format(new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000));
		assertEquals(inAYear, text(query, R.id.time_tv));
		click(query, R.id.back_btn);
		assertTrue(query.isFinishing());
	}

	@Test
	public void balanceShowsRefusalAndMissingNetwork() throws Exception {
		register("13910003010", "pw3010");
		// Overwriting the stored password makes the balance request fail with an error ending in
		// (2), so no amount is shown.
		prefs().edit().putString("CardPassWord", "wrong").commit();
		QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
		awaitToast("(2)");
		assertFalse(text(query, R.id.money_tv).endsWith("元"));
		// With no active network, setting up the screen toasts straight away, so the toast is read
		// without waiting.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(QueryActivity.class).setup();
		assertEquals("无网络连接...", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * performClick runs the click listener synchronously on the test thread.
	 */
	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Only the end of the latest toast is matched. Server errors put their text before a code in
	 * parentheses, as in "余额不足(8)" in CallTest.
	 */
	private static void awaitToast(String ending) throws InterruptedException {
		await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(ending));
	}

	/**
	 * Fills in phone and password and clicks without waiting; callers wait on the result
	 * themselves.
	 */
	private static void login(OldLoginActivity screen, String phone, String password) {
		type(screen, R.id.editTextId_name, phone);
		type(screen, R.id.editTextId_word, password);
		click(screen, R.id.buttonId);
	}

	/**
	 * A stored account holds the phone under both Phone and CardNo and the password under
	 * CardPassWord.
	 */
	private void assertAccountStored(String phone, String password) {
		assertEquals(phone, prefs().getString("Phone", null));
		assertEquals(phone, prefs().getString("CardNo", null));
		assertEquals(password, prefs().getString("CardPassWord", null));
	}
}
