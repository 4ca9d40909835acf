/*
 * Logs a user in with a phone number and password, then logs into the EMClient chat service before
 * opening MainActivity. submit checks the network and the fields, shows a progress dialog, and
 * hands the request to the login manager with a LoginHandler. On a "200" response the handler
 * saves the user id, profile, phone, password and chat password in ConfigDao, then posts
 * REQUEST_SUCCESS to mHandler. mHandler reads those saved values back for the chat login and, once
 * it succeeds, moves to MSG_GOTO_MAIN, which opens the main screen. Every failure path dismisses
 * the dialog and shows a toast.
 */
package com.torvetor.fxynapp.login.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.main.utils.MyHelper;
import com.torvetor.fxynapp.main.utils.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private ImageView iv_pwd_del, iv_loginname_del;

	public LoginHandler handler;
	private ProgressDialog dialog;
	private View forgetPassLayout;
	/**
	 * REQUEST_SUCCESS and MSG_GOTO_MAIN are message codes for mHandler; RESITER_SUCCESS is the
	 * request code used when opening RegisterActivity.
	 */
	private static final int REQUEST_SUCCESS = 101;
	private static final int MSG_GOTO_MAIN = 102;
	private static final int RESITER_SUCCESS = 105;
	private Button registerButton;
	private CheckBox check_pwd;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
	}

	/**
	 * Created with the activity, so it runs its messages on the main thread; the chat callbacks
	 * below go through it so they can touch the UI.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQUEST_SUCCESS:
					// Reads back the values LoginHandler has just saved, so the ConfigDao writes
					// must happen before this message is sent.
					final String currentUsername = ConfigDao.getInstance().getUserId();
					final String currentPassword = ConfigDao.getInstance().getHXLoginPass();
					MyHelper.getInstance().setCurrentUserName(currentUsername);
					// The chat login uses the stored user id and chat password, not the phone
					// number and password the user typed.
					EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

						@Override
						public void onSuccess() {
							// Groups and conversations are loaded and the nickname is set before
							// the main screen opens, so it starts with chat data in place.
							EMClient.getInstance().groupManager().loadAllGroups();
							EMClient.getInstance().chatManager().loadAllConversations();
							EMClient.getInstance().updateCurrentUserNick(
									MyApplication.currentUserNick.trim());
							MyHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
							// The callback may run on another thread, so the screen change is
							// posted as a message rather than done here.
							Message.obtain(mHandler, MSG_GOTO_MAIN).sendToTarget();
						}

						@Override
						public void onProgress(int arg0, String arg1) {

						}

						@Override
						public void onError(int code, final String message) {
							// post moves the dialog dismissal and toast onto the main thread; the
							// error code and message go only to the log.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
									Toast.makeText(getApplicationContext(),
											"登录失败，请检查用户名和密码是否正确",
											Toast.LENGTH_SHORT).show();
									Log.d("TAG", message + "--" + code);
								}
							});
						}
					});
					break;
				// Opening MainActivity and finishing this one keeps the login screen off the back
				// stack.
				case MSG_GOTO_MAIN:
					dismissProgressDialog();
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
					break;
				default:
					break;
			}
		};
	};

	private void initView() {
		loginButton = (Button) findViewById(R.id.loginLoginButton);
		loginButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.loginNameEdit);
		passwordEdit = (EditText) findViewById(R.id.loginPasswordEdit);
		iv_loginname_del = (ImageView) findViewById(R.id.iv_loginname_del);
		iv_loginname_del.setOnClickListener(this);
		iv_pwd_del = (ImageView) findViewById(R.id.iv_pwd_del);
		iv_pwd_del.setOnClickListener(this);
		// Each watcher shows its clear icon only while its field is not empty.
		passwordEdit.addTextChangedListener(new TextWatcher() {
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
		nameEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}
			public void afterTextChanged(Editable arg0) {
				if (arg0.toString().length() > 0) {
					iv_loginname_del.setVisibility(View.VISIBLE);
				} else {
					iv_loginname_del.setVisibility(View.GONE);
				}
			}
		});
		check_pwd = (CheckBox) findViewById(R.id.check_pwd);
		// Switches between plain and masked password text, then moves the cursor to the end
		// because changing the input type can reset it.
		check_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordEdit.setSelection(passwordEdit.getText().toString()
							.length());
				} else {
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordEdit.setSelection(passwordEdit.getText().toString()
							.length());
				}

			}
		});
		forgetPassLayout = findViewById(R.id.forget_password);
		forgetPassLayout.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(this);

	}

	private void initData() {
		// Pre-fills the last saved login phone and puts the cursor after its last digit.
		nameEdit.setText(ConfigDao.getInstance().getLoginPhone());
		nameEdit.setSelection(ConfigDao.getInstance().getLoginPhone().length());
	}

	/**
	 * When registration returns RESULT_OK, this screen closes as well; any other request code or a
	 * cancelled result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESITER_SUCCESS:
				finish();
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With no network a toast is shown and nothing is sent; otherwise the raw, untrimmed name and
	 * password are checked and submitted.
	 */
	public void submit() {
		if (!Utils.currentNetState(this)) {
			Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络连接后重试！",
					Toast.LENGTH_SHORT).show();
		} else {
			final String name = nameEdit.getText().toString();
			final String password = passwordEdit.getText().toString();
			if (check(name, password)) {
				try {
					// The dialog is built and shown before the request so it covers the time until
					// LoginHandler dismisses it.
					initProgressDialog("登录中,请等待...", false);
					showProgressDialog();
					// A new LoginHandler holds this attempt's name and password so they can be
					// saved only after the server accepts them.
					MainManager.getInstance().getLoginManager().login(this,name, password, new LoginHandler(name,password));
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Only checks that the name is at least 11 characters, not that it is exactly 11 or digits
	 * only: "1380013800" (10) is rejected, and a 12-character name passes.
	 */
	private boolean check(String name, String password) {
		boolean valid = false;
		if (name.isEmpty()) {
			Toast.makeText(getApplicationContext(), "用户名不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (name.length() < 11) {
			Toast.makeText(getApplicationContext(), "请输入11位有效手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (password.isEmpty()) {
			Toast.makeText(getApplicationContext(), "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Dismisses the dialog, if one is set, so it is not left attached to a destroyed window.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pwd_del:
			passwordEdit.setText("");
			break;
		case R.id.iv_loginname_del:
			nameEdit.setText("");
			break;
		case R.id.loginLoginButton:
			submit();
			break;
		case R.id.forget_password:
			// 对应忘记密码
			startActivity(new Intent(LoginActivity.this,
					ForgetPassOneActivity.class));
			break;

		// Started for a result so that onActivityResult can close this screen after a successful
		// registration.
		case R.id.registerButton:
			startActivityForResult(
					new Intent(LoginActivity.this, RegisterActivity.class),
					RESITER_SUCCESS);
			break;
		}
	}
	/**
	 * Receives the login response; every branch that does not go on to the chat login dismisses
	 * the progress dialog itself.
	 */
	class LoginHandler implements ResultHandler<JsonObject> {

		private String name;
		private String password;

		public LoginHandler(String name, String password){
			this.name = name;
			this.password = password;
		}
		@Override
		public void handleResult(Result<JsonObject> result) {
			if (result.isSuccess()) {
				// An empty response body counts as a failed login even though the request itself
				// succeeded.
				if (TextUtils.isEmpty(result.getData().toString())) {
					dismissProgressDialog();
					Toast.makeText(
							LoginActivity.this,
							"登录失败", Toast.LENGTH_SHORT).show();
				} else {
					JsonResultEntity res = JsonUtil.fromJson(result
							.getData().toString(), JsonResultEntity.class);
					if (res.getStatus().equals("200")) {
						// The data part is turned back into JSON and parsed as UserInfo; a null
						// result is treated as a failed login.
						UserInfo entity = JsonUtil.fromJsonType(
								JsonUtil.toJson(res.getData()),
								UserInfo.class);
						if(null!=entity) {
							ConfigDao.getInstance().setUserId(
									entity.getUserId());
							ConfigDao.getInstance().setUserInfo(
									entity.getUserBean());
							// The typed phone and password are stored only after the server
							// confirms them, and the phone is what initData shows next time.
							ConfigDao.getInstance().setLoginPhone(name);
							ConfigDao.getInstance().setLoginPass(password);
							ConfigDao.getInstance().setHXLoginPass(entity.getUserBean().getHxPassword());
							MainManager.getInstance().getLoginManager()
									.setCurrentUser(entity);
							// Without a chat password the chat login cannot run, so the user is
							// stopped here even though the server accepted the login.
							if (TextUtils.isEmpty(entity.getUserBean().getHxPassword())) {
								dismissProgressDialog();
								Toast.makeText(LoginActivity.this,"密码有误，请重新设置", Toast.LENGTH_SHORT).show();
							}else {
								// A zero delay still queues the message, so the chat login starts
								// after this callback has returned.
								mHandler.sendEmptyMessageDelayed(REQUEST_SUCCESS, 0);
							}
						}else{
							dismissProgressDialog();
							Toast.makeText(
									LoginActivity.this,
									"登录失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						dismissProgressDialog();
						Toast.makeText(
								LoginActivity.this,
								res.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				dismissProgressDialog();
				Toast.makeText(
						LoginActivity.this,
						"登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
