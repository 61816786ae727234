/*
 * Stores one boolean, key "Registered" in the private preferences file
 * "PushNotificationRegistration", recording whether push registration has completed. Reads default
 * to false until a value is written.
 */
package in.zenreto.splash;

import android.content.Context;
import android.content.SharedPreferences;

public class RegistrationState {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	public RegistrationState(Context context) {

		this.context = context;

	}

	public boolean getRegistrationState() {

		preferences = context.getSharedPreferences("PushNotificationRegistration", Context.MODE_PRIVATE);
		return preferences.getBoolean("Registered", false);
	}

	public void setRegistrationState(boolean state) {

		// commit writes synchronously, so a later getRegistrationState call sees the new value at
		// once.
		preferences = context.getSharedPreferences("PushNotificationRegistration", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("Registered", state);
		editor.commit();
	}
}
