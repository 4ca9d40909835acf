/*
 * Opens a conversation with the chat client, creating it if it does not exist, and shows its
 * messages in a list with a send box. onCreate reads the extras, sets up the title bar and picks
 * the conversation type from chatType. If a forward id was given, it resends that message's text
 * at once. Every send attaches the sender's and the peer's names and avatars as attributes and
 * refreshes the list, which reads straight from the conversation.
 */
package com.torvetor.fxynapp.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 聊天界面：单聊（chatType 1）、群聊（2）或聊天室（3）的消息和发送框。extras：userId（对方或群的 id），
 * nickName、avatar（对方），extra_group_avatar（群头像），forward_msg_id（打开后转发的消息）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so a newer chat that
	 * replaced it keeps its entry.
	 */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private int chatType;
	private String nickName;
	private String avatar;
	private String groupAvatar;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private EditText et_sendmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		chatType = getIntent().getIntExtra("chatType", 1);
		nickName = getIntent().getStringExtra("nickName");
		avatar = getIntent().getStringExtra("avatar");
		groupAvatar = getIntent().getStringExtra("extra_group_avatar");
		// Group and room chats get a fixed title; a one-to-one chat shows the nickname, or the
		// user id when the nickname is empty.
		initTitleBar(chatType != 1 ? "群聊" : TextUtils.isEmpty(nickName) ? toChatUsername : nickName,
				null, 1, null, chatType == 2 ? R.drawable.ease_to_group_details_normal : -1, this, this);
		// Example: chatType 2 gives GroupChat, and any value other than 1 or 2 gives ChatRoom;
		// true makes the client create the conversation if it is missing.
		conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
				chatType == 1 ? EMConversation.EMConversationType.Chat : chatType == 2
						? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom, true);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new MessageAdapter();
		((ListView) findViewById(R.id.message_list)).setAdapter(adapter);
		// Registering the list enables long-press menus on its rows, which onCreateContextMenu
		// fills.
		registerForContextMenu(findViewById(R.id.message_list));
		String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
		if (!TextUtils.isEmpty(forwardMsgId)) {
			EMMessage forward = EMClient.getInstance().chatManager().getMessage(forwardMsgId);
			if (forward != null) {
				// The forwarded message is read as a text body, and only its text is resent, as a
				// new message from this user.
				sendText(((EMTextMessageBody) forward.getBody()).getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so messages that arrived while the screen was away count as read
		// once it returns.
		conversation.markAllMessagesAsRead();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			finish();
			break;
		case R.id.rl_title_bar_right:
			startActivity(new Intent(this, GroupMemberActivity.class).putExtra("groupId", toChatUsername));
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			// Whitespace-only input is not sent, but non-empty text is sent untrimmed.
			if (!TextUtils.isEmpty(content.trim())) {
				sendText(content);
				et_sendmessage.setText("");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The only entry, so onContextItemSelected does not check the item id.
		menu.add(0, Menu.FIRST, 0, R.string.forward);
	}

	/** Forward: the user picks a contact or a group, whose chat then opens and sends the message. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu position indexes the conversation's full message list, the same list the
		// adapter shows.
		EMMessage message = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		startActivity(new Intent(this, ForwardToActivity.class).putExtra("forward_msg_id", message.getMsgId()));
		return true;
	}

	/** Sends a text with who sent it and to whom, as the conversation list reads them. */
	private void sendText(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
			// Group messages also carry the group avatar from the extras, which is null if none
			// was passed.
			message.setAttribute("attr_group_avatar", groupAvatar);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		UserInfo me = MainManager.getInstance().getLoginManager().getCurrentUser();
		message.setAttribute("myuserId", me.getUserId());
		message.setAttribute("attr_nickname", me.getUserBean().getNickName());
		message.setAttribute("attr_avatar", me.getAvatarUrl());
		message.setAttribute("nickName", nickName);
		message.setAttribute("avatar", avatar);
		EMClient.getInstance().chatManager().sendMessage(message);
		adapter.notifyDataSetChanged();
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the conversation on each call, so the count reflects the messages loaded in
			// memory at that moment.
			return conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 for messages from the logged-in chat user and 1 for the rest; the two types
			// keep sent and received layouts from being recycled into each other.
			return EMClient.getInstance().getCurrentUser().equals(getItem(position).getFrom()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(getItemViewType(position) == 0
						? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent))
					.setText(((EMTextMessageBody) getItem(position).getBody()).getMessage());
			return convertView;
		}
	}
}
