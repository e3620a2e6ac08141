/*
 * Holds one addable friend: its source, app and SNS ids, name, phone, icon and invite state. The
 * invite state starts as INVITE and changes only through setInvite, as when a server reply is
 * applied. Setting the name also derives sortLetters from the name's first pinyin letter, which
 * the address book sort compares first.
 */
package com.callavex.common.addfriend;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 可添加的好友：新浪、腾讯微博好友，或（sns为null时）通讯录联系人。
 * invite: 0 is an app user not yet followed, 1 is not an app user (to be invited), 2 is already
 * followed.
 */
public class SnsFriend {

	public static final int ATTENTION = 0;
	public static final int INVITE = 1;
	public static final int ATTENTIONED = 2;

	private final SHARE_MEDIA sns;
	/**
	 * Starts as INVITE; only setInvite changes it.
	 */
	private int invite = INVITE;
	/** 本应用的uid，关注时使用 */
	private String id;
	/** 微博上的uid */
	private String snsUid;
	private String name = "";
	/**
	 * Stays "#" until setName runs, so an unnamed friend sorts last in the address book order.
	 */
	private String sortLetters = "#";
	private String phone;
	private String icon;

	public SnsFriend(SHARE_MEDIA sns) {
		this.sns = sns;
	}

	public SHARE_MEDIA getSns() {
		return sns;
	}

	public int getInvite() {
		return invite;
	}

	public void setInvite(int invite) {
		this.invite = invite;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSnsUid() {
		return snsUid;
	}

	public void setSnsUid(String snsUid) {
		this.snsUid = snsUid;
	}

	public String getName() {
		return name;
	}

	/**
	 * 同时按拼音首字母设置sortLetters（A-Z，其他为#）
	 */
	public void setName(String name) {
		this.name = name == null ? "" : name;
		String pinyin = CharacterParser.getInstance().getSelling(this.name);
		// Example: pinyin starting with "z" gives "Z"; empty pinyin, or a first character that is
		// not A-Z after upper-casing, gives "#".
		String first = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
		sortLetters = first.matches("[A-Z]") ? first : "#";
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
