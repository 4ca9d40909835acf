/*
 * Shows the installed package's version name after the Current_version text; a click on
 * rl_title_bar_left finishes the activity.
 */
package com.torvetor.fxynapp.user.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/* 关于我们：应用名称和当前版本 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initTitleBar("关于我们", null, 1, null, -1, this, null);
		// On a lookup failure the stack trace is printed and the version line keeps its layout
		// text.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version_name)).setText(getString(R.string.Current_version) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}
}
