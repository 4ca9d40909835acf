/*
 * Plain mutable holder for one menu entry: label, address, drawable resource id and int type.
 */
package com.torvetor.fxynapp.home.model;

public class DiscoryItemData {

	public String name;
	public String url;
	public int imgRes;
	public int type;

	public DiscoryItemData() {
	}

	public DiscoryItemData(String name, String url, int res, int type) {
		this.name = name;
		this.url = url;
		this.imgRes = res;
		this.type = type;
	}
}
