package com.callavex.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.callavex.common.util.MLog;

/**
 * 推送绑定结果接收者。
 * A bind result carries the push id in the extra "push_id"; it is kept in bpush_id and in the
 * default preferences under "push_id", where login and rebind read it when bpush_id is empty.
 */
public class MyPushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "MyPushMessageReceiver";
	public static final String EXTRA_PUSH_ID = "push_id";

	/**
	 * 推送id，登录、注册时上传
	 */
	public static String bpush_id = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
		MLog.i(TAG, "push id: " + pushId);
		if (pushId != null && pushId.length() > 0) {
			bpush_id = pushId;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			sp.edit().putString(EXTRA_PUSH_ID, pushId).commit();
		}
	}
}
