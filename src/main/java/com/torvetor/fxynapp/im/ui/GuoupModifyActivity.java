/*
 * Edits a group's introduction text. The current text, group name, groupId and gid arrive as
 * intent extras, and the title bar's save button stays disabled until the field holds at least one
 * character. Saving sends the unchanged name with the new text to the user manager. A status of
 * "200" sets RESULT_OK and closes the screen, so the caller can react to the change.
 */
package com.torvetor.fxynapp.im.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 修改群简介
 * 
 */
public class GuoupModifyActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_motto;
	private TextView tv_title_bar_right;
	private String groupContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_group);
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("修改群简介", null, 1, "保存", -1, this, this);
		tv_title_bar_right = (TextView) findViewById(R.id.tv_title_bar_right);
		// Starts disabled; the text watcher below is the only place that enables it.
		tv_title_bar_right.setEnabled(false);
		et_motto = (EditText) findViewById(R.id.et_motto);
		et_motto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text, even spaces only, enables saving and switches to the active
				// style; clearing the field disables it again.
				if (s.toString().length() > 0) {
					tv_title_bar_right.setEnabled(true);
					tv_title_bar_right
							.setBackgroundResource(R.drawable.bg_white_white);
					tv_title_bar_right.setTextColor(getResources()
							.getColorStateList(R.color.commen_red));
				} else {
					tv_title_bar_right.setEnabled(false);
					tv_title_bar_right
							.setBackgroundResource(R.drawable.bg_title_txt_normal);
					tv_title_bar_right.setTextColor(getResources()
							.getColorStateList(R.color.red4));
				}
			}
		});
	}

	private String groupName;
	private String groupId;
	private String gid;
	private void initData() {
		groupContent = getIntent().getStringExtra("groupContent");
		groupName = getIntent().getStringExtra("groupName");
		groupId = getIntent().getStringExtra("groupId");
		gid = getIntent().getStringExtra("gid");
		// setText fires the watcher above, so a non-empty existing introduction enables the save
		// button straight away. The groupContent extra must be present, because its length is read
		// for setSelection, which puts the cursor at the end.
		et_motto.setText(groupContent);
		et_motto.setSelection(groupContent.length());
	}

	private void updateGroup() {
		if (TextUtils.isEmpty(et_motto.getText().toString())) {
			Toast.makeText(GuoupModifyActivity.this, "请输入群简介",
					Toast.LENGTH_LONG).show();
			return;
		}
		// If any of the three identifiers is missing, the tap returns with no request and no
		// message.
		if(TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupId) || TextUtils.isEmpty(gid)){
			return;
		}
		// The group name is passed through as received; only the introduction comes from the
		// field.
		MainManager.getInstance().getUserManager().updateGroup(this, groupName, et_motto.getText().toString(), groupId, gid, new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (!isFinishing()) {
							if (result.isSuccess()) {
								if (!TextUtils.isEmpty(result.getData()
										.toString())) {

									JsonResultEntity jResult = JsonUtil
											.fromJson(result.getData()
													.toString(),
													JsonResultEntity.class);
									// A success result only means the call completed. The server's
									// own status field decides whether the change was accepted,
									// and its msg is shown otherwise.
									if (jResult.getStatus().equals("200")) {
										Toast.makeText(GuoupModifyActivity.this,
												"群简介修改成功", Toast.LENGTH_SHORT)
												.show();
										GuoupModifyActivity.this
												.setResult(RESULT_OK);
										finish();
									} else {
										Toast.makeText(GuoupModifyActivity.this,
												jResult.getMsg(),
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								// A failed call shows a fixed string resource rather than the
								// result's info text.
								Toast.makeText(
										GuoupModifyActivity.this,
										getString(R.string.toast_updatenick_fail),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			finish();
			break;
		case R.id.rl_title_bar_right:
			updateGroup();
			break;
		default:
			break;
		}
	}
}
