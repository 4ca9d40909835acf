/*
 * Abstract grid: setUrlList makes one image view per picture, up to nine, then posts the image
 * loading until after layout so subclasses get a real width. onMeasure sizes every child as a
 * square cell, or sizes a lone child by its own layout params when their width is positive.
 * onLayout then places the children by column and row. Subclasses load the pictures and handle
 * taps.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.model.SayingPicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out up to nine pictures of a post in a grid: three a row (four as two by two), each cell a
 * third of the width less the spacing (attribute sapcing). A single picture goes through
 * displayOneImage, which may size it with setOneImageLayoutParams; when it returns true it takes a
 * grid cell. A tap on a picture calls onClickImage with its index.
 */
public abstract class NineGridLayout extends ViewGroup {

	private static final int MAX_COUNT = 9;

	private float spacing;

	/**
	 * The list from the latest setUrlList call; clicks and posted loads read it.
	 */
	private List<SayingPicEntity> urlList = new ArrayList<SayingPicEntity>();

	public NineGridLayout(Context context) {
		this(context, null);
	}

	public NineGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridLayout);
		// Defaults to 3dp.
		spacing = a.getDimension(R.styleable.NineGridLayout_sapcing, 3 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	public void setUrlList(final List<SayingPicEntity> list) {
		urlList = list;
		removeAllViews();
		// Pictures past the ninth get no view.
		final int size = Math.min(list.size(), MAX_COUNT);
		for (int i = 0; i < size; i++) {
			final int index = i;
			RatioImageView imageView = new RatioImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImage(index, urlList.get(index).getPath(), urlList);
				}
			});
			// 0 by 0 params mean a grid cell to onMeasure, which sizes a child by its params only
			// when it is the only child and its width is positive.
			addView(imageView, new LayoutParams(0, 0));
		}
		// The pictures load once this layout has its width.
		post(new Runnable() {
			@Override
			public void run() {
				// A later setUrlList replaced the list before this ran, so that call's own
				// runnable loads the pictures instead.
				if (list != urlList) {
					return;
				}
				if (size == 1) {
					RatioImageView one = (RatioImageView) getChildAt(0);
					// Receives the laid-out width; true resets the params to 0 by 0, so the
					// picture becomes a grid cell.
					if (displayOneImage(one, urlList.get(0).getPath(), getWidth())) {
						one.setLayoutParams(new LayoutParams(0, 0));
					}
				} else {
					for (int i = 0; i < getChildCount(); i++) {
						displayImage((RatioImageView) getChildAt(i), urlList.get(i).getPath());
					}
				}
			}
		});
	}

	protected void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
		// setLayoutParams requests a new layout, after which onMeasure gives the child exactly
		// this size.
		imageView.setLayoutParams(new LayoutParams(width, height));
	}

	private int columns() {
		return getChildCount() == 4 ? 2 : 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 300 and spacing 6 give a cell of (300 - 12) / 3 = 96.
		int cell = (int) ((width - spacing * 2) / 3);
		int count = getChildCount();
		int height = 0;
		if (count == 1 && getChildAt(0).getLayoutParams().width > 0) {
			LayoutParams lp = getChildAt(0).getLayoutParams();
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
			height = lp.height;
		} else if (count > 0) {
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
			}
			// Rounds up: 7 pictures in 3 columns make 3 rows, height 3 * 96 + 2 * 6 = 300; 4
			// pictures use 2 columns and 2 rows, height 198.
			int rows = (count + columns() - 1) / columns();
			height = (int) (rows * cell + (rows - 1) * spacing);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i goes to column i % columns and row i / columns, each step a cell plus
			// spacing.
			int left = (int) ((i % columns()) * (child.getMeasuredWidth() + spacing));
			int top = (int) ((i / columns()) * (child.getMeasuredHeight() + spacing));
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	protected abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

	protected abstract void displayImage(RatioImageView imageView, String url);

	protected abstract void onClickImage(int i, String url, List<SayingPicEntity> urlList);
}
