/*
 * Reads the active network from ConnectivityManager and reduces it to one of three strings.
 */
package com.torvetor.fxynapp.zft;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceHelper {

	/** "no" when offline, else "wifi" or "mobile". */
	public static String GetNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "no";
		}
		// Any connected type other than Wi-Fi, such as ethernet, is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
