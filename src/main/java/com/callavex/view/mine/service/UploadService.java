/*
 * A started, unbound Service that resumes pending uploads through the shared UploadManager.
 * onCreate loads entries from the DAO into the manager's list, working entries before waiting
 * ones. Each start command takes the first entry in that list. If the entry is marked uploading
 * but paused, it is reset and written back to the database. If it is not uploading, the manager is
 * asked to upload it.
 */
package com.callavex.view.mine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.callavex.common.util.MLog;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class UploadService extends Service {

	private static final String TAG = "UploadService";
	private UploadEntry uploadEntry = null;
	private UploadManager uploadManager = null;
	private ArrayList<UploadEntry> uploadEntryList = null;
	private UploadDao uploadDao;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		MLog.e(TAG, "服务onCreate");
		uploadManager = UploadManager.getInstance();
		
		// Runs before any onStartCommand, so the list is filled before the first entry is read.
		initUploadList();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.e(TAG, "onStartCommand");
		uploadDao = uploadManager.getUploadDao();
		uploadEntryList = uploadManager.getUploadEntryList();
		if (uploadEntryList != null && !uploadManager.isEmpty()) {
			//获得列表中的第一个任务
			uploadEntry = uploadEntryList.get(0);
			//防止序列化对象中对象状态与数据库中不符
			if ("true".equals(uploadEntry.getIsUploading())
					&& uploadEntry.isPause) {
				// Set in memory and written through the DAO together, so the serialized object and
				// the database row agree again.
				uploadEntry.setState("1");
				uploadEntry.setIsUploading("false");
				uploadDao.updateUploadTable(uploadEntry);
			}
			//任务处于“未上传”状态时开始上传
			if (uploadEntry == null) {
				return START_REDELIVER_INTENT;
			}
			if (uploadEntry.getIsUploading().equals("false")) {
				uploadManager.uploadFile(uploadEntry);
			}
		}
		// After the process is killed, the system restarts the service and redelivers the last
		// intent, which repeats this resume step.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 从数据库中加载上传列表
	 */
	private void initUploadList() {
		uploadDao = uploadManager.getUploadDao();
		List<UploadEntry> uploads = uploadDao.getUploadingWorkingEntries();
		for (UploadEntry uploadTemp : uploads) {
			uploadManager.addUploadEntryList(uploadTemp);
		}
		List<UploadEntry> uploadWaitings = uploadDao.getUploadingWaitingEntries();
		for (UploadEntry uploadTemp : uploadWaitings) {
			uploadManager.addUploadEntryList(uploadTemp);
		}
	}

	@Override
	public void onDestroy() {
		MLog.e(TAG, "服务onDestroy");
		super.onDestroy();
	}

}
