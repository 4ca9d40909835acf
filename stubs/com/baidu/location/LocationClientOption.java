/*
 * Stand-in for the Baidu location SDK, which is not served: how fixes are asked for.
 */
package com.baidu.location;

/**
 * setCoorType ignores its argument here, unlike Baidu's SDK, which converts fixes into the
 * coordinate system it names.
 */
public class LocationClientOption {

	boolean openGps;

	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The device's fixes are what they are; no other coordinate system is offered. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
