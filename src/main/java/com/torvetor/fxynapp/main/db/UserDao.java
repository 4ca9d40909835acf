/*
 * Writes to the local contacts table by forwarding each call to the MyDBManager singleton, which
 * picks the database of the chat user logged in at the time.
 */
package com.torvetor.fxynapp.main.db;

import android.content.Context;

import com.hyphenate.easeui.fxynapp.domain.EaseUser;

import java.util.List;

/**
 * 本地好友表（在 MyDBManager 的库里）
 */
public class UserDao {

	public UserDao(Context context) {
	}

	public void saveContactList(List<EaseUser> contactList) {
		MyDBManager.getInstance().saveContactList(contactList);
	}

	public void saveContact(EaseUser user) {
		MyDBManager.getInstance().saveContact(user);
	}

	public void deleteContact(String username) {
		MyDBManager.getInstance().deleteContact(username);
	}
}
