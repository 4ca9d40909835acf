/*
 * Subclasses put their action in onNoDoubleClick; onClick gates it on wall-clock time.
 */
package com.torvetor.fxynapp.main.widget;

import android.view.View;

import java.util.Calendar;

/**
 * A click listener that lets through one tap a second: taps that follow the last one within
 * MIN_CLICK_DELAY_TIME are dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY_TIME = 1000;

	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Strictly greater, so a tap exactly 1000 ms after the last accepted one is dropped;
		// dropped taps don't move lastClickTime.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
