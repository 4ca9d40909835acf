/*
 * Callers parse the raw reply into this type to read status, then serialize data again and parse
 * it into their own type, as NewFriendsMsgActivity does for UserInfo.
 */
package com.torvetor.fxynapp.login.server;

/**
 * The server's reply: status "200" is success, any other status comes with msg; data is the
 * payload, which callers convert to their own types.
 */
public class JsonResultEntity {

	private String status;

	private String msg;

	private Object data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}
}
