/*
 * Holds the chat-side state: an in-memory contact map mirrored to the local database, and
 * listeners that turn chat events into database rows. init registers the incoming-call receiver
 * and the contact listener. logout clears the map and closes the per-user database only after the
 * chat service reports success.
 */
package com.torvetor.fxynapp.main.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.torvetor.fxynapp.im.domain.InviteMessage;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.InviteMessgeDao;
import com.torvetor.fxynapp.main.db.MyDBManager;
import com.torvetor.fxynapp.main.db.UserDao;
import com.torvetor.fxynapp.main.receiver.CallReceiver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the chat client: who is logged in, the contacts, and the user's chat profile.
 */
public class MyHelper {

	private static final MyHelper instance = new MyHelper();

	/**
	 * Keyed by chat user name; as a Hashtable, each single read or write is synchronized.
	 */
	private final Map<String, EaseUser> contactList = new Hashtable<String, EaseUser>();

	private final UserProfileManager userProfileManager = new UserProfileManager();

	private Context appContext;

	private String currentUserName;

	public static MyHelper getInstance() {
		return instance;
	}

	/** Hears of incoming calls and of contact requests and removals from the chat service. */
	public void init(Context context) {
		appContext = context;
		IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
		// From API 33 a receiver can be marked not exported, so broadcasts from other apps cannot
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(new CallReceiver(), callFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(new CallReceiver(), callFilter);
		}
		EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setReason(reason);
				// The arrival time is taken here, and the row starts unread.
				msg.setTime(System.currentTimeMillis());
				new InviteMessgeDao(appContext).saveMessage(msg);
			}

			@Override
			public void onContactDeleted(String username) {
				// A removed contact leaves the database, the map and the notification list
				// together.
				new UserDao(appContext).deleteContact(username);
				contactList.remove(username);
				new InviteMessgeDao(appContext).deleteMessage(username);
			}
		});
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

	/** Keeps the contacts in memory and in the local database. */
	public void updateContactList(List<EaseUser> users) {
		// Merges: an entry with the same user name is replaced and others stay. Example: map {a,
		// b} and users [b with a new nick, c] give {a, new b, c}.
		for (EaseUser user : users) {
			contactList.put(user.getUsername(), user);
		}
		// The whole map, not just the new users, rewrites the table, so the table matches the map.
		new UserDao(appContext).saveContactList(new ArrayList<EaseUser>(contactList.values()));
	}

	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Cleared only on success; on error the map and the database stay as they are.
				contactList.clear();
				currentUserName = null;
				// Closing makes the next database call open the file of whoever is logged in then.
				MyDBManager.getInstance().closeDB();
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
			// Pushes the logged-in user's nick to the chat client, with a null nick sent as the
			// empty string.
			String nick = MainManager.getInstance().getLoginManager().getCurrentUser().getUserBean().getNickName();
			EMClient.getInstance().updateCurrentUserNick(nick == null ? "" : nick);
		}
	}
}
