/*
 * Runs once per process before any screen. It publishes the application context in GloablParams,
 * loads or creates the device id, reads the screen size, starts the image loader with defaults and
 * builds the shared pooled HttpClient. getHttpClient and reStartClient hand out and replace that
 * client under the instance lock, and exit shuts it down after finishing the screens. The DAO
 * session is a static that getDaoSession opens on first use and shares with every caller.
 */
package com.callavex.common.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.util.DisplayMetrics;

import com.callavex.common.constants.GloablParams;
import com.callavex.common.greendao.DaoMaster;
import com.callavex.common.greendao.DaoSession;
import com.callavex.common.util.MLog;
import com.callavex.common.util.manager.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.UUID;

/**
 * 应用入口：保存全局上下文、设备信息，初始化图片加载，持有共享的HttpClient和数据库会话。
 */
public class MainApplication extends Application {

	private static final String TAG = "MainApplication";
	private static final String DATABASE_NAME = "callavex.db";
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 8000;

	/**
	 * Opened by the first getDaoSession call and kept for the life of the process.
	 */
	private static DaoSession daoSession;

	private HttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		GloablParams.CONTEXT = this;
		initDeviceInfo();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Created here at startup; getHttpClient rebuilds it only after shutdownClient has cleared
		// it.
		httpClient = createHttpClient();
	}

	/**
	 * 设备标识取自config的"UUID"，没有时生成一个并保存；屏幕尺寸取自当前显示
	 */
	private void initDeviceInfo() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String uuid = sp.getString("UUID", "");
		// An empty value means no id was stored yet; the new one is committed so later starts
		// reuse it.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("UUID", uuid).commit();
		}
		DeviceInfo.UUID = uuid;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DeviceInfo.WIDTH = dm.widthPixels;
		DeviceInfo.HEIGHT = dm.heightPixels;
	}

	/**
	 * 多线程共用的HttpClient，连接来自连接池。
	 * Only the http scheme is registered: every request goes to app_host, which is plain http.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
		// At most 20 connections in all and 10 to any single host, shared by every thread using
		// this client.
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		return new DefaultHttpClient(manager, params);
	}

	public synchronized HttpClient getHttpClient() {
		// Null only after shutdownClient; the client is then rebuilt on demand.
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		return httpClient;
	}

	/**
	 * 关闭连接池并新建HttpClient（连接池被关闭后调用）
	 */
	public synchronized void reStartClient() {
		shutdownClient();
		// Both steps run under the same lock as getHttpClient, so no caller gets the closed client
		// in between.
		httpClient = createHttpClient();
	}

	private synchronized void shutdownClient() {
		if (httpClient != null) {
			try {
				httpClient.getConnectionManager().shutdown();
			} catch (RuntimeException e) {
				MLog.e(TAG, "shutdown", e);
			}
			// Cleared even when shutdown threw, so the next getHttpClient builds a new client.
			httpClient = null;
		}
	}

	/**
	 * 退出程序：关闭所有页面和网络连接，结束进程
	 */
	public void exit() {
		AppManager.getInstance().finishAllActivity();
		if (GloablParams.ACTIVITY != null) {
			GloablParams.ACTIVITY.finish();
		}
		shutdownClient();
		Process.killProcess(Process.myPid());
	}

	/**
	 * 全局唯一的数据库会话，首次调用时打开数据库
	 */
	public static synchronized DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			// Opened with the application context, so the cached session does not keep the
			// caller's activity alive.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context.getApplicationContext(), DATABASE_NAME, null);
			SQLiteDatabase db = helper.getWritableDatabase();
			daoSession = new DaoMaster(db).newSession();
		}
		return daoSession;
	}
}
