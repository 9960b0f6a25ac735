package com.SylaLia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;

/**
 * The program's start on its host, Robolectric, which stands in for the device: starts the API
 * server stand-in on a loopback port, launches the launcher activity (the splash) with the
 * manifest's Application, runs the main looper until the login screen shows, and saves a PNG of
 * each screen shown under target/screens/. Not a test: the normal test run does not pick it up.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = AppHarness.startServer();
		// The finally frees the server's port even when a screen fails to show or save.
		try {
			// setup runs create, start, resume and visible, so the splash can be drawn.
			Activity splash = Robolectric.buildActivity(ShowActivity.class).setup().get();
			save(splash, "1-splash");
			Intent next = AppHarness.nextStarted(splash);
			Activity login = AppHarness.open(next);
			// Idling runs the work the login screen posted, so the saved image shows it filled in.
			shadowOf(Looper.getMainLooper()).idle();
			save(login, "2-" + login.getClass().getSimpleName());
		} finally {
			server.stop();
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a width or height of 0, which a view that was never laid
		// out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless and ignores the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + activity.getClass().getName() + " -> target/screens/" + name + ".png");
	}
}
