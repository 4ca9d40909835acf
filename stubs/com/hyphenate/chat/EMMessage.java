/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: a message, from the
 * logged-in user to a user or a group, with its body and string attributes.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	/**
	 * This stub has only text and command messages; the SDK's Type also has image, voice, video,
	 * location and file.
	 */
	public enum Type {
		TXT, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private static final AtomicLong lastId = new AtomicLong();

	private final Type type;

	private final String msgId = String.valueOf(lastId.incrementAndGet());

	private final long msgTime = System.currentTimeMillis();

	private final Map<String, String> attributes = new HashMap<String, String>();

	private ChatType chatType = ChatType.Chat;

	private String from;

	private String to;

	private EMMessageBody body;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.from = EMClient.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = createSendMessage(Type.TXT);
		message.to = to;
		message.body = new EMTextMessageBody(content);
		return message;
	}

	/** The message as the peer receives it: same sender, body and attributes, a new id. */
	EMMessage copy() {
		EMMessage copy = new EMMessage(type);
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.chatType = chatType;
		copy.attributes.putAll(attributes);
		return copy;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	/**
	 * Only string attributes here; the SDK also takes int, long, boolean and JSON values.
	 */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws HyphenateException {
		String value = attributes.get(name);
		if (value == null) {
			throw new HyphenateException("attribute " + name + " not found");
		}
		return value;
	}
}
