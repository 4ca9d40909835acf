/*
 * Serializable, so a group can be put into an Intent or Bundle and passed between screens. Most
 * fields are read-only. The name, the member list and the more flag have setters, which lets the
 * client rename a group, attach fetched members, or build a synthetic "more" tile.
 */
package com.torvetor.fxynapp.home.model;

import com.torvetor.fxynapp.login.model.UserBean;

import java.io.Serializable;
import java.util.List;

/**
 * A chat group as the server sends it: id is the server's row, groupId the chat service's group;
 * nickName and avatar are the owner's. more is 1 on the grid's "更多" tile.
 */
public class GroupEntity implements Serializable {

	private String id;

	private String groupId;

	private String gName;

	private String gContent;

	private String gLogo;

	private String isJoin;

	private String ownerId;

	private String nickName;

	private String avatar;

	/**
	 * Group members as user beans; null until setMemberList is called or the fields are filled
	 * from outside.
	 */
	private List<UserBean> memberList;

	/**
	 * Defaults to 0. GroupGridAdapter draws an entity set to 1 as the more tile, using a fixed
	 * icon.
	 */
	private int more;

	public String getId() {
		return id;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getgContent() {
		return gContent;
	}

	public String getgLogo() {
		return gLogo;
	}

	public String getIsJoin() {
		return isJoin;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public List<UserBean> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<UserBean> memberList) {
		this.memberList = memberList;
	}

	public int getMore() {
		return more;
	}

	public void setMore(int more) {
		this.more = more;
	}
}
