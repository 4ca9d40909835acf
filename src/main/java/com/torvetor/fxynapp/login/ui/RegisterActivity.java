/*
 * Runs phone-number registration: a phone number, a password and an SMS verification code. The
 * get-code button starts a 60-second countdown and disables itself before it requests a code, and
 * every failure path cancels the countdown and re-enables the button. Submit checks the fields,
 * shows a progress dialog and calls register. When the JSON status is "200", it stores the user
 * id, profile, phone, password and chat password in ConfigDao and sets the current user, then
 * posts REQUEST_REGIST_SUCCESS to mHandler. That message logs into the chat server with the stored
 * credentials. A successful login sends MSG_GOTO_EXPERT, which opens SubmitPersonInfoActivity,
 * returns RESULT_OK and finishes.
 */
package com.torvetor.fxynapp.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.torvetor.fxynapp.main.utils.MyHelper;
import com.torvetor.fxynapp.main.utils.Utils;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Handler message that starts the chat login once the registered user has been saved to
	 * ConfigDao.
	 */
	private static final int REQUEST_REGIST_SUCCESS = 103;
	/**
	 * Handler message sent from the chat login success callback; it closes the dialog and moves to
	 * the next screen on the handler's thread.
	 */
	private static final int MSG_GOTO_EXPERT = 104;
	private Button btn_get_verifi;
	private Button btn_next;
	private ImageView iv_tel_del;
	private ImageView iv_pwd_del;
	private ImageView iv_code_del;
	private CheckBox check_pwd;
	private EditText et_tel;
	private EditText et_pass;
	private EditText et_verifi;
	/**
	 * Created once in initData and shared by getVerfyCode, its result handler and the tick
	 * callbacks; cancel() stops it without calling onFinish, which is why the failure paths reset
	 * the button themselves.
	 */
	private RegisterCountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("注册", null, 1, null, -1, this,
				this);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_verifi = (EditText) findViewById(R.id.et_verifi);

		btn_get_verifi = (Button) findViewById(R.id.btn_get_verifi);
		btn_get_verifi.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		iv_tel_del = (ImageView) findViewById(R.id.iv_tel_del);
		iv_tel_del.setOnClickListener(this);
		iv_pwd_del = (ImageView) findViewById(R.id.iv_pwd_del);
		iv_pwd_del.setOnClickListener(this);

		check_pwd = (CheckBox) findViewById(R.id.check_pwd);

		iv_code_del = (ImageView) findViewById(R.id.iv_code_del);
		iv_code_del.setOnClickListener(this);

		et_tel.addTextChangedListener(new TextWatcher() {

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
				// The clear icon shows only while the field has text, and the same rule holds for
				// the password and code fields below.
				if (s.toString().length() > 0) {
					iv_tel_del.setVisibility(View.VISIBLE);
				} else {
					iv_tel_del.setVisibility(View.GONE);
				}
			}

		});

		et_pass.addTextChangedListener(new TextWatcher() {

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
				if (s.toString().length() > 0) {
					iv_pwd_del.setVisibility(View.VISIBLE);
				} else {
					iv_pwd_del.setVisibility(View.GONE);
				}
			}

		});

		et_verifi.addTextChangedListener(new TextWatcher() {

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
				if (s.toString().length() > 0) {
					iv_code_del.setVisibility(View.VISIBLE);
				} else {
					iv_code_del.setVisibility(View.GONE);
				}
			}

		});

		check_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as plain text and unchecked masks it again.
						// In both cases the cursor is put back after the last character once the
						// input type changes.
						if (isChecked) {
							et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							et_pass.setSelection(et_pass.getText().toString()
									.length());
						} else {
							et_pass.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_pass.setSelection(et_pass.getText().toString()
									.length());
						}
					}
				});
	}

	private void initData() {
		// 60000 ms in total with a tick every 1000 ms, so the button label counts down from about
		// 59 s to 0 s before onFinish resets it.
		mCountDownTimer = new RegisterCountDownTimer(60000, 1000);
	}

	/**
	 * 获取验证码
	 */
	private void getVerfyCode() {
		if (!Utils.currentNetState(this)) {
			Toast.makeText(getApplicationContext(), "网络请求失败，请检查网络连接后重试！",
					Toast.LENGTH_SHORT).show();
		} else {
			String mobile = et_tel.getText().toString();
			// Only emptiness and a minimum length of 11 are checked: "13800000000" passes, while a
			// 10-character entry only shows the toast and starts no timer.
			if(!TextUtils.isEmpty(mobile) && mobile.length() >= 11){
				// The timer starts and the button is disabled before the request, so a second tap
				// cannot send another request while one is pending; each failure branch below
				// undoes both.
				mCountDownTimer.start();
				btn_get_verifi.setEnabled(false);
				MainManager.getInstance().getLoginManager()
						.getVerificationCode(this, mobile, 0,
								new ResultHandler<JsonObject>() {

									@Override
									public void handleResult(
											Result<JsonObject> result) {
										if (result.isSuccess()) {
											if (!TextUtils.isEmpty(result.getData()
													.toString())) {
												JsonResultEntity res = JsonUtil
														.fromJson(result.getData()
																.toString(),
																JsonResultEntity.class);
												// The status string inside the JSON body is separate
												// from result.isSuccess(): a successful call can
												// still carry an error message from the server,
												// which is shown as is.
												if (res.getStatus().equals(
														"200")) {
													Toast.makeText(
															RegisterActivity.this,
															"验证码已下发，请注意查收",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													mCountDownTimer.cancel();
													btn_get_verifi
															.setText("获取验证码");
													btn_get_verifi
															.setEnabled(true);
													Toast.makeText(
															RegisterActivity.this,
															res.getMsg(),
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												mCountDownTimer.cancel();
												btn_get_verifi.setText("获取验证码");
												btn_get_verifi.setEnabled(true);
											}

										} else {
											mCountDownTimer.cancel();
											btn_get_verifi.setText("获取验证码");
											btn_get_verifi.setEnabled(true);
											Toast.makeText(
													RegisterActivity.this,
													"验证码获取失败,请稍后再试",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
			}else{
				Toast.makeText(this, "请输入11位有效的手机号码", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	
	public void submit() {
		String name = et_tel.getText().toString();
		String password = et_pass.getText().toString();

		// Uses the same 11-character minimum as getVerfyCode; the checks run in order (phone,
		// password, code), so only the first problem is reported.
		if (name.isEmpty() || name.length() < 11) {
			Toast.makeText(getApplicationContext(), "请输入11位有效的手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (password.isEmpty()) {
			Toast.makeText(getApplicationContext(), "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_verifi.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "验证码不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				initProgressDialog("注册中,请等待...", false);
				showProgressDialog();
				MainManager.getInstance().getLoginManager()
						.register(this, name, password,et_verifi.getText().toString(), new ResultHandler<JsonObject>() {

							@Override
							public void handleResult(final Result<JsonObject> result) {

								
								if(result.isSuccess()){
									if (!TextUtils.isEmpty(result.getData().toString())) {
										JsonResultEntity res = JsonUtil.fromJson(
												result.getData().toString(), JsonResultEntity.class);
										if(res.getStatus().equals("200")){
											Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
											// res.getData() comes back as a generic object, so it
											// is serialised to JSON again and parsed as UserInfo
											// to get typed access to the user id and profile.
											UserInfo entity = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), UserInfo.class);
											// 保存用户id
											ConfigDao.getInstance().setUserId(entity.getUserId());
											// 保存用户信息
											ConfigDao.getInstance().setUserInfo(entity.getUserBean());
											// 保存登录账号
											ConfigDao.getInstance().setLoginPhone(name);
											ConfigDao.getInstance().setLoginPass(password);
											// 保存用户环信账号密码
											ConfigDao.getInstance().setHXLoginPass(
													entity.getUserBean().getHxPassword());
											MainManager.getInstance().getLoginManager().setCurrentUser(entity);
											// Without a chat password the chat login cannot run,
											// so registration stops here with a toast, although
											// the account values above are already stored.
											if (TextUtils.isEmpty(entity.getUserBean()
													.getHxPassword())) {
												dismissProgressDialog();
												Toast.makeText(RegisterActivity.this,
														"密码有误，请重新设置", Toast.LENGTH_SHORT)
														.show();
											} else {
												// A zero delay still puts the message on the queue,
												// so the chat login starts after this result handler
												// has returned.
												mHandler.sendEmptyMessageDelayed(
														REQUEST_REGIST_SUCCESS, 0);
											}
											
										}else{
											dismissProgressDialog();
											Toast.makeText(RegisterActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
										}
									}
								}else{
									dismissProgressDialog();
									Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
				
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verifi:
			getVerfyCode();
			break;
		case R.id.btn_next:
			submit();
			break;
		case R.id.iv_tel_del:
			et_tel.setText("");
			break;
		case R.id.iv_pwd_del:
			et_pass.setText("");
			break;
		case R.id.iv_code_del:
			et_verifi.setText("");
			break;
		case R.id.rl_title_bar_left:
			this.finish();
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and all its cases run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_REGIST_SUCCESS:
				// The chat account name is the same user id that was stored after registration,
				// and it is recorded as the current user before the login starts.
				MyHelper.getInstance().setCurrentUserName(
						ConfigDao.getInstance().getUserId());
				// 调用sdk登录方法登录聊天服务器
				EMClient.getInstance().login(
						ConfigDao.getInstance().getUserId(),
						ConfigDao.getInstance().getHXLoginPass(),
						new EMCallBack() {

							@Override
							public void onSuccess() {
								// After login, the groups and conversations are loaded locally and
								// the nickname is set from MyApplication.currentUserNick, whose
								// trim() needs it to be non-null. The profile fetch is then
								// started asynchronously before the move to the next screen.
								EMClient.getInstance().groupManager()
										.loadAllGroups();
								EMClient.getInstance().chatManager()
										.loadAllConversations();
								// 更新当前登录用户的信息
								EMClient.getInstance().updateCurrentUserNick(
										MyApplication.currentUserNick.trim());
								// 从服务器获取当前用户信息
								MyHelper.getInstance().getUserProfileManager()
										.asyncGetCurrentUserInfo();
								mHandler.obtainMessage(MSG_GOTO_EXPERT)
										.sendToTarget();
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(final int code, final String message) {
								// Error handling is posted to mHandler so that the dialog
								// dismissal and toast run on the main thread, whatever thread the
								// callback uses.
								mHandler.post(new Runnable() {
									public void run() {
										dismissProgressDialog();
										Toast.makeText(getApplicationContext(),
												"登录失败，请检查用户名和密码是否正确",
												Toast.LENGTH_SHORT).show();
										Log.d("TAG", message+"--"+code);
									}
								});
							}
						});
				break;
			case MSG_GOTO_EXPERT:
				dismissProgressDialog();
				// The next screen starts first, then RESULT_OK is set and this screen finishes, so
				// the caller learns that registration succeeded.
				Intent i = new Intent();
				i.setClass(RegisterActivity.this, SubmitPersonInfoActivity.class);
				startActivity(i);
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};
	
	class RegisterCountDownTimer extends CountDownTimer {

		public RegisterCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btn_get_verifi != null) {
				// Integer division gives whole seconds: 45000 ms gives "45s", while 5000 ms gives
				// one digit and is padded to "05s".
				if (String.valueOf(millisUntilFinished / 1000).length() > 1) {
					btn_get_verifi.setText(String.valueOf(millisUntilFinished / 1000) + "s 后重新获取");
				} else {
					btn_get_verifi
							.setText("0" + String.valueOf(millisUntilFinished / 1000) + "s 后重新获取");
				}
			}
		}

		@Override
		public void onFinish() {
			// When the countdown runs out on its own, the label and the enabled state go back to
			// what they were before the request.
			if (btn_get_verifi != null) {
				btn_get_verifi.setText("获取验证码");
				btn_get_verifi.setEnabled(true);
			}
		}
	}
	

}
