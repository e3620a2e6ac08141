/*
 * Holds one of the user's own videos as string fields filled through setters, including a play
 * count and a description that the collected-video type does not carry. clone gives each parsed
 * entry its own object, so later setter calls on one entry never show up in another.
 */
package com.callavex.view.mine.vo;

/**
 * 我的作品页（MineVideoActivity）的一条视频。
 */
public class MineVideo implements Cloneable {
	private String id;// 视频id
	private String uid;// 作者uid
	/**
	 * Unix seconds as text; nothing here parses it, and an unset value reads null.
	 */
	private String publishTime;// 上传时间，Unix秒
	private String playTimes;// 播放次数
	private String url;// 视频地址
	private String cover;// 封面地址
	private String last_id;// 分页游标
	private String nick;// 昵称
	private String title;// 标题
	private String description;// 描述
	private String author;// 导演
	private String actors;// 演员，以"/"连接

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getLast_id() {
		return last_id;
	}

	public void setLast_id(String last_id) {
		this.last_id = last_id;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
	public MineVideo clone() {
		try {
			// Object.clone copies each field by reference; all fields are immutable Strings, so
			// the copy can be changed through its setters without affecting the source.
			return (MineVideo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable; it only satisfies the checked
			// exception.
			throw new AssertionError(e);
		}
	}
}
