/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: a command message's action,
 * a signal to the peer's app that no conversation shows.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

	private final String action;

	public EMCmdMessageBody(String action) {
		this.action = action;
	}

	public String action() {
		return action;
	}
}
