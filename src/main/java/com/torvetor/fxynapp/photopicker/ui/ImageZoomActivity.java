/*
 * Every exit goes through onBackPressed, which returns RESULT_OK with the caller's extras plus the
 * current list, so even a screen the user only looked at reports success and hands back its list.
 */
package com.torvetor.fxynapp.photopicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.photopicker.model.ImageItem;
import com.torvetor.fxynapp.photopicker.util.ImageDisplayer;
import com.torvetor.fxynapp.photopicker.util.PickerConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：左右滑动查看已选图片，可删除当前图片；返回剩下的 image_list。从选图界面打开（from_flag 1）时只查看
 */
public class ImageZoomActivity extends BaseActivity implements View.OnClickListener {

	private List<ImageItem> mDataList;
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_activity_zoom);
		// A list of its own: the caller refills its list from the one handed back.
		mDataList = new ArrayList<ImageItem>();
		// A missing extra leaves the list empty and the pager blank.
		List<ImageItem> given = (List<ImageItem>) getIntent().getSerializableExtra(PickerConstants.EXTRA_IMAGE_LIST);
		if (given != null) {
			mDataList.addAll(given);
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mDataList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageZoomActivity.this);
				ImageDisplayer.getInstance(ImageZoomActivity.this).displayBmp(imageView, null,
						mDataList.get(position).sourcePath);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a
				// deletion never leaves a stale image showing.
				return POSITION_NONE;
			}
		};
		mViewPager.setAdapter(mAdapter);
		// ViewPager clamps an out-of-range position into the page range.
		mViewPager.setCurrentItem(getIntent().getIntExtra(PickerConstants.EXTRA_CURRENT_IMG_POSITION, 0));
		View delete = findViewById(R.id.photo_bt_del);
		delete.setOnClickListener(this);
		// Only from_flag 1 hides delete; any other value, or none, shows it.
		delete.setVisibility(getIntent().getIntExtra(PickerConstants.EXTRA_FROM_FLAG, 0) == 1 ? View.GONE : View.VISIBLE);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Removes the page shown: deleting page 1 of [a, b, c] leaves [a, c], and the pager then
		// sits on c.
		if (v.getId() == R.id.photo_bt_del && !mDataList.isEmpty()) {
			mDataList.remove(mViewPager.getCurrentItem());
			mAdapter.notifyDataSetChanged();
			// Stays open while images remain; deleting the last one, or tapping exit, falls
			// through to closing.
			if (!mDataList.isEmpty()) {
				return;
			}
		}
		onBackPressed();
	}

	/** Hands back the list as it now is, with whatever else the caller sent. */
	@Override
	public void onBackPressed() {
		// putExtras copies the incoming extras first, so the new list then overwrites the caller's
		// image_list.
		setResult(RESULT_OK, new Intent().putExtras(getIntent())
				.putExtra(PickerConstants.EXTRA_IMAGE_LIST, (Serializable) mDataList));
		finish();
	}
}
