/*
 * Stand-in for the Baidu map SDK, which is not served: an address to place, within a city.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String address;

	/** Android's geocoder searches the whole address; the city adds nothing. */
	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
