/*
 * Subclasses inherit a class-level hook that fetches the shared server from TestServer and a
 * per-test hook that repoints the app's settings before each test. next and open check the screen
 * an activity started and launch it.
 */
package com.torvetor.fxynapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Where each screen test starts: the backend replacement runs, the app is pointed at it and no one is in the chat. */
public abstract class AppTest {

	protected final Application app = RuntimeEnvironment.getApplication();

	/**
	 * It is the same instance for every subclass, because TestServer.start creates the server only
	 * once.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestServer.start();
	}

	@Before
	public void pointAppAtServer() {
		TestServer.pointApp(app);
		EMClient.getInstance().logout(true, null);
	}

	/** The last screen that from started, which must be the given one. */
	protected static Intent next(Activity from, Class<?> to) {
		// getNextStartedActivity takes the intent off the queue, so each started screen is checked
		// only once. If nothing was started, the test fails on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** That screen, opened. */
	protected static <T extends Activity> T open(Activity from, Class<T> to) {
		// setup() takes the new activity through create, start and resume with the very intent
		// that was recorded.
		return Robolectric.buildActivity(to, next(from, to)).setup().get();
	}
}
