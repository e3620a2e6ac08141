/*
 * All server replies arrive through OnResultListenerAdapter callbacks, and the advertisement DAO
 * is the shared store. request reads the stored ads and compares them with the reply, then either
 * updates rows or starts AdService with the entry. getAdFromURL streams an image to a file, and
 * saveFinishedAd writes the result back. checkAdState turns a server reply into an IAdCallback
 * result and removes ads the server reports as gone or ended.
 */
package com.callavex.view.topic.manager;

import android.content.Context;
import android.content.Intent;

import com.callavex.R;
import com.callavex.common.app.MainApplication;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.topic.dao.AdvertisementDao;
import com.callavex.view.topic.jsonProvider.AdJsonAnalysis;
import com.callavex.view.topic.service.AdService;
import com.callavex.view.topic.vo.AdEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 开屏广告管理，单例。
 * request() 取广告列表，把未存过的广告交给 AdService 下载图片，下载完由 saveFinishedAd 入库；
 * 已存过的只更新过期时间和事件信息。checkAdState 询问服务器某个活动广告是否还有效。
 * Uses GloablParams.CONTEXT, which must be set before the first getInstance.
 */
public class AdManager {

	private static final String TAG = "AdManager";

	/** 活动不存在或已结束 */
	public static final int AD_NOT_EXIST = 1;
	/** 网络或服务器错误 */
	public static final int AD_ERROR = 0;

	/**
	 * The holder class delays building the instance until getInstance is first called, and class
	 * initialisation makes that happen once, even across threads.
	 */
	private static class SingletonHolder {
		private static AdManager instance = new AdManager();
	}

	private Context mContext;
	private AdvertisementDao advertisementDao;

	private AdManager() {
		// The application context is kept so the long-lived singleton does not hold onto an
		// Activity.
		mContext = GloablParams.CONTEXT.getApplicationContext();
	}

	public static AdManager getInstance() {
		return SingletonHolder.instance;
	}

	public AdvertisementDao getAdvertisementDao() {
		if (advertisementDao == null) {
			advertisementDao = MainApplication.getDaoSession(mContext).getAdvertisementDao();
		}
		return advertisementDao;
	}

	/**
	 * 请求广告列表。新广告逐条交给 AdService 下载，已存过的（id 与 imgUrl 相同）只更新过期时间和事件信息。
	 */
	public void request() {
		Parser parser = new Parser();
		parser.action = mContext.getString(R.string.action_ad_list);
		parser.request = "post";
		parser.map = new HashMap<String, Object>();
		parser.context = mContext;
		AsyncHttpClient.getInstance().execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				ArrayList<AdEntry> adEntries;
				try {
					// A reply that fails to parse is logged and dropped, so the stored ads stay as
					// they were.
					adEntries = AdJsonAnalysis.analysis(resultParser.back);
				} catch (Exception e) {
					MLog.e(TAG, "广告列表解析失败", e);
					return;
				}
				// Read once per reply; every entry from the server is matched against this same
				// list.
				List<AdEntry> storedList = getAdvertisementDao().getAllAd();
				for (AdEntry adEntry : adEntries) {
					if (isStored(storedList, adEntry)) {
						getAdvertisementDao().updateAdByEventState(adEntry);
					} else {
						Intent intent = new Intent(mContext, AdService.class);
						// Passing the entry as an extra works because AdEntry is Serializable.
						intent.putExtra("AdEntry", adEntry);
						mContext.startService(intent);
					}
				}
			}
		});
	}

	private boolean isStored(List<AdEntry> storedList, AdEntry adEntry) {
		for (AdEntry stored : storedList) {
			// Both id and imgUrl must match, so an ad whose image address changed counts as new
			// and is downloaded again.
			if (stored.getId().equals(adEntry.getId()) && stored.getImgUrl().equals(adEntry.getImgUrl())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 下载广告图片到广告缓存目录，返回本地路径；失败时抛出异常。
	 *
	 * @param url  图片地址
	 * @param name 用来生成文件名（取其 hashCode）
	 */
	public String getAdFromURL(String url, String name) throws Exception {
		// The file name is the hex form of name.hashCode(): "abc" hashes to 96354, giving
		// "17862.jpg". A negative hash prints as eight unsigned hex digits, and the same name
		// always maps to the same file, overwriting it.
		File file = new File(FileManager.getAdvertisementPath(), Integer.toHexString(name.hashCode()) + ".jpg");
		// Creates the ad directory when it is missing; the result is not checked.
		file.getParentFile().mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// getResponseCode sends the request; any status other than 200 ends in an exception.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("广告图片下载失败：" + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			// The outer finally disconnects even when the status check or the copy throws.
			connection.disconnect();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 保存下载完成的广告：已有同 id 与 imgUrl 的行就更新其状态和路径，否则插入新行。
	 */
	public void saveFinishedAd(AdEntry adEntry) {
		// Update first and insert only when no row was touched, so saving the same ad twice leaves
		// one row.
		if (getAdvertisementDao().updateAdBySave(adEntry) == 0) {
			getAdvertisementDao().insert(adEntry);
		}
	}

	/**
	 * 询问服务器活动广告是否还有效（check_ad_url，event_id）。有效时 onSuccess；
	 * 活动不存在（50002）或已结束时删除该广告并 onFailure(AD_NOT_EXIST)；其余情况 onFailure(AD_ERROR)。
	 */
	public void checkAdState(final AdEntry adEntry, final IAdCallback callback) {
		Parser parser = new Parser();
		parser.action = mContext.getString(R.string.check_ad_url);
		parser.request = "post";
		parser.map = new HashMap<String, Object>();
		parser.map.put("event_id", adEntry.getEventId());
		parser.context = mContext;
		AsyncHttpClient.getInstance().execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				// Code 1 counts as valid when end_time is in the future or missing. Code 1 past
				// end_time, or code 50002, deletes the ad and reports AD_NOT_EXIST. Any other code
				// reports AD_ERROR and keeps the ad.
				if (resultCode == 1 && !isEnded(resultParser.back)) {
					callback.onSuccess(adEntry);
				} else if (resultCode == 1 || resultCode == 50002) {
					getAdvertisementDao().deleteAdEntry(adEntry);
					callback.onFailure(AD_NOT_EXIST);
				} else {
					callback.onFailure(AD_ERROR);
				}
			}

			// Transport failures, a missing network and login errors all report AD_ERROR and leave
			// the stored ad in place.
			@Override
			public <T extends Parser> void onFailure(T result, int statusCode) {
				super.onFailure(result, statusCode);
				callback.onFailure(AD_ERROR);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T result, int statusCode) {
				super.onNoNetWork(result, statusCode);
				callback.onFailure(AD_ERROR);
			}

			@Override
			public <T extends Parser> void onErrLogin() {
				super.onErrLogin();
				callback.onFailure(AD_ERROR);
			}
		});
	}

	/** end_time（yyyy-MM-dd HH:mm:ss）已过时为 true；没有或无法解析时为 false。 */
	private boolean isEnded(String back) {
		try {
			// A missing or malformed end_time makes parse throw, and the catch turns that into
			// false. The pattern is read in the device's default time zone.
			String endTime = new JSONObject(back).optString("end_time");
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime() < System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * checkAdState 的结果回调。
	 */
	public interface IAdCallback {
		/** @param errorMessage AD_ERROR 或 AD_NOT_EXIST */
		void onFailure(int errorMessage);

		/**
		 * Receives the same AdEntry that was passed to checkAdState.
		 */
		void onSuccess(AdEntry adEntry);
	}
}
