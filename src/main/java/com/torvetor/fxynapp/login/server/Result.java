/*
 * Describes the outcome of a request only: isSuccess looks at code alone, so a successful Result
 * can still carry a server status other than "200", which callers check separately.
 */
package com.torvetor.fxynapp.login.server;

/**
 * What a request hands its ResultHandler: code 0 with the parsed reply, or code -1 with the
 * failure in info.
 */
public class Result<T> {

	private int code;

	private T data;

	private String info;

	public boolean isSuccess() {
		// A new Result has code 0, so it counts as successful until setCode changes it.
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
