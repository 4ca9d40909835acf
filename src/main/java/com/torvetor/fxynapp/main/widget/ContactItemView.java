/*
 * One header row of the contacts page: the image and name come from the contactItemImage and
 * contactItemName attributes set in the layout XML, and callers show or hide the unread badge.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvetor.fxynapp.R;

/**
 * 通讯录表头的一行：图标、名称（布局属性 contactItemImage、contactItemName）和未读标记
 */
public class ContactItemView extends LinearLayout {

	private TextView unreadMsgView;

	public ContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.em_widget_contact_item, this);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactItemView);
		((ImageView) findViewById(R.id.avatar)).setImageDrawable(ta.getDrawable(R.styleable.ContactItemView_contactItemImage));
		((TextView) findViewById(R.id.name)).setText(ta.getString(R.styleable.ContactItemView_contactItemName));
		// Returns the TypedArray for reuse, so it must not be read after this.
		ta.recycle();
		unreadMsgView = (TextView) findViewById(R.id.unread_msg_number);
	}

	public void showUnreadMsgView() {
		unreadMsgView.setVisibility(View.VISIBLE);
	}

	public void hideUnreadMsgView() {
		// INVISIBLE keeps the badge's space, so the row does not shift.
		unreadMsgView.setVisibility(View.INVISIBLE);
	}
}
