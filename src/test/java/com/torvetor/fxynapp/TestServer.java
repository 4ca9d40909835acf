package com.torvetor.fxynapp;

import android.content.Context;
import android.os.Looper;

import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.login.server.ServerConnectionConfiguration;
import com.torvetor.fxynapp.main.MainManager;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The backend replacement, started once on 127.0.0.1, and the app pointed at it. */
public final class TestServer {

	private static BackendServer server;

	/** Call from @BeforeClass, before the app's managers read address A. */
	public static BackendServer start() throws IOException {
		if (server == null) {
			server = new BackendServer(0);
			EnvConstants.DEFAULT_SERVER_ADDR_BASE = server.getAddress();
			EnvConstants.DEFAULT_SERVER_ADDR = server.getAddress() + "/fx-agro/";
		}
		return server;
	}

	/** Points address B (the server settings) at the replacement, as ServerConfigActivity would. */
	public static void pointApp(Context context) {
		context.getSharedPreferences(ServerConnectionConfiguration.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(ServerConnectionConfiguration.SERVER_SWITCH_PREFERENCE, true)
				.putString(ServerConnectionConfiguration.CUSTOM_ADDR_PREFERENCE, server.getAddress()).commit();
		MainManager.getInstance().init(context);
	}

	/** Runs the main looper until the condition holds, as replies land on it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
