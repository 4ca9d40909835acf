/*
 * Serves a fixed list of fragments to a ViewPager by index, with the page count equal to the list
 * size. FragmentPagerAdapter keeps created fragments in the manager, so getItem runs only for a
 * page not already created.
 */
package com.torvetor.fxynapp.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of a ViewPager, one fragment each, in the order of the list.
 */
public class SayListFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public SayListFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
