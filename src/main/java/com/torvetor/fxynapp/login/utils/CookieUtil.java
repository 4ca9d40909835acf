/*
 * Reads and writes the session cookies used by the HTTP layer. Response headers are turned into
 * strings, the values of cookies named R and T are cut out and stored through ConfigDao, and a T
 * value can be sent back on an AsyncHttpClient as a cookie header. Lookup of parsed cookies by
 * name goes through the login manager's cookie store.
 */
package com.torvetor.fxynapp.login.utils;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.db.ConfigDao;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

public class CookieUtil {

	/** Debug标识 */
	private static final String TAG = "CookieUtil";
	/** Cookie拼接分割符 */
	private static final String SEPARATOR = ";";
	/** Cookie */
	private static String ACCOUNT_COOKIE = null;

	/**
	 * 如果有同名不同域的cookie，只取得第一个cookie
	 */
	public static Cookie getCookie(String cookieName) {
		// A null domain matches any domain, so the first cookie with this name in the store wins.
		return getCookie(cookieName, null);
	}

	/**
	 * 根据cookie的名字从cookieStore中查找相应的cookie
	 */
	public static Cookie getCookie(String cookieName, String domain) {
		List<Cookie> cookies = MainManager.getInstance()
				.getLoginManager().getCookieStore().getCookies();
		// A null name or a missing cookie list gives null rather than an exception.
		if (cookieName == null || cookies == null)
			return null;
		for (Cookie cookie : cookies) {
			if (cookieName.equals(cookie.getName())
					&& (domain == null || domain.equals(cookie.getDomain()))) {
				return cookie;
			}
		}
		return null;
	}

	public static String getDomainFromUrl(String urlStr) {
		String domain = null;
		URL url = null;
		// A malformed URL is swallowed, and the method returns null instead of a host.
		try {
			url = new URL(urlStr);
			domain = url.getHost();
		} catch (MalformedURLException e) {

		}
		return domain;
	}

	/**
	 * 从响应头中取出cookie并保存R、T值
	 * @param header
	 */
	public static boolean saveCookie(Header[] header) {

		Log.d(TAG, "saveCookie(HttpResponse response) -->");
		String[] cookies = CookieUtil.getCookie(header);
		return saveCookie(cookies);

	}

	/**
	 * cookies
	 * 
	 * @param cookies
	 * @return true 获取到cookie false
	 */
	public static boolean saveCookie(String[] cookies) {

		boolean btag = false;
		// A null or empty array skips parsing and returns false.
		if (cookies != null && cookies.length > 0) {

			StringBuilder cookieSbT = new StringBuilder();
			StringBuilder cookieSbR = new StringBuilder();

			for (String cookie : cookies) {
				if (TextUtils.isEmpty(cookie))
					continue;
				// Only values beginning with exactly "R=" count; for "R=abc; Path=/" the first ';'
				// is at index 5, so the stored value is "abc".
				int index1 = cookie.startsWith("R=") ? 0 : -1;
				if (index1 >= 0) {
					int index2 = cookie.indexOf(";", index1);
					// Since the value starts with "R=", a ';' cannot be at index 0, so this branch
					// means no ';' was found and the rest of the string is taken.
					if (index2 <= 0) {
						// 当Cookie后面没有;时
						String cookieContent = cookie
								.substring(index1 + "R=".length());
						cookieSbR.append(cookieContent);
						Log.d("TAG", "R==> received");
					} else {
						String cookieContent = cookie.substring(
								index1 + "R=".length(), index2);
						cookieSbR.append(cookieContent);
					}
					// The builder is not reset between headers, so a second R value is appended to
					// the first and the joined text is stored.
					if (!TextUtils.isEmpty(cookieSbR)) {
						 ConfigDao.getInstance().setREToken(cookieSbR.toString());
					}
				}
				// The same cut is made for "T=", and the result is stored with setToken.
				int index3 = cookie.startsWith("T=") ? 0 : -1;
				if (index3 >= 0) {
					int index2 = cookie.indexOf(";", index3);
					if (index2 <= 0) {
						// 当Cookie后面没有;时
						String cookieContent = cookie
								.substring(index3 + "T=".length());
						cookieSbT.append(cookieContent);
						Log.d("TAG", "T==> received");
					} else {
						String cookieContent = cookie.substring(
								index3 + "T=".length(), index2);
						cookieSbT.append(cookieContent);
					}
					if (!TextUtils.isEmpty(cookieSbT)) {
						 ConfigDao.getInstance().setToken(cookieSbT.toString());
					}
				}

			}
			
			// ACCOUNT_COOKIE keeps the R value followed by the T value from this call.
			ACCOUNT_COOKIE = cookieSbR.toString() + cookieSbT.toString();
			Log.d(TAG, "saveCookie(String[] cookies) --> Cookie saved");

			// True when at least one R or T value was found.
			return !TextUtils.isEmpty(ACCOUNT_COOKIE);
		}
		return btag;
	}

	/**
	 * 获取Cookie header的值
	 * 
	 * @param rawCookieStr
	 * @return
	 */
	public static String[] getCookie(Header[] rawCookieStr) {
		String[] cookie = null;
		if (rawCookieStr != null) {

			int iLen = rawCookieStr.length;
			// One slot per header; a header with an empty value leaves its slot null, which
			// saveCookie then skips.
			cookie = new String[iLen];
			for (int i = 0; i < iLen; i++) {
				String str = rawCookieStr[i].getValue();
				if (TextUtils.isEmpty(str)) {

				} else {
					cookie[i] = str;
				}
			}
		}
		return cookie;
	}

	
	public static void setCookie(AsyncHttpClient httpClient,String token){
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(token))
        {
            // Only the T value is sent, in the form "T=" followed by the token.
            httpClient.addHeader("cookie", "T=" + token);
            Log.d("TAG", "cookie:T header set");
        }
	}
	
	/**
	 * 得到重定向的Location地址
	 * 
	 * @param header
	 * @return
	 */
	public static String getRedirectLocation(Header[] header) {
		String location = null;
		// Expects a non-null array; if several Location headers exist the last one wins, and the
		// name match is case-sensitive.
		for (int i = 0; i < header.length; i++) {
			if (header[i].getName().equals("Location")) {
				location = header[i].getValue();
			}
		}
		return location;
	}
}
