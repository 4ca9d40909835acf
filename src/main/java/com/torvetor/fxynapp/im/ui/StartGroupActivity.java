/*
 * Offers three ways into group features: the user's own groups, public groups to join, and
 * creating a new group. Each row starts its screen and leaves this one on the stack. The title
 * bar's left area and back both close this screen.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 *
 *
 * add new group or join a group
 *
 */
public class StartGroupActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_group);
		initTitleBar(R.string.start_group, R.drawable.em_mm_title_back, "",this, null);

		findViewById(R.id.ll_have_group).setOnClickListener(this);
		findViewById(R.id.ll_new_group).setOnClickListener(this);
		findViewById(R.id.ll_join_group).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			finish();
			break;
		case R.id.ll_have_group:
			startActivity(new Intent(this, MyGroupListActivity.class));
			break;
		case R.id.ll_join_group:
			startActivity(new Intent(this, PublicGroupsActivity.class));
			break;
		case R.id.ll_new_group:
			startActivity(new Intent(this, NewGroupActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Overrides the base class's back handler so it finishes this screen.
	 */
	@Override
	public void back(View view){
		finish();
	}
	
	
}
