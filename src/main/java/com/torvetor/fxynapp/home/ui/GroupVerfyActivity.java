/*
 * Lets the user write a reason and send a request to join the group named by the groupId extra
 * through the Hyphenate client. The title bar's send button is enabled only while the text field
 * has content, and a delete icon clears the field. Tapping send calls addToGroup, which makes the
 * request on a new thread and posts dismissal of the progress dialog and the result toast back to
 * the UI thread.
 */
package com.torvetor.fxynapp.home.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 加群验证页面
 */
public class GroupVerfyActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_verfy;
	private ImageView iv_txt_del;
	private TextView tv_title_bar_right;
	private String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_verfy);
		initView();
	    initData();
	}
	private void initView(){
		// This activity is passed as the click handler, so the title bar's left and right areas
		// reach onClick by their view ids.
		initTitleBar("群验证", null, 1, "发送", -1, this, this);
		tv_title_bar_right=(TextView)findViewById(R.id.tv_title_bar_right);
		// Sending starts disabled because the field starts empty; the text watcher turns it on and
		// off.
		tv_title_bar_right.setEnabled(false);
		et_verfy=(EditText)findViewById(R.id.et_verfy);
		iv_txt_del=(ImageView)findViewById(R.id.iv_txt_del);
		iv_txt_del.setOnClickListener(this);
		et_verfy.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			//文字改变后，根据是否有内容切换删除按钮和发送按钮状态
			public void afterTextChanged(Editable s) {
				// The length is taken before trimming, so a field holding only spaces still
				// enables sending; addToGroup then trims it to empty and falls back to the default
				// request text.
				if(s.toString().length()>0){
					iv_txt_del.setVisibility(View.VISIBLE);
					tv_title_bar_right.setEnabled(true);
					tv_title_bar_right.setBackgroundResource(R.drawable.bg_white_white);
					tv_title_bar_right.setTextColor(getResources().getColorStateList(R.color.commen_red));
				}else{
					iv_txt_del.setVisibility(View.GONE);
					tv_title_bar_right.setEnabled(false);
					tv_title_bar_right.setBackgroundResource(R.drawable.bg_title_txt_normal);
					tv_title_bar_right.setTextColor(getResources().getColorStateList(R.color.red4));
				}
			}
		});
	}
	private void initData(){
		// May be null if the extra is missing; onClick will then not send.
		groupId=getIntent().getStringExtra("groupId");
	}
	public void addToGroup(){
		String sendingMsg=getResources().getString(R.string.Is_sending_a_request);
		// The trimmed input becomes the reason; for example "  hi " is sent as "hi", and blank
		// input is sent as the Request_to_join string.
		final String reason = TextUtils.isEmpty(et_verfy.getText().toString().trim())?getResources().getString(R.string.Request_to_join):et_verfy.getText().toString().trim();
		final String sentMsg = getResources().getString(R.string.send_the_request_is);
		final String failedMsg = getResources().getString(R.string.Failed_to_join_the_group_chat);
		// The dialog cannot be closed by tapping outside it, so the screen stays blocked until the
		// request returns.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(sendingMsg);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// applyJoinToGroup is a synchronous SDK call that throws HyphenateException on failure, so
		// it runs on its own thread and every UI change goes through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().groupManager().applyJoinToGroup(groupId, reason);
					//需要申请和验证才能加入的，等待群主批准
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// On success the screen closes; the toast uses the activity as context
							// and still shows after finish.
							finish();
							Toast.makeText(GroupVerfyActivity.this, sentMsg, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (final HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// On failure the screen stays open with the text kept, and the SDK's
							// message is appended to the fixed failure text.
							Toast.makeText(GroupVerfyActivity.this, failedMsg+e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case(R.id.iv_txt_del):
				et_verfy.setText("");
				break;
			case(R.id.rl_title_bar_left):
				finish();
				break;
			case(R.id.rl_title_bar_right):
				// An empty or missing group id makes the send tap do nothing.
				if(! TextUtils.isEmpty(groupId)){
					addToGroup();
				}
				break;
		}
	}
}
