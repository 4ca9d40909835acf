/*
 * Stand-in for the iFlytek update SDK, which is not served (its update server cannot be had):
 * compares the installed version with the latest version it is told (LATEST_VERSION_CODE and
 * LATEST_VERSION_NAME; by default none, so "no update"), and shows a found update in a dialog.
 */
package com.iflytek.autoupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class IFlytekUpdate {

	public static int LATEST_VERSION_CODE = 0;

	public static String LATEST_VERSION_NAME = "";

	private static IFlytekUpdate instance;

	public static synchronized IFlytekUpdate getInstance(Context context) {
		if (instance == null) {
			instance = new IFlytekUpdate();
		}
		return instance;
	}

	/** The check always asks and answers through the listener; the parameters change nothing here. */
	public void setParameter(String key, String value) {
	}

	public void autoUpdate(Context context, IFlytekUpdateListener listener) {
		int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			listener.onResult(1, null);
			return;
		}
		listener.onResult(0, new UpdateInfo(LATEST_VERSION_CODE > installed ? UpdateType.Normal : UpdateType.NoNeed,
				LATEST_VERSION_NAME));
	}

	public void showUpdateInfo(Context context, UpdateInfo info) {
		// This stub only shows the version name with an OK button; the SDK's dialog also lets the
		// user download the update.
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本：" + info.versionName)
				.setPositiveButton("确定", null).show();
	}
}
