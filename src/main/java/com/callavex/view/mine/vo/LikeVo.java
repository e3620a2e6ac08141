package com.callavex.view.mine.vo;

/**
 * 视频的一条赞。Constructor order is vid, id, uid, nick, time; time is in Unix seconds.
 */
public class LikeVo {
	private String vid;// 视频id
	private String id;// 赞的id，分页游标
	private String uid;// 点赞者uid
	private String nick;// 点赞者昵称
	private String time;// 点赞时间

	public LikeVo(String vid, String id, String uid, String nick, String time) {
		this.vid = vid;
		this.id = id;
		this.uid = uid;
		this.nick = nick;
		this.time = time;
	}

	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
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
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
