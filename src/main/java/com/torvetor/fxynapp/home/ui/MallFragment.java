/*
 * Shows the shop in a WebView that is built in code and placed into a container. It logs in by
 * loading a URL that carries the stored phone and password, each passed through Base64 three
 * times. When that login page finishes, the WebViewClient loads the shop home once, guarded by
 * flag. currentUrl tracks the last finished page so the hosting activity can decide what Back
 * does. relodeUrl destroys and rebuilds the WebView to repeat the sequence, and phone links,
 * downloads and intent: URLs leave the page as system intents.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseFragment;
import com.torvetor.fxynapp.main.utils.Base64;

import junit.framework.Assert;

public class MallFragment extends BaseFragment {
    
    /**
     * relodeUrl replaces this object, so callers should fetch it through getWebView each time
     * rather than keep a reference.
     */
    protected WebView mWebView;
    
    private FrameLayout fl_container;
    /**
     * initWebView completes this with the encoded phone, mPasswordParam and the encoded password.
     */
    private String mLoginUrlPrefix = EnvConstants.MALL_ADDR
            + "/numall/index.php?app=member&act=login&user_name=%20";
    private String mPasswordParam = "&password=%20";
    /**
     * The full login URL. onPageFinished compares against it to detect that login has loaded, and
     * MallActivity compares currentUrl with it.
     */
    public String mUrl;
    /**
     * Null until the first page finishes loading.
     */
    public String currentUrl;
    
    /**
     * True until the login page has finished once, so the redirect to home fires a single time per
     * WebView; relodeUrl sets it again.
     */
    private boolean flag = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        final View mainView = inflater.inflate(R.layout.fragment_web, null);
        initView(mainView);
        return mainView;
    }
    
    private void initView(View mainView) {
        initProgressDialog("加载中，请稍后...", true);
        initTitleBar(mainView, "商城", null, -1, null, -1,
                this, this);
        fl_container = (FrameLayout) mainView.findViewById(R.id.fl_container);
        initWebView();
        
    }
    
    private void initWebView() {
        mWebView = new WebView(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        fl_container.addView(mWebView);
        
        WebSettings webSettings = mWebView.getSettings();
        // Caching is off, so each load fetches from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Pages reach JsInterface through the JavaScript object named AndroidWebview.
        mWebView.addJavascriptInterface(new JsInterface(mActivity),
                "AndroidWebview");
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defaults to true, meaning the WebView does not load the URL itself. Only URLs
                // starting with http, which also covers https, are left to the WebView.
                boolean ret = true;
                Log.d("TAG", "shouldOverrideUrlLoading url==>" + url);
                if (url.startsWith("http")) {
                    ret = false;
                    
                } else if (url.startsWith("intent:")) {
                    // An intent: URL is parsed into an Intent and marked browsable, and its
                    // component and selector are cleared, so it starts only by implicit matching.
                    // A parse failure or a missing handler is printed, and the URL is still not
                    // loaded.
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                return ret;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the loading dialog so a failed load does not leave it showing.
                dismissProgressDialog();
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 登录页加载完成后跳转到商城首页
                if (flag) {
                    // The redirect happens only while flag is true; when the home page itself
                    // finishes, this method only updates currentUrl.
                    if (url.equals(mUrl)) {
                        mWebView.loadUrl(EnvConstants.MALL_ADDR + "/numall/" +
                                "index.php?app=default");
                        flag = false;
                    }
                }
                // Recorded for every finished page, including the login page before the home page
                // finishes.
                currentUrl = url;
                dismissProgressDialog();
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
        // webView长按监听
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });
        // Shown before the first load; onPageFinished or onReceivedError dismisses it.
        showProgressDialog();
        
        // The phone and the password are each passed through encodeData before being appended.
        mUrl = mLoginUrlPrefix + encodeData(ConfigDao.getInstance().getLoginPhone()) + mPasswordParam
                + encodeData(ConfigDao.getInstance().getLoginPass());
        Log.d("TAG", "login==> phone set");
        Log.d("TAG", "login encode==> phone encoded");
        mWebView.loadUrl(mUrl);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    
    public void relodeUrl() {
        // Does nothing without back history. Otherwise it destroys and removes the old WebView,
        // resets flag, and lets initWebView build a new one that logs in and redirects home again,
        // which discards all history.
        if (mWebView.canGoBack()) {
            mWebView.destroy();
            mWebView = null;
            fl_container.removeAllViews();
            flag = true;
            initWebView();
        }
    }
    
    public void reUrl(){
        if (mWebView.canGoBack()) {
            // flag is not reset here, so the login page loads without the follow-up redirect to
            // home.
            mWebView.loadUrl(mUrl);
        }
    }
    
    private Integer getBackIndex() {
        final WebBackForwardList curList = mWebView.copyBackForwardList();
        // The history size is what the method returns.
        Integer i = curList.getSize();
        
        for (int index = curList.getSize() - 1; index >= 0; index--) {
            curList.getItemAtIndex(index).getUrl();
        }
        
        return i;
    }
    
    public void goBack() {
        
        final Integer i = getBackIndex();
        
        Assert.assertNotNull(i);
        
        final WebBackForwardList curList = mWebView.copyBackForwardList();
        
        Log.d("web", "going " + String.valueOf(i - curList.getCurrentIndex()));
        // Steps by the history size minus the current index; with three entries and the current
        // index at 1, the step is 2.
        mWebView.goBackOrForward(i - curList.getCurrentIndex());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the fragment.
        mWebView.onPause();
    }
    
    @Override
    public void onResume() {
        // The WebView resumes before the fragment's own onResume runs.
        mWebView.onResume();
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        // The null check skips a WebView that was never created or was already released.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
    
    private class JsInterface {
        
        private Context mContext;
        
        public JsInterface(Context context) {
            this.mContext = context;
        }
        
        @JavascriptInterface
        public void calltel(String phoneNum) {
            if (!TextUtils.isEmpty(phoneNum)) {
                // Opens the dialler with the number filled in, without placing the call; a null or
                // empty number is ignored.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                startActivity(intent);
            }
        }
        
    }
    
    private class MyWebViewDownLoadListener implements DownloadListener {
        
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Log.d("TAG", "url=" + url);
            Log.d("TAG", "userAgent=" + userAgent);
            Log.d("TAG", "contentDisposition=" + contentDisposition);
            Log.d("TAG", "mimetype=" + mimetype);
            Log.d("TAG", "contentLength=" + contentLength);
            // 使用系统浏览器打开链接
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        
    }
    
    public WebView getWebView() {
        return mWebView;
    }
    
    /**
     * Takes the platform-default bytes of str, encodes them with Base64, then encodes that result
     * twice more. A null str throws inside the try, so the method returns null.
     */
    public static String encodeData(String str) {
        try {
            String firstStr = new String(Base64.encode(str.getBytes()));
            
            String secondStr = new String(Base64.encode(firstStr.getBytes()));
            
            String thirdStr = new String(Base64.encode(secondStr.getBytes()));
            
            return thirdStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
}
