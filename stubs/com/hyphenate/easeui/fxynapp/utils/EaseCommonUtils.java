/*
 * Stand-in for the EaseUI library's (app fork) helpers, which are not served: the initial letter a
 * contact is listed under.
 */
package com.hyphenate.easeui.fxynapp.utils;

import android.text.TextUtils;

import com.hyphenate.easeui.fxynapp.domain.EaseUser;
import com.hyphenate.util.HanziToPinyin;

import java.util.ArrayList;

public class EaseCommonUtils {

	/** The first letter of the nick (of the user name without one) in pinyin, upper case; "#" if none. */
	public static void setUserInitialLetter(EaseUser user) {
		String name = TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick();
		String letter = "#";
		if (!TextUtils.isEmpty(name) && !Character.isDigit(name.charAt(0))) {
			ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, 1));
			if (tokens.size() > 0 && tokens.get(0).target.length() > 0) {
				char c = Character.toUpperCase(tokens.get(0).target.charAt(0));
				if (c >= 'A' && c <= 'Z') {
					letter = String.valueOf(c);
				}
			}
		}
		user.setInitialLetter(letter);
	}
}
