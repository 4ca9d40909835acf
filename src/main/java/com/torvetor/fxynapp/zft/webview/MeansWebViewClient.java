/*
 * Loads every url a page navigates to in the same WebView, and keeps the context it was given.
 */
package com.torvetor.fxynapp.zft.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links a page follows inside the WebView, loaded through it so that a MeansWebview
 * remembers each as its real url.
 */
public class MeansWebViewClient extends WebViewClient {

	Context context;

	public MeansWebViewClient(Context c) {
		this.context = c;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true tells the WebView the load was already handled, so the navigation is not
		// carried out a second time.
		return true;
	}
}
