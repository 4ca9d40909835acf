/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's client, which is not served. The chat service
 * cannot be had, so this client keeps everything in memory: the logged-in user and nick, and the
 * chat, group, contact and call managers.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {

	private static final EMClient instance = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();

	private final EMGroupManager groupManager = new EMGroupManager();

	private final EMContactManager contactManager = new EMContactManager();

	private final EMCallManager callManager = new EMCallManager();

	private String currentUser;

	private String currentNick = "";

	public static EMClient getInstance() {
		return instance;
	}

	/** Fails when the user name or password is empty, as the service refuses them. */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(202, "invalid user or password");
			return;
		}
		// Any non-empty name and password log in, and onSuccess runs at once on the caller's
		// thread, whereas Hyphenate's service checks the password and calls back from another
		// thread.
		currentUser = username;
		contactManager.deliver();
		callback.onSuccess();
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		currentUser = null;
		currentNick = "";
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean updateCurrentUserNick(String nick) {
		currentNick = nick;
		return true;
	}

	public String getCurrentUserNick() {
		return currentNick;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMCallManager callManager() {
		return callManager;
	}
}
