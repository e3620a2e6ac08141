/*
 * Empty implementation of every OnResultListener method, so callers subclass it and override only
 * the outcomes they handle. Any callback that is not overridden does nothing. MyAsyncTask takes
 * this type, not the interface.
 */
package com.callavex.common.util.net;

/**
 * 自定义的回调工具 本类为实现类。项目中应适时overide其中的某些方法
 */
public class OnResultListenerAdapter implements OnResultListener{

	public OnResultListenerAdapter() {
		
	}
	@Override
	public <T extends Parser> void onSuccess(T result, int statusCode) {

	}

	@Override
	public <T extends Parser> void onFailure(T result, int statusCode) {

	}

	@Override
	public <T extends Parser> void onShutdown(T result, int statusCode) {
	}

	@Override
	public <T extends Parser> void onPoolShutdown(T result, int statusCode) {
	}

	@Override
	public <T extends Parser> void onErrLogin() {
		
	}

	@Override
	public <T extends Parser> void onErrServer(T result, int statusCode) {
	}

	@Override
	public <T extends Parser> void onNoNetWork(T result, int statusCode) {
	}

	@Override
	public <T extends Parser> void onTimeOut(T result, int statusCode) {
	}

}
