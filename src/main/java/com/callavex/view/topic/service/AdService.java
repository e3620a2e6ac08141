/*
 * Downloads an ad's image ahead of time. Each intent with a serialized "AdEntry" extra starts an
 * AsyncAdTask on AD_SERIAL_EXECUTOR, which passes tasks one at a time to a shared thread pool. The
 * background step asks AdManager to fetch the image URL. When that step returns a non-null file
 * path, the result step stores the path, marks the entry finished and hands it back to AdManager
 * to save.
 */
package com.callavex.view.topic.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.callavex.view.topic.manager.AdManager;
import com.callavex.view.topic.vo.AdEntry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提前下载广告的图片
 * 
 */
public class AdService extends IntentService {

	public AdService() {
		super("AdService");
	}

	public AdService(String name) {
		super("AdService");
	}

	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Pool sizing example: with 4 processors the core size is 5 and the maximum is 9. Extra idle
	 * threads end after 1 second.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 1;
	/**
	 * Holds at most 128 waiting tasks. Once the queue is full and the pool is at its maximum size,
	 * CallerRunsPolicy runs a new task on the submitting thread instead of rejecting it.
	 */
	private static final BlockingQueue<Runnable> adPoolWaitQueue = new LinkedBlockingQueue<Runnable>(
			128);
	private static final ThreadFactory adThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "adAsyncTask #" + mCount.getAndIncrement());
		}
	};
	private static final RejectedExecutionHandler adHandler = new ThreadPoolExecutor.CallerRunsPolicy();
	private static ExecutorService adExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			adPoolWaitQueue, adThreadFactory, adHandler);
	public static final Executor AD_SERIAL_EXECUTOR = new adSerialExecutor();

	private ArrayList<AdEntry> unFinishedList;

	@Override
	protected void onHandleIntent(Intent intent) {
		AdEntry adEntry = (AdEntry) intent.getSerializableExtra("AdEntry");
		// Intents that lack the extra are ignored.
		if (adEntry != null) {
			// 下载广告图片
			AsyncAdTask asyncAdTask = new AsyncAdTask(adEntry);
			asyncAdTask.executeOnExecutor(AD_SERIAL_EXECUTOR,
					adEntry.getImgUrl());
		}

	}

	private final class AsyncAdTask extends AsyncTask<String, Integer, String> {

		private AdEntry adEntry;

		public AsyncAdTask(AdEntry adEntry) {
			this.adEntry = adEntry;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the download throws, so onPostExecute then saves nothing.
			String adFromURL = null;
			try {
				adFromURL = AdManager.getInstance().getAdFromURL(params[0],
						adEntry.getImgUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return adFromURL;
		}

		@Override
		protected void onPostExecute(String filePath) {
			super.onPostExecute(filePath);
			if (filePath != null) {
				adEntry.setFilePath(filePath);
				adEntry.setFinished("true");
				
				AdManager.getInstance().saveFinishedAd(adEntry);
			}
		}

	}

	/**
	 * Runs tasks strictly one after another. Each submitted Runnable is wrapped so that its
	 * finally block polls the next one, and a new submission starts the queue only when nothing is
	 * active. Both methods are synchronized on the executor, so mActive and mTasks change under
	 * one lock. When the last task finishes, mActive goes back to null.
	 */
	private static class adSerialExecutor implements Executor {
		final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		Runnable mActive;

		public synchronized void execute(final Runnable r) {
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			if (mActive == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				adExecutor.execute(mActive);
			}
		}
	}

}
