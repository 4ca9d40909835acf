/*
 * Shows the shop page. On creation it adds a MallFragment into the container. Both the title-bar
 * left button and the hardware Back key go through goBack. goBack reads the fragment's WebView and
 * the URL of its last finished page, then either closes the activity or rebuilds the fragment's
 * WebView, which restarts the login-then-home sequence.
 */
package com.torvetor.fxynapp.home.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.env.EnvConstants;
import com.torvetor.fxynapp.main.ui.BaseActivity;

public class MallActivity extends BaseActivity implements View.OnClickListener {
    
    private FragmentTransaction trans;
    private FragmentManager manager;
    /**
     * Kept so goBack can reach the WebView and the URL fields; a new one is created on each
     * onCreate.
     */
    private MallFragment fragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initTitleBar("商城", null, 1, null, -1, this, this);
        fragment = new MallFragment();
        manager = getSupportFragmentManager();
        trans = manager.beginTransaction();
        trans.add(R.id.fl_container, fragment);
        trans.commit();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_title_bar_left:
            goBack();
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so super never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断webview是否可以后退，如果可以后退执行后退操作，不可以的话直接finish当前activity
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Finishes unless the WebView has history and the last finished page is neither the shop home
     * nor the login URL. In that case it calls relodeUrl, so Back returns to a fresh home page
     * rather than stepping through history.
     */
    private void goBack(){
        if (fragment != null && fragment.getWebView() != null) {
            if (fragment.getWebView().canGoBack()) {
                if (fragment.currentUrl.equals(EnvConstants.MALL_ADDR + "/numall/index.php?app=default")
                        || fragment.currentUrl.equals(fragment.mUrl)) {
                    finish();
                }else{
                    fragment.relodeUrl();
                }
               
            } else {
                finish();
            }
            
        } else {
            finish();
        }
    }
    
}
