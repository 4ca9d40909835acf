/*
 * First step of a forgotten-password flow: the user enters a phone number, asks the login manager
 * for a verification code, and types the code back. The code the server returns is kept in a field
 * along with the number it was sent to. next() compares the typed code against it locally before
 * opening ForgetPassTwoActivity with that number. A 60-second countdown disables the request
 * button while a code is pending, and any failed request cancels it. When step two returns
 * RESULT_OK, this screen finishes too.
 */
package com.torvetor.fxynapp.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

public class ForgetPassOneActivity extends BaseActivity implements
		OnClickListener {
	private EditText mEtTel;
	private EditText mEtVerifi;
	private Button mBtnGetVerifi;
	private Button mBtnext;
	private RegisterCountDownTimer mCountDownTimer;
	private ImageView iv_phone_del,iv_code_del;
	
	/**
	 * These hold the code and the number from the last successful request. Both stay null until a
	 * request succeeds, so next() rejects every entry before then.
	 */
	private String code;
	private String tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_one);
		initView();
		initData();
	}

	private void initData() {
		// The countdown runs 60000 ms in total with a tick every 1000 ms. It is created once and
		// started again on each request.
		mCountDownTimer = new RegisterCountDownTimer(60000, 1000);
	}

	private void initView() {
		initTitleBar(getResources().getString(R.string.update_pass), null, 1,
				null, -1, this, this);
		mEtTel = (EditText) findViewById(R.id.et_tel);
		mEtVerifi = (EditText) findViewById(R.id.et_verifi);
		mBtnGetVerifi = (Button) findViewById(R.id.btn_get_verifi);
		mBtnGetVerifi.setOnClickListener(this);
		mBtnext = (Button) findViewById(R.id.btn_next);
		mBtnext.setOnClickListener(this);
		
		iv_phone_del = (ImageView) findViewById(R.id.iv_phone_del);
		iv_phone_del.setOnClickListener(this);
		
		iv_code_del = (ImageView) findViewById(R.id.iv_code_del);
		iv_code_del.setOnClickListener(this);
		
		// Each clear icon is visible only while its field holds text.
		mEtTel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()>0) {
					iv_phone_del.setVisibility(View.VISIBLE);
				} else {
					iv_phone_del.setVisibility(View.GONE);
				}
			}
		});
		
		mEtVerifi.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()>0) {
					iv_code_del.setVisibility(View.VISIBLE);
				} else {
					iv_code_del.setVisibility(View.GONE);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone_del:
			mEtTel.setText("");
			break;
		case R.id.iv_code_del:
			mEtVerifi.setText("");
			break;
		case R.id.btn_get_verifi:
			getVerfyCode();
			break;
		case R.id.btn_next:
			next();
			break;
		// This is the back control in the title bar, which receives this activity as its click
		// listener through initTitleBar.
		case R.id.rl_title_bar_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void next() {
		
		if (TextUtils.isEmpty(mEtVerifi.getText().toString().trim())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The trimmed entry must equal the stored code exactly. A non-empty entry typed before any
		// code arrives falls through to the error toast.
		if ((!TextUtils.isEmpty(code))
				&& mEtVerifi.getText().toString().trim().equals(code)) {
			Intent intent = new Intent(this, ForgetPassTwoActivity.class);
			intent.putExtra("tel", tel);
			intent.putExtra("from_flag", 0);
			// Request code 1002 is matched in onActivityResult, so this screen closes once step
			// two reports success.
			startActivityForResult(intent, 1002);
			
		} else {
			Toast.makeText(this, "验证码输入有误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==1002 && resultCode == RESULT_OK) {
			finish();
		}
	}
	private void getVerfyCode() {
		
		final String mobile = mEtTel.getText().toString();
		// Only the length is checked: a 10-character entry is refused, while a 12-character one,
		// or one that is not all digits, passes.
		if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
			
			Toast.makeText(this, "请输入11位有效的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The countdown starts and the button is disabled before the reply arrives, so a second
		// request cannot be sent meanwhile. Every failure branch below cancels the timer, resets
		// the label and re-enables the button.
		mCountDownTimer.start();
		mBtnGetVerifi.setEnabled(false);
		MainManager.getInstance()
				.getLoginManager()
				.getVerificationCode(this, mobile,
						1,
						new ResultHandler<JsonObject>() {

							@Override
							public void handleResult(Result<JsonObject> result) {
								if (result.isSuccess()) {
									// 判断server status
                                    if (!TextUtils.isEmpty(result.getData().toString())){
                                        JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
                                        // Only status "200" counts as sent. Any other status shows
                                        // the server's msg and unlocks the button for a retry.
                                        if (res.getStatus().equals("200")) {
                                            //验证码已下发，请注意查收

                                            Toast.makeText(ForgetPassOneActivity.this, "验证码已下发，请注意查收", Toast.LENGTH_SHORT).show();
                                            //获得验证码
                                            code = res.getData().toString().trim();
                                            // The number is captured from this request, so editing
                                            // the field afterwards does not change which number
                                            // step two receives.
                                            tel = mobile;
                                        } else {
                                            mCountDownTimer.cancel();
                                            mBtnGetVerifi.setText("获取验证码");
                                            mBtnGetVerifi.setEnabled(true);

                                            Toast.makeText(ForgetPassOneActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        // An empty data string is treated as a failure, but no
                                        // toast is shown.
                                        mCountDownTimer.cancel();
                                        mBtnGetVerifi.setText("获取验证码");
                                        mBtnGetVerifi.setEnabled(true);
                                    }

								} else {
									mCountDownTimer.cancel();
									mBtnGetVerifi.setText("获取验证码");
									mBtnGetVerifi.setEnabled(true);
									
									Toast.makeText(ForgetPassOneActivity.this, "验证码获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
								}

							}
						});

	}

	/**
	 * This countdown is tied to the request button and writes the remaining seconds into its label
	 * on each tick.
	 */
	class RegisterCountDownTimer extends CountDownTimer {
		public RegisterCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
			// 剩余秒数不足两位时补 0
			if (mBtnGetVerifi != null) {
				// Whole seconds below 10 are padded with a zero: 9500 ms left gives 9, shown as
				// "09s", while 12000 ms gives "12s".
				if ((String.valueOf(millisUntilFinished / 1000)).length() > 1) {
					mBtnGetVerifi.setText((millisUntilFinished / 1000) + "s 后重新获取");
				} else {
					mBtnGetVerifi.setText("0" + (millisUntilFinished / 1000)
							+ "s 后重新获取");
				}
			}
		}

		public void onFinish() {
			// 计时完毕时触发
			if (mBtnGetVerifi != null) {
				mBtnGetVerifi.setText("获取验证码");
				mBtnGetVerifi.setEnabled(true);
			}
		}
	}
}
