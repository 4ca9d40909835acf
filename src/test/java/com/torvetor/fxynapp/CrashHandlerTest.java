/*
 * Checks that application startup made CrashHandler the default uncaught-exception handler, and
 * that sending earlier reports deletes a report file found in the files directory.
 */
package com.torvetor.fxynapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void theStartInstallsTheReporterWhichHandsOnSavedReports() throws Exception {
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The report is faked as a .cr file holding a single exception line.
		File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.cr");
		try (FileOutputStream out = new FileOutputStream(report)) {
			out.write("java.lang.RuntimeException: boom".getBytes("UTF-8"));
		}
		CrashHandler.getInstance().sendPreviousReportsToServer();
		assertFalse(report.exists());
	}
}
