/*
 * Stand-in for the push service's Android client library, which no registry serves. Registering
 * makes a new device token and answers with the registration broadcast that the app listens for.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private static PushManager instance;
	private final Context context;

	private PushManager(Context context) {
		this.context = context;
	}

	// One instance for the app.
	public static synchronized PushManager getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new PushManager(application);
		}
		return instance;
	}

	// The stand-in keeps no session with the service, so there is nothing to start.
	public void onStartup(Context context) throws Exception {
	}

	public void registerForPushNotifications() {
		Intent registered = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
		registered.putExtra("REGISTER_EVENT", UUID.randomUUID().toString());
		context.sendBroadcast(registered);
	}
}
