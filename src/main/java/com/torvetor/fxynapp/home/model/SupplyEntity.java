/*
 * Serializable, so an entry can be handed to another screen through an Intent. Only the
 * coordinates have setters, so they can be filled in later when only the address came with the
 * entry.
 */
package com.torvetor.fxynapp.home.model;

import java.io.Serializable;

/**
 * An offer or a want of the supply map. type is the text the server gives it ("求购" for a want);
 * the coordinates are strings, empty when only the address is known.
 */
public class SupplyEntity implements Serializable {

	private String productName;

	private String createDate;

	private String addr;

	private String remark;

	private String type;

	private String contact;

	private String phone;

	/**
	 * Stored as text. Test for empty first, since empty means unknown, then parse to double before
	 * placing the entry on a map.
	 */
	private String latitude;

	private String longitude;

	public String getProductName() {
		return productName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getAddr() {
		return addr;
	}

	public String getRemark() {
		return remark;
	}

	public String getType() {
		return type;
	}

	public String getContact() {
		return contact;
	}

	public String getPhone() {
		return phone;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
