package com.torvetor.fxynapp.main.utils;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.torvetor.fxynapp.main.MainManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the chat client: who is logged in, the contacts, and the user's chat profile.
 */
public class MyHelper {

	private static final MyHelper instance = new MyHelper();

	private final Map<String, EaseUser> contactList = new Hashtable<String, EaseUser>();

	private final UserProfileManager userProfileManager = new UserProfileManager();

	private Context appContext;

	private String currentUserName;

	public static MyHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context;
	}

	public boolean isLoggedIn() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	public void setCurrentUserName(String username) {
		currentUserName = username;
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/** The contacts by their chat user name. */
	public Map<String, EaseUser> getContactList() {
		return contactList;
	}

	public void updateContactList(List<EaseUser> users) {
		for (EaseUser user : users) {
			contactList.put(user.getUsername(), user);
		}
	}

	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
			@Override
			public void onSuccess() {
				contactList.clear();
				currentUserName = null;
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String error) {
				if (callback != null) {
					callback.onError(code, error);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

	public static class UserProfileManager {

		/** Gives the chat client the nick of the logged-in user. */
		public void asyncGetCurrentUserInfo() {
			String nick = MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName();
			EMClient.getInstance().updateCurrentUserNick(nick == null ? "" : nick);
		}
	}
}
