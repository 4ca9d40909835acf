/*
 * Read-only holder for an expert application built from the server's JSON; it has no setters, so
 * its fields are filled only by deserialization.
 */
package com.torvetor.fxynapp.login.model;

/**
 * The user's application to become an expert. status is "9" while it waits for review and "1"
 * once accepted; label holds the tag names.
 */
public class ApplyExpertEntity {

	/**
	 * A string compared by value, such as "9" or "1", not a number.
	 */
	private String status;

	private String avatar;

	private String realName;

	private String motto;

	private String label;

	private String frontPath;

	private String backPath;

	public String getStatus() {
		return status;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRealName() {
		return realName;
	}

	public String getMotto() {
		return motto;
	}

	public String getLabel() {
		return label;
	}

	public String getFrontPath() {
		return frontPath;
	}

	public String getBackPath() {
		return backPath;
	}
}
