/*
 * Builds the popup menu; one listener receives taps on all three items and tells them apart by
 * view id.
 */
package com.torvetor.fxynapp.main.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torvetor.fxynapp.R;

/**
 * 互动页“+”弹出菜单：私聊、群聊、建群。建群只给专家（用户类型不是 "1"）。
 */
public class MenuDialog {

	private Activity activity;

	public MenuDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the popup unshown; each call inflates a fresh view.
	 */
	public PopupWindow getDialog(View.OnClickListener listener, String userType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.menu_dailog, null);
		view.findViewById(R.id.menuIm).setOnClickListener(listener);
		view.findViewById(R.id.menuQun).setOnClickListener(listener);
		view.findViewById(R.id.menuAdd).setOnClickListener(listener);
		// A user type of "1" hides the create-group item; any other value, null included, shows
		// it.
		if ("1".equals(userType)) {
			view.findViewById(R.id.menuAdd).setVisibility(View.GONE);
		}
		// The last argument makes the popup focusable, so it takes key events such as back.
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background, even a transparent one, together with outside touch lets a tap outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}
}
