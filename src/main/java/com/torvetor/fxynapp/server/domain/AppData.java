/*
 * A plain bean: five string fields with unchecked getters and setters, all null until set. Being
 * Serializable, it can go into an Intent extra as it is.
 */
package com.torvetor.fxynapp.server.domain;

import java.io.Serializable;

/**
 * An app of the app store: its page url, its logo, and a line about it.
 */
public class AppData implements Serializable {

	private String id;

	private String name;

	private String url;

	/**
	 * AppAdapter loads this as the cell's image.
	 */
	private String logourl;

	private String introduce;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}
