package com.SylaLia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/**
 * Shared set-up of the job tests: a fresh API server stand-in that the app is pointed at, the
 * wait for the app's background tasks, and a login through the login screen.
 */
public final class AppHarness {

	private AppHarness() {
	}

	/** Starts a fresh API server stand-in on a free loopback port and points the app at it. */
	public static ApiServer startServer() throws Exception {
		// Port 0 lets the system choose a free port.
		ApiServer server = ApiServer.start(0);
		// Later requests read this again: tests switch it to an unreachable address mid-test, and
		// the next startServer sets it back.
		System.setProperty("Connection_URL", server.baseUrl());
		return server;
	}

	/** Runs the main looper (the app's AsyncTasks run on real threads) until done is true. */
	public static void waitFor(BooleanSupplier done) {
		// The wait gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Work posted to the main looper, such as task results, runs only when the looper
			// idles.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives the background threads time to move on.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever was posted along with the last change, so the screen reflects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another one and returns that Intent. */
	public static Intent nextStarted(Activity activity) {
		// peek leaves the Intent in place; get below takes it, so the next call sees the following
		// start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts and shows the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The Intent must name a component, or getComponent returns null and this throws.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static SharedPreferences prefs() {
		// This must be the same preferences file the app uses, or tests and app would not share
		// "DeviceID" and the others.
		return RuntimeEnvironment.getApplication().getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
	}

	/** Logs in on the login screen as a person would; returns the screen, the main screen's Intent started. */
	public static LoginActivity logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.Login_EMail)).setText(account);
		((EditText) login.findViewById(R.id.Login_Password)).setText(password);
		login.findViewById(R.id.Login_LoginBtn).performClick();
		// The main screen's Intent is left in place for the caller to take.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Clicks a view found by id. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
