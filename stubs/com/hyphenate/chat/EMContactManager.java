/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's contact manager, which is not served. The chat
 * service tells a user of the contact requests and removals others made: each waits, in memory,
 * until that user is logged in and the app listens.
 */
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	/** What waits for each user: {"invited" or "deleted", from whom, the reason}. */
	private final Map<String, List<String[]>> waiting = new Hashtable<String, List<String[]>>();

	private EMContactListener listener;

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
		deliver();
	}

	/** Asks the user to be a contact of the logged-in user, with a reason they are shown. */
	public void addContact(String username, String reason) throws HyphenateException {
		tell(username, "invited", reason);
	}

	public void deleteContact(String username) throws HyphenateException {
		tell(username, "deleted", null);
	}

	private void tell(String username, String what, String reason) throws HyphenateException {
		String me = EMClient.getInstance().getCurrentUser();
		if (me == null) {
			throw new HyphenateException("not logged in");
		}
		if (username == null || username.equals(me)) {
			throw new HyphenateException("invalid user " + username);
		}
		List<String[]> list = waiting.get(username);
		if (list == null) {
			list = new ArrayList<String[]>();
			waiting.put(username, list);
		}
		list.add(new String[] {what, me, reason});
		deliver();
	}

	/** Hands the logged-in user what waits for them. */
	void deliver() {
		String me = EMClient.getInstance().getCurrentUser();
		List<String[]> list = me == null || listener == null ? null : waiting.remove(me);
		if (list == null) {
			return;
		}
		for (String[] event : list) {
			if ("invited".equals(event[0])) {
				// Listener calls run here on the thread that logged in, set the listener or made
				// the request, not on a thread of the SDK's own as with Hyphenate.
				listener.onContactInvited(event[1], event[2]);
			} else {
				listener.onContactDeleted(event[1]);
			}
		}
	}
}
