/*
 * Holds a uid and a nick in private fields, with no accessors.
 */
package com.callavex.view.mine.vo;

public class Actor {
	private String uid;
	private String  nick;
}
