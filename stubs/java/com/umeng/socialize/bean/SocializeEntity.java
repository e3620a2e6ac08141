package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SocializeEntity (not served by any registry): the share
 * entity of one service, named by its descriptor, handed to share listeners.
 */
public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		return "SocializeEntity[" + descriptor + "]";
	}
}
