/*
 * Stand-in for the Baidu map SDK, which is not served: places an address, handed on to Android's
 * Geocoder; the answer reaches the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(option.address, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					deliver(addresses);
				}

				@Override
				public void onError(String errorMessage) {
					deliver(null);
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						deliver(geocoder.getFromLocationName(option.address, 1));
					} catch (IOException e) {
						deliver(null);
					}
				}
			}).start();
		}
		return true;
	}

	private void deliver(List<Address> found) {
		final GeoCodeResult result = new GeoCodeResult();
		if (found != null && !found.isEmpty()) {
			// The point is in the coordinates Android's geocoder gives, not converted to Baidu's
			// BD09 or GCJ02 as the SDK's own result would be.
			result.location = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
	}
}
