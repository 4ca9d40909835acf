/*
 * Shows a web page in a WebView, taking its URL and title from the launching Intent. Before the
 * first load it sets a "T" cookie carrying the saved token, but only when the URL's host matches
 * the configured server host. JavaScript is enabled, and a WebViewAdapter relays page events back
 * to onEvent, which shows them as toasts. When the page navigates to a fixed marker URL, the
 * activity opens OauthActivity and loads the URL it returns on success. The back key closes the
 * activity instead of going back in web history.
 */
package com.torvetor.fxynapp.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.login.ui.OauthActivity;
import com.torvetor.fxynapp.login.utils.CookieUtil;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;

public class WebViewActivity extends BaseActivity implements WebViewAdapter.WebViewListener{

	private static final String TOKEN_KEY = "opensns_OX_LOGGED_USER";
	
    protected WebView mWebView;
    protected TextView mTitleText;
    
    /**
     * getWebView returns the view only while this flag is true.
     */
    protected boolean mIsWebViewAvailable;
    protected WebViewAdapter mWebViewAdapter;
    protected String mainUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        
        mTitleText = (TextView)findViewById(R.id.title);
		mWebView = (WebView) findViewById(R.id.webview);
		mIsWebViewAvailable = true;
		
		initView();
		
		// The adapter registers its JavaScript interface before the first loadUrl, so the first
		// page can already see it.
		mWebViewAdapter = new WebViewAdapter(mWebView, this);
		mainUrl = getIntent().getStringExtra(WebViewConstants.URL);
		
		String title = getIntent().getStringExtra(WebViewConstants.TITLE);
		mTitleText.setText(title);
		// The cookie is set before refreshView so that the first request already carries the
		// token.
		setWebViewCookies(mainUrl);
		refreshView();
    }
    
    private void refreshView() {
        mWebView.loadUrl(mainUrl);
	}

	public WebView getWebView() {
		if (mIsWebViewAvailable) {
			return mWebView;
		} else {
			return null;
		}
	}

	@SuppressLint("NewApi") 
	protected void initView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        Log.d("TAG", "url==>" + url);
		        
		        boolean handled = false;
				
				// Page signals missing authorization: open the OAuth screen
				if ("http://unaccess.html/".equals(url)) {
		        	Intent intent = new Intent(WebViewActivity.this, OauthActivity.class);
		        	intent.putExtra(WebViewConstants.TITLE, getIntent().getStringExtra(WebViewConstants.TITLE));
		        	intent.putExtra(WebViewConstants.LOGO, getIntent().getStringExtra(WebViewConstants.LOGO));
		        	// Request code 100 is what onActivityResult checks for.
		        	startActivityForResult(intent, 100);
		        	
		        	handled = true;
		        }
		        
		        return handled;
		        
		    }

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Only whether a cookie exists is logged, never its value.
				CookieManager cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(url);
				Log.d("TAG", "web cookie present==>" + (CookieStr != null));
				
				super.onPageFinished(view, url);

			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		
		// 解决禁止长按
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long click, so the WebView's default long-press
				// handling never runs.
				return true;
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled OAuth screen, a missing result Intent or an empty URL leaves the current
		// page unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			if (data != null && !TextUtils.isEmpty(data.getStringExtra(WebViewConstants.URL))) {
				mWebView.loadUrl(data.getStringExtra(WebViewConstants.URL));
			}
		}
	}

	/**
	 * With token "abc" and domain "h" the cookie is "T=abc;path=/; domain=h; httponly", and URLs
	 * on other hosts get no cookie at all.
	 */
	protected void setWebViewCookies(String url) {
		
		if (!isServerUrl(url)) {
			return;
		}
		
		String domain = CookieUtil.getDomainFromUrl(url);
		
		StringBuilder sb = new StringBuilder();
		sb.append("T").
				append("=").append(ConfigDao.getInstance().getToken())
				.append(";path=").append("/").
				append("; domain=").append(domain).append("; httponly");
		
		if (sb.length() > 0) {
			setCookies(url, sb.toString());	
		}
		
	}
	
	private static boolean isServerUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String serverHost = Uri.parse(String.valueOf(
				MainManager.getInstance().getLoginManager().getConnectionConfig().getServerAddr())).getHost();
		return host != null && host.equalsIgnoreCase(serverHost);
	}
	
	protected void setCookies(String url, String cookie) {
        // createInstance must run before CookieSyncManager.getInstance, and sync writes the cookie
        // to persistent storage.
        CookieSyncManager.createInstance(this);  
        CookieManager cookieMgr = CookieManager.getInstance(); 
        cookieMgr.setAcceptCookie(true);
        cookieMgr.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();//cookie便保存到手机了
	}
	
	protected void clearCacheAndHistory() {
		mWebView.clearCache(true);
		mWebView.clearHistory();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result of super is ignored; only the back key returns true, and every other key
		// returns false.
		super.onKeyDown(keyCode, event);

		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();

			handled = true;
			break;
		}
		}

		return handled;
	};

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// mWebView is set to null after destroy, so any later call that uses it would fail.
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * The adapter calls this on its Handler's thread, and every event name, known or not, shows
	 * param as a short toast.
	 */
	@Override
	public void onEvent(String name, String param) {
		if ("success".equals(name)) {
			Toast.makeText(this, param, Toast.LENGTH_SHORT).show();

		} else if ("error".equals(name)) {
			Toast.makeText(this, param, Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(this, param, Toast.LENGTH_SHORT).show();

		}
	}
	
}
