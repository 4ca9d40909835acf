/*
 * Stand-in for the Baidu map SDK, which is not served: the map's content (markers, the
 * my-location dot, centre and zoom) and its marker-click listener. MapView draws it plainly.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();

	OnMarkerClickListener markerClickListener;

	MyLocationData myLocationData;

	boolean myLocationEnabled;

	MapStatus status;

	private final MapView view;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * The configuration is dropped here; Baidu's map uses it to follow the device, turn with the
	 * compass or draw a custom icon.
	 */
	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.refresh();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.refresh();
	}

	/**
	 * Jumps to the new centre and zoom at once, without the animated move Baidu's map makes.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.refresh();
	}

	public Overlay addOverlay(OverlayOptions options) {
		// Only markers are drawn here, so any other kind of overlay options throws
		// ClassCastException, where Baidu's SDK draws them all.
		MarkerOptions o = (MarkerOptions) options;
		Marker marker = new Marker(o.position, o.icon);
		markers.add(marker);
		view.refresh();
		return marker;
	}
}
