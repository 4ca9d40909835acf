/*
 * Serializable record for one like, with every field a string and plain getters and setters.
 * SupportsAllListAdapter shows the liker's avatar, nickName and createTime, and the liked post's
 * weiboAvatar, weiboNickName and weiboContent. It uses uid and userType to route avatar taps, and
 * status with sourceComWeiboId to choose between a deleted notice and opening the post.
 */
package com.torvetor.fxynapp.home.model;

import java.io.Serializable;

public class SupportsEntity implements Serializable {

	/**
	 * Set explicitly so instances serialized by one build still deserialize in another, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -443402583898101895L;
	private String avatar;
	private String content;
	/**
	 * Stored as text, but the adapter converts it with Long.parseLong, so it has to hold a whole
	 * number.
	 */
	private String createTime;
	private String id;
	private String nickName;
	private String sourceComAvatar;
	private String sourceComContent;
	private String sourceComCreateTime;
	private String sourceComId;
	private String sourceComNickName;
	private String sourceComUid;
	/**
	 * Sent as the weiboId extra when the adapter opens the post detail screen.
	 */
	private String sourceComWeiboId;
	/**
	 * The adapter compares it with "-1" to show the deleted notice and block opening the post; any
	 * other value, null included, counts as present.
	 */
	private String status;
	private String toCommentId;
	private String toMemberId;
	private String type;
	/**
	 * Compared with the signed-in user's id to route a tap on the avatar to that user's own
	 * profile screen.
	 */
	private String uid;
	/**
	 * The value "2" sends an avatar tap to the expert detail screen; other values open the user
	 * info screen.
	 */
	private String userType;
	private String weiboAttachId;
	/**
	 * Loaded into the post image only when status is not "-1".
	 */
	private String weiboAvatar;
	private String weiboContent;
	private String weiboId;
	/**
	 * Shown with an "@" prefix.
	 */
	private String weiboNickName;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSourceComAvatar() {
		return sourceComAvatar;
	}

	public void setSourceComAvatar(String sourceComAvatar) {
		this.sourceComAvatar = sourceComAvatar;
	}

	public String getSourceComContent() {
		return sourceComContent;
	}

	public void setSourceComContent(String sourceComContent) {
		this.sourceComContent = sourceComContent;
	}

	public String getSourceComCreateTime() {
		return sourceComCreateTime;
	}

	public void setSourceComCreateTime(String sourceComCreateTime) {
		this.sourceComCreateTime = sourceComCreateTime;
	}

	public String getSourceComId() {
		return sourceComId;
	}

	public void setSourceComId(String sourceComId) {
		this.sourceComId = sourceComId;
	}

	public String getSourceComNickName() {
		return sourceComNickName;
	}

	public void setSourceComNickName(String sourceComNickName) {
		this.sourceComNickName = sourceComNickName;
	}

	public String getSourceComUid() {
		return sourceComUid;
	}

	public void setSourceComUid(String sourceComUid) {
		this.sourceComUid = sourceComUid;
	}

	public String getSourceComWeiboId() {
		return sourceComWeiboId;
	}

	public void setSourceComWeiboId(String sourceComWeiboId) {
		this.sourceComWeiboId = sourceComWeiboId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getToCommentId() {
		return toCommentId;
	}

	public void setToCommentId(String toCommentId) {
		this.toCommentId = toCommentId;
	}

	public String getToMemberId() {
		return toMemberId;
	}

	public void setToMemberId(String toMemberId) {
		this.toMemberId = toMemberId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getWeiboAttachId() {
		return weiboAttachId;
	}

	public void setWeiboAttachId(String weiboAttachId) {
		this.weiboAttachId = weiboAttachId;
	}

	public String getWeiboAvatar() {
		return weiboAvatar;
	}

	public void setWeiboAvatar(String weiboAvatar) {
		this.weiboAvatar = weiboAvatar;
	}

	public String getWeiboContent() {
		return weiboContent;
	}

	public void setWeiboContent(String weiboContent) {
		this.weiboContent = weiboContent;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public String getWeiboNickName() {
		return weiboNickName;
	}

	public void setWeiboNickName(String weiboNickName) {
		this.weiboNickName = weiboNickName;
	}

	/**
	 * Static accessor that only returns the constant; Java serialization reads the field, not this
	 * method.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
