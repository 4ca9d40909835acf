/*
 * Edits the motto for an expert application. The "motto" extra prefills the text box; saving
 * rejects blank input and returns the trimmed text under "motto" with RESULT_OK. The back button
 * finishes without a result, so the caller keeps its old value.
 */
package com.torvetor.fxynapp.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/* 申请成为专家 个人简介*/
public class ApplyExpertMottoActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_motto;
	private String motto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_motto);
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("简介", null, 1, "保存", -1, this, this);
		et_motto=(EditText) findViewById(R.id.et_motto);
		
	}

	private void initData() {
		motto=getIntent().getStringExtra("motto");
		if (!TextUtils.isEmpty(motto)) {
			et_motto.setText(motto);
			// Puts the cursor at the end of the prefilled text so typing continues from there.
			et_motto.setSelection(motto.length());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
		
			finish();
			break;

		case R.id.rl_title_bar_right: // 保存
			// The text is trimmed before the check, so input of only spaces counts as empty and
			// nothing is returned.
			if (TextUtils.isEmpty(et_motto.getText().toString().trim())) {
				Toast.makeText(ApplyExpertMottoActivity.this, "请填写简介",
						Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent=new Intent();
			intent.putExtra("motto", et_motto.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
