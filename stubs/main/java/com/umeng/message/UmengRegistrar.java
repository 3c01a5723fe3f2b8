// Stand-in for the push SDK's UmengRegistrar: gives the device token that PushAgent.enable registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE).getString(PushAgent.TOKEN, null);
	}
}
