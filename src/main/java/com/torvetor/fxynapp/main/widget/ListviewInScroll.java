/*
 * Overrides only the height measurement, so the row count and row heights decide how tall it is.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView: it measures all its rows, so it is as tall as its list.
 */
public class ListviewInScroll extends ListView {

	public ListviewInScroll(Context context) {
		super(context);
	}

	public ListviewInScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView measure every row; MAX_VALUE >> 2 still fits in
		// a MeasureSpec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
