/*
 * Serializable, so a comment can go into an Intent or Bundle along with its post. Every field, the
 * time included, is a string and is read only through getters.
 */
package com.torvetor.fxynapp.home.model;

import java.io.Serializable;

/**
 * A comment on a post: uid, nickName and avatar are the writer's; a reply names the user it
 * answers in sourceComUid, sourceComNickName and sourceComAvatar (sourceComUid "0" for a
 * comment on the post itself). createTime is epoch seconds.
 */
public class SayingCommentEntity implements Serializable {

	private String id;

	private String uid;

	private String nickName;

	private String avatar;

	private String content;

	/**
	 * Holds seconds, not milliseconds, so multiply by 1000 before building a java.util.Date.
	 */
	private String createTime;

	/**
	 * Compare with "0" as a string to tell a reply from a top-level comment.
	 */
	private String sourceComUid;

	private String sourceComNickName;

	private String sourceComAvatar;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSourceComUid() {
		return sourceComUid;
	}

	public String getSourceComNickName() {
		return sourceComNickName;
	}

	public String getSourceComAvatar() {
		return sourceComAvatar;
	}
}
