/*
 * Stand-in for the Baidu map SDK, which is not served: its start-up. The map is a renderer that
 * is not rebuilt; the stand-ins keep the application context that icons and geocoding need.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * Does nothing here, unlike Baidu's SDK, which sets the coordinate system that map and search
	 * calls use.
	 */
	public static void setCoordType(CoordType type) {
	}

	public static Context getContext() {
		return context;
	}
}
