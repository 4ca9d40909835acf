/*
 * Static helpers for network state, dp-to-pixel conversion, and app and device facts; lookups that
 * fail give null, false or 0 instead of throwing.
 */
package com.torvetor.fxynapp.main.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network state, screen units, and what a crash report says of the app and the device.
 */
public class Utils {

	/**
	 * Read once, when the class loads.
	 */
	public static final int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;

	public static final String MODEL = Build.MODEL;

	public static final String MANUFACTURER = Build.MANUFACTURER;

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service counts as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Whether a network is connected. */
	public static boolean currentNetState(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** Whether the connected network is Wi-Fi. */
	public static boolean currentNettype(Context context) {
		NetworkInfo info = activeNetwork(context);
		// True only for a connected Wi-Fi network; any other type, or none, gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds: 3dp at density 1.5 is 4.5, and adding 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? null : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}
}
