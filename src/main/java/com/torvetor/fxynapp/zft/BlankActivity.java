/*
 * Hosts a single WebView page whose address comes from the launching Intent, turning a relative
 * path into a full server address that carries the current session id before loading it. The
 * toolbar button, the hardware back key and an optional rightward swipe all go through goBack,
 * which can hand the back decision to a page script. JavaScript is switched on, a bridge object is
 * exposed to the page as "shareToWeChat", and the page's global onResume function is called each
 * time the activity resumes.
 */
package com.torvetor.fxynapp.zft;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.webview.ShareJsToWeChat;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.zft.webview.WebHelper;

import java.util.List;
import java.util.Map;

public class BlankActivity extends BaseActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private ProgressDialog downloadDialog;
	private ProgressDialog uploadDialog;

	List<Map<String, Object>> moreMenuList;
	PopupWindow popMoreMenu;

	MyApplication app;
	String url;
	String defaultBackText;
	String defaultTitle;
	GestureDetector detector;
	/**
	 * Off by default, so swipes are ignored until other code holding this activity sets it;
	 * onFling checks it before anything else.
	 */
	public boolean enableFling = false;
	public WebView webView;
	private String fileCode;
	public Boolean isRemote;
	/**
	 * Together with backKeyJsListener, these public fields let outside code steer goBack; a false
	 * enableBack makes every back action close the activity.
	 */
	public Boolean enableBack = true;
	public  String backKeyJsListener;
	Handler handler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		handler = new Handler();
		Intent intent = this.getIntent();
		isRemote = intent.getBooleanExtra("isRemote", false);
		url = intent.getStringExtra("url");
		defaultBackText = intent.getStringExtra("defaultBackText");
		defaultTitle = intent.getStringExtra("defaultTitle");
		app = (MyApplication) getApplicationContext();
		TextView txtTitle = (TextView) this.findViewById(R.id.title);
		txtTitle.setText(defaultTitle);
		webView = (WebView) this.findViewById(R.id.webViewBlank);

		WebHelper.InitWebView(webView,this);

		detector = new GestureDetector(this);
		detector.setIsLongpressEnabled(true);
		
		webView.setOnTouchListener(this);
		webView.setLongClickable(true);

		// Only addresses without an http or https scheme count as relative; for example
		// "task/list.html" becomes the server URL, then "task/list.html?sessionId=" and the
		// current id, while absolute addresses load as given and get no session id.
		if (!(url.startsWith("http://") || url
				.startsWith("https://"))) {
			url = app.getServerUrl() + url
					+ "?sessionId=" + app.getSessionId();
		}
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// the session id is masked so it does not end up in the log
		Log.e("--------------------------", "==" + url.replaceAll("sessionId=[^&]*", "sessionId=***"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Registered before loadUrl so the page can reach the bridge from its first load.
		webView.addJavascriptInterface(new ShareJsToWeChat(this), "shareToWeChat");
		webView.loadUrl(url);
	}
	private void setWwebViewWh()
	{
		// 获取webview占屏高度值
		Rect outRect = new Rect();
		this.getWindow().findViewById(android.R.id.content)
				.getDrawingRect(outRect);
		//获取到的高度值
		int mHeight = outRect.height();
		Log.d("TAG", "webview height==>" + mHeight);
		//设置要显示的高度值
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, mHeight);
		// 设置height
		webView.setLayoutParams(params);
	}
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	protected void onResume() {
		super.onResume();
		webView.onResume();
		// Runs on every resume, including the first one right after onCreate, by calling a global
		// onResume function in the page through WebHelper.
		WebHelper.CallJs(this.webView,"onResume();");
	}
	/**
	 * Returns args under the "args" extra with RESULT_OK to the activity that started this one for
	 * a result, then closes.
	 */
	public void result(String args) {
		Intent data = new Intent();
		data.putExtra("args", args);
		setResult(RESULT_OK, data);
		this.finish();
	}


	@Override
	public void back(View view) {
		goBack();
	}

	private void goBack()
	{
		// With history and back enabled, a non-empty backKeyJsListener names a page function that
		// is called instead of navigating: "closePanel" runs "closePanel();" and the WebView stays
		// where it is. Otherwise the WebView steps back. With no history, or enableBack false, the
		// activity finishes.
		if (this.webView.canGoBack() && enableBack==true) {
			if(!TextUtils.isEmpty(this.backKeyJsListener)){
				WebHelper.CallJs(this.webView,this.backKeyJsListener +"();");
			}
			else {
				this.webView.goBack();
			}
		} else {
			this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// The back key is always consumed here, so the default finish never runs directly and
		// goBack makes the decision.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled=true;
		}
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
		if(!enableFling) return false;
		
		// Only a rightward swipe acts. For example, a swipe from x=50 to x=300 travels 250 px,
		// which is more than VerticalMinDistance 200. With vertical drift under 400 px and
		// horizontal speed above MinVelocity 100, it goes back.
		if (e1.getX() - e2.getX() > Utility.VerticalMinDistance
				&& Math.abs(e1.getY() - e2.getY()) < 400
				&& Math.abs(velocityX) > velocityY) {
			// leftward swipe: no action
		} else if (e2.getX() - e1.getX() > Utility.VerticalMinDistance
				&& Math.abs(e1.getY() - e2.getY()) < 400
				&& Math.abs(velocityX) > Utility.MinVelocity) {
			goBack();
		}
		// Always false, so the fling is never reported as consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Every touch reaches the detector so onFling can see swipes. Because the gesture
		// callbacks return false, this returns false and the WebView still handles the touch for
		// its own scrolling and taps.
		return detector.onTouchEvent(event);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Replaces the header text that onCreate filled from defaultTitle.
	 */
	public void changeTitle(String title) {
		TextView txtTitle = (TextView) this.findViewById(R.id.title);
		txtTitle.setText(title);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				data.hasExtra("args");
			}
		}
	}
}
