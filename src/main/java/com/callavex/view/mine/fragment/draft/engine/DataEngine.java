/*
 * Runs database reads off the main thread and delivers their results through IDataCallBack.
 * getInstance records the context and returns the single engine. Each request method starts a
 * fresh AsyncTask: its constructor opens a DAO session from that context, its doInBackground fills
 * the task's Event, and its onPostExecute hands that Event's fields plus the caller's Bundle back
 * on the main thread.
 */
package com.callavex.view.mine.fragment.draft.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.callavex.common.app.MainApplication;
import com.callavex.common.greendao.DaoSession;
import com.callavex.common.util.MLog;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.Event;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.callback.IDataCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据引擎
 */
public class DataEngine {
	private DataEngine() {
	}  
	
	/**
	 * Static and overwritten on every getInstance call, so each task uses the context from the
	 * latest call at the time it is constructed.
	 */
	private static Context mContext;

	public static DataEngine getInstance(Context context) {
		mContext = context;
		return SingletonHolder.instance;
	}	
	
	
	public static class SingletonHolder {                      
		private static DataEngine instance = new DataEngine();
	}

	public void getAllUploadList(IDataCallBack handler, int requestCode, Bundle bundle) {
		new InitAllUploadListTask(handler, requestCode, bundle).execute();
	}

	/**
	 * 获取所有上传实体列表
	 */
	private class InitAllUploadListTask extends BaseAsyncTask {

		public InitAllUploadListTask(IDataCallBack handler, int requestCode, Bundle bundle) {
			super(handler, requestCode, bundle);
		}

		@Override
		protected Event doInBackground(Void... params) {
			try {			
				List<UploadEntry> uploadEntryList = new ArrayList<UploadEntry>();
				uploadEntryList.addAll(uploadDao.getAllUploadEntries());				
				event.data = uploadEntryList;
			} catch (Exception e) {
				MLog.e("DataEngine", e.toString());
				// On any failure errCode becomes -1 and data is not set, so the caller must check
				// errCode before using data.
				event.errCode = -1;
			}
			return event;
		}
	}
	
	

	/**
	 * 异步任务基类
	 */
	abstract class BaseAsyncTask extends AsyncTask<Void, Void, Event> {
		/** 数据引擎回调接口 */
		IDataCallBack handler;
		/** 事件 */
		Event event = new Event();
		/** bundle */
		Bundle bundle;
		UploadDao uploadDao;
		public BaseAsyncTask(IDataCallBack handler, int requestCode, Bundle bundle) {
			MainApplication.getDaoSession(mContext);
			uploadDao = DaoSession.getUploadDao();
			this.handler = handler;
			this.bundle = bundle;
			event.requestCode = requestCode;
		}

		@Override
		protected void onPostExecute(Event event) {		
			// Runs on the main thread; the requestCode stored in the constructor lets one handler
			// tell several outstanding requests apart.
			handler.handleServiceResult(event.requestCode, event.errCode, event.data, bundle);
		}
	}
}
