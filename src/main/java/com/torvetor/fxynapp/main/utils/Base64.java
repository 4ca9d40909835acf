/*
 * Encodes with NO_WRAP, so the output has no line breaks.
 */
package com.torvetor.fxynapp.main.utils;

/**
 * Base64（不换行），商城登录参数用。
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
