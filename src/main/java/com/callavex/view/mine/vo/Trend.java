/*
 * Holds one activity notification: who triggered it, about which video and whose video, its type,
 * status and time, and an event id and name that only type 12 uses. rowId ties the object to its
 * table row, while id is the message's own id, so the two must not be mixed up when updating or
 * deleting. clone gives each parsed message its own object.
 */
package com.callavex.view.mine.vo;

/**
 * 一条动态消息，存于 trend_table（TrendMsgDao）。rowId 为表的自增主键。
 */
public class Trend implements Cloneable {
	/**
	 * An Integer rather than an int, so a message not yet saved reads null instead of a misleading
	 * 0.
	 */
	private Integer rowId;// 表主键
	private String id;// 消息id
	private String uid;// 接收者uid
	private String otherUid;// 发起者uid
	private String otherNick;// 发起者昵称
	private String vUid;// 视频作者uid
	private String videoId;// 视频id
	private String videoTitle;// 视频标题
	private String content;// 内容
	/**
	 * Kept as text, so checks against a type such as "12" must use equals, not ==.
	 */
	private String type;// 消息类型
	private String status;// 状态
	private String addTime;// 时间，Unix秒
	private String url;// 视频地址
	private String eventId;// 活动id（类型12）
	private String eventName;// 活动名称（类型12）

	public Integer getRowId() {
		return rowId;
	}

	public void setRowId(Integer rowId) {
		this.rowId = rowId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOtherUid() {
		return otherUid;
	}

	public void setOtherUid(String otherUid) {
		this.otherUid = otherUid;
	}

	public String getOtherNick() {
		return otherNick;
	}

	public void setOtherNick(String otherNick) {
		this.otherNick = otherNick;
	}

	public String getvUid() {
		return vUid;
	}

	public void setvUid(String vUid) {
		this.vUid = vUid;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * 浅拷贝，解析时以一个空模板复制出每一条。
	 */
	@Override
	public Trend clone() {
		try {
			// Copies every field by reference; rowId is an immutable Integer and the rest are
			// Strings, so setters on the copy do not reach the original.
			return (Trend) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
