/*
 * Stand-in for the Baidu map SDK, which is not served: how the my-location dot is shown. The plain
 * map shows a dot in every mode.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	/**
	 * All three arguments are ignored, unlike Baidu's SDK, which follows the device, turns with
	 * the compass or draws the custom icon by them.
	 */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
