/*
 * Extends WebView to remember the page address the app asked for and to adjust some loads before
 * they reach the engine. loadUrl() records each non-script url in realUrl, which getUrl() then
 * returns. Local .html files are loaded without their query string. Each load also samples the
 * view height, and below KitKat a clear drop in height re-shows the soft keyboard. Input
 * connections are wrapped in the package's BaseInputConnection.
 */
package com.torvetor.fxynapp.zft.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class MeansWebview extends WebView {

	/**
	 * Largest positive height seen at any loadUrl() call; it never shrinks.
	 */
	private int maxHeight = 0;
	private int cHeight = 0;
	public String realUrl;
	public boolean keyboardAble = true;

	public MeansWebview(Context context) {
		super(context);
	}

	public MeansWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public MeansWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MeansWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void init() {
	}

	@Override
	public String getUrl() {
		// An empty or null realUrl falls back to the engine's own address.
		if(!TextUtils.isEmpty(realUrl)){
			return realUrl;
		}else{
			return super.getUrl();
		}
	}

	@Override
	public void loadUrl(String url) {
		// Script urls are not recorded, so running JavaScript leaves getUrl() on the last page.
		if(!url.startsWith("javascript:")) realUrl = url;
		// Local html files are loaded without their query string; getUrl() still returns the full url
		if(url.startsWith("file:///")&&url.contains("?")){
			String[] urls = url.split("\\?");
			if(urls[0].endsWith(".html")) url=urls[0];
		}

		// A zero height (view not yet laid out) is not counted toward maxHeight.
		cHeight = this.getHeight();
		if(cHeight>0){
			maxHeight = Math.max(maxHeight, cHeight);
		}
		super.loadUrl(url);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			// For example, maxHeight 1800 and cHeight 1000 differ by 800, which is over 100, so
			// the soft keyboard is shown for the focused view.
			if((maxHeight-cHeight)>100){
				InputMethodManager mgr = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(this.findFocus(), InputMethodManager.SHOW_IMPLICIT);
			}
		}
		
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		return new BaseInputConnection(this, false, ic);
	}

}
