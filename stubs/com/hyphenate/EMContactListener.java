/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: what the chat service tells
 * the app about its user's contacts.
 */
package com.hyphenate;

public interface EMContactListener {

	void onContactInvited(String username, String reason);

	void onContactDeleted(String username);
}
