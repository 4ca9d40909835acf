/*
 * Shows an incoming call with the caller's nickname and avatar, and passes answer, reject and
 * hang-up to the chat service's call manager. The screen starts in the ringing state, with the
 * answer and refuse buttons shown and the hang-up button hidden; answering swaps them. Any
 * HyphenateException from the call manager is reported as the other side having hung up, and the
 * screen closes.
 */
package com.torvetor.fxynapp.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 语音通话（来电）：对方的头像和昵称，接听、拒绝、挂断都交给聊天服务的通话管理。
 * extras：username、userNick、userAvatar（对方）
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

	private TextView callStateTextView;
	private View comingBtnContainer;
	private View hangupBtn;

	/**
	 * Subclasses override this to use another layout; onCreate looks up the same view ids in
	 * whatever layout it returns, so every such layout must contain them.
	 */
	protected int getLayoutId() {
		return R.layout.em_activity_voice_call;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		String nick = getIntent().getStringExtra("userNick");
		((TextView) findViewById(R.id.tv_nick)).setText(nick == null || nick.length() == 0
				? getIntent().getStringExtra("username") : nick);
		Glide.with(this).load(getIntent().getStringExtra("userAvatar")).asBitmap()
				.placeholder(R.drawable.ico_default_avatar).into((ImageView) findViewById(R.id.swing_card));
		callStateTextView = (TextView) findViewById(R.id.tv_call_state);
		comingBtnContainer = findViewById(R.id.ll_coming_call);
		hangupBtn = findViewById(R.id.btn_hangup_call);
		findViewById(R.id.btn_answer_call).setOnClickListener(this);
		findViewById(R.id.btn_refuse_call).setOnClickListener(this);
		hangupBtn.setOnClickListener(this);
		callStateTextView.setText("来电...");
		// Hidden while ringing; answering is the only step that shows it.
		hangupBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_answer_call:
				// Answering keeps the screen open; only reject and hang-up close it.
				EMClient.getInstance().callManager().answerCall();
				callStateTextView.setText(R.string.In_the_call);
				comingBtnContainer.setVisibility(View.GONE);
				hangupBtn.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_refuse_call:
				EMClient.getInstance().callManager().rejectCall();
				finish();
				break;
			case R.id.btn_hangup_call:
				EMClient.getInstance().callManager().endCall();
				finish();
				break;
			}
		} catch (HyphenateException e) {
			Toast.makeText(this, R.string.The_other_is_hang_up, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
