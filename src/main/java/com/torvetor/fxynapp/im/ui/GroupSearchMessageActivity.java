/*
 * Searches the text messages of one group conversation as the user types. onCreate looks up the
 * conversation once from the groupId extra. Every text change calls search, which rebuilds the
 * shared messages list in place and tells MessageAdapter to redraw, so the list and the adapter
 * always work on the same object. Each row takes the sender's avatar and nickname from message
 * attributes, not from a user lookup, and falls back to the sender id for the name.
 */
package com.torvetor.fxynapp.im.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.main.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找群聊天记录：群会话（extra groupId）里含输入文字的消息
 */
public class GroupSearchMessageActivity extends BaseActivity implements View.OnClickListener {

	private EditText query;
	private ImageButton search_clear;
	private TextView tv_no_result;
	private EMConversation conversation;
	/**
	 * Written only by search and read only by the adapter; it is cleared and refilled rather than
	 * replaced, so the adapter keeps seeing the same list.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_search_message);
		initTitleBar("查找聊天记录", null, 1, null, -1, this, null);
		// The result can be null; search checks for that and then lists nothing.
		conversation = EMClient.getInstance().chatManager().getConversation(getIntent().getStringExtra("groupId"),
				EMConversation.EMConversationType.GroupChat, false);
		query = (EditText) findViewById(R.id.query);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_clear.setOnClickListener(this);
		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		adapter = new MessageAdapter();
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed text is searched, but the clear button follows the raw length, so
				// typing only spaces shows the clear button, lists nothing and hides the no-result
				// text.
				search(s.toString().trim());
				search_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void search(String word) {
		messages.clear();
		// With an empty word the list stays cleared. Matching is a case-sensitive substring test
		// on text bodies only, and other body types are skipped, which the cast in getView relies
		// on.
		if (word.length() > 0 && conversation != null) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getBody() instanceof EMTextMessageBody
						&& ((EMTextMessageBody) message.getBody()).getMessage().contains(word)) {
					messages.add(message);
				}
			}
		}
		// Shown only when there was a word to look for: typing "abc" with no hits shows it, and
		// clearing the box hides it again.
		tv_no_result.setVisibility(word.length() > 0 && messages.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			finish();
			break;
		case R.id.search_clear:
			// Clearing fires onTextChanged with empty text, which empties the list and hides the
			// clear button.
			query.getText().clear();
			hideSoftKeyboard();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the message's string attribute, or fallback when reading it throws
	 * HyphenateException.
	 */
	private static String attribute(EMMessage message, String name, String fallback) {
		try {
			return message.getStringAttribute(name);
		} catch (HyphenateException e) {
			return fallback;
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the parent without attaching, so the row layout's own
				// parameters apply; recycled rows skip this and are fully rebound below.
				convertView = LayoutInflater.from(GroupSearchMessageActivity.this).inflate(R.layout.em_row_search_message, parent, false);
			}
			EMMessage message = getItem(position);
			// The avatar URL comes from the message itself, so it shows what the sender attached
			// when sending.
			Glide.with(GroupSearchMessageActivity.this).load(attribute(message, "attr_avatar", ""))
					.placeholder(R.drawable.ico_default_avatar).into((ImageView) convertView.findViewById(R.id.avatar));
			((TextView) convertView.findViewById(R.id.name)).setText(attribute(message, "attr_nickname", message.getFrom()));
			((TextView) convertView.findViewById(R.id.message)).setText(((EMTextMessageBody) message.getBody()).getMessage());
			((TextView) convertView.findViewById(R.id.time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getMsgTime()));
			return convertView;
		}
	}
}
