/*
 * Null-safe emptiness check for any Collection, so callers need not test for null first.
 */
package com.callavex.common.util;

import java.util.Collection;

/**
 * 集合工具类
 */
public class ListUtils {

	private ListUtils() {
	}

	/**
	 * null或没有元素
	 */
	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}
}
