/*
 * Static helpers that prepare a WebView to host app pages and talk to them. InitWebView attaches
 * the page clients and two script bridge objects, sends downloads to an external app, and sets
 * storage, file-access, zoom and content rules. CallJs pushes a script into the loaded page.
 * OpenBlankWindow opens a page in BlankActivity. clearCookies wipes the shared cookie store. The
 * callback name constants give callers one shared spelling.
 */
package com.torvetor.fxynapp.zft.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvetor.fxynapp.zft.BlankActivity;

@SuppressLint("NewApi")
public class WebHelper {
    /**
     * Fixed callback identifiers kept public so every caller uses the same string.
     */
    public static final String CallBack_SelectorFiles = "SelectorFiles_Callback";
	public static final String CallBack_SelectorPhoto = "SelectorPhoto_Callback";
	public static final String CallBack_SelectorFile = "SelectorFile_Callback";
	public static final String CallBack_Recorder = "Recorder_Callback";
	public static final String CallBack_CatchPicture = "CatchPicture_Callback";
	public static final String CallBack_BarScanner = "BarScanner_Callback";

	/**
	 * A null view or a null or empty script is ignored. Posting runs the load on the view's own
	 * thread, so this can be called from bridge methods, which run off the UI thread.
	 */
	public static void CallJs(final WebView wv, final String js) {
		if (wv == null || TextUtils.isEmpty(js)) {
			return;
		}

		wv.post(new Runnable() {

			@Override
			public void run() {
				// The "javascript:" prefix makes loadUrl run the script in the current page
				// instead of navigating. For example, js "f(1)" becomes "javascript:f(1)".
				wv.loadUrl("javascript:" + js);
			}
		});
	}
	
	
	public static void OpenBlankWindow(Context c, String url, String defaultBackText, String defaultTitle,
			boolean isRemote) {
		Intent intent = new Intent();
		intent.setClass(c, BlankActivity.class);
		// These extra keys are how BlankActivity receives the page address, back text, title and
		// remote flag.
		intent.putExtra("url", url);
		intent.putExtra("defaultBackText", defaultBackText);
		intent.putExtra("defaultTitle", defaultTitle);
		intent.putExtra("isRemote", isRemote);
		c.startActivity(intent);
	}

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void InitWebView(WebView webView, final Context c) {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		MeansWebViewClient wvc = new MeansWebViewClient(c);
		webView.setWebViewClient(wvc);

		webView.setWebChromeClient(new MWebChromeClient(c));

		// Both bridges are visible to page script as window.MPhone and window.TMAndroidClient.
		// Each one holds this context and view.
		webView.addJavascriptInterface(new WebAppInterface(c, webView), "MPhone");
		webView.addJavascriptInterface(new WebInterface(c, webView), "TMAndroidClient");

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {//调用浏览器进行文件下载
				Log.d("TAG", "url=" + url);
				Log.d("TAG", "userAgent=" + userAgent);
				Log.d("TAG", "contentDisposition=" + contentDisposition);
				Log.d("TAG", "mimetype=" + mimetype);
				Log.d("TAG", "contentLength=" + contentLength);

				// The app does not fetch the file itself. The URL goes to whichever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);

				//  启动默认浏览器
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				c.startActivity(intent);
			}
		});

		WebSettings settings = webView.getSettings();
		// 不缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setDomStorageEnabled(true); // 是否打开页面本地存储
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets page media start playing without a tap. It is guarded because the setter does
			// not exist on older releases.
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
        settings.setAllowContentAccess(true);
		settings.setAllowFileAccess(true);
		int osVersion = android.os.Build.VERSION.SDK_INT;
		if (osVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from file URLs may not read other files or other origins, even though
			// file access itself is on.
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");

		settings.setDatabaseEnabled(true);
		settings.setPluginState(android.webkit.WebSettings.PluginState.ON);

		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true); // 支持缩放
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

		settings.setSupportMultipleWindows(true);

		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 缓存模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// An https page never loads http subresources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// On older releases Web SQL storage needs an explicit path, here a private "database"
			// directory. Newer releases ignore the setting.
			String appCachePath = c.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

			settings.setDatabasePath(appCachePath);
		}

		webView.setFocusable(true);
		// Focusing the view lets keyboard input reach the page.
		webView.requestFocus(View.FOCUS_DOWN);
	}

	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
		// createInstance must run before CookieSyncManager.getInstance. The sync then writes the
		// removal to storage on releases that still need it.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
