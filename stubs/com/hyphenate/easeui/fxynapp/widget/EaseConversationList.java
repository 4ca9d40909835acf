/*
 * Stand-in for the EaseUI library's (app fork) conversation list, which is not served: one row a
 * conversation with the peer's avatar and name (from the last message's attributes, as the app
 * sends them), the last message, its time and the unread count.
 */
package com.hyphenate.easeui.fxynapp.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EaseConversationList extends ListView {

	private List<EMConversation> conversations;

	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return conversations == null ? 0 : conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_conversation_item, parent, false);
			}
			EMConversation conversation = getItem(position);
			EMMessage last = conversation.getLastMessage();
			boolean mine = EMClient.getInstance().getCurrentUser().equals(last.getFrom());
			String name = conversation.isGroup() ? null : attribute(last, mine ? "nickName" : "attr_nickname");
			((TextView) convertView.findViewById(R.id.name)).setText(TextUtils.isEmpty(name) ? conversation.conversationId() : name);
			Glide.with(getContext()).load(attribute(last, conversation.isGroup() ? "attr_group_avatar" : mine ? "avatar" : "attr_avatar"))
					.placeholder(R.drawable.ease_default_avatar).into((ImageView) convertView.findViewById(R.id.avatar));
			((TextView) convertView.findViewById(R.id.message)).setText(last.getBody() instanceof EMTextMessageBody
					? ((EMTextMessageBody) last.getBody()).getMessage() : "");
			((TextView) convertView.findViewById(R.id.time)).setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
			unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	};

	public EaseConversationList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static String attribute(EMMessage message, String name) {
		try {
			return message.getStringAttribute(name);
		} catch (HyphenateException e) {
			return null;
		}
	}

	public void init(List<EMConversation> conversationList) {
		conversations = conversationList;
		setAdapter(adapter);
	}

	public EMConversation getItem(int position) {
		return conversations.get(position);
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}
}
