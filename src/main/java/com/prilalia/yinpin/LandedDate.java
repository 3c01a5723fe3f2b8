/*
 * Reads the stored account from the app's private preferences file: phone, card number, card
 * password, a time string and an id. Missing strings come back as null and a missing id as 0.
 * AccountTest shows register and login writing Phone, CardNo and CardPassWord here.
 */
package com.prilalia.yinpin;

import android.content.Context;
import android.content.SharedPreferences;

public class LandedDate {
	private SharedPreferences sharedPreferences;

	public LandedDate(Context context) {
		sharedPreferences = context.getSharedPreferences("bosideng",
				Context.MODE_PRIVATE);
	}

	public String getPhone() {
		return sharedPreferences.getString("Phone", null);
	}

	public String getCardNo() {
		return sharedPreferences.getString("CardNo", null);
	}

	public String getCardPassword() {
		return sharedPreferences.getString("CardPassWord", null);
	}

	public String gettime() {
		return sharedPreferences.getString("time", null);
	}

	public int getid() {
		return sharedPreferences.getInt("newId", 0);
	}
}
