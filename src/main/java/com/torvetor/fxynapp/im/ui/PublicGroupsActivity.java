/*
 * Shows GroupListFragment in its container under a title bar whose left button closes the screen.
 */
package com.torvetor.fxynapp.im.ui;

import android.os.Bundle;
import android.view.View;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.home.ui.GroupListFragment;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 公开群：GroupListFragment 列出所有群，没加入的可申请加入
 */
public class PublicGroupsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_public_groups);
		initTitleBar("公开群", null, 1, null, -1, this, null);
		// Added only on first creation; after a restore the fragment manager brings the fragment
		// back itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new GroupListFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}
}
