/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's chat manager, which is not served: the
 * conversations of the logged-in user, kept in memory.
 */
package com.hyphenate.chat;

import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

	private final Map<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	/** Everything is in memory already; kept for the SDK's call order. */
	public void loadAllConversations() {
	}

	public Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public int getUnreadMessageCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public boolean deleteConversation(String username, boolean deleteMessages) {
		return conversations.remove(username) != null;
	}

	void clear() {
		conversations.clear();
	}
}
