/*
 * Adds nothing to the parent adapter: data handling, binding and click routing are all inherited
 * unchanged.
 */
package com.torvetor.fxynapp.home.adapter;

import android.content.Context;

import com.torvetor.fxynapp.home.ui.DiscoverFragment;

/**
 * The public tiles of the home page; drawn and tapped as the other tiles are.
 */
public class DiscoryPubItemAdapter extends DiscoryItemAdapter {

	public DiscoryPubItemAdapter(Context context, DiscoverFragment.DiscoryItemClick click) {
		super(context, click);
	}
}
