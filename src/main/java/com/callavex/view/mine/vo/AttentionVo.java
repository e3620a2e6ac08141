/*
 * Value holder for one followed user. It carries the nick, uid, signature and two flags, all set
 * by the constructor and exposed through getters and setters. The follow and fan flags are
 * strings, not booleans, so callers compare their text.
 */
package com.callavex.view.mine.vo;

public class AttentionVo {
	
	private String nick;
	private String AttentionUid;
	private String sign;
	private String isFollow;//是否关注标识
	private String isFans;//是否为粉丝
	
	public AttentionVo(String nick, String attentionUid, String sign,
			String isFollow, String isFans) {
		this.nick = nick;
		// The field starts with a capital letter, so it differs from the parameter and needs no
		// this qualifier.
		AttentionUid = attentionUid;
		this.sign = sign;
		this.isFollow = isFollow;
		this.isFans = isFans;
	}
	
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAttentionUid() {
		return AttentionUid;
	}
	public void setAttentionUid(String attentionUid) {
		AttentionUid = attentionUid;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getIsFollow() {
		return isFollow;
	}
	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}
	public String getIsFans() {
		return isFans;
	}
	public void setIsFans(String isFans) {
		this.isFans = isFans;
	}
	
}
