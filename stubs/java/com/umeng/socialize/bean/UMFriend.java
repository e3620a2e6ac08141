package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's UMFriend (not served by any registry): a friend of the
 * signed-in account on a platform.
 */
public class UMFriend {
	private final String fid;
	private final String name;
	private final String icon;

	public UMFriend(String fid, String name, String icon) {
		this.fid = fid;
		this.name = name;
		this.icon = icon;
	}

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
