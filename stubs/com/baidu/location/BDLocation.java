/*
 * Stand-in for the Baidu location SDK, which is not served: one fix of the device's position.
 */
package com.baidu.location;

/**
 * Only position and accuracy here; the SDK's BDLocation also carries getLocType, address and time.
 */
public class BDLocation {

	private final double latitude;

	private final double longitude;

	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The accuracy, in metres. */
	public float getRadius() {
		return radius;
	}
}
