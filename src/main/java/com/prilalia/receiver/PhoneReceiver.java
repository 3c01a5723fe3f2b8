/*
 * Answers an incoming call when a phone-state broadcast reports the ringing state. Any other
 * action or state is ignored, which CallTest's answersOnlyWhenRinging checks case by case.
 */
package com.prilalia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.PHONE_STATE".equals(intent.getAction())
				&& TelephonyManager.EXTRA_STATE_RINGING.equals(intent
						.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			TelecomManager telecomManager = (TelecomManager) context
					.getSystemService(Context.TELECOM_SERVICE);
			telecomManager.acceptRingingCall();
		}
	}
}
