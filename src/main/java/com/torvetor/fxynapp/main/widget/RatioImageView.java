/*
 * Forces the measured height to width divided by the ratio attribute, and leaves measuring to
 * ImageView when the attribute is absent or not positive.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvetor.fxynapp.R;

/**
 * An ImageView that, given the attribute ratio (width / height), takes its height from its width.
 */
public class RatioImageView extends ImageView {

	private float ratio = 0f;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
		ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio > 0) {
			// Truncates toward zero: width 300 with ratio 1.5 gives height 200, and ratio 0.75
			// gives 400. The width spec's mode is ignored, so a spec size of 0 yields height 0.
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
