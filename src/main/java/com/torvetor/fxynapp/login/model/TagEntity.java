/*
 * Read-only holder filled from the server's JSON; code and name have getters only.
 */
package com.torvetor.fxynapp.login.model;

/**
 * An expert tag to choose from: its code and its name.
 */
public class TagEntity {

	private String code;

	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
