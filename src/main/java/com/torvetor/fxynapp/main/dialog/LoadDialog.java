/*
 * Builds, without showing it, a titleless dialog from load_dialog that carries the given text.
 */
package com.torvetor.fxynapp.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.torvetor.fxynapp.R;

/**
 * 处理中的等待框：转圈和一行提示。
 */
public class LoadDialog {

	public static Dialog getInstance(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.load_dialog);
		((TextView) dialog.findViewById(R.id.loadText)).setText(msg);
		// Not cancelable, so the back key cannot close it; the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
