/*
 * Keeps only the activity passed to its constructor and offers no public methods for page script
 * to call.
 */
package com.torvetor.fxynapp.common.webview;

import android.app.Activity;

/**
 * The page's "shareToWeChat" object. No page or code of the app names a method of it, so it offers
 * none.
 */
public class ShareJsToWeChat {

	private final Activity activity;

	public ShareJsToWeChat(Activity activity) {
		this.activity = activity;
	}
}
