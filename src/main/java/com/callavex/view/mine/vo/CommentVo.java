package com.callavex.view.mine.vo;

/**
 * 视频的一条评论。Constructor order is vid, id, uid, nick, content, riplyUid, riplyNick, time;
 * riplyUid and riplyNick are "" when the comment replies to nobody, time is in Unix seconds.
 */
public class CommentVo {
	private String vid;// 视频id
	private String id;// 评论id
	private String uid;// 评论者uid
	private String nick;// 评论者昵称
	private String content;// 评论内容
	private String riplyUid;// 被回复者uid
	private String riplyNick;// 被回复者昵称
	private String time;// 评论时间

	public CommentVo(String vid, String id, String uid, String nick,
			String content, String riplyUid, String riplyNick, String time) {
		this.vid = vid;
		this.id = id;
		this.uid = uid;
		this.nick = nick;
		this.content = content;
		this.riplyUid = riplyUid;
		this.riplyNick = riplyNick;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getRiplyUid() {
		return riplyUid;
	}
	public void setRiplyUid(String riplyUid) {
		this.riplyUid = riplyUid;
	}
	public String getRiplyNick() {
		return riplyNick;
	}
	public void setRiplyNick(String riplyNick) {
		this.riplyNick = riplyNick;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
