/*
 * Serializable, so a whole post, pictures and comments included, can be passed between screens.
 * Identity and content fields are read-only. The viewer flags and the four counters have setters,
 * which lets the client update a post in place after a like, favourite, follow, comment or repost
 * without fetching it again.
 */
package com.torvetor.fxynapp.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post of the 农友圈 feed as the server sends it: fNickName and avatar are the author's,
 * createTime is epoch seconds, readCount a number; isLike, isFavorite and isFollow are
 * "1" or "0" for the user who asked. pictureLlist (sic) holds its pictures.
 */
public class SayingEntity implements Serializable {

	private String id;

	private String uid;

	private String fNickName;

	private String avatar;

	private String createTime;

	private String content;

	private String type;

	private String videoPath;

	private String videoImgPath;

	/**
	 * A number carried as a string, unlike the int counters below; parse it before doing
	 * arithmetic.
	 */
	private String readCount;

	/**
	 * Compare with "1". Flipping a flag means setting "1" or "0" and also adjusting the matching
	 * counter, since nothing here ties the two together.
	 */
	private String isLike;

	private String isFavorite;

	private String isFollow;

	/**
	 * Defaults to 0 if never set; the setters accept any value, negatives included.
	 */
	private int supportCount;

	private int favoriteCount;

	private int commentCount;

	private int repostCount;

	private List<SayingPicEntity> pictureLlist;

	/**
	 * The comments carried with the post. commentCount is a separate value and can differ from
	 * this list's size.
	 */
	private List<SayingCommentEntity> commentList;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getfNickName() {
		return fNickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getVideoImgPath() {
		return videoImgPath;
	}

	public String getReadCount() {
		return readCount;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public int getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getRepostCount() {
		return repostCount;
	}

	public void setRepostCount(int repostCount) {
		this.repostCount = repostCount;
	}

	public List<SayingPicEntity> getPictureLlist() {
		return pictureLlist;
	}

	public List<SayingCommentEntity> getCommentList() {
		return commentList;
	}
}
