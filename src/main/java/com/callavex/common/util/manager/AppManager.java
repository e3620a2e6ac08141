/*
 * Keeps a process-wide stack of activities registered through addActivity, so one can be finished
 * by reference or all finished together; the stack is static and every method touching it is
 * synchronized on the single instance, so calls from different threads take turns.
 */
package com.callavex.common.util.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：记录打开的页面，便于关闭指定页面或退出时全部关闭。
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();

	private static class SingletonHolder {
		private static AppManager instance = new AppManager();
	}

	private AppManager() {
	}

	public static AppManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 关闭指定的Activity并移出栈；未记录的Activity也会被关闭
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// Skipping an activity that is already finishing avoids calling finish on it a second
			// time.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭栈中所有Activity
	 */
	public synchronized void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
