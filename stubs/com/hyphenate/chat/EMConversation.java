/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: one conversation, keyed by
 * the peer's user id or the group id.
 */
package com.hyphenate.chat;

public class EMConversation {

	private final String conversationId;

	private int unreadMsgCount;

	EMConversation(String conversationId) {
		this.conversationId = conversationId;
	}

	public String conversationId() {
		return conversationId;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
}
