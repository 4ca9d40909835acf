/*
 * Tests of the mall tab and the mall screen, which show the shop site in a WebView after signing
 * the user in through a login url. That url carries the phone and password, each Base64-encoded
 * three times. The test rebuilds the url with thrice(), checks it is what the WebView loaded
 * first, and checks that no log line contains the phone in plain or encoded form. Page loads are
 * driven by finished(), which pushes a history entry and calls the client's onPageFinished, and
 * that is what moves the app on from login to the shop home.
 */
package com.torvetor.fxynapp.home;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.home.ui.MallActivity;
import com.torvetor.fxynapp.home.ui.MallFragment;
import com.torvetor.fxynapp.main.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallTest extends AppTest {

	/**
	 * Phone of the user made in setUp. It is also the user name inside the login url.
	 */
	private String phone;

	/** The mall's address, as the app is pointed at it: the replacement's, with no second port. */
	private static String shop;

	@BeforeClass
	public static void findTheShop() {
		// Read once per class, from a static method, so server must already be reachable at that
		// point.
		shop = server.getAddress();
	}

	@Before
	public void setUp() throws Exception {
		phone = TestServer.newUser("1", "周农");
		TestServer.logIn(phone);
	}

	private static String thrice(String s) {
		// Each pass encodes the UTF-8 bytes of the previous result, so the value ends up Base64
		// three levels deep.
		for (int i = 0; i < 3; i++) {
			s = Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
		}
		return s;
	}

	private String loginUrl() {
		// User name and password each follow "%20", a url-encoded space, in the expected url.
		return shop + "/numall/index.php?app=member&act=login&user_name=%20"
				+ thrice(phone) + "&password=%20" + thrice("123456");
	}

	private static final String HOME = "/numall/index.php?app=default";

	/** The page has come in: the browser adds it to its history and tells the page's client. */
	private static void finished(WebView page, String url) {
		// The shadow WebView fetches nothing, so the history entry and the finish callback are
		// driven by hand.
		shadowOf(page).pushEntryToHistory(url);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
	}

	@Test
	public void mallTabLogsInThenOpensTheHomePageAndDials() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Clears earlier logs, so the scan below sees only lines written while the mall tab opens.
		ShadowLog.clear();
		main.findViewById(R.id.btn_container_mall).performClick();
		// The tab switch goes through a fragment transaction. Idling the looper commits it before
		// the fragment tagged "tab2" is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		MallFragment mall = (MallFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
		WebView page = mall.getWebView();
		assertEquals(loginUrl(), shadowOf(page).getLastLoadedUrl());
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains(phone) || log.msg.contains(thrice(phone)));
		}
		// Finishing the login page makes the client load the shop home.
		finished(page, loginUrl());
		assertEquals(shop + HOME, shadowOf(page).getLastLoadedUrl());

		Object js = shadowOf(page).getJavascriptInterface("AndroidWebview");
		// The page's script bridge is called by reflection, as the page would call it.
		// setAccessible lets the call through even if the bridge class is not public.
		Method calltel = js.getClass().getMethod("calltel", String.class);
		calltel.setAccessible(true);
		calltel.invoke(js, "04183336666");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:04183336666", call.getDataString());

		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, "intent://dl#Intent;scheme=weixin;component=com.tencent.mm/.ui.LauncherUI;end"));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals("weixin://dl", link.getDataString());
		assertNull(link.getComponent());
	}

	@Test
	public void mallScreenBackLogsInAgainFromAnInnerPageAndLeavesFromHome() throws Exception {
		MallActivity screen = Robolectric.setupActivity(MallActivity.class);
		MallFragment mall = (MallFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		WebView page = mall.getWebView();
		finished(page, loginUrl());
		String goods = shop + "/numall/index.php?app=goods&id=7";
		page.loadUrl(goods);
		finished(page, goods);

		// Back on an inner goods page leaves the screen open. The fragment destroys its WebView,
		// creates a new one and loads the login url again.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(page).wasDestroyCalled());
		WebView again = mall.getWebView();
		assertEquals(loginUrl(), shadowOf(again).getLastLoadedUrl());
		finished(again, loginUrl());
		finished(again, shop + HOME);

		// Back while the shop home is on top finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
