/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's call manager, which is not served. There is no
 * voice or video here: a call is its session, announced to the app by the SDK's incoming-call
 * broadcast, then answered, rejected or ended.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.exceptions.HyphenateException;

public class EMCallManager {

	private EMCallSession currentCallSession;

	public String getIncomingCallBroadcastAction() {
		return "com.hyphenate.action.incomingcall";
	}

	/** The call in progress; null when there is none. */
	public EMCallSession getCurrentCallSession() {
		return currentCallSession;
	}

	/**
	 * The chat service's side: a user calls the logged-in user ("voice" or "video"); the app hears
	 * of it through the broadcast, with the caller as "from".
	 */
	public void onIncomingCall(Context context, String from, String type, String ext) {
		currentCallSession = new EMCallSession(from, ext);
		context.sendBroadcast(new Intent(getIncomingCallBroadcastAction()).setPackage(context.getPackageName())
				.putExtra("from", from).putExtra("type", type));
	}

	public void answerCall() throws HyphenateException {
		if (currentCallSession == null || currentCallSession.answered) {
			throw new HyphenateException("no call to answer");
		}
		currentCallSession.answered = true;
	}

	public void rejectCall() throws HyphenateException {
		if (currentCallSession == null || currentCallSession.answered) {
			throw new HyphenateException("no call to reject");
		}
		currentCallSession = null;
	}

	public void endCall() throws HyphenateException {
		if (currentCallSession == null) {
			throw new HyphenateException("no call");
		}
		currentCallSession = null;
	}
}
