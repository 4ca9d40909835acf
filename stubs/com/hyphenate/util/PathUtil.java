/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's path helper, which is not served: the folder
 * where the app keeps pictures it makes.
 */
package com.hyphenate.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		// This stub uses a fixed folder and creates it on every call, unlike the SDK, which sets
		// the folder in initDirs.
		File dir = new File(Environment.getExternalStorageDirectory(), "Fxyn/image");
		dir.mkdirs();
		return dir;
	}
}
