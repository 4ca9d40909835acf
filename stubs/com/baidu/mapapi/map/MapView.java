/*
 * Stand-in for the Baidu map SDK's map view, which is not served (the map renderer is not
 * rebuilt): draws the map plainly, a blank sheet centred on the map status (else the first
 * marker, else the dot), the markers as their icons, which a tap hands to the marker-click listener, and the
 * my-location dot.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * The lifecycle calls do nothing here, unlike Baidu's MapView, which pauses, resumes and frees
	 * its map renderer through them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/** Puts a view for every marker and for the dot; onLayout places them. */
	void refresh() {
		removeAllViews();
		for (final Marker marker : map.markers) {
			ImageView icon = new ImageView(getContext());
			icon.setImageBitmap(marker.icon.bitmap);
			icon.setTag(marker.position);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (map.markerClickListener != null) {
						map.markerClickListener.onMarkerClick(marker);
					}
				}
			});
			addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		if (map.myLocationEnabled && map.myLocationData != null) {
			View dot = new View(getContext());
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(Color.rgb(0x1E, 0x88, 0xE5));
			dot.setBackground(circle);
			dot.setTag(new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
			int size = (int) (16 * getResources().getDisplayMetrics().density);
			addView(dot, new LayoutParams(size, size));
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		LatLng centre = map.status != null && map.status.target != null ? map.status.target
				: map.markers.isEmpty() ? (LatLng) (getChildCount() > 0 ? getChildAt(0).getTag() : null)
				: map.markers.get(0).position;
		float zoom = map.status != null ? map.status.zoom : 12;
		// pixels per degree at this zoom, as on a 256-pixel tile map
		double scale = 256 * Math.pow(2, zoom) / 360;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng at = (LatLng) child.getTag();
			// Latitude and longitude share one linear scale here, unlike the Mercator projection
			// of Baidu's map, so points far north or south of the centre sit too near it; the map
			// also has no tiles and cannot be panned or zoomed by touch.
			int x = (right - left) / 2 + (int) ((at.longitude - centre.longitude) * scale) - child.getMeasuredWidth() / 2;
			int y = (bottom - top) / 2 - (int) ((at.latitude - centre.latitude) * scale) - child.getMeasuredHeight();
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
