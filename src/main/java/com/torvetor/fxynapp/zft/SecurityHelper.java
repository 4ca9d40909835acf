/*
 * Computes a hex MD5 digest of a string. MD5 and UTF-8 are both required on every Java platform,
 * so the checked exceptions are only rethrown unchecked.
 */
package com.torvetor.fxynapp.zft;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityHelper {

	/** The MD5 of the UTF-8 text, as 32 lowercase hex digits. */
	public static String EncryptMD5_L32(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into its unsigned value, and %02x keeps
				// the leading zero, so byte -1 gives "ff" and byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
