/*
 * A WebViewActivity that reacts to events sent from its page. "success" and "error" show the event
 * data as a toast. "detail" and "weiboview" open SayingNativeDetailActivity for the saying id
 * given in the data. Any other event is passed to the base class.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.torvetor.fxynapp.common.webview.WebViewActivity;

/**
 * 收藏我的说Activity
 *
 */
public class FavoriteSayingActivity extends WebViewActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Opens the native detail screen with request code 102; onlyView goes in as "only_view" and is
     * true only for "weiboview" events.
     */
    private void startSayingDetailActivity(String saying_id, boolean onlyView) {
        Intent intent = new Intent();
        intent.putExtra("weiboId", saying_id);
        intent.putExtra("only_view", onlyView);
        intent.setClass(this, SayingNativeDetailActivity.class);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onEvent(String event, String data) {
        if("success".equals(event)){
            Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
        }else if("error".equals(event)){
            Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
        }else if("detail".equals(event)){//跳转
        //到原生Activity
            startSayingDetailActivity(data, false);
        }else if("weiboview".equals(event)){//跳转原生Activity，只查看
            startSayingDetailActivity(data, true);
        }else{
            super.onEvent(event, data);
        }
    }

    
}
