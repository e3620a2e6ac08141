package com.callavex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences工具类。
 * Everything lives in the "config" file, the same one that Utils reads uid and nick from.
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "config";

	private PreferencesUtils() {
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return getSp(context).edit().putString(key, value).commit();
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getSp(context).getString(key, defaultValue);
	}

	/**
	 * Writes every entry in one commit.
	 */
	public static boolean putMaps(Context context, Map<String, String> map) {
		SharedPreferences.Editor editor = getSp(context).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		return editor.commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		return getSp(context).edit().putInt(key, value).commit();
	}

	public static boolean putLong(Context context, String key, long value) {
		return getSp(context).edit().putLong(key, value).commit();
	}

	/**
	 * @return the value, or -1 when the key is absent
	 */
	public static long getLong(Context context, String key) {
		return getSp(context).getLong(key, -1);
	}

	public static boolean putFloat(Context context, String key, float value) {
		return getSp(context).edit().putFloat(key, value).commit();
	}

	/**
	 * @return the value, or -1 when the key is absent
	 */
	public static float getFloat(Context context, String key) {
		return getSp(context).getFloat(key, -1);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getSp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getSp(context).getBoolean(key, defaultValue);
	}
}
