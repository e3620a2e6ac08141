/*
 * Singleton dispatcher that routes a parser by its request field. "post", in any letter case, goes
 * to NetUtil.post; any other value returns the parser untouched, with no request sent.
 */
package com.callavex.common.util.net;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 *网络请求的方
 */
public class NetWorkTask {
	protected static final String TAG ="NetWorkTask"; 
	protected List<NameValuePair> nameValuePair;

	private NetWorkTask() {
	}
	
	private static class singletonHolder{
		private static NetWorkTask instance = new NetWorkTask();
	}
	
	public static NetWorkTask getInstance() {
		return singletonHolder.instance;
	}
	
	public Parser client(Parser parser) {
		if(parser.request.equalsIgnoreCase("post")){
			return NetUtil.post(parser);
		}
		return parser;

	}
}
