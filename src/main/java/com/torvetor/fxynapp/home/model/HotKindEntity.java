/*
 * Read-only holder of a hot kind's name, picture URL and mall page URL; HotKindAdapter shows the
 * first two.
 */
package com.torvetor.fxynapp.home.model;

/**
 * A hot kind of goods on the home page: its name, picture and its page in the mall.
 */
public class HotKindEntity {

	private String name;

	private String imgUrl;

	private String url;

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}
}
