/*
 * Holds the profile header figures: nickname, fan count, follow count, uploaded video count and
 * collected video count. Every count is stored as a String, so it can be shown as received without
 * parsing. Implementing Cloneable allows Object.clone to copy these fields without throwing.
 */
package com.callavex.view.mine.vo;

public class Mine implements Cloneable{
	private String userName;//昵称
	private String fansCount;//粉丝数
	private String attentionCount;//关注
	private String videoCount;//上传视频总数
	
	/**
	 * Like the other counts, this is text; callers must parse it before doing any arithmetic.
	 */
	private String collectionCount;//收藏的视频数目
	
	
	public String getCollectionCount() {
		return collectionCount;
	}

	public void setCollectionCount(String collectionCount) {
		this.collectionCount = collectionCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public String getAttentionCount() {
		return attentionCount;
	}

	public String getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(String videoCount) {
		this.videoCount = videoCount;
	}
	
	
	
}
