/*
 * Singleton entry point that hands each request and its listener to a new MyAsyncTask, because an
 * AsyncTask instance can run only once.
 */
package com.callavex.common.util.net;

/**
 * 请求调度者
 * 
 */
public class AsyncHttpClient {
	private AsyncHttpClient() {
		
	}
	
	private static class singletonHolder{
		private static AsyncHttpClient instance = new AsyncHttpClient();
	}
	
	public static AsyncHttpClient getInstance(){
		return singletonHolder.instance;
	}
	
	public void execute(Parser parser,OnResultListenerAdapter onResultListenerAdapter){
		MyAsyncTask task =  new MyAsyncTask();
		task.executeProxy(parser, onResultListenerAdapter);
	}

}
