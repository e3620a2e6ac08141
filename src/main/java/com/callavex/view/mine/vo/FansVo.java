/*
 * Value holder for one fan, with the same shape as AttentionVo except that the uid field is
 * fansUid. The constructor sets all five fields, and each one has a getter and setter. The follow
 * and fan flags are kept as strings.
 */
package com.callavex.view.mine.vo;

public class FansVo {
	private String nick;
	private String fansUid;
	private String sign;
	private String isFollow;
	private String isFans;
	
	public FansVo(String nick, String fansUid, String sign, String isFollow,
			String isFans) {
		this.nick = nick;
		this.fansUid = fansUid;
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
	public String getFansUid() {
		return fansUid;
	}
	public void setFansUid(String fansUid) {
		this.fansUid = fansUid;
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
