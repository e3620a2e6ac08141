/*
 * Callbacks for a request's outcome. MyAsyncTask calls onSuccess, onFailure and onErrLogin from
 * onPostExecute on the main thread, and calls onNoNetWork from executeProxy on the calling thread.
 */
package com.callavex.common.util.net;

/**
 * 自定义的回调工具
 */
public interface OnResultListener {
	/**
	 * 注意:请根据返回code进行分类处理
	 * */
	public <T extends Parser> void onSuccess(T result, int statusCode);

	/**
	 * 返回失败
	 * */
	public <T extends Parser> void onFailure(T result, int statusCode);

	public <T extends Parser> void onShutdown(T result, int statusCode);

	public <T extends Parser> void onPoolShutdown(T result, int statusCode);

	/**
	 * 登录错误
	 * */
	public <T extends Parser> void onErrLogin();

	public <T extends Parser> void onErrServer(T result, int statusCode);

	public <T extends Parser> void onNoNetWork(T result, int statusCode);

	public <T extends Parser> void onTimeOut(T result, int statusCode);

}
