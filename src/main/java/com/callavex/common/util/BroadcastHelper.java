package com.callavex.common.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.callavex.common.constants.GloablParams;

/**
 * 应用内（本地）广播，只在本进程内传递。
 * Uses the application context in GloablParams.CONTEXT, so MainApplication must have started.
 */
public class BroadcastHelper {

	private BroadcastHelper() {
	}

	private static LocalBroadcastManager getManager() {
		return LocalBroadcastManager.getInstance(GloablParams.CONTEXT);
	}

	/**
	 * 发送本地广播
	 *
	 * @param action 广播的action
	 * @param key    附带数据的键，null表示不带数据
	 * @param value  附带的数据
	 */
	public static void sendLocalBroadCast(String action, String key, String value) {
		Intent intent = new Intent(action);
		if (key != null) {
			intent.putExtra(key, value);
		}
		getManager().sendBroadcast(intent);
	}

	public static void registerLocalReceiver(String action, BroadcastReceiver receiver) {
		getManager().registerReceiver(receiver, new IntentFilter(action));
	}

	/**
	 * 注销；未注册过的receiver不做任何事
	 */
	public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
		getManager().unregisterReceiver(receiver);
	}
}
