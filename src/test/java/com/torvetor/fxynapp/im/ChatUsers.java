/*
 * Helpers shared by the chat tests. newUser registers a farmer through TestServer and looks up the
 * new user's id by mobile. login mirrors what the login screen stores: the id and profile in
 * ConfigDao, the current user in the login manager, and a chat SDK login. longPressItem stands in
 * for the menu item the framework passes to onContextItemSelected.
 */
package com.torvetor.fxynapp.im;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.torvetor.fxynapp.TestServer;
import com.torvetor.fxynapp.login.model.UserBean;
import com.torvetor.fxynapp.login.model.UserInfo;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;

import org.robolectric.fakes.RoboMenuItem;

import backend.BackendServer;

/** Fresh users of the chat tests in the replacement, and logging one in as the login screen does. */
final class ChatUsers {

	/** A farmer (experts are left to the seed, which other tests count on). */
	static String newUser(BackendServer server, String nick) {
		// TestServer.newUser's return value is used as the mobile to look the new user up by.
		return server.userByMobile(TestServer.newUser("1", nick)).get("userId").getAsString();
	}

	static void login(BackendServer server, String id) {
		// The id must already be in server.users with nickName, type and mobile, or this throws.
		JsonObject user = server.users.get(id);
		UserBean bean = new UserBean();
		bean.setUserId(id);
		bean.setNickName(user.get("nickName").getAsString());
		bean.setType(user.get("type").getAsString());
		bean.setMobile(user.get("mobile").getAsString());
		bean.setAvatar("");
		ConfigDao.getInstance().setUserId(id);
		ConfigDao.getInstance().setUserInfo(bean);
		MainManager.getInstance().getLoginManager().setCurrentUser(new UserInfo(bean));
		// The callbacks are empty, so this returns without waiting for the chat login's outcome.
		EMClient.getInstance().login(id, "hx", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** The item of a long-press menu on a list row, as the framework hands it over. */
	static RoboMenuItem longPressItem(final View row, final int position) {
		// The menu info carries the row and uses the position as both position and id, which is
		// what the screens read to find the pressed item.
		return new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, position);
			}
		};
	}
}
