/*
 * Holds one user's profile as shown on the profile page, with counts kept as strings exactly as
 * parsed, plus an int relation code.
 */
package com.callavex.view.other.vo;

/**
 * @描述：用户信息model类
 * 
 */
public class Other implements Cloneable{
	private String attentionCount;// 关注数量
	private String fansCount;// 粉丝数量
	private String uid;// 用户uid
	/**
	 * Filled only with a value that parsed as an integer.
	 */
	private String videoCount;
	private String userName;
	/**
	 * 0 = no relation, 1 = follows only, 2 = fan only, 3 = both, as set by the profile parser;
	 * defaults to 0.
	 */
	private int attentionType; //关注状态
	
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}
	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}
	
	public String getUid() {
		return uid;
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
	public int getAttentionType() {
		return attentionType;
	}
	public void setAttentionType(int attentionType) {
		this.attentionType = attentionType;
	}
	
	
	
}
