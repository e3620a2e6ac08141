package com.callavex.common.util;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 判断当前网络是否在国内（即Facebook、Twitter等海外平台是否无法直连）。
 * The check tries to open a connection to the overseas platform on a background thread; when it
 * cannot be reached, the network counts as in China and the user is asked to use a VPN.
 */
public class IpChina {

	private static final String TAG = "IpChina";
	private static final String CHECK_HOST = "www.facebook.com";
	private static final int CHECK_PORT = 443;
	private static final int TIMEOUT = 5000;

	/**
	 * 检查结果回调，可能在后台线程中调用
	 */
	public interface ICheckIpInChinaListener {
		/**
		 * @param flag 调用者传入的标记，原样返回
		 * @param ret  true表示在国内
		 */
		void checkOver(int flag, boolean ret);
	}

	public void isInChina(final int flag, final ICheckIpInChinaListener listener) {
		new Thread() {
			@Override
			public void run() {
				boolean inChina = true;
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(CHECK_HOST, CHECK_PORT), TIMEOUT);
					inChina = false;
				} catch (Exception e) {
					MLog.i(TAG, "overseas host unreachable: " + e);
				} finally {
					try {
						socket.close();
					} catch (Exception ignored) {
					}
				}
				if (listener != null) {
					listener.checkOver(flag, inChina);
				}
			}
		}.start();
	}
}
