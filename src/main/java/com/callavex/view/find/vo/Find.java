/*
 * Holds one video of the find feed as strings with getters and setters. newInstance and clone both
 * return a shallow copy that shares only immutable Strings, so changing the copy's fields leaves
 * the original unchanged.
 */
package com.callavex.view.find.vo;

/**
 * 发现页的一条视频。
 */
public class Find implements Cloneable {
	private String id;// 视频id
	private String uid;// 作者uid
	/**
	 * The time is kept as text, so a caller must parse it to a long and multiply it by 1000 for
	 * APIs that take milliseconds.
	 */
	private String publishTime;// 上传时间，Unix秒
	private String playTimes;// 播放次数（已格式化）
	private String videoUrl;// 视频地址
	private String coverUrl;// 封面地址
	private String lastId;// 分页游标 hotid
	private String nick;// 昵称
	private String title;// 标题
	private String author;// 导演
	private String actors;// 演员，以"/"连接

	/**
	 * 以当前对象为模板复制出一条新的 Find。
	 */
	public Find newInstance() {
		// Same as clone(): the copy keeps every field of this object, so a copy made from a
		// filled-in object starts with its values rather than blank ones.
		return clone();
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

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	/**
	 * 浅拷贝，解析时以一个空模板复制出每一条。
	 */
	@Override
	public Find clone() {
		try {
			return (Find) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot be reached because Find implements Cloneable; rethrowing it as an error
			// keeps the checked exception out of clone's signature.
			throw new AssertionError(e);
		}
	}
}
