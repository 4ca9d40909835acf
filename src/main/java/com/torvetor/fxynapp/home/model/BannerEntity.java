/*
 * Read-only holder of one banner's title, picture URL and target URL; it exposes getters only.
 */
package com.torvetor.fxynapp.home.model;

/**
 * A banner of the home page: its title, picture and the page it opens.
 */
public class BannerEntity {

	private String title;

	private String imgUrl;

	private String url;

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}
}
