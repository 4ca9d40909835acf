/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's chat manager, which is not served. The chat
 * service is kept in memory: every user's conversations, so that a message sent to a user is
 * waiting, unread, in that user's conversation with the sender when they log in.
 */
package com.hyphenate.chat;

import com.hyphenate.chat.EMConversation.EMConversationType;

import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

	private final Map<String, Map<String, EMConversation>> byUser = new Hashtable<String, Map<String, EMConversation>>();

	Map<String, EMConversation> of(String user) {
		Map<String, EMConversation> conversations = byUser.get(user);
		if (conversations == null) {
			conversations = new Hashtable<String, EMConversation>();
			byUser.put(user, conversations);
		}
		return conversations;
	}

	private Map<String, EMConversation> mine() {
		return of(EMClient.getInstance().getCurrentUser());
	}

	/** Everything is in memory already; kept for the SDK's call order. */
	public void loadAllConversations() {
	}

	public Map<String, EMConversation> getAllConversations() {
		return mine();
	}

	public EMConversation getConversation(String id, EMConversationType type, boolean createIfNotExists) {
		EMConversation conversation = mine().get(id);
		if (conversation == null && createIfNotExists) {
			conversation = new EMConversation(id, type);
			mine().put(id, conversation);
		}
		return conversation;
	}

	/** Finds a message of the logged-in user's conversations by its id; null if there is none. */
	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : mine().values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (message.getMsgId().equals(msgId)) {
					return message;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps a message in the sender's conversation and hands a copy to the peer of a single chat.
	 * Command messages are signals, kept in no conversation.
	 */
	public void sendMessage(EMMessage message) {
		if (message.getType() == EMMessage.Type.CMD) {
			// A command message reaches no one here, unlike Hyphenate's service, which hands it to
			// the peer's message listener.
			return;
		}
		EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat ? EMConversationType.Chat
				: message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversationType.GroupChat
				: EMConversationType.ChatRoom;
		getConversation(message.getTo(), type, true).appendMessage(message, false);
		// Group and chat-room messages stay only in the sender's conversation; Hyphenate's service
		// delivers them to every member.
		if (type == EMConversationType.Chat) {
			EMConversation peer = of(message.getTo()).get(message.getFrom());
			if (peer == null) {
				peer = new EMConversation(message.getFrom(), type);
				of(message.getTo()).put(message.getFrom(), peer);
			}
			peer.appendMessage(message.copy(), true);
		}
	}

	public int getUnreadMessageCount() {
		int count = 0;
		for (EMConversation conversation : mine().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public boolean deleteConversation(String username, boolean deleteMessages) {
		// deleteMessages is ignored: the conversation and its messages go either way, whereas
		// Hyphenate's SDK keeps stored messages when it is false.
		return mine().remove(username) != null;
	}
}
