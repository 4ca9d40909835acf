/*
 * Holds one user's profile as parsed from the server's JSON, and is Serializable. Most fields are
 * read-only. Only userId, mobile, type, nickName, avatar and isFollow have setters, which let a
 * held copy be updated after a local change; SubmitPersonInfoActivity sets nickName on the current
 * user after a successful rename, for example.
 */
package com.torvetor.fxynapp.login.model;

import com.torvetor.fxynapp.home.model.GroupEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it. Which id is filled depends on the call: userId for the user
 * itself, uid for a follow, fansId for a fan, id for a contact. type is "1" for a farmer and "2"
 * for an expert; the counts are strings.
 */
public class UserBean implements Serializable {

	private String userId;

	private String uid;

	private String fansId;

	private String id;

	private String mobile;

	private String type;

	private String hxPassword;

	private String nickName;

	private String avatar;

	private String motto;

	/**
	 * Spelled lable as it stands; filling by field name means the field must keep the name of its
	 * JSON key.
	 */
	private String lable;

	private String isFollow;

	private String userLv;

	private String specialistLv;

	/**
	 * Counts arrive as strings, so callers must parse them before doing any arithmetic.
	 */
	private String fansCount;

	private String weiboCount;

	private String readCount;

	private String likeCount;

	/**
	 * Left null when the reply carries no list, so callers check for null before iterating.
	 */
	private List<GroupEntity> groupList;

	private String address;

	private String variety;

	private String areaSize;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUid() {
		return uid;
	}

	public String getFansId() {
		return fansId;
	}

	public String getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHxPassword() {
		return hxPassword;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMotto() {
		return motto;
	}

	public String getLable() {
		return lable;
	}

	public String getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public String getUserLv() {
		return userLv;
	}

	public String getSpecialistLv() {
		return specialistLv;
	}

	public String getFansCount() {
		return fansCount;
	}

	public String getWeiboCount() {
		return weiboCount;
	}

	public String getReadCount() {
		return readCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public List<GroupEntity> getGroupList() {
		return groupList;
	}

	public String getAddress() {
		return address;
	}

	public String getVariety() {
		return variety;
	}

	public String getAreaSize() {
		return areaSize;
	}
}
