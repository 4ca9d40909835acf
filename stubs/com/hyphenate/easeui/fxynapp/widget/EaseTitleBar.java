/*
 * Stand-in for the EaseUI library's (app fork) title bar, which is not served: a back button on the
 * left, the title (the layout's titleBarTitle attribute), and an image button on the right.
 */
package com.hyphenate.easeui.fxynapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvetor.fxynapp.R;

public class EaseTitleBar extends RelativeLayout {

	private final RelativeLayout leftLayout;

	private final RelativeLayout rightLayout;

	private final ImageView rightImage;

	public EaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
		rightImage = (ImageView) findViewById(R.id.right_image);
		// Only the title attribute is read in this stub; EaseUI's title bar also takes its left
		// and right images and its background from the layout.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EaseTitleBar);
		((TextView) findViewById(R.id.title)).setText(ta.getString(R.styleable.EaseTitleBar_titleBarTitle));
		ta.recycle();
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
		rightLayout.setVisibility(View.VISIBLE);
	}
}
