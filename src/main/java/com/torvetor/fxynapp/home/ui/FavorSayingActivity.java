/*
 * Hosts a SayingListFragment in R.id.rl_root, given the argument flag set to 4, under a title bar
 * whose back button closes the screen. Activity results that come back as RESULT_OK are passed on
 * to that fragment.
 */
package com.torvetor.fxynapp.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

public class FavorSayingActivity extends BaseActivity implements View.OnClickListener {

    private SayingListFragment fragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saying_favor); 
        initView();
    }
    
    private void initView(){
        initTitleBar("我的收藏", null, 1, null, -1, this, this);
        Bundle data=new Bundle();
        // A new bundle is built on each creation, so the fragment always gets flag 4 here.
        data.putInt("flag", 4);
        fragment=new SayingListFragment();
        fragment.setArguments(data);
        // replace puts the new fragment in place of whatever the container already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_root, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_title_bar_left:
            this.finish();
            break;
        }
    }

    /**
     * Overrides without calling super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do Nothing
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the fragment; cancelled results stop here.
        if(resultCode==RESULT_OK){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
