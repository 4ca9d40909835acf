/*
 * Connects page JavaScript and native code in both directions. The page calls sendEvent on an
 * object exposed as "_any_api", and that call is posted to a Handler, which passes it to the
 * listener's onEvent. In the other direction, sendEvent runs a script that calls
 * _any_listener.onEvent if the page defines it.
 */
package com.torvetor.fxynapp.common.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebViewAdapter {
	private static final String API = "_any_api";

	private Handler mHandler;

	private WebView mWebView;

	private WebViewListener mListener;

	public WebViewAdapter(WebView webview, WebViewListener listener) {
		mWebView = webview;
		mListener = listener;

		// new Handler() binds to the current thread's Looper, so the adapter must be built on a
		// thread that has one, such as the main thread.
		mHandler = new Handler();

		initWebView();
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		mWebView.addJavascriptInterface(new PageRequestHandler(), API);
	}

	public void sendEvent(String name, String param) {
		// Name "a" and param x"y run _any_listener.onEvent("a","x\"y"), and the typeof guard
		// avoids a script error on pages without a listener.
		mWebView.loadUrl("javascript:if(typeof _any_listener != 'undefined')"
				+ "_any_listener.onEvent(\"" + escapeJs(name) + "\",\"" + escapeJs(param) + "\")");
	}

	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// A null value is concatenated as the text null inside the quotes, so the page receives
		// the string "null".
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the backslashes added by later replacements are not
		// doubled, so a\b"c becomes a\\b\"c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public class PageRequestHandler {
		@JavascriptInterface
		public void sendEvent(String name, String param) {
			// Interface methods run on a WebView background thread, so the work is posted to reach
			// the listener on the Handler's thread.
			mHandler.post(new PageRequestHandlerRunable(name, param));
		}
	}

	class PageRequestHandlerRunable implements Runnable {

		private String name;
		private String param;

		public PageRequestHandlerRunable(String name, String param) {
			this.name = name;
			this.param = param;
		}

		@Override
		public void run() {
			// Events arriving while no listener is set are dropped.
			if (mListener != null) {
				mListener.onEvent(name, param);
			}
		}
	}

	public interface WebViewListener {
		public void onEvent(String name, String data);
	}

}
