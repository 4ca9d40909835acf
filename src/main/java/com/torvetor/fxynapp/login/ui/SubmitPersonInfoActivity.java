/*
 * Sets a newly registered user's nickname, then moves on to choosing experts. A click checks the
 * trimmed nickname and sends it through UserManager. Only when the reply's status is "200" is the
 * nickname stored in both ConfigDao and the logged-in user's bean, after which SelExpertActivity
 * starts and this screen closes. A failed request or any other status leaves the user here to try
 * again.
 */
package com.torvetor.fxynapp.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 注册后完善个人信息：设置昵称，然后选择关注的专家
 */
public class SubmitPersonInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user_info);
		initTitleBar(getString(R.string.submit_user_info), null, -1, null, -1, null, null);
		et_nick = (EditText) findViewById(R.id.et_nick);
		// The only click listener this screen registers, so onClick does not check which view was
		// clicked.
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed first, so a nickname of only spaces is rejected as empty, and surrounding spaces
		// never reach the server.
		final String nick = et_nick.getText().toString().trim();
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(this, getString(R.string.toast_nick_not_isnull), Toast.LENGTH_SHORT).show();
			return;
		}
		hideSoftKeyboard();
		MainManager.getInstance().getUserManager().updateNickName(this, nick, new ResultHandler<JsonObject>() {
			@Override
			public void handleResult(Result<JsonObject> result) {
				// A failed request shows a fixed message, because there is no server reply to
				// read.
				if (!result.isSuccess()) {
					Toast.makeText(SubmitPersonInfoActivity.this, getString(R.string.toast_updatenick_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}
				JsonResultEntity entity = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
				if ("200".equals(entity.getStatus())) {
					// Updates both the stored preferences and the in-memory current user, so both
					// hold the new nickname.
					ConfigDao.getInstance().setNick(nick);
					MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().setNickName(nick);
					startActivity(new Intent(SubmitPersonInfoActivity.this, SelExpertActivity.class));
					finish();
				} else {
					// Any status other than "200" shows the server's own msg, and the user stays
					// on this screen.
					Toast.makeText(SubmitPersonInfoActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
