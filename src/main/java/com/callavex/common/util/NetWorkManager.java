/*
 * Holds the app's active BasePaser requests in one singleton created eagerly. Requests are added
 * and removed one by one, looked up with compareTo, and shut down together through NetUtil.
 */
package com.callavex.common.util;

import com.callavex.common.BasePaser;

import java.util.HashSet;
import java.util.Set;

public class NetWorkManager {
	private static NetWorkManager netWorkManager = new NetWorkManager();
	private Set<BasePaser> network = new HashSet<BasePaser>();

	private NetWorkManager() {

	}

	public static NetWorkManager getNetWorkManager() {
		return netWorkManager;
	}

	public <T extends BasePaser> void addNetWork(T t) {
		network.add(t);
	}

	public <T extends BasePaser> void removeNetWork(T t) {
		network.remove(t);
	}

	/**
	 * 
	 * @param paser
	 *            要查找的网络请求
	 * @return 如果<code>true</code>网络包含，反之不包含
	 */
	public boolean contain(BasePaser paser) {
		for (BasePaser tmp : network) {
			// Matching uses compareTo, not the set's own equality.
			if (tmp.compareTo(paser)){
				return true;
			}
		}
		return false;
	}

	protected void removeAllNetWork() {
		for (BasePaser paser : network) {
			// Each request is shut down but left in the set.
			NetUtil.getNetUtil().shutdown(paser);
		}
	}

}
