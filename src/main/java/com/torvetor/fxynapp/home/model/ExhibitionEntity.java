/*
 * Read-only holder of an entry's title, page URL and optional contact phone; it has getters only
 * and no setters.
 */
package com.torvetor.fxynapp.home.model;

/**
 * An exhibition or a recruiting entry: its title, its page and, for recruiting, the phone to call.
 */
public class ExhibitionEntity {

	private String title;

	private String url;

	private String attrPhone;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getAttrPhone() {
		return attrPhone;
	}
}
