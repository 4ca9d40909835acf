/*
 * Shows the saying list as four pages in a ViewPager, with a header of four tabs above it, and
 * keeps the tab highlight and the pager in step. onCreateView builds the views. initFragment then
 * makes one SayingListFragment per tab, each told its index through the "flag" argument, and
 * setTab(0) selects the first. A tab click calls setTab, which moves the pager; a swipe arrives
 * through pageListener, which also calls setTab and records the shown page as currentfragment. The
 * title bar's right button opens SayingAddActivity for a result, and an OK result is passed on to
 * currentfragment.
 */
package com.torvetor.fxynapp.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.adapter.SayListFragmentPagerAdapter;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseFragment;

import java.util.ArrayList;

/**
 * Hosts the saying list in a ViewPager under a four-tab header (All, Follow, Recommend, Hot),
 * one page per tab.
 */
public class SayingNativeFragment extends BaseFragment{

	// 顶部
	private RelativeLayout mRlAll;
	private RelativeLayout mRlFollow;
	private RelativeLayout mRlRecommend;
	private RelativeLayout mRlHot;
	
	/**
	 * Tab labels, which setTab turns red for the selected tab and resetTabBar turns gray.
	 */
	private TextView mTvAll;
	private TextView mTvFollow;
	private TextView mTvRecommend;
	private TextView mTvHot;
	
	/**
	 * Underlines, visible only under the selected tab.
	 */
	private View lineAll;
	private View lineFollow;
	private View lineRecomend;
	private View lineHot;
	
	// 首页的viewpager
	private ViewPager mViewPager;
	private SayListFragmentPagerAdapter mPageAdapter;
	/**
	 * The four page fragments in tab order, so an index here equals both the tab position and the
	 * flag that page was given.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Reused as the loop variable in initFragment; after that loop it points at the last page, not
	 * the shown one.
	 */
	private BaseFragment listfragment;// 说说列表的fragment
	
	/**
	 * Starts as page 0 and then follows onPageSelected; onActivityResult forwards results to it.
	 */
	private BaseFragment currentfragment;// 当前选中的fragment
	
	/**
	 * Request code for SayingAddActivity; onActivityResult checks only the result code, not this
	 * value.
	 */
	private static final int REQ_ADD = 1006;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mActivity is stored here because onClick later uses it to start AddFollowActivity.
		mActivity = getActivity();
		View mainView = inflater.inflate(R.layout.fragment_saying_native, null);
		// initView must run before initData, which uses the pager and tab views that initView
		// looks up.
		initView(mainView);
		
		initData();
		
