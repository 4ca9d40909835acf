/*
 * Notifications for friend requests: each method forwards to the MyDBManager singleton, so rows go
 * to the database of whichever chat user is logged in when the call is made.
 */
package com.torvetor.fxynapp.main.db;

import android.content.Context;

import com.torvetor.fxynapp.im.domain.InviteMessage;

import java.util.List;

/**
 * 好友通知表（在 MyDBManager 的库里）
 */
public class InviteMessgeDao {

	public InviteMessgeDao(Context context) {
	}

	public void saveMessage(InviteMessage message) {
		MyDBManager.getInstance().saveMessage(message);
	}

	public List<InviteMessage> getMessagesList() {
		return MyDBManager.getInstance().getMessagesList();
	}

	/** 删除某人发来的通知 */
	public void deleteMessage(String from) {
		// Removes every notification from that user, however many rows there are.
		MyDBManager.getInstance().deleteMessage(from);
	}

	public int getUnreadMessagesCount() {
		return MyDBManager.getInstance().getUnreadNotifyCount();
	}

	public void markMessagesRead() {
		MyDBManager.getInstance().markMessagesRead();
	}
}
