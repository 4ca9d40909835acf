/*
 * Stand-in for the Baidu map SDK, which is not served: a change of the map's centre and zoom.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
