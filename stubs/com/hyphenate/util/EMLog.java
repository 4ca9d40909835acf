/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's log, which is not served: writes to Android's log.
 */
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
