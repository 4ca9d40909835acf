/*
 * Keeps the context it is built with in a package-visible field and leaves every WebChromeClient
 * callback at its default.
 */
package com.torvetor.fxynapp.zft.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's web pages; with one set, the WebView shows the page's alert and
 * confirm dialogs.
 */
public class MWebChromeClient extends WebChromeClient {

	Context context;

	public MWebChromeClient(Context c) {
		this.context = c;
	}
}
