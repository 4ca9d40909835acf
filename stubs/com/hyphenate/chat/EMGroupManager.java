/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's group manager, which is not served. The groups
 * themselves are made and changed by the app's server.
 */
package com.hyphenate.chat;

public class EMGroupManager {

	/** Everything is in memory already; kept for the SDK's call order. */
	public void loadAllGroups() {
	}
}
