/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's group manager, which is not served. The groups
 * themselves are made and changed by the app's server.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.Hashtable;
import java.util.Map;

public class EMGroupManager {

	/** The requests to join each group, waiting for its owner: the applicant and the reason. */
	private final Map<String, Map<String, String>> applications = new Hashtable<String, Map<String, String>>();

	/** Everything is in memory already; kept for the SDK's call order. */
	public void loadAllGroups() {
	}

	/** Asks the owner of the group to let the logged-in user in. */
	public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
		String me = EMClient.getInstance().getCurrentUser();
		if (me == null) {
			throw new HyphenateException("not logged in");
		}
		Map<String, String> group = applications.get(groupId);
		if (group == null) {
			group = new Hashtable<String, String>();
			applications.put(groupId, group);
		}
		// Only recorded; no owner hears of it, unlike Hyphenate's service, which calls the owner's
		// group listener.
		group.put(me, reason);
	}

	/** The owner takes a member out of the group: the group's conversation leaves that member's chats. */
	public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
		if (EMClient.getInstance().getCurrentUser() == null) {
			throw new HyphenateException("not logged in");
		}
		// Needs no owner or admin rights here, unlike Hyphenate's service.
		EMClient.getInstance().chatManager().of(username).remove(groupId);
	}
}
