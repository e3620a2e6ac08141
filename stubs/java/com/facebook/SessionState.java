package com.facebook;

/**
 * Stand-in for Facebook SDK 3's SessionState (not served by any registry): the states of a
 * Session.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED
}
