/*
 * Drives the app by hand rather than checking it. open builds any activity from an intent, and
 * follow chases the chain of screens that start a successor and finish. start ties the two
 * together with an optional login and a snapshot of the final decor view. A refused login is only
 * reported; it does not fail the run.
 */
package com.torvetor.fxynapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.torvetor.fxynapp.login.ui.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric against the backend replacement: opens the launcher activity,
 * follows the screens it opens, logs in when -Dphone and -Dpassword are given, then prints the
 * screen it lands on and saves it to target/screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void startServer() throws Exception {
		// This must run before the app's classes read their server addresses. The returned server
		// is not needed here.
		TestServer.start();
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// The activity class comes from the intent's component name, so any screen the app starts
		// can be built without knowing it in advance.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Activity follow(Activity activity) throws ClassNotFoundException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Stops at the first screen that stays open or starts nothing. For example, a launcher
		// that opens the login screen and finishes is replaced by that screen, and the login
		// screen, which stays open, is returned.
		while (activity.isFinishing() && next != null) {
			activity = open(next);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.pointApp(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// A one-element array, so the waitFor lambda can read the screen even though it is
		// reassigned below.
		final Activity[] screen = {follow(open(launch))};
		String phone = System.getProperty("phone");
		if (screen[0] instanceof LoginActivity && phone != null) {
			((EditText) screen[0].findViewById(R.id.loginNameEdit)).setText(phone);
			((EditText) screen[0].findViewById(R.id.loginPasswordEdit)).setText(System.getProperty("password", ""));
			screen[0].findViewById(R.id.loginLoginButton).performClick();
			try {
				// waitFor fails with an AssertionError after ten seconds. Catching it keeps the
				// run going and prints the latest toast as the reason.
				TestServer.waitFor(() -> screen[0].isFinishing());
			} catch (AssertionError stayed) {
				System.out.println("login refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			screen[0] = follow(screen[0]);
		}
		System.out.println("landed on: " + screen[0].getClass().getName());
		View root = screen[0].getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screen.png");
	}
}
