/*
 * Lets the signed-in user edit their nickname, then either saves it to the server or hands it back
 * to the caller, depending on the "from" extra. initView attaches a text watcher before loading
 * the current nickname, so the title-bar save button and the clear icon start in the right state
 * and then follow every edit. With "from" 0, save hides the keyboard and calls updateRemoteNick.
 * On a "200" status that method stores the name in ConfigDao and in the in-memory user bean, then
 * finishes with RESULT_OK. Any other "from" value returns the trimmed text as the "name" extra
 * without contacting the server.
 */
package com.torvetor.fxynapp.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
 * 修改昵称
 */
public class UpdateNickActivity extends BaseActivity implements View.OnClickListener {


	private TextView tv_title_bar_right;

	private EditText et_nick;
	private ImageView iv_txt_del;
	
	/**
	 * Copied from the "from" extra. A value of 0, which is also the default when the extra is
	 * absent, means save to the server; any other value means return the text to the caller.
	 */
	private int flag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nick);
		initView();
	}

	private void initView() {
		if(getIntent()!=null){
			flag=getIntent().getIntExtra("from", 0);
		}
		initTitleBar("设置昵称", null, 1, "保存",
				-1, this, this);
		
		tv_title_bar_right = (TextView) findViewById(R.id.tv_title_bar_right);
		// Disabled until the watcher sees text. The setText at the end of initView fires the
		// watcher, which re-enables save when the stored nickname is non-empty.
		tv_title_bar_right.setEnabled(false);
		et_nick = (EditText) findViewById(R.id.et_nick);
		iv_txt_del = (ImageView) findViewById(R.id.iv_txt_del);
		iv_txt_del.setOnClickListener(this);
		

		et_nick.addTextChangedListener(new TextWatcher() {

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
				// Counts the untrimmed length, so a field holding only spaces, e.g. "   " (length
				// 3), still enables save. In the server path onClick trims that to "", and
				// updateRemoteNick rejects it with a toast.
				if (s.toString().length() > 0) {
					iv_txt_del.setVisibility(View.VISIBLE);

					tv_title_bar_right.setEnabled(true);
					tv_title_bar_right
							.setBackgroundResource(R.drawable.bg_white_white);
					tv_title_bar_right.setTextColor(getResources()
							.getColorStateList(R.color.colorMain));
				} else {
					iv_txt_del.setVisibility(View.GONE);

					tv_title_bar_right.setEnabled(false);
					tv_title_bar_right
							.setBackgroundResource(R.drawable.bg_title_txt_normal);
					tv_title_bar_right.setTextColor(getResources()
							.getColorStateList(R.color.login_btn_text_color));
				}
			}
		});
		// Must come after addTextChangedListener: setting the text triggers afterTextChanged,
		// which sets the save button and the clear icon for the loaded name.
		et_nick.setText(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName());
		// Puts the cursor at the end of the loaded name.
		et_nick.setSelection(MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName().length());
	}

	// 提交昵称到服务器
	private void updateRemoteNick(final String content) {
		// TextUtils.isEmpty is true for null or length 0. The content arrives here already trimmed
		// by onClick.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, getString(R.string.toast_nick_not_isnull), Toast.LENGTH_SHORT).show();
		} else {
			initProgressDialog(
					getString(R.string.dl_update_nick),
					true);
			showProgressDialog();
			MainManager.getInstance().getUserManager().updateNickName(this, content,
					new ResultHandler<JsonObject>() {
						@Override
						public void handleResult(Result<JsonObject> result) {
							// Dismissed first in the callback, so the dialog closes whatever the
							// outcome.
							UpdateNickActivity.this.dismissProgressDialog();
							if (result.isSuccess()) {
								// A successful result alone does not save the name: the body is
								// parsed into JsonResultEntity and only status "200" saves it. An
								// empty body ends here with no toast.
								if (!TextUtils.isEmpty(result.getData().toString())) {
									JsonResultEntity entity = JsonUtil
											.fromJson(result.getData().toString(), JsonResultEntity.class);
									if (entity.getStatus().equals("200")) {
										Toast.makeText(UpdateNickActivity.this, "昵称修改成功",
												Toast.LENGTH_SHORT).show();
										// Both the persisted config and the in-memory user bean
										// are updated, so readers of either, such as
										// UserFragment.onResume, show the new name.
										ConfigDao.getInstance().setNick(content);
										MainManager.getInstance().getLoginManager()
												.getCurrentUser().getUserBean().setNickName(content);
										// RESULT_OK with no data: in this path the caller gets no
										// "name" extra.
										setResult(RESULT_OK);
										UpdateNickActivity.this.finish();
									} else {
										Toast.makeText(UpdateNickActivity.this, entity.getMsg(),
												Toast.LENGTH_SHORT).show();							}
								}
							} else {
								Toast.makeText(UpdateNickActivity.this, getString(R.string.toast_updatenick_fail),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title_bar_left:
			hideSoftKeyboard();
			finish();
			break;
		case R.id.rl_title_bar_right:
			if(flag==0){
				hideSoftKeyboard();
				updateRemoteNick(et_nick.getText().toString()
						.trim());
			}else{
				// Caller-supplied mode: there is no server call and no keyboard hide, and the
				// trimmed text goes back in the "name" extra.
				Intent intent=new Intent();
				intent.putExtra("name", et_nick.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.iv_txt_del:
			// Clearing the text fires the watcher, which hides this icon and disables save.
			et_nick.setText("");
			break;
		default:
			break;
		}

	}

}
