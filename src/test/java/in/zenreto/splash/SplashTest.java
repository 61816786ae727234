/*
 * Drives Splash under Robolectric and checks what it does online, offline and when pushed messages
 * arrive, by reading its window, the intents it starts, its dialog, the app's broadcasts and the
 * log. All tests share one application object, whose "PushNotificationRegistration" preferences
 * and broadcast list the push stubs and Splash write to. Most tests end through homeAfterSplash,
 * which stops splashThread early and returns the Home intent, so no thread outlives its test. The
 * offline test instead expects splashThread never to be started.
 */
package in.zenreto.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import in.zenreto.home.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts Splash as Android's launcher does, from the manifest's launch intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * A JSON payload whose title, "Sale today", is the text later expected in Home's message extra
	 * and on its screen.
	 */
	private static final String PUSH = "{\"title\":\"Sale today\"}";
	private final Application app = RuntimeEnvironment.getApplication();
	private final String registerAction = app.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";

	/**
	 * setup() runs create, start and resume, so the returned Splash is resumed and its receivers
	 * are in place.
	 */
	private ActivityController<Splash> launch(Intent intent) {
		return Robolectric.buildActivity(Splash.class, intent).setup();
	}

	/**
	 * Uses the manifest's launcher entry rather than naming the class, so each test also checks
	 * that Splash is the launch activity.
	 */
	private Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/**
	 * Reads false when the flag was never written, so a fresh app counts as unregistered.
	 */
	private boolean registered() {
		return app.getSharedPreferences("PushNotificationRegistration", Context.MODE_PRIVATE).getBoolean("Registered", false);
	}

	// An interrupted splashThread still opens Home, without the 2.5 s wait.
	private Intent homeAfterSplash(Splash splash) throws InterruptedException {
		// The join waits until the thread has called startActivity; without it the next line could
		// read null.
		splash.splashThread.interrupt();
		splash.splashThread.join();
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void startOnlineShowsTheSplashThenOpensHome() throws Exception {
		long started = System.currentTimeMillis();
		Splash splash = launch(launchIntent()).get();

		assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals(0xFF1E5AA8, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// No interrupt here, so this waits out the whole delay; 2400 ms leaves 100 ms of slack
		// below the 2.5 s wait.
		splash.splashThread.join();
		assertTrue(System.currentTimeMillis() - started >= 2400);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(home.hasExtra("message"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startOfflineShowsADialogWhoseOkEndsTheSplash() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null active network makes isNetworkAvailable return false at its null check.
		network.setActiveNetworkInfo(null);
		Splash splash = launch(launchIntent()).get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals("There is no internet connection, please switch it on and start the application again.", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work so the dismissal and finish have happened before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(splash.isFinishing());
		// NEW means the thread object exists but start() was never called.
		assertEquals(Thread.State.NEW, splash.splashThread.getState());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(registered());

		// An active network that isn't connected counts as none.
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(new InternetConnectivity().isNetworkAvailable(app));
	}

	@Test
	public void onlyTheFirstStartRegistersForPush() throws Exception {
		homeAfterSplash(launch(launchIntent()).get());
		assertTrue(registered());

		homeAfterSplash(launch(launchIntent()).get());
		// Two starts give one registration broadcast, because the second start finds the flag
		// already set.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(sent -> registerAction.equals(sent.getAction())).count());
	}

	@Test
	public void aPushThatOpensTheAppHandsItsTitleToHome() throws Exception {
		Intent home = homeAfterSplash(launch(launchIntent().putExtra("PUSH_RECEIVE_EVENT", "Sale today")).get());
		// Plain text that isn't JSON leaves the message null rather than failing the start.
		assertNull(home.getStringExtra("message"));

		// A later start reads its push too.
		Splash splash = launch(launchIntent().putExtra("PUSH_RECEIVE_EVENT", PUSH)).get();
		// Splash removes the extra once it has read it.
		assertFalse(splash.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));

		home = homeAfterSplash(splash);
		assertEquals("Sale today", home.getStringExtra("message"));
		ViewGroup content = Robolectric.buildActivity(Home.class, home).setup().get().findViewById(android.R.id.content);
		assertEquals("Sale today", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void aPushWhileTheSplashIsUpReachesHome() throws Exception {
		ActivityController<Splash> controller = launch(launchIntent());
		// newIntent delivers a push to the Splash that is already running, which must still reach
		// Home.
		controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", PUSH));
		assertEquals("Sale today", homeAfterSplash(controller.get()).getStringExtra("message"));

		Splash splash = launch(launchIntent()).get();
		// A registration broadcast carrying a push payload also sets the message.
		app.sendBroadcast(new Intent(registerAction).putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"Last day\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Last day", homeAfterSplash(splash).getStringExtra("message"));
	}

	@Test
	public void aPushBroadcastIsLoggedOnlyWhileTheSplashIsResumed() throws Exception {
		ActivityController<Splash> controller = launch(launchIntent());
		Intent push = new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", PUSH);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// While Splash is resumed, its push receiver logs the raw JSON under this tag.
		assertEquals(PUSH, ShadowLog.getLogsForTag("PushWoosh").get(0).msg);

		// After pause nothing is logged, so the receiver only listens between resume and pause.
		controller.pause();
		ShadowLog.clear();
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("PushWoosh").isEmpty());
		// Ends the thread so it doesn't outlive the test.
		homeAfterSplash(controller.get());
	}

	@Test
	public void backLeavesTheSplashInPlace() throws Exception {
		Splash splash = launch(launchIntent()).get();

		// Both down and up are sent, since back is normally handled on the up event.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(splash.isFinishing());
		homeAfterSplash(splash);
	}
}
