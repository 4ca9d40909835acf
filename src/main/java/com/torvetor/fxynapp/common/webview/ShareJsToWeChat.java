package com.torvetor.fxynapp.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The page's "shareToWeChat" object: shares a text and its link through the system's share
 * sheet, where WeChat is one of the choices.
 */
public class ShareJsToWeChat {

	private Activity activity;

	public ShareJsToWeChat(Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void share(String content, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
