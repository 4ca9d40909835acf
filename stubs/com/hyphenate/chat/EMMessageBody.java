/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: what a message carries.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
