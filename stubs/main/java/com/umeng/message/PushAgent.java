// Stand-in for the push SDK's PushAgent: registers this device with a token kept on the device; no push service is reached.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
	static final String PREFS = "push_agent";
	static final String TOKEN = "deviceToken";
	private static PushAgent instance;
	private final Context context;
	private boolean enabled;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		String token = getRegistrationId();
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(TOKEN, token).commit();
		}
		enabled = true;
		// The callback runs before enable returns in this stub, whereas the push SDK reports
		// registration later.
		if (callback != null) {
			callback.onRegistered(token);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return getRegistrationId() != null;
	}

	public String getRegistrationId() {
		return UmengRegistrar.getRegistrationId(context);
	}
}
