/*
 * A mutable bean with one field per value of the login result. Several fields, such as id, name,
 * serverUrl and sessionId, have only a setter here, and timeDiff has only a getter, so this class
 * gives no read access to the first group.
 */
package com.torvetor.fxynapp.zft;

/**
 * The user of the task-message service, as its login returns it; web pages get it as JSON.
 */
public class Local_user {

	private String id;

	private String loginname;

	private String org_code;

	private int org_id;

	private int user_id;

	private String user_code;

	private String name;

	/**
	 * Both password and encryptPassword are stored; nothing here ties one to the other.
	 */
	private String password;

	private String encryptPassword;

	private String cacheDir;

	private String serverUrl;

	private String sessionId;

	/** Server time less device time, in milliseconds. */
	private long timeDiff;

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	public void setOrg_id(int org_id) {
		this.org_id = org_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public String getCacheDir() {
		return cacheDir;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getTimeDiff() {
		return timeDiff;
	}
}
