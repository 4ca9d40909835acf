/*
 * Shows the expert list inside a one-page ViewPager under a title bar whose back button closes the
 * screen. onCreate inflates the layout and finds the pager in initView, hides the soft keyboard,
 * then builds the pages in initFragment, so initView must run first or the pager would still be
 * null. The only page is an ExpertListFragment, held both in the fragments list and in its own
 * field, and currenPage picks which page filter forwards a search string to.
 */
package com.torvetor.fxynapp.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.adapter.SayListFragmentPagerAdapter;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.util.ArrayList;

public class AddFollowActivity extends BaseActivity implements View.OnClickListener{


    //viewPager 替换基本列表加载多个fragmetn
    private ViewPager mViewPager;
    /**
     * Adapter that feeds the fragments list to the pager; it is built once in initFragment.
     */
    private SayListFragmentPagerAdapter mPageAdapter;
    /**
     * 当前第多少页
     */
    private int currenPage;
    /**
     * 加载的碎片列表
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Kept so filter can reach the first page directly; it is set in initFragment before the pager
     * gets its adapter.
     */
    private ExpertListFragment mExpertListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_follow);
        initView();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initFragment();
    }



    private void initView() {
        initTitleBar("专家", null, R.drawable.ico_commen_back, null, -1, this, this);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);




    }


    /**
     * 过滤列表
     * @param str
     */
    private void filter(String str){
        // 根据加载的列表来刷新，过滤数据
        switch (currenPage) {
            // Page 0 is the expert list; any other page number matches no case, so the string is
            // dropped.
            case 0:
                mExpertListFragment.filter(str);
                break;
        }
    }

    /**
     * 初始化
     */
    private void initFragment() {
        mExpertListFragment = new ExpertListFragment();
        fragments.add(mExpertListFragment);
        mPageAdapter = new SayListFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        // With a single page this keeps that page built while the pager lives; if more pages were
        // added, each within two of the current one would stay cached.
        mViewPager.setOffscreenPageLimit(2);// 注意：可根据实际项目内容来缓存对应的页数
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setOnPageChangeListener(pageListener);
        // Start index, matching the first and only entry of fragments.
        currenPage = 0;

    }

    @Override
    public void onClick(View v) {
      switch (v.getId()){
          case R.id.rl_title_bar_left:
            this.hideSoftKeyboard();
              finish();
              break;
      }
    }

    /**
     * Viewpage监听page的变化
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // Page changes are not tracked here, so currenPage keeps the value 0 set in initFragment.
        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


}
