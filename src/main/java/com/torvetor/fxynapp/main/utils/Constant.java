/*
 * Holds string keys layered on top of EaseConstant: item names for new friends, groups, robots and
 * chat rooms, two change-action strings, three account-state markers and a robot message attribute
 * name.
 */
package com.torvetor.fxynapp.main.utils;

import com.hyphenate.easeui.fxynapp.EaseConstant;

/**
 * 常量类
 */

public class Constant extends EaseConstant {

	/**
	 * 新的朋友
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * 群聊
	 */
	public static final String GROUP_USERNAME = "item_groups";
	/**
	 * 聊天机器人
	 */
	public static final String CHAT_ROBOT = "item_robots";

	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

	/**
	 * Account-state keys; the conflict key's value is plain "conflict" with no "account_" or
	 * "user_" prefix.
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACCOUNT_CONFLICT = "conflict";

	public static final String ACCOUNT_FORBIDDEN = "user_forbidden";

	//chat room related
	public static final String CHAT_ROOM = "item_chatroom";

	//robot
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
