/*
 * Stand-in for the Baidu map SDK, which is not served: an icon for the map.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The map keeps its own copy, so the caller may let this one go. */
	public void recycle() {
	}
}
