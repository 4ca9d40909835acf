/*
 * Stand-in for the EaseUI library's (app fork) base activity, which is not served: a support
 * FragmentActivity that can hide the soft keyboard and closes on back(View).
 */
package com.hyphenate.easeui.fxynapp.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EaseBaseActivity extends FragmentActivity {

	protected void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Target of android:onClick="back" in layouts. */
	public void back(View view) {
		finish();
	}
}
