package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry): the
 * analytics service is not rebuilt, so page times and events are only written to the local log.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** Marks the start of a page (an Activity coming to the front). */
	public static void onResume(Context context) {
		Log.d(TAG, "page start: " + context.getClass().getSimpleName());
	}

	/** Marks the end of a page. */
	public static void onPause(Context context) {
		Log.d(TAG, "page end: " + context.getClass().getSimpleName());
	}

	/** Counts one occurrence of the event eventId. */
	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event: " + eventId);
	}
}
