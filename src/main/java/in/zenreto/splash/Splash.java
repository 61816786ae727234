/*
 * Full-screen launch activity that starts the push service, asks for push registration until a
 * registration event has been stored, and then forwards to Home. Push and registration results
 * arrive either as extras on an intent or through two broadcast receivers. Both routes go through
 * checkMessage, which either stores a push title in message or sets the registration flag. With a
 * network, a background thread waits and then opens Home carrying message. Without one, a dialog
 * that cannot be cancelled ends the process.
 */
package in.zenreto.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import in.zenreto.home.Home;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {
	/**
	 * Keeps the wait loop counting while true; it starts as true.
	 */
	private boolean isActiveOrNot = true;
	/**
	 * Title parsed from the latest push payload; it stays null if none arrived, and it is handed
	 * to Home as the "message" extra.
	 */
	private String message;
	private RegistrationState registrationState;
	private AlertDialog alert;

	/**
	 * Handles the registration broadcast; its intent passes through checkMessage, so a
	 * REGISTER_EVENT extra sets the stored flag.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	/**
	 * Only logs the raw pw_data_json_string payload of a received push; no title is stored from
	 * this path.
	 */
	private BasePushMessageReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			Log.i("PushWoosh", intent.getExtras().getString("pw_data_json_string"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		registrationState = new RegistrationState(this);

		registerReceivers();

		PushManager pushManager = PushManager.getInstance(this);
		// Any startup exception is swallowed so the splash still continues.
		try {
			pushManager.onStartup(this);
		} catch (Exception e) {
		}

		// This runs until a registration succeeds: the flag is set when REGISTER_EVENT arrives.
		if (registrationState.getRegistrationState() == false) {
			pushManager.registerForPushNotifications();
		}
		// Handles a push or registration extra that was already on the launching intent.
		checkMessage(getIntent());

		// Both branches show the splash layout; only the connected branch starts the timer thread.
		if (new InternetConnectivity()
		.isNetworkAvailable(getApplicationContext())) {
		
			setContentView(R.layout.splash);
			splashThread.start();

		} else {

			setContentView(R.layout.splash);
			showMessageDialog("There is no internet connection, please switch it on and start the application again.",this);

		}

	}

	// Shows the splash for about 2.5 seconds, then opens Home with the pushed message title
	Thread splashThread = new Thread() {
		@Override
		public void run() {
			try {

				int waited = 0;

				// Each pass sleeps 100 ms and adds 100, so 25 passes reach 2500 and end the loop;
				// an interrupt jumps straight to finally.
				while (isActiveOrNot && (waited < 2500)) {
					sleep(100);
					if (isActiveOrNot) {
						waited += 100;
					}
				}

			} catch (InterruptedException e) {

			} finally {

				// Runs in finally, so Home opens even after an interrupt; message is read only
				// here, so a title that arrives during the wait is still passed on.
				finish();
				Intent main = new Intent(Splash.this, Home.class);
				main.putExtra("message", message);
				startActivity(main);
			}
		}

	};

	/**
	 * Empty override, so Back does nothing while the splash is shown.
	 */
	@Override
	public void onBackPressed() {

	}

	public void registerReceivers() {

		// Both actions are prefixed with the package name, so they match broadcasts aimed at this
		// app.
		registerReceiver(mReceiver, new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE"));

		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));

	}

	public void unregisterReceivers() {

		// Each unregister is guarded separately, so a failure on one, such as a receiver that is
		// not registered, still lets the other be removed.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceivers();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceivers();
	}

	/**
	 * A push payload is read and a registration stores the flag. Afterwards, the first matching
	 * event extra is stripped from getIntent().
	 */
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				showMessage(intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				registrationState.setRegistrationState(true);
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			}
			resetIntentValues();
		}
	}

	/**
	 * Only the first key found in this fixed order is removed: an intent holding both
	 * PUSH_RECEIVE_EVENT and REGISTER_EVENT keeps REGISTER_EVENT.
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	private void showMessage(String message) {
		
		try {
			// The payload must be a JSON object with a string title, e.g. {"title":"Sale"} sets
			// message to "Sale"; otherwise the stack trace is printed and message keeps its old
			// value.
			this.message = new JSONObject(message).getString("title");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is made current first so resetIntentValues strips its extra; it is then
		// swapped for an empty intent so the handled event is not seen again through getIntent().
		setIntent(intent);
		checkMessage(intent);
		setIntent(new Intent());
	}

	public void showMessageDialog(String error, Context context) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(error);
		// The dialog cannot be cancelled, so it closes only through Ok, which finishes the
		// activity and kills the process.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			
		public void onClick(DialogInterface dialog,int which) {

			alert.dismiss();
			Splash.this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			onDestroy();
			}
		});

		alert = alertDialog.create();
		alert.show();

	}

}
