/*
 * Lists the friend invitations stored in the local invite table and fills in each sender's
 * nickname from the server. The list is read once and shown at once with sender ids as names. Then
 * one getUser request goes out per invitation, and each successful reply puts the nickname into a
 * map that the row adapter reads, then redraws the list. All messages are marked read as soon as
 * the requests are sent, without waiting for the replies.
 */
package com.torvetor.fxynapp.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.im.domain.InviteMessage;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.login.server.JsonResultEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.InviteMessgeDao;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友：收到的好友请求（InviteMessgeDao），打开后都算已读；请求人的昵称向服务器查，查不到时显示其id
 */
public class NewFriendsMsgActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_new_friends_msg);
		initTitleBar(getString(R.string.Application_and_notify), null, R.drawable.ico_commen_back, null, -1, this, this);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		final List<InviteMessage> msgs = dao.getMessagesList();
		// Keyed by sender id and shared with the adapter; several invitations from one sender
		// share one entry, and later replies for that sender overwrite it.
		final Map<String, String> nickNames = new HashMap<String, String>();
		final ArrayAdapter<InviteMessage> adapter = new ArrayAdapter<InviteMessage>(this, 0, msgs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.em_row_invite_msg, parent, false);
				}
				InviteMessage msg = getItem(position);
				// Until that sender's lookup succeeds, or when it fails, the row shows the raw
				// sender id.
				String nickName = nickNames.get(msg.getFrom());
				((TextView) convertView.findViewById(R.id.name)).setText(nickName == null ? msg.getFrom() : nickName);
				((TextView) convertView.findViewById(R.id.message)).setText(msg.getReason());
				((TextView) convertView.findViewById(R.id.time)).setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(msg.getTime())));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		for (final InviteMessage msg : msgs) {
			// Replies can arrive in any order, and each one touches only its own sender's entry.
			MainManager.getInstance().getUserManager().getUser(this, msg.getFrom(), false, 1, new ResultHandler<JsonObject>() {
				@Override
				public void handleResult(Result<JsonObject> result) {
					// A reply that arrives while the screen is finishing is dropped, as is a
					// failed request; the row then keeps showing the id.
					if (isFinishing() || !result.isSuccess()) {
						return;
					}
					// The raw reply is parsed to read status, then its data is serialized again
					// and parsed as UserInfo.
					JsonResultEntity res = JsonUtil.fromJson(result.getData().toString(), JsonResultEntity.class);
					if ("200".equals(res.getStatus())) {
						UserInfo user = JsonUtil.fromJsonType(JsonUtil.toJson(res.getData()), UserInfo.class);
						nickNames.put(msg.getFrom(), user.getUserBean().getNickName());
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		// Runs right after the requests start, so opening the screen counts everything as read
		// even if it closes before any name arrives.
		dao.markMessagesRead();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}
}
