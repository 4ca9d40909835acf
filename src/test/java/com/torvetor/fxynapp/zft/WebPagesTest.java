/*
 * Exercises the app's web screens in Robolectric against the TestServer. It covers BlankActivity,
 * BlankScrollActivity, WebViewActivity and OauthActivity, and the JavaScript bridges registered on
 * their WebViews, "MPhone" and "TMAndroidClient". Bridge methods are called directly on the
 * objects taken from the shadow WebView. Their answers are read back from the last URL loaded into
 * the WebView, because a javascript: call is recorded there like a page load. Two login paths are
 * used: MainManager's LoginManager for the cookie and token test, and MyApplication.login for the
 * session that prefixes relative page addresses and is renewed when a service request finds it
 * expired.
 */
package com.torvetor.fxynapp.zft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvetor.fxynapp.AppTest;
import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.common.webview.WebViewActivity;
import com.torvetor.fxynapp.login.ui.OauthActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.zft.webview.WebAppInterface;
import com.torvetor.fxynapp.zft.webview.WebInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTest {

	/**
	 * Cast to MyApplication for its login, current user and session methods.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/**
	 * Every page screen here takes the address as "url" and its title as "defaultTitle".
	 */
	private <T extends Activity> T open(Class<T> screen, String url, String title) {
		Intent intent = new Intent(app, screen).putExtra("url", url).putExtra("defaultTitle", title);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.title)).getText().toString();
	}

	private static WebAppInterface mphone(WebView webView) {
		// The bridge object registered under "MPhone". Its methods are called directly, as page
		// script would call them.
		return (WebAppInterface) shadowOf(webView).getJavascriptInterface("MPhone");
	}

	private static String lastJs(WebView webView) {
		// The shadow records javascript: URLs too, so this gives the most recent script call made
		// into the page.
		return shadowOf(webView).getLastLoadedUrl();
	}

	private void zftLogin(String password, Runnable onSuccess, Runnable onFail) {
		// Always logs in the same account on the "zft" service. The callbacks are posted through a
		// main-looper Handler, and one of them may be null where the test expects the other.
		app.login("zft", "13900000000", password, new Handler(Looper.getMainLooper()), onSuccess, onFail);
	}

	@Test
	public void blankActivityShowsThePageAndAnswersItsBridge() throws Exception {
		final BlankActivity page = open(BlankActivity.class, "http://127.0.0.1/news/1.html", "农业新闻");
		assertEquals("农业新闻", title(page));
		assertEquals("http://127.0.0.1/news/1.html", page.webView.getUrl());
		// After loading the page, the screen calls the page's onResume() script, and that call is
		// the last URL recorded.
		assertEquals("javascript:onResume();", lastJs(page.webView));

		WebAppInterface mphone = mphone(page.webView);
		mphone.ChangeTitle("新闻详情");
		// The title change is posted to the UI thread, so the test waits instead of asserting
		// right away.
		TestServer.waitFor(() -> title(page).equals("新闻详情"));
		// Opens a new BlankActivity whose title comes from the third argument. The test does not
		// check the other arguments.
		mphone.OpenBlankWindow("http://127.0.0.1/news/2.html", "返回", "下一篇", false);
		TestServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(BlankActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news/2.html", next.getStringExtra("url"));
		assertEquals("下一篇", next.getStringExtra("defaultTitle"));

		shadowOf(page.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/a.apk", "", "", "", 0);
		// A download link is handed to another app as an Intent whose data is the file address.
		assertEquals("http://127.0.0.1/a.apk", shadowOf(page).getNextStartedActivity().getDataString());

		shadowOf(page.webView).pushEntryToHistory("http://127.0.0.1/news/1.html");
		shadowOf(page.webView).pushEntryToHistory("http://127.0.0.1/news/1.html#more");
		// With two history entries the back button goes back inside the WebView and keeps the
		// screen open. The second click finds nothing to go back to and finishes.
		page.findViewById(R.id.layout_left).performClick();
		assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.layout_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void recruitPageDialsAfterTheConfirm() {
		// A from_flag of 1 together with a recruit_phone shows the call button.
		Intent intent = new Intent(app, BlankScrollActivity.class).putExtra("url", "http://127.0.0.1/job/7.html")
				.putExtra("defaultTitle", "招聘").putExtra("from_flag", 1).putExtra("recruit_phone", "13912345678");
		BlankScrollActivity page = Robolectric.buildActivity(BlankScrollActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1/job/7.html", page.webView.getUrl());
		View call = page.findViewById(R.id.btn_in);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		// The first click only asks for confirmation. Nothing is started until the positive button
		// is pressed.
		assertNull(shadowOf(page).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(page).getNextStartedActivity();
		// ACTION_CALL places the call directly, unlike the dialer Intent in MeTest.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());
	}

	@Test
	public void loggedInPageGetsTheCookieAndAnAccessToken() throws Exception {
		final boolean[] loggedIn = {false};
		MainManager.getInstance().getLoginManager().login(app, "13800000002", "123456", r -> loggedIn[0] = true);
		TestServer.waitFor(() -> loggedIn[0]);
		String url = server.getAddress() + "/agro_appstore/shop.html";
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("title", "农资商城");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals("农资商城", title(web));
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// The screen sets the login token as cookie T for the page address before loading it.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("T=" + ConfigDao.getInstance().getToken()));

		// This address is intercepted (true means the WebView does not load it). It starts the
		// authorisation screen with request code 100.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://unaccess.html/"));
		ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(100, asked.requestCode);
		final OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class, asked.intent).setup().get();
		assertEquals("农资商城", ((TextView) oauth.findViewById(R.id.tv_name)).getText().toString());
		oauth.findViewById(R.id.btn_sure).performClick();
		TestServer.waitFor(() -> oauth.isFinishing());
		// Hands the authorisation screen's result back to the web screen by hand, as the system
		// would.
		shadowOf(web).receiveResult(asked.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
		assertTrue(shadowOf(view).getLastLoadedUrl().matches(
				server.getAddress().replace(".", "\\.") + "/agro_appstore/index\\.html\\?accessToken=\\w{32}"));
	}

	@Test
	public void pageRequestsReachTheTaskServiceAfterTheLogin() throws Exception {
		final boolean[] loggedIn = {false};
		zftLogin("123456", () -> loggedIn[0] = true, null);
		TestServer.waitFor(() -> loggedIn[0]);
		assertEquals("13900000000", app.getCurrentUser(false).getLoginname());
		String session = app.getSessionId();
		// The session id is 32 characters long and is appended to every relative page address.
		assertEquals(32, session.length());

		final BlankActivity page = open(BlankActivity.class, "oa/index.html", "办公");
		// A relative address is put after MyApplication.SERVER_URL, with the session added as a
		// query parameter.
		assertEquals(MyApplication.SERVER_URL + "oa/index.html?sessionId=" + session, page.webView.getUrl());
		mphone(page.webView).requestService(7, "sys", "quit", "{}");
		// Answers come back as serviceSuccessCallback with the request's id first, so ids 7–10
		// tell the four answers apart.
		TestServer.waitFor(() -> lastJs(page.webView).startsWith("javascript:serviceSuccessCallback(7,"));
		// The JSON reply is embedded in a script string, so its quotes arrive escaped as \".
		assertTrue(lastJs(page.webView).contains("\\\"code\\\":0"));
		// the session is gone on the server: the next request is told it expired
		mphone(page.webView).requestService(8, "sys", "quit", "{}");
		TestServer.waitFor(() -> lastJs(page.webView).startsWith("javascript:serviceSuccessCallback(8,"));
		assertTrue(lastJs(page.webView).contains("\\\"code\\\":501"));
		// the stored password no longer holds: the app logs in again and tries once, then answers the expiry
		app.getCurrentUser(false).setPassword("654321");
		mphone(page.webView).requestService(9, "oa", "list", "{}");
		TestServer.waitFor(() -> lastJs(page.webView).startsWith("javascript:serviceSuccessCallback(9,"));
		assertTrue(lastJs(page.webView).contains("\\\"code\\\":501"));
		// it holds again: the one try goes with the new session
		app.getCurrentUser(false).setPassword("123456");
		mphone(page.webView).requestService(10, "oa", "list", "{}");
		TestServer.waitFor(() -> lastJs(page.webView).startsWith("javascript:serviceSuccessCallback(10,"));
		// This code is what the test server's "oa"/"list" gives once the retry carries a valid
		// session, not the 501 expiry answer.
		assertTrue(lastJs(page.webView).contains("\\\"code\\\":-1"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pagesGetNoLocalFilesOrPlainPartsAndBadArgumentsCrashNothing() throws Exception {
		BlankActivity page = open(BlankActivity.class, "http://127.0.0.1/news/3.html", "农业新闻");
		WebSettings settings = page.webView.getSettings();
		// Pages may not read local files through file URLs, and an https page may not load http
		// parts.
		assertFalse(settings.getAllowFileAccessFromFileURLs());
		assertFalse(settings.getAllowUniversalAccessFromFileURLs());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());

		WebInterface client = (WebInterface) shadowOf(page.webView).getJavascriptInterface("TMAndroidClient");
		// For a file that does not exist, both bridges answer with an empty string instead of
		// throwing.
		assertEquals("", client.getLocalImageBase64Str("/sdcard/zft/none.jpg"));
		assertEquals("", mphone(page.webView).getLocalImageBase64Str("/sdcard/zft/none.jpg"));
		final Throwable[] crash = {null};
		// The default handler catches exceptions thrown on other threads. The bridge may open the
		// browser off the test thread, so such a crash would not fail the test by itself.
		Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// With activity checks on, starting an Intent that no installed app handles throws, as it
		// would on a device without that app.
		shadowOf(app).checkActivities(true);
		try {
			mphone(page.webView).OpenUrlWithSystemBrowser("weixin://dl/chat");
			// Gives a background handler time to run before the handler and the checks are
			// restored.
			Thread.sleep(500);
		} finally {
			// Both settings are global, so they are put back before anything is asserted.
			shadowOf(app).checkActivities(false);
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}
		assertNull(crash[0]);
	}

	@Test
	public void recruitPageBridgeCallsWorkThereToo() throws Exception {
		final BlankScrollActivity page = open(BlankScrollActivity.class, "http://127.0.0.1/job/8.html", "招聘");
		mphone(page.webView).SetFullscreen(true);
		// The flag is set on the UI thread, so the test waits for it.
		TestServer.waitFor(() -> (page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		mphone(page.webView).ResultBlankWindow("已报名");
		TestServer.waitFor(() -> page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The page's text comes back to the opener as the "args" extra with RESULT_OK.
		assertEquals("已报名", shadowOf(page).getResultIntent().getStringExtra("args"));
	}

	@Test
	public void refusedLoginAndTokenReachTheUser() throws Exception {
		final boolean[] failed = {false};
		zftLogin("654321", null, () -> failed[0] = true);
		TestServer.waitFor(() -> failed[0]);
		// A refused login leaves neither a session nor a current user behind.
		assertNull(app.getSessionId());
		assertNull(app.getCurrentUser(false));

		final OauthActivity oauth = Robolectric.buildActivity(OauthActivity.class,
				new Intent(app, OauthActivity.class).putExtra("title", "农资商城")).setup().get();
		oauth.findViewById(R.id.btn_sure).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// After the refused login, confirming the authorisation fails with this toast, and the
		// screen stays open.
		assertEquals("重定向失败", ShadowToast.getTextOfLatestToast());
		assertFalse(oauth.isFinishing());
	}
}
