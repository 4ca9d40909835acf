/*
 * Keeps one SQLite database per chat user, holding contacts, friend-request notifications and
 * added third-party apps. Every public method is synchronized and goes through db(), which reopens
 * the helper when the logged-in chat user or the application context has changed, so callers never
 * pass a user. Whole-list saves run inside a transaction that first empties the table, so a
 * failure partway leaves the old rows in place. closeDB drops the helper, and the next call opens
 * it again.
 */
package com.torvetor.fxynapp.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.im.domain.InviteMessage;
import com.torvetor.fxynapp.server.domain.AppData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库：当前聊天用户的好友、好友通知和已添加的第三方应用，每个用户一个库。
 */
public class MyDBManager {

	private static final MyDBManager instance = new MyDBManager();

	/**
	 * helperContext and helperUser record what helper was opened for; db() compares them on every
	 * call.
	 */
	private SQLiteOpenHelper helper;
	private Context helperContext;
	private String helperUser;

	public static MyDBManager getInstance() {
		return instance;
	}

	/** 当前用户的库；换了用户（或应用）时重新打开。 */
	private synchronized SQLiteDatabase db() {
		Context context = MyApplication.applicationContext;
		// String.valueOf turns a null current user into the text "null", so the equals check below
		// never throws.
		String user = String.valueOf(EMClient.getInstance().getCurrentUser());
		if (helper == null || context != helperContext || !user.equals(helperUser)) {
			closeDB();
			helperContext = context;
			helperUser = user;
			// The file name carries the user, so each user gets separate tables; onCreate runs
			// only when that user's file does not exist yet, so changing these statements leaves
			// existing files as they are.
			helper = new SQLiteOpenHelper(context, user + "_fxyn.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE contacts (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
					db.execSQL("CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
							+ " reason TEXT, time INTEGER, unread INTEGER)");
					db.execSQL("CREATE TABLE apps (id TEXT PRIMARY KEY, name TEXT, url TEXT, logourl TEXT, introduce TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public synchronized void closeDB() {
		if (helper != null) {
			// Nulling the helper makes the next db() call open a new one.
			helper.close();
			helper = null;
		}
	}

	/** 好友，以聊天用户名为键 */
	public synchronized Map<String, EaseUser> getContactList() {
		Map<String, EaseUser> users = new Hashtable<String, EaseUser>();
		// username is the primary key, so the map gets at most one entry per row.
		Cursor cursor = db().rawQuery("SELECT username, nick, avatar FROM contacts", null);
		while (cursor.moveToNext()) {
			EaseUser user = new EaseUser(cursor.getString(0));
			user.setNick(cursor.getString(1));
			user.setAvatar(cursor.getString(2));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	/** 用这些好友替换库里的 */
	public synchronized void saveContactList(List<EaseUser> contactList) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// An empty list leaves the table empty; if saveContact throws, endTransaction runs
			// without setTransactionSuccessful and the delete is rolled back.
			db.delete("contacts", null, null);
			for (EaseUser user : contactList) {
				saveContact(user);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void saveContact(EaseUser user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		values.put("avatar", user.getAvatar());
		// replace overwrites the row with the same username, so saving a known contact updates its
		// nick and avatar.
		db().replace("contacts", null, values);
	}

	public synchronized void deleteContact(String username) {
		db().delete("contacts", "username = ?", new String[] {username});
	}

	public synchronized void saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("reason", message.getReason());
		values.put("time", message.getTime());
		// Every new notification starts unread; markMessagesRead is the only place here that
		// clears the flag.
		values.put("unread", 1);
		// insert keeps duplicates: two requests from one user give two rows.
		db().insert("new_friends_msgs", null, values);
	}

	/** 好友通知，新的在前 */
	public synchronized List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		// id grows with each insert, so descending id puts the newest first; the unread flag is
		// not read into the message.
		Cursor cursor = db().rawQuery("SELECT username, reason, time FROM new_friends_msgs ORDER BY id DESC", null);
		while (cursor.moveToNext()) {
			InviteMessage message = new InviteMessage();
			message.setFrom(cursor.getString(0));
			message.setReason(cursor.getString(1));
			message.setTime(cursor.getLong(2));
			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	public synchronized void deleteMessage(String from) {
		db().delete("new_friends_msgs", "username = ?", new String[] {from});
	}

	public synchronized int getUnreadNotifyCount() {
		// COUNT(*) always yields one row, so moveToFirst succeeds, and an empty table gives 0.
		Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM new_friends_msgs WHERE unread = ?", new String[] {"1"});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public synchronized void markMessagesRead() {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		// No where clause: every notification becomes read.
		db().update("new_friends_msgs", values, null, null);
	}

	/** 已添加的第三方应用，按添加的先后 */
	public synchronized List<AppData> getAppList() {
		List<AppData> apps = new ArrayList<AppData>();
		// rowid follows insertion order; replace deletes and reinserts, so re-saving an app that
		// is already present moves it to the end.
		Cursor cursor = db().rawQuery("SELECT id, name, url, logourl, introduce FROM apps ORDER BY rowid", null);
		while (cursor.moveToNext()) {
			AppData app = new AppData();
			app.setId(cursor.getString(0));
			app.setName(cursor.getString(1));
			app.setUrl(cursor.getString(2));
			app.setLogourl(cursor.getString(3));
			app.setIntroduce(cursor.getString(4));
			apps.add(app);
		}
		cursor.close();
		return apps;
	}

	/** 用这些应用替换库里的 */
	public synchronized void saveAppList(List<AppData> apps) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Cleared and refilled in the given order inside one transaction, so rowid order then
			// matches the list.
			db.delete("apps", null, null);
			for (AppData app : apps) {
				saveThirdApp(app);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void saveThirdApp(AppData app) {
		ContentValues values = new ContentValues();
		values.put("id", app.getId());
		values.put("name", app.getName());
		values.put("url", app.getUrl());
		values.put("logourl", app.getLogourl());
		values.put("introduce", app.getIntroduce());
		db().replace("apps", null, values);
	}

	public synchronized void deleteThirdApp(String id) {
		db().delete("apps", "id = ?", new String[] {id});
	}
}
