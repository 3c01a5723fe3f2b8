/*
 * Registers a receiver in onCreate and unregisters it in onDestroy. While the service runs, the
 * receiver catches the outgoing-call action named by MainTabActivity.B_ACTION_NEW_OUTGOING_CALL
 * and hands the number to CallPhoneActivity. After the service stops, calls go through unchanged,
 * as CallTest shows. Binding returns null.
 */
package com.prilalia.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.prilalia.CallPhoneActivity;
import com.prilalia.MainTabActivity;

public class CallService extends Service {
	private BroadcastReceiver outgoingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Result data set by earlier ordered receivers takes priority; the phone-number extra
			// is used only when that data is null.
			String number = getResultData();
			if (number == null) {
				number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			}
			if (!TextUtils.isEmpty(number)) {
				// Clearing the result data drops the original dial. CallPhoneActivity gets the
				// number with an empty name instead. FLAG_ACTIVITY_NEW_TASK is needed because the
				// context here is not an activity.
				setResultData(null);
				Intent callIntent = new Intent(context, CallPhoneActivity.class);
				callIntent.putExtra("CALLNUMBER", number);
				callIntent.putExtra("CALLNAME", "");
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(callIntent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(outgoingReceiver, new IntentFilter(
				MainTabActivity.B_ACTION_NEW_OUTGOING_CALL));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(outgoingReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
