/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: the call in progress, with
 * the caller and the text the caller's app attached to it.
 */
package com.hyphenate.chat;

public class EMCallSession {

	private final String remoteName;

	private final String ext;

	boolean answered;

	EMCallSession(String remoteName, String ext) {
		this.remoteName = remoteName;
		this.ext = ext;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public String getExt() {
		return ext;
	}
}
