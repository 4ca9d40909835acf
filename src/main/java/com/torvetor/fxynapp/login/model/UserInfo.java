/*
 * Wraps the UserBean and passes id, avatar and type questions through to it; a password can be set
 * but has no getter.
 */
package com.torvetor.fxynapp.login.model;

/**
 * The logged-in user, as login, register and getUser return it: {"userBean": {...}}.
 */
public class UserInfo {

	private UserBean userBean;

	private String password;

	public UserInfo() {
	}

	public UserInfo(UserBean userBean) {
		this.userBean = userBean;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	/**
	 * Like the other delegating getters, this needs userBean set, which the no-argument
	 * constructor leaves null until setUserBean is called.
	 */
	public String getUserId() {
		return userBean.getUserId();
	}

	public String getAvatarUrl() {
		return userBean.getAvatar();
	}

	/** Experts serve the farmers; they keep no farm of their own on the profile. */
	public boolean isOperator() {
		// Only "2" counts; null, "1" or any other type returns false.
		return "2".equals(userBean.getType());
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
