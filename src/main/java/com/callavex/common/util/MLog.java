/*
 * Wraps android.util.Log so every call is dropped while the public static DEBUG flag is false;
 * because the flag is mutable rather than final, changing it at run time switches all later
 * logging at once, and tags and throwables pass through unchanged.
 */
package com.callavex.common.util;

import android.util.Log;

/**
 * 日志工具类，统一开关。
 * A null message is logged as "null" instead of making Log throw.
 */
public class MLog {

	/**
	 * 是否输出日志
	 */
	public static boolean DEBUG = true;

	private MLog() {
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg), tr);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
