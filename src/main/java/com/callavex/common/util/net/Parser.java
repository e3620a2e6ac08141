/*
 * Carries one request and its response. Callers fill in action, map and flags, and NetUtil.post
 * writes statusCode and the raw body into back. The helper methods read back as JSON to get a
 * success flag, a result code or update advice. compareTo decides whether two parsers describe the
 * same request, which ParserManager uses to drop duplicates; with no equals or hashCode override,
 * hashed collections treat each instance as distinct.
 */
package com.callavex.common.util.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callavex.common.util.CalendarUtil;
import com.callavex.common.util.MLog;
import com.callavex.common.util.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser implements Serializable {

	private static final long serialVersionUID = 2769575380894472597L;

	
	public String action = null;// 走到对应接口,例如"/users/login"
	public HashMap<String, Object> map = null; // 需要传递的json对象
	public List<NameValuePair> nameValuePair = null; // 需要传递的json对象
	public String url = null;
	/**
	 * When true, packageParam drops entries with empty keys, null values or empty-string values
	 * before sending.
	 */
	public Boolean ifFilter = true;// 过滤变量内容
	public Boolean isShowProgress = false; // 显示圈圈进度条
	public Boolean isShowToast = false; // 显示文字提示框

	public Context context = null;
	/**
	 * Set only by NetUtil.post on HTTP 200, so after any other status it keeps the empty default
	 * or its earlier value.
	 */
	public String back = ""; // 接口回调
	public boolean sns = false;
	public String request = "post";
	public String TAG = this.getClass().getSimpleName();
	public int statusCode;
	public boolean filter = false;
	
	public <T> T parser(T obj){
		return null;
	}
	
	/**
	 * Returns true only when back parses as a JSON object whose error_code is 0. Unparseable text,
	 * or a missing or non-integer error_code, makes getInt throw, which gives false.
	 */
	public boolean getState() {
		if (back != null) {
			try {
				if (new JSONObject(back).getInt("error_code") == 0)
					return true;
			} catch (JSONException e) {
				MLog.e(TAG, "json解析", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * 是否需要更新软件版本，并返回详细信息 计算版本号的逻辑
	 * 
	 * @return
	 */
	public Object[] newVersion(int DayNowCal) {
		// Versions are compared part by part (StringUtils.versionNumber), so 1.2.10 is below 1.3.0.
		// o[0] is 1 when the current version is below last, at least min, and DayNowCal > 3; it is
		// 2 when below min, and 0 otherwise. A part that is not a number leaves all three null.
		Object[] o = new Object[3];
		try {
			// retBackJson yields an empty object for an empty or unparseable body, so a missing
			// min_version or last_version then returns null instead of an array.
			JSONObject json = retBackJson();
			if (json == null || StringUtils.isNull(json.optString("min_version"))
					|| StringUtils.isNull(json.optString("last_version"))) {
				return null;
			}
			long minv = StringUtils.versionNumber(json.optString("min_version"));
			long last = StringUtils.versionNumber(json.optString("last_version"));
			// Compares against the installed package's versionName; if the package cannot be
			// found, o is returned holding three nulls.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			long nowv = StringUtils.versionNumber(info.versionName);
			if (nowv < last && nowv >= minv && DayNowCal > 3) {
				o[0] = 1;
			} else if (nowv < minv) {
				o[0] = 2;
			} else {
				o[0] = 0;
			}
			o[1] = json.optString("content");
			o[2] = json.optString("last_version");
		} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Returns -1 when back is null or unparseable, or has neither error_code nor success. If
	 * success is 1 the result is 1; otherwise it is error_code read with optInt, which is 0 when
	 * absent. Example: {"success":0,"error_code":10006} gives 10006, and {"success":1} gives 1.
	 */
	public int getResultCode() {
		int code = -1;
		if (back != null) {
			try {
				JSONObject json = new JSONObject(back);
				if (!json.isNull("error_code") || !json.isNull("success")) {
					if (json.optInt("success") == 1) {
						code = json.optInt("success");
					} else {
						code = json.optInt("error_code");
					}
				}
			} catch (JSONException e) {
				MLog.e(TAG, "json解析错误", e);
			}
		}
		return code;
	}

	/**
	 * Never returns null: a null or empty body, or a parse failure, gives an empty JSONObject.
	 */
	public JSONObject retBackJson() {
		JSONObject tmp = new JSONObject();
		if (back != null && back.length() != 0) {
			try {
				tmp = new JSONObject(back);
			} catch (JSONException e) {
				MLog.e(TAG, "json解析", e);
			}
		}
		return tmp;
	}

	/**
	 * Returns false for a non-Parser argument, a different action (two nulls count as equal) or a
	 * different request, ignoring case. If either map is set, both must be set and agree key by
	 * key. If both maps are null, the nameValuePair lists are compared in order only when both are
	 * non-null; otherwise they count as matching.
	 */
	public boolean compareTo(Object obj) {
		if (obj instanceof Parser) {
			Parser paser = (Parser) obj;
			if (action == null ? paser.action != null : !action.equals(paser.action)) {
				return false;
			}
			if (!paser.request.equalsIgnoreCase(request)) {
				return false;
			}
			// Keys must match as sets, and values are compared key by key, so the key-to-value
			// pairing counts.
			if (paser.map != null || map != null) {
				// 开始map比较
				if (map == null || paser.map == null)
					return false;
				int tmp = map.size();
				if (paser.map.size() != tmp)
					return false;
				Set<String> key1 = map.keySet();
				Set<String> key2 = paser.map.keySet();
				if (!key1.containsAll(key2)) {
					MLog.i(TAG, "key不一样");
					return false;
				}
				Iterator<String> iterator1 = key1.iterator();
				while (iterator1.hasNext()) {
					String key = iterator1.next();
					Object v1 = map.get(key);
					Object v2 = paser.map.get(key);
					if (v1 == null ? v2 != null : !v1.equals(v2)) {
						MLog.i(TAG, "value不一样");
						return false;
					}
				}
			} else {
				if (nameValuePair != null && paser.nameValuePair != null) {
					int tmp = nameValuePair.size();
					if (tmp != paser.nameValuePair.size()) {
						return false;
					}
					for (int i = 0; i < tmp; i++) {
						if (nameValuePair.get(i).equals(paser.nameValuePair.get(i)) == false) {
							return false;
						}
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// A null map is shown as empty without changing the field, so compareTo is unaffected.
		String time = CalendarUtil.convertToYYYYMMDDHHMMSS(new Date());
		HashMap<String, Object> shown = this.map;
		if (shown == null) {
			shown = new HashMap<String, Object>();
		}
		return "\nBaseParser{" + "time=\'" + time + "\'"+"action=\'" + action + "\'" + ", map="
				+ shown.entrySet() + ", url=\'" + url + "\'" + ", context="
				+ context + ", back=\'" + back + "\'" + ", sns=" + sns
				+ ", request=\'" + request + "\'" + ", TAG=\'" + TAG + "\'"
				+ ", statusCode=" + statusCode + ", filter=" + filter + "}";
	}

}
