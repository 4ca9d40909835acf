/*
 * Drives the second step of password recovery and also the password-change screen, chosen by the
 * integer extra from_flag. In reset mode (from_flag not 1) the phone number arrives as the extra
 * "tel" and the old-password row is hidden; otherwise that row is shown. On confirm, setPassword
 * checks the fields in order, then calls either forgetPassword or updatePassword on the login
 * manager. Both results come back as JSON and are judged by a "200" status. A reset clears the
 * stored session and returns RESULT_OK; a change opens MainActivity with a "logout" action.
 */
package com.torvetor.fxynapp.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.ui.MainActivity;

public class ForgetPassTwoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_pass, et_confirm_pass, et_old_pass;
	private Button btn_sure;
	private ImageView iv_pwd_del, iv_confirm_del, iv_oldpwd_del;
	private CheckBox check_pwd, check_confirm, check_old_pwd;
	/**
	 * Phone number from the launching intent; only read in reset mode and passed unchanged to
	 * forgetPassword.
	 */
	private String tel;
	/**
	 * Starts at 0; initData overwrites it from the intent, and a missing extra keeps 0, which
	 * selects the reset path in setPassword.
	 */
	private int from_flag=0;
	/**
	 * Old-password row and its divider line1; both are hidden in reset mode so only the two
	 * new-password fields show.
	 */
	private RelativeLayout rl_old_pass;
	private View line1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_two);
		initView();
		initData();
	}

	private void initData() {
		from_flag = getIntent().getIntExtra("from_flag", 0);
		// Any value other than 1, including the default 0, is treated as reset mode and reads the
		// phone number.
		if (from_flag!=1) {
			tel = getIntent().getStringExtra("tel");
			rl_old_pass.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		} else {
			rl_old_pass.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {
		// This activity is passed as the title bar's click listener, which is why onClick handles
		// rl_title_bar_left.
		initTitleBar(getResources().getString(R.string.update_pass), null, 1, null, -1, this, this);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_confirm_pass = (EditText) findViewById(R.id.et_confirm_pass);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		iv_pwd_del = (ImageView) findViewById(R.id.iv_pwd_del);
		iv_pwd_del.setOnClickListener(this);
		check_pwd = (CheckBox) findViewById(R.id.check_pwd);
		iv_confirm_del = (ImageView) findViewById(R.id.iv_confirm_del);
		iv_confirm_del.setOnClickListener(this);
		check_confirm = (CheckBox) findViewById(R.id.check_confirm);
		rl_old_pass = (RelativeLayout) findViewById(R.id.rl_old_pass);
		et_old_pass = (EditText) findViewById(R.id.et_old_pass);
		iv_oldpwd_del = (ImageView) findViewById(R.id.iv_oldpwd_del);
		iv_oldpwd_del.setOnClickListener(this);
		check_old_pwd = (CheckBox) findViewById(R.id.check_old_pwd);
		line1 = findViewById(R.id.line1);
		// Each of the three watchers shows its field's clear icon only while that field holds at
		// least one character, so an empty field never shows a clear button.
		et_old_pass.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().length() > 0 ) {
					iv_oldpwd_del.setVisibility(View.VISIBLE);
				} else {
					iv_oldpwd_del.setVisibility(View.GONE);
				}
			}
		});
		et_pass.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().length() > 0 ) {
					iv_pwd_del.setVisibility(View.VISIBLE);
				} else {
					iv_pwd_del.setVisibility(View.GONE);
				}
			}
		});
		et_confirm_pass.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().length() > 0 ) {
					iv_confirm_del.setVisibility(View.VISIBLE);
				} else {
					iv_confirm_del.setVisibility(View.GONE);
				}
			}
		});

		// Checking a box shows its password as plain text, and unchecking masks it again.
		check_old_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							et_old_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							// Setting the input type can move the cursor, so the selection is put
							// back after the last character; with "abc" it goes to index 3.
							et_old_pass.setSelection(et_old_pass.getText()
									.toString().length());
						} else {
							et_old_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_old_pass.setSelection(et_old_pass.getText()
									.toString().length());
						}
					}
				});
		check_confirm
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					et_confirm_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_confirm_pass.setSelection(et_confirm_pass.getText()
							.toString().length());
				} else {
					et_confirm_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_confirm_pass.setSelection(et_confirm_pass.getText()
							.toString().length());
				}
			}
		});
		check_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							et_pass.setSelection(et_pass.getText().toString()
									.length());
						} else {
							et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_pass.setSelection(et_pass.getText().toString()
									.length());
						}
					}
				});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_oldpwd_del:
			// Clearing the text fires the watcher above, which hides this clear icon again.
			et_old_pass.setText("");
			break;
		case R.id.iv_pwd_del:
			et_pass.setText("");
			break;
		case R.id.iv_confirm_del:
			et_confirm_pass.setText("");
			break;
		case R.id.btn_sure:
			setPassword();
			break;
		// The title bar's left button closes the screen without changing anything.
		case R.id.rl_title_bar_left:
			finish();
			break;
		}
	}

	/**
	 * Stops at the first failing check and shows one toast: the old password (only when from_flag
	 * is not 0), then the new password, then the confirmation, then whether the two match. All are
	 * compared after trim(), so " abc" and "abc" count as equal. No request is sent until every
	 * check passes.
	 */
	private void setPassword() {
		if (from_flag!=0 && TextUtils.isEmpty(et_old_pass.getText().toString().trim())) {
			Toast.makeText(ForgetPassTwoActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(et_pass.getText().toString().trim())) {
			Toast.makeText(ForgetPassTwoActivity.this, "新密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_confirm_pass.getText().toString()
				.trim())) {
			Toast.makeText(ForgetPassTwoActivity.this, "确认密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (!et_confirm_pass.getText().toString().trim()
				.equals(et_pass.getText().toString().trim())) {
			Toast.makeText(ForgetPassTwoActivity.this, "两次密码输入不一致",
					Toast.LENGTH_SHORT).show();
		} else {

			// Mode 0 resets the password for the stored phone number; any other mode changes the
			// password using the old one.
			if(from_flag==0) {
				MainManager.getInstance().getLoginManager().forgetPassword(this, tel, et_pass.getText().toString().trim(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (result.isSuccess()) {
							if (TextUtils.isEmpty(result.getData().toString())) {
							} else {
								// The raw JSON is parsed into JsonResultEntity, and only its
								// string status decides success, so a successful transport with
								// another status still shows the server's msg.
								JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
								if (res.getStatus().equals("200")) {
									Toast.makeText(ForgetPassTwoActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
											.show();
									//清除token及用户信息
									ConfigDao.getInstance().setToken("");
									ConfigDao.getInstance().setREToken("");
									ConfigDao.getInstance().setUserId("");
									ConfigDao.getInstance().setUserInfo(new UserBean());
									// The result is set before finish() so the activity that
									// started this one receives RESULT_OK.
									setResult(RESULT_OK);
									finish();
								} else {
									Toast.makeText(ForgetPassTwoActivity.this, res.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else {
							Toast.makeText(ForgetPassTwoActivity.this, "密码修改失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}else{
				// The new password is trimmed here, while the old password is sent exactly as
				// typed.
				MainManager.getInstance().getLoginManager().updatePassword(this, et_pass.getText().toString().trim(),et_old_pass.getText().toString(), new ResultHandler<JsonObject>() {
					@Override
					public void handleResult(Result<JsonObject> result) {
						if (result.isSuccess()) {
							if (TextUtils.isEmpty(result.getData().toString())) {
							} else {
								JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
								if (res.getStatus().equals("200")) {
									Toast.makeText(ForgetPassTwoActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
											.show();
									// FLAG_ACTIVITY_CLEAR_TOP drops activities stacked above an
									// existing MainActivity, and the "logout" action lets
									// MainActivity tell this launch apart from a normal one.
									Intent intent = new Intent(ForgetPassTwoActivity.this,MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setAction("logout");
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(ForgetPassTwoActivity.this, res.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}else {
							// A failed Result shows a generic failure toast and leaves the fields
							// so the user can try again.
							Toast.makeText(ForgetPassTwoActivity.this, "密码修改失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		}

	}
}
