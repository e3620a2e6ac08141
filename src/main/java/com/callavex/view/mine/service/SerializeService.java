/*
 * Persists upload block records off the main thread. IntentService runs onHandleIntent on its
 * worker thread, one intent at a time. For the "records" action it takes the map of string keys to
 * block lists from the "records" extra and serializes it to recordsPath. Other actions are
 * ignored, and a failed write is only logged.
 */
package com.callavex.view.mine.service;

import android.app.IntentService;
import android.content.Intent;

import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;
import com.callavex.common.util.SerializeUtils;
import com.callavex.common.util.Utils;
import com.callavex.qiniu.resumableio.SliceUploadTask;

import java.util.HashMap;
import java.util.List;

public class SerializeService extends IntentService {

	/**
	 * Both paths are built once, when the class loads, so they embed the uid that Utils.getUid
	 * returned at that moment.
	 */
	public static String uploadEntryListPath = FileManager.getSerializePath()
			+ "/" + Utils.getUid() + "uploadEntryList.txt";
	public static String recordsPath = FileManager.getSerializePath() + "/"
			+ Utils.getUid() + "records.txt";

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("records".equals(action)) {
			HashMap<String, List<SliceUploadTask.Block>> records = (HashMap<String, List<SliceUploadTask.Block>>) intent
					.getSerializableExtra("records");
			try {
				SerializeUtils.serialization(recordsPath, records);
			} catch (Exception e) {
				MLog.e(SerializeService.class.getSimpleName(), e.toString());
			}
		}
	}

	public SerializeService() {
		super(SerializeService.class.getSimpleName());
	}

}
