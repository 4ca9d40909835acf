/*
 * Stand-in for the Baidu location SDK, which is not served: the device's location, handed on to
 * Android's location service (GPS when asked for, else the network), each fix to the listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {

	private final LocationManager locationManager;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Hands on the last known fix at once, then every new one; without the permission, none. */
	public void start() {
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		// Failures deliver nothing, whereas the Baidu SDK still sends a BDLocation whose
		// getLocType names the error.
		try {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				onLocationChanged(last);
			}
			// Updates repeat for any scanSpan, whereas the Baidu SDK locates just once when it is
			// under 1000.
			locationManager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			// no permission, or no such provider on this device
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
