/*
 * Answers connectivity questions for a Context: general availability is delegated to NetUtil,
 * while the WIFI and mobile checks both inspect the active network's type through
 * ConnectivityManager.
 */
package com.callavex.common.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callavex.common.util.NetUtil;

/**
 * 网络状态判断
 */
public class NetWorkUtil {

	private NetWorkUtil() {
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNetWork(Context context) {
		return NetUtil.hasNetwork(context);
	}

	/**
	 * 当前使用的是否为WIFI
	 */
	public static boolean isWIFIConnectivity(Context context) {
		return isActiveType(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 当前使用的是否为移动网络
	 */
	public static boolean isMOBILEConnectivity(Context context) {
		return isActiveType(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isActiveType(Context context, int type) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// False for a null context, no connectivity service, no active network, a network not yet
		// connected, or one of another type.
		return info != null && info.isConnected() && info.getType() == type;
	}
}
