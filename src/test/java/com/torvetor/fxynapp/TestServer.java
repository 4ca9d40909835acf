/*
 * Test helpers around one shared BackendServer. start creates it lazily and repoints the app's
 * static addresses at it, and pointApp does the same for the stored settings. The other helpers
 * seed users and posts straight into the server's maps, simulate a pull gesture, read codes from
 * the printed output, and pump the main looper until asynchronous replies arrive.
 */
package com.torvetor.fxynapp;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.home.ui.DiscoverFragment;
import com.torvetor.fxynapp.login.ui.LoginActivity;
import com.torvetor.fxynapp.login.LoginManager;
import com.torvetor.fxynapp.login.server.ServerConnectionConfiguration;
import com.torvetor.fxynapp.main.MainManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The backend replacement, started once on 127.0.0.1, and the app pointed at it. */
public final class TestServer {

	private static BackendServer server;

	/** What the replacement printed, where it stands in for the SMS gateway. */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** Call from @BeforeClass, before the app's managers read address A. */
	public static BackendServer start() throws IOException {
		if (server == null) {
			final PrintStream out = System.out;
			// System.out is replaced by a stream that copies every byte to the original console
			// and to printed, so output still shows while smsCode can search it. The true argument
			// makes the stream flush on each println.
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					out.write(b);
					printed.write(b);
				}
			}, true));
			// Every address below is read back from getAddress rather than written as a fixed
			// value.
			server = new BackendServer(0);
			// These static fields are overwritten only on the first start, which is why start must
			// come before any code that copies them.
			EnvConstants.DEFAULT_SERVER_ADDR_BASE = server.getAddress();
			EnvConstants.DEFAULT_SERVER_ADDR = server.getAddress() + "/fx-agro/";
			EnvConstants.MALL_ADDR = server.getAddress();
			MyApplication.SERVER_URL = server.getAddress() + "/";
			LoginManager.OAUTH_SERVER_ADDR = server.getAddress();
			DiscoverFragment.PORTAL_ADDR = server.getAddress();
		}
		return server;
	}

	/** Points address B (the server settings) at the replacement, as ServerConfigActivity would. */
	public static void pointApp(Context context) {
		// commit writes synchronously, so the settings are already stored when MainManager is
		// initialised below.
		context.getSharedPreferences(ServerConnectionConfiguration.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(ServerConnectionConfiguration.SERVER_SWITCH_PREFERENCE, true)
				.putString(ServerConnectionConfiguration.CUSTOM_ADDR_PREFERENCE, server.getAddress()).commit();
		MainManager.getInstance().init(context);
	}

	/** A finger pulling the list down from its top. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All events share the time t. The finger goes down at y 20, moves in ten 40-pixel steps
		// from 60 to 420 and lifts there, a 400-pixel drag downward.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 420; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
	}

	/** The last verification code the replacement sent to the phone. */
	public static String smsCode(String phone) {
		// \D* skips any words after the colon, so the line "SMS to 13700000001: code 4821" yields
		// "4821". The loop keeps the last match, and null comes back when the phone never got a
		// code.
		Matcher m = Pattern.compile("SMS to " + phone + ": \\D*(\\d+)").matcher(printed.toString());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static int lastUser;

	/** A new user of the given type ("1" farmer, "2" expert) in the replacement; returns the phone. */
	public static String newUser(String type, String nickName) {
		// The counter is raised first, so the first user gets id t1 and phone 13700000001. %04d
		// pads the counter to four digits.
		String phone = String.format("1370000%04d", ++lastUser);
		JsonObject user = new JsonObject();
		user.addProperty("userId", "t" + lastUser);
		user.addProperty("mobile", phone);
		user.addProperty("password", "123456");
		user.addProperty("hxPassword", "hx");
		user.addProperty("type", type);
		user.addProperty("nickName", nickName);
		user.addProperty("avatar", "");
		server.users.put("t" + lastUser, user);
		return phone;
	}

	private static int lastPost;

	/** A post of the user in the replacement, as if written at the time given (epoch seconds). */
	public static JsonObject post(String uid, String content, long createTime) {
		// JsonParser reads this template leniently, which accepts the unquoted names and the
		// single quotes.
		JsonObject weibo = JsonParser.parseString("{type:'feed', pictures:[], likes:[], favorites:[], comments:[],"
				+ " readCount:0, recommend:false}").getAsJsonObject();
		weibo.addProperty("id", "tp" + ++lastPost);
		weibo.addProperty("uid", uid);
		weibo.addProperty("content", content);
		// createTime is kept as a string of seconds, and the tests parse it back with
		// Long.parseLong.
		weibo.addProperty("createTime", String.valueOf(createTime));
		server.weibos.put(weibo.get("id").getAsString(), weibo);
		return weibo;
	}

	/** Logs in through the login screen, as a user does (password 123456). */
	public static void logIn(String phone) throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginNameEdit)).setText(phone);
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText("123456");
		login.findViewById(R.id.loginLoginButton).performClick();
		waitFor(login::isFinishing);
	}

	/** Runs the main looper until the condition holds, as replies land on it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The ten-second limit is measured in wall-clock time. fail throws an AssertionError,
		// which a caller such as StartApp may catch.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling runs whatever replies have been posted to the main thread. The short sleep
			// gives background threads time to post before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
