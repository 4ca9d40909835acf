/*
 * Settings screen that toggles a message-display flag stored through ConfigDao, opens the upgrade
 * check, about, protocol and password screens, and logs out. Logout has two stages: after a
 * network check and a blocking progress dialog, it calls the server logout. Only on status "200"
 * does it log out of MyHelper, and on that success it returns to MainActivity with the "logout"
 * action. Each failure path dismisses the dialog and shows a toast.
 */
package com.torvetor.fxynapp.user.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.ui.ForgetPassTwoActivity;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;
import com.torvetor.fxynapp.main.ui.MainActivity;
import com.torvetor.fxynapp.main.utils.MyHelper;
import com.torvetor.fxynapp.main.utils.Utils;
import com.torvetor.fxynapp.main.widget.SwitchButton;
import com.torvetor.fxynapp.upgrade.UpgradeManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout logoutBtn;
	private SwitchButton switchButton;
	/**
	 * Created for each logout attempt and shared by the server and MyHelper callbacks, one of
	 * which always dismisses it.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		initTitleBar(getResources().getString(R.string.setting), null, 1,
				null, -1, this, this);
		findViewById(R.id.ll_check_upgrade).setOnClickListener(this);
		findViewById(R.id.ll_about_us).setOnClickListener(this);
		findViewById(R.id.ll_protocol).setOnClickListener(this);
		findViewById(R.id.ll_modify_pass).setOnClickListener(this);

		logoutBtn = (RelativeLayout) findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(this);

		switchButton = (SwitchButton) findViewById(R.id.switchButton);
		// Writes the flag back on every change of the switch.
		switchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							ConfigDao.getInstance().setMsgShow(true);
							Log.d("TAG", "config MsgShow true==> " + ConfigDao.getInstance().getIsMsgShow());
						} else {
							ConfigDao.getInstance().setMsgShow(false);
							Log.d("TAG", "config MsgShow false==> " + ConfigDao.getInstance().getIsMsgShow());
						}
					}
				});

		// The switch starts at the stored flag.
		if (ConfigDao.getInstance().getIsMsgShow()) {
			switchButton.setChecked(true);
		} else {
			switchButton.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_check_upgrade:
				UpgradeManager.manualCheckUpgrade(this);
				break;
			case R.id.ll_about_us:
				startActivity(new Intent(this, AboutUsActivity.class));
				break;
			case R.id.ll_protocol:
				startActivity(new Intent(this, ProtocolActivity.class));
				break;
			case R.id.ll_modify_pass:
				Intent intent = new Intent(this, ForgetPassTwoActivity.class);
				intent.putExtra("from_flag", 1);//from_flag==1，修改密码
				startActivity(intent);
				break;
			case R.id.btn_logout:
				logout();
				break;
			case R.id.rl_title_bar_left:
				finish();
				break;
		}
	}

	private void logout() {
		// With no network, only a toast is shown and no dialog is created.
		if (!Utils.currentNetState(this)) {
			Toast.makeText(getApplicationContext(), "网络连接失败，无法退出", Toast.LENGTH_SHORT).show();
		} else {
			pd = new ProgressDialog(this);
			String loggingOutMessage = getResources().getString(R.string.Are_logged_out);
			pd.setMessage(loggingOutMessage);
			// The dialog cannot be closed by an outside touch; it stays until a callback dismisses
			// it.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			MainManager.getInstance().getLoginManager().logout(this, new ResultHandler<JsonObject>() {
				@Override
				public void handleResult(Result<JsonObject> result) {
					if (result.isSuccess()) {
						if (!TextUtils.isEmpty(result.getData().toString())) {
							JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
							// On "200" the dialog stays open, and hunxinLogout dismisses it later.
							if (res.getStatus().equals("200")) {
								hunxinLogout();
							} else {
								pd.dismiss();
								Toast.makeText(SettingActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							pd.dismiss();
							Toast.makeText(SettingActivity.this, "用户登出失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						pd.dismiss();
						Toast.makeText(SettingActivity.this, "用户登出失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void hunxinLogout(){
		// The MyHelper logout is started from the main thread, and its callbacks post back through
		// runOnUiThread before touching the dialog or starting activities.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyHelper.getInstance().logout(false, new EMCallBack() {
					@Override
					public void onSuccess() {
						SettingActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								Intent intent = new Intent(SettingActivity.this, MainActivity.class);
								// CLEAR_TOP removes any activities above an existing MainActivity,
								// including this one, and the "logout" action is set for the
								// receiving activity to read.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setAction("logout");
								startActivity(intent);
								finish();
							}
						});
					}
					@Override
					public void onProgress(int progress, String status) {
					}
					@Override
					public void onError(int code, String message) {
						SettingActivity.this.runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										pd.dismiss();
										Toast.makeText(SettingActivity.this,
												"unbind devicetokens failed",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


}
