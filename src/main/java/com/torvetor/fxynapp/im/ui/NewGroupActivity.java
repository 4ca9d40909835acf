/*
 * First step of creating a group: the user picks an avatar from the gallery, enters a name and an
 * introduction, then goes on to choose members. onClick either starts the gallery pick or, once
 * all three values are present, starts FansListActivity with from=0 and the values as extras.
 * onActivityResult turns the picked URI into a file path and previews it. When the member step
 * ends with RESULT_OK, it closes this screen.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.fxynapp.widget.EaseAlertDialog;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 建群：群头像（相册）、群名称、群简介，下一步选粉丝（FansListActivity from=0），建好后关闭
 */
public class NewGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onActivityResult uses these request codes to tell apart the gallery pick and the member
	 * step.
	 */
	private static final int REQUEST_LOGO = 1;
	private static final int REQUEST_MEMBERS = 2;

	private EditText groupNameEditText;
	private EditText introductionEditText;
	private ImageView iv_group_head;
	/**
	 * Null until a pick succeeds, and the next step will not start without it; it holds a file
	 * path when the media store provides one, otherwise the URI's path.
	 */
	private String groupAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_group);
		initTitleBar(getString(R.string.The_new_group_chat), null, R.drawable.ico_commen_back, "下一步", -1, this, this);
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
		iv_group_head = (ImageView) findViewById(R.id.iv_group_head);
		iv_group_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_group_head:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LOGO);
			break;
		case R.id.rl_title_bar_left:
			finish();
			break;
		case R.id.rl_title_bar_right:
			String name = groupNameEditText.getText().toString().trim();
			String content = introductionEditText.getText().toString().trim();
			// Checks run in the order avatar, name, introduction, and only the first missing value
			// is reported.
			if (TextUtils.isEmpty(groupAvatar)) {
				new EaseAlertDialog(this, R.string.Group_avatar_cannot_be_empty).show();
			} else if (TextUtils.isEmpty(name)) {
				new EaseAlertDialog(this, R.string.Group_name_cannot_be_empty).show();
			} else if (TextUtils.isEmpty(content)) {
				new EaseAlertDialog(this, R.string.Group_content_cannot_be_empty).show();
			} else {
				startActivityForResult(new Intent(this, FansListActivity.class).putExtra("from", 0)
						.putExtra("groupName", name).putExtra("groupContent", content)
						.putExtra("groupAvatar", groupAvatar), REQUEST_MEMBERS);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a cancelled member step comes back here with nothing changed, so the
		// screen stays open with its inputs.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_LOGO && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The URI's path is the fallback. The DATA column replaces it only when the query
			// returns a row with a non-null value.
			groupAvatar = uri.getPath();
			Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					groupAvatar = cursor.getString(0);
				}
				cursor.close();
			}
			// Previews whichever path was chosen above.
			Glide.with(this).load(groupAvatar).into(iv_group_head);
		} else if (requestCode == REQUEST_MEMBERS) {
			// The member step ended with OK, so this screen is closed too.
			finish();
		}
	}
}
