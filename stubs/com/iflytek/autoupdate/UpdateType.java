/*
 * Stand-in for the iFlytek update SDK, which is not served: whether an update is there.
 */
package com.iflytek.autoupdate;

public enum UpdateType {
	NoNeed, Normal
}
