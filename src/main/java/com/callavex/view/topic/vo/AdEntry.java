package com.callavex.view.topic.vo;

import java.io.Serializable;

/**
 * 开屏广告，存于 advertisement_table（AdvertisementDao）。rowId 为表的自增主键。
 * Strings start as "" because the DAO binds every column with bindString, which rejects null, and
 * getAllAd lists the rows whose uid is "". weight starts as "1", so ads without a weight share equal
 * odds in ProbabilityUtil. finished is "true" once the image is saved at filePath.
 */
public class AdEntry implements Serializable, Cloneable {
	private Integer rowId;// 表主键
	private String id = "";// 广告id
	private String imgUrl = "";// 广告图片的url
	private String type = "";// 广告的类型：1活动 2视频 3用户
	private String expireTime = "";// 过期时间，Unix秒
	private String eventId = "";// 跳转到的事件的id
	private String eventName = "";// 跳转到的事件的名称
	private String eventState = "";// 事件的状态，"1"为未开始
	private String eventUid = "";// 事件的uid
	private String vid = "";// 点击后跳转到的视频id
	private String vUid = "";// 视频作者uid
	private String otherUid = "";// 点击后跳转到的用户uid
	private String finished = "false";// 图片是否已下载："true"/"false"
	private String filePath = "";// 图片的本地路径
	private String weight = "1";// 被选中的权重
	private String uid = "";// uid

	private static final long serialVersionUID = 1L;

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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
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

	public String getEventState() {
		return eventState;
	}

	public void setEventState(String eventState) {
		this.eventState = eventState;
	}

	public String getEventUid() {
		return eventUid;
	}

	public void setEventUid(String eventUid) {
		this.eventUid = eventUid;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getvUid() {
		return vUid;
	}

	public void setvUid(String vUid) {
		this.vUid = vUid;
	}

	public String getOtherUid() {
		return otherUid;
	}

	public void setOtherUid(String otherUid) {
		this.otherUid = otherUid;
	}

	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 浅拷贝，解析时以一个空模板复制出每一条。
	 */
	@Override
	public AdEntry clone() {
		try {
			return (AdEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
