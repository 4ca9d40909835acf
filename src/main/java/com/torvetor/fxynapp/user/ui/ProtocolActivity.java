/*
 * Shows the activity_protocol layout under a title bar using the protocol string; a click on
 * rl_title_bar_left finishes the activity, and other clicks do nothing.
 */
package com.torvetor.fxynapp.user.ui;

import android.os.Bundle;
import android.view.View;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/* 用户协议 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initTitleBar(getString(R.string.protocol), null, 1, null, -1, this, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}
}
