/*
 * Intent extra keys for the page URL, its title and logo.
 */
package com.torvetor.fxynapp.common.webview;

public class WebViewConstants {
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String LOGO = "logo";
}
