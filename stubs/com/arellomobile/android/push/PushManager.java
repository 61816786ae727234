/*
 * Stand-in for the push service's Android client library, which no registry serves. Registering
 * makes a new device token, or an error with no network, and broadcasts it to the app.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			registered.putExtra("REGISTER_EVENT", UUID.randomUUID().toString());
		} else {
			registered.putExtra("REGISTER_ERROR_EVENT", "No network");
		}
		context.sendBroadcast(registered);
	}
}
