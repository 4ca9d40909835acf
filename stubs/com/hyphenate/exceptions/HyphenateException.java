/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, which is not served: the error its calls throw.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

	/**
	 * This stub keeps only a message; the SDK's exception also carries an error code.
	 */
	public HyphenateException(String message) {
		super(message);
	}
}