		return mainView;
	}
	
	/**
	 * 用户关注的索引层
	 */
	private void layerFollow(){
		if("2".equals(ConfigDao.getInstance().getUserType())){
			if(ConfigDao.getInstance().getFollowIndex()){
				final View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_index, null);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				RelativeLayout rl_bg=(RelativeLayout) view.findViewById(R.id.rl_bg);
				rl_bg.setBackgroundResource(R.drawable.bg_follow_index);
				TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
				tv_sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ConfigDao.getInstance().setFollowIndex(false);
						removeLayer(mActivity , view);
						layerAddSaying();
					}
				});
				addLayer(mActivity , view);
				
			}else{
				layerAddSaying();
			}
		}else{
		if(ConfigDao.getInstance().getFollowIndex()){
			final View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_index, null);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			RelativeLayout rl_bg=(RelativeLayout) view.findViewById(R.id.rl_bg);
			rl_bg.setBackgroundResource(R.drawable.bg_follow_index);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfigDao.getInstance().setFollowIndex(false);
					removeLayer(mActivity , view);
				}
			});
			addLayer(mActivity , view);
		}
		}
	}

	/**
	 * 发表说说
	 */
	private void layerAddSaying(){
		if(ConfigDao.getInstance().getAddSayingIndex()){
			final View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_index, null);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			RelativeLayout rl_bg=(RelativeLayout) view.findViewById(R.id.rl_bg);
			rl_bg.setBackgroundResource(R.drawable.bg_addsaying_index);
			TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfigDao.getInstance().setAddSayingIndex(false);
					removeLayer(mActivity , view);
				}
			});
			addLayer(mActivity , view);
		}
	}
	
	private void initView(View mainView){
		initTitleBar(mainView, "农友圈", null, -1, null, R.drawable.ico_add, this, this);
		
		
		// Each tab has a container, a label and an underline; only the containers get click
		// listeners, so a tap anywhere on a tab reaches onClick.
		mRlAll = (RelativeLayout) mainView.findViewById(R.id.rl_all);
		mRlAll.setOnClickListener(this);
		mTvAll = (TextView) mainView.findViewById(R.id.tv_all);
		lineAll = mainView.findViewById(R.id.line_all);
		
		mRlFollow = (RelativeLayout) mainView.findViewById(R.id.rl_follow);
		mRlFollow.setOnClickListener(this);
		mTvFollow = (TextView) mainView.findViewById(R.id.tv_follow);
		lineFollow = mainView.findViewById(R.id.line_follow);
		
		mRlRecommend = (RelativeLayout) mainView.findViewById(R.id.rl_recommend);
		mRlRecommend.setOnClickListener(this);
		mTvRecommend = (TextView) mainView.findViewById(R.id.tv_recommend);
		lineRecomend = mainView.findViewById(R.id.line_recommend);
		
		mRlHot = (RelativeLayout) mainView.findViewById(R.id.rl_hot);
		mRlHot.setOnClickListener(this);
		mTvHot = (TextView) mainView.findViewById(R.id.tv_hot);
		lineHot = mainView.findViewById(R.id.line_hot);
		
		mViewPager = (ViewPager) mainView.findViewById(R.id.mViewPager);
	}	
	
	
	private void initData(){
		initFragment();
		setTab(0);
	}
	
	private void initFragment() {
		// Clearing first keeps the list at exactly four pages if this runs again.
		fragments.clear();
		for ( int i = 0; i < 4; i++)
		{
			Bundle data = new Bundle();
			// Each page reads "flag" as its index: 0 all, 1 follow, 2 recommend, 3 hot.
			data.putInt("flag", i);
			listfragment = new SayingListFragment();
			listfragment.setArguments(data);
			fragments.add(listfragment);
		}
		// The child fragment manager ties the pages to this fragment rather than to the activity.
		mPageAdapter = new SayListFragmentPagerAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mPageAdapter);
		// Swipes reach setTab through pageListener, so the header follows the pager as well as the
		// other way round.
		mViewPager.setOnPageChangeListener(pageListener);
		
		// currentfragment starts at page 0, matching the setTab(0) call that initData makes next.
		currentfragment = (BaseFragment) fragments.get(0);
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			mActivity = getActivity();
		}
	}

	
	public  ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        @Override
        public void onPageSelected(int position)
        {
            // Runs for swipes and for setCurrentItem calls made by setTab, keeping the header and
            // currentfragment on the page being shown.
            setTab(position);
            
            currentfragment = (BaseFragment) fragments.get(position);
        }
    };
    
    /**
	 * 设置tab标签
	 * @param position
	 */
	private void setTab(int position) {
		// Every tab is first grayed with its underline hidden, so only the chosen one ends up
		// highlighted; a position outside 0 to 3 leaves all four gray.
		resetTabBar();
		mViewPager.setCurrentItem(position);
		switch (position) {
		case 0:
			mTvAll.setTextColor(getResources().getColor(R.color.commen_red));
			lineAll.setVisibility(View.VISIBLE);
			break;
		case 1:
			mTvFollow.setTextColor(getResources().getColor(R.color.commen_red));
			lineFollow.setVisibility(View.VISIBLE);
			break;
		case 2:
			mTvRecommend.setTextColor(getResources().getColor(R.color.commen_red));
			lineRecomend.setVisibility(View.VISIBLE);
			break;
		case 3:
			mTvHot.setTextColor(getResources().getColor(R.color.commen_red));
			lineHot.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重置tab标签
	 */
	private void resetTabBar() {
		mTvAll.setTextColor(getResources().getColor(R.color.text_gray1));
		lineAll.setVisibility(View.GONE);
		
		mTvFollow.setTextColor(getResources().getColor(R.color.text_gray1));
		lineFollow.setVisibility(View.GONE);
		
		mTvRecommend.setTextColor(getResources().getColor(R.color.text_gray1));
		lineRecomend.setVisibility(View.GONE);
		
		mTvHot.setTextColor(getResources().getColor(R.color.text_gray1));
		lineHot.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; the switch then maps each header tab to its page
		// index, 0 to 3.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.rl_all:
			setTab(0);
			break;
		case R.id.rl_follow:
			setTab(1);
			break;
		case R.id.rl_title_bar_left:
			// The left title bar button opens AddFollowActivity, which gives no result back.
			startActivity(new Intent(mActivity , AddFollowActivity.class));
			break;
		case R.id.rl_recommend:
			setTab(2);
			break;
		case R.id.rl_hot:
			setTab(3);
			break;
		case R.id.rl_title_bar_right:
			Intent intent = new Intent();
			intent.setClass(getContext(),SayingAddActivity.class);
			// Started for a result so that the outcome of adding a saying can come back through
			// onActivityResult.
			startActivityForResult(intent, REQ_ADD);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("TAG", "sayingnativefragment==>"+resultCode);
		// Only an OK result is forwarded, and only to the page shown at that moment; for example,
		// if the Hot tab is selected, page 3 receives it.
		if(resultCode==Activity.RESULT_OK){
			currentfragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
