/*
 * Stand-in for the iFlytek update SDK, which is not served: hears an update check's answer.
 */
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {

	void onResult(int errorcode, UpdateInfo result);
}
