/*
 * Installs itself as the process-wide uncaught-exception handler and forwards crash information to
 * the analytics service through MobclickAgent. init must run first, because it stores the context
 * every other method uses and saves the previous default handler for chaining. On a crash,
 * uncaughtException reports the throwable, then either hands off to the previous handler or ends
 * the process itself. handleCrashInfo builds a JSON report from version data, a trace capped at
 * 1024 characters plus the app's own frame, and device info. sendPreviousReportsToServer uploads
 * and deletes leftover '.cr' files in the app's files directory.
 */
package com.torvetor.fxynapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvetor.fxynapp.main.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	 /**
	  * Cap on the characters of stack trace kept in a handleCrashInfo report; a value of zero or
	  * less would turn truncation off.
	  */
	 private static final int MAX_STACK_TRACE_LENGTH = 1024;
 
	 private static final String STACK_TRACE = "stacktrace";
	 
	 private static final String VERSION_NAME = "versionName";
	 
	 private static final String VERSION_CODE = "versionCode";
	
	 private static final String DEVICE_MANUFACTURER = "devicemanufacturer";
	
	 private static final String DEVICE_MODEL = "devicemodel";
	 
	 private static final String ANDROID_VERSION = "androidVersion";
	 
	 /**
	  * Suffix that marks files in the app's files directory as pending crash reports for
	  * sendPreviousReportsToServer.
	  */
	 private static final String CRASH_REPORTER_EXTENSION = ".cr";
	 
	 private static final String TAG = "CrashHandler";

	/**
	 * Sets the result of handleException, and so whether a crash is passed to the previous handler
	 * (false) or ends the process here (true); it also gates the extra log line.
	 */
	private boolean DEBUG = false;

	private static CrashHandler instance;

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	private static final String DEVICE_IMEI = "deviceimei";

	private CrashHandler() {
	}

	public void setDebug(boolean d) {
		DEBUG = d;
	}

	/**
	 * Creates the single instance on the first call; later calls return that same object.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;

		// The earlier handler is read before it is replaced, so crashes this class does not end
		// itself can still reach it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With DEBUG false, handleException returns false and the crash goes to the previous
		// handler; if no handler was saved, or DEBUG is true, the process is ended here.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Leaves a three-second window between reporting the error and killing the
				// process; an interrupt only shortens the wait.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			// A null throwable is not reported, but the return value still follows DEBUG, so the
			// caller picks the same path.
			return DEBUG;
		}
		MobclickAgent.reportError(mContext, ex);	
		if (DEBUG) {	
			Log.e(TAG, ex.getMessage());	
		}

		return DEBUG;
	}

	public void sendPreviousReportsToServer() {
		sendCrashReportsToServer(mContext);
	}

	/**
	 * A TreeSet sorts the file names lexicographically, so reports are sent in a stable order; a
	 * null list from the directory is treated as no files.
	 */
	private void sendCrashReportsToServer(Context ctx) {
		String[] crFiles = getCrashReportFiles(ctx);
		if (crFiles != null && crFiles.length > 0) {
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File cr = new File(ctx.getFilesDir(), fileName);
				sendReport(cr);
			}
		}
	}

	private void sendReport(File file) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader breader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), Charset.forName("utf-8")));
			// Reads one character at a time while the reader reports data ready; a read failure is
			// only printed, and whatever was read so far is kept.
			while (breader.ready()) {
				sb.append((char) breader.read());
			}
			breader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty or unreadable files are skipped, so they are never deleted.
		if (!TextUtils.isEmpty(sb.toString())) {
			postReportImmediately(file, sb.toString());
		}
	}

	private void postReportImmediately(File file, String log) {
		MobclickAgent.reportError(mContext, log);
		// The file is deleted after reporting, so the next call does not send it again.
		file.delete();
	}

	private String[] getCrashReportFiles(Context ctx) {
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		};
		return filesDir.list(filter);
	}

	public void handleCrashInfo(Throwable throwable) {

		String stackTrace = null;

		try {
			if (throwable != null) {
				JSONObject appData = new JSONObject();
				// putValue leaves out keys whose value is null, so a missing version name is
				// written as the text 'not set' instead.
				putValue(appData, VERSION_NAME, Utils.getVersionName(mContext) == null ? "not set" : Utils.getVersionName(mContext));
				putValue(appData, VERSION_CODE, String.valueOf(Utils.getVersionCode(mContext)));
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				// Writes the throwable's trace, then each cause in the chain in turn, into one
				// string.
				throwable.printStackTrace(printWriter);
				Throwable cause = throwable.getCause();
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				printWriter.close();
				stackTrace = result.toString();

				Log.e(TAG, "Unexpected exception caught in handler: " + stackTrace);
				boolean appendRomInfo = true;
				int maxStackTraceLength = MAX_STACK_TRACE_LENGTH;
				StringBuilder stackTraceLog;
				// Example: a 3000-character trace keeps only characters 0 to 1023.
				if (maxStackTraceLength > 0 && stackTrace.length() > maxStackTraceLength) {
					stackTraceLog = new StringBuilder(stackTrace.substring(0, maxStackTraceLength));
				} else {
					stackTraceLog = new StringBuilder(stackTrace);
				}
				String appStackTracePart = "at " + Utils.getPackageName(mContext);
				// If the truncated trace lost the app's own frame, append that line from the full trace
				if (stackTraceLog.indexOf(appStackTracePart) < 0) {
					int nextLineIdx = stackTrace.indexOf(appStackTracePart);
					if (nextLineIdx < 0) {
						appStackTracePart = "at " + Utils.getPackageName(mContext);
						nextLineIdx = stackTrace.indexOf(appStackTracePart);
					}
					if (nextLineIdx >= 0) {
						// Example: if the app frame starts at index 2000, the copied line begins
						// at the newline before index 2000, so the appended text carries that
						// newline as well as the one added below.
						int curLineIdx = stackTrace.lastIndexOf("\n", nextLineIdx);
						if (curLineIdx < 0) { 
							curLineIdx = 0;
						}
						// Searching from just past the matched prefix finds the end of the frame
						// line; with no later newline, the line runs to the end of the trace.
						nextLineIdx = stackTrace.indexOf("\n", appStackTracePart.length() + nextLineIdx);
						if (nextLineIdx < 0) { 
							nextLineIdx = stackTrace.length();
						}
						String appLine = stackTrace.substring(curLineIdx, nextLineIdx);
						stackTraceLog.append("\n").append(appLine);
					}
				}
				if (appendRomInfo) {
					// Device info from prepareRomInfo is appended to the trace text, not stored
					// under its own JSON key.
					stackTraceLog.append("\n").append(prepareRomInfo(mContext));
				}
				putValue(appData, STACK_TRACE, stackTraceLog.toString());
				
				MobclickAgent.reportError(mContext, appData.toString());	
			}
		} catch (Throwable e) {
			Log.e(TAG, "Error while retrieving stack trace", e);
		}
	}

	/**
	 * Checks whether searchString occurs in the stack trace before maxPos
	 * @param stackTrace Stack trace to be analyzed
	 * @param searchString Part of the string which we should look for in the stack trace string
	 * @param maxPos Maximum position of searchString in the stack trace
	 * @return 'true' if searchString is found at position less than maxPos
	 */
	private static boolean shouldExtendStackTraceLength(String stackTrace,
			String searchString, int maxPos) {
		int pos = stackTrace.indexOf(searchString);
		return (pos >= 0 && pos < maxPos);
	}

	/**
	 * Prepares info about the ROM for the crash report
	 */
	private static String prepareRomInfo(Context context) {
		// Stays null if building the JSON fails, so callers may receive null.
		String romInfoStr = null;
		try {
			JSONObject romInfo = new JSONObject();
			putValue(romInfo, ANDROID_VERSION, String.valueOf(Utils.ANDROID_SDK_VERSION));
			putValue(romInfo, DEVICE_MODEL, Utils.MODEL);
			putValue(romInfo, DEVICE_MANUFACTURER, Utils.MANUFACTURER);
			romInfoStr = romInfo.toString();
		} catch (Throwable t) {
		}
		return romInfoStr;
	}

	/**
	 * Puts the value in the specified JSONObject if it is not null.
	 */
	private static void putValue(JSONObject jo, String key, Object value)
			throws JSONException {
		if (value != null) {
			jo.put(key, value);
		}
	}

}
