/*
 * Runs one Parser request off the main thread and reports the outcome to an
 * OnResultListenerAdapter. executeProxy stores the parser and listener, checks connectivity, shows
 * the progress dialog if asked, and starts the task. onPreExecute may cancel it as a duplicate
 * through ParserManager, and doInBackground sends it through NetWorkTask. onPostExecute then
 * closes the dialog, unregisters the parser and picks the callback from the HTTP status and the
 * result code.
 */
package com.callavex.common.util.net;

import android.content.Context;
import android.os.AsyncTask;

import com.callavex.common.util.StringUtils;

/**
 * 异步请求网络的实现
 * 
 */
public class MyAsyncTask extends AsyncTask<Parser, Integer, Object> {
	private static String TAG = NetWorkTask.TAG;
	private Context context;
	private OnResultListenerAdapter onResultListenerAdapter;
	private NetWorkTask netWorkTask;
	private Parser paramsParser;
	private Parser resultParser;
	
	@Override
	protected void onPreExecute() {
		// Only parsers with filter set take part in duplicate tracking; one equal to a registered
		// parser is not added again and does not run.
		if (paramsParser.filter) {
			if (ParserManager.getInstance().contain(paramsParser)) {
				cancel(true);
				return;
			} else {
				ParserManager.getInstance().add(paramsParser);
			}
		}
		
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Parser... params) {
		netWorkTask = NetWorkTask.getInstance();
		// client hands back the same parser object, now carrying statusCode and back.
		resultParser = netWorkTask.client(params[0]);
		return resultParser;
	}

	@Override
	protected void onPostExecute(Object result) {
		PromptManager.closeProgressDialog();
		ParserManager.getInstance().remove(paramsParser);
		
		if (onResultListenerAdapter != null && !StringUtils.isNull(((Parser)result).toString())) {
			// Status 200 with result code 10006 goes to onErrLogin and any other 200 goes to
			// onSuccess with the result code. Every non-200 status goes to onFailure, including
			// the negative codes NetUtil sets on exceptions.
			if (((Parser)result).statusCode == 200) {
				//如果用户凭证失效了
				if (((Parser)result).getResultCode() == 10006) {
					onResultListenerAdapter.onErrLogin();
				}else{
					onResultListenerAdapter.onSuccess((Parser)result, ((Parser)result).getResultCode());
				}
				
			} else if (((Parser)result).statusCode != 200) {
				onResultListenerAdapter.onFailure((Parser)result, ((Parser)result).statusCode);
			}
		}
	}


	/**
	 * 代理 执行异步任务
	 * 
	 */
	public final AsyncTask<Parser, Integer, Object> executeProxy(Parser p, OnResultListenerAdapter r) {
		if (p == null || (!(r instanceof OnResultListener) && !(r instanceof OnResultListener)))
			return null;
		paramsParser = p;
		onResultListenerAdapter = r;
		AsyncTask<Parser, Integer, Object> task = null;

		context = paramsParser.context;
		if (NetWorkUtil.checkNetWork(context)) {
			if (paramsParser.isShowProgress) {
				PromptManager.showProgressDialog(context);
			}
			
			task = super.execute(paramsParser);
		} else {
			onResultListenerAdapter.onNoNetWork(paramsParser, -1);
		}
		
		return task;
	}

}
