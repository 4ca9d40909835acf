/*
 * Stand-in for the Baidu map SDK, which is not served: its start-up. The map is a renderer that
 * is not rebuilt, so there is nothing to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}

	public static void setCoordType(CoordType type) {
	}
}
