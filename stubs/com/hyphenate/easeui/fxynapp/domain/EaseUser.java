/*
 * Stand-in for the EaseUI library's (app fork) user, which is not served: a chat contact, named
 * by its user id on the chat service, with a nick, an avatar and the initial letter it is listed under.
 */
package com.hyphenate.easeui.fxynapp.domain;

public class EaseUser {

	private final String username;

	private String nick;

	private String avatar;

	private String initialLetter;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** The letter the contact list groups the user under. */
	public String getInitialLetter() {
		// Null until set here; EaseUI's EaseUser works the letter out from the nick when none was
		// set.
		return initialLetter;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
}
