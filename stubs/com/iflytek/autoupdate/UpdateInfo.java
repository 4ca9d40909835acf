/*
 * Stand-in for the iFlytek update SDK, which is not served: the answer of an update check.
 */
package com.iflytek.autoupdate;

public class UpdateInfo {

	private final UpdateType updateType;

	final String versionName;

	UpdateInfo(UpdateType updateType, String versionName) {
		this.updateType = updateType;
		this.versionName = versionName;
	}

	public UpdateType getUpdateType() {
		return updateType;
	}
}
