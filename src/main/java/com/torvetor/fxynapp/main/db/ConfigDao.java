/*
 * A singleton over one private preferences file that holds login credentials, cookies, the cached
 * profile and one-time guide flags. Every key goes through four helpers. String reads default to
 * the empty string and flag reads default to true. Every write uses apply, which returns before
 * the value reaches disk, but later reads in the same process already see the new value.
 */
package com.torvetor.fxynapp.main.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvetor.fxynapp.MyApplication;
import com.torvetor.fxynapp.login.model.UserBean;

/**
 * The app's settings and the logged-in user, kept in shared preferences. Strings read "" when
 * unset; the guide flags read true until their guide was shown.
 */
public class ConfigDao {

	/**
	 * Renaming this starts over with an empty file and loses every stored value.
	 */
	private static final String PREF_NAME = "agro.config";

	private static final ConfigDao instance = new ConfigDao();

	public static ConfigDao getInstance() {
		return instance;
	}

	/** Looked up on each use, so it follows the running application. */
	private SharedPreferences pref() {
		// Needs MyApplication.applicationContext to be set before the first call to any getter or
		// setter.
		return MyApplication.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		// An unset key and an empty value look the same to callers, so check with isEmpty rather
		// than null.
		return pref().getString(key, "");
	}

	private void put(String key, String value) {
		pref().edit().putString(key, value).apply();
	}

	private boolean getFlag(String key) {
		// A fresh install therefore shows every guide once, until its setter stores false.
		return pref().getBoolean(key, true);
	}

	private void putFlag(String key, boolean value) {
		pref().edit().putBoolean(key, value).apply();
	}

	/** Also the user name of the chat service. */
	public String getUserId() {
		return get("userId");
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	/** The T cookie the server sets; sent back on every request. */
	public String getToken() {
		return get("token");
	}

	public void setToken(String token) {
		put("token", token);
	}

	/** The R cookie the server sets. */
	public String getReToken() {
		return get("reToken");
	}

	/**
	 * Writes the same key that getReToken reads.
	 */
	public void setREToken(String reToken) {
		put("reToken", reToken);
	}

	public String getLoginPhone() {
		return get("loginPhone");
	}

	public void setLoginPhone(String phone) {
		put("loginPhone", phone);
	}

	public String getLoginPass() {
		return get("loginPass");
	}

	public void setLoginPass(String pass) {
		put("loginPass", pass);
	}

	/** The chat service's password. */
	public String getHXLoginPass() {
		return get("hxLoginPass");
	}

	public void setHXLoginPass(String pass) {
		put("hxLoginPass", pass);
	}

	public String getNick() {
		return get("nick");
	}

	public void setNick(String nick) {
		put("nick", nick);
	}

	public String getUserImage() {
		return get("userImage");
	}

	public void setUserImage(String image) {
		put("userImage", image);
	}

	/** "1" for a farmer, "2" for an expert. */
	public String getUserType() {
		// Written only by setUserInfo; there is no separate setter.
		return get("userType");
	}

	/**
	 * Written only by setUserInfo from the profile's mobile, and kept apart from loginPhone, which
	 * only setLoginPhone writes.
	 */
	public String getPhone() {
		return get("phone");
	}

	/** Keeps what LoginManager rebuilds the current user from. */
	public void setUserInfo(UserBean user) {
		// All four values go in one edit with one apply. A null field removes its key, so a user
		// with no avatar reads back as "".
		pref().edit().putString("nick", user.getNickName()).putString("userImage", user.getAvatar())
				.putString("phone", user.getMobile()).putString("userType", user.getType()).apply();
	}

	public boolean getIsMsgShow() {
		return getFlag("msgShow");
	}

	/**
	 * Stores the value as given; callers pass false once the guide has been shown.
	 */
	public void setMsgShow(boolean show) {
		putFlag("msgShow", show);
	}

	public boolean getFollowIndex() {
		return getFlag("followIndex");
	}

	public void setFollowIndex(boolean show) {
		putFlag("followIndex", show);
	}

	public boolean getAddSayingIndex() {
		return getFlag("addSayingIndex");
	}

	public void setAddSayingIndex(boolean show) {
		putFlag("addSayingIndex", show);
	}

	public boolean getChatIndex() {
		return getFlag("chatIndex");
	}

	public void setChatIndex(boolean show) {
		putFlag("chatIndex", show);
	}

	public boolean getModiInfoIndex() {
		return getFlag("modiInfoIndex");
	}

	public void setModiInfoIndex(boolean show) {
		putFlag("modiInfoIndex", show);
	}

	public boolean getApplyExpertIndex() {
		return getFlag("applyExpertIndex");
	}

	public void setApplyExpertIndex(boolean show) {
		putFlag("applyExpertIndex", show);
	}

	public boolean getExpertModiIndex() {
		return getFlag("expertModiIndex");
	}

	public void setExpertModiIndex(boolean show) {
		putFlag("expertModiIndex", show);
	}
}
