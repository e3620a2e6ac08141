/*
 * Describes one network request and holds its reply. Callers fill in action, url, map or
 * nameValuePair, request (post, get or upload) and context, and a BaseTask sends the request
 * through NetUtil. back holds the JSON reply text, and BaseTask checks statusCode against 200.
 * getState, getResult, retBackJson and newVersion each parse back afresh on every call, so their
 * results follow any change to back. compareTo tells whether two objects describe the same
 * request.
 */
package com.callavex.common;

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

/**
 * 请求封装
 */
public class BasePaser implements Serializable {
    private static final long serialVersionUID = 2769575380894472597L;
    public String action = null;
    public HashMap<String, Object> map = null;
    public List<NameValuePair> nameValuePair = null;
    public String url = "";
    public Boolean ifFilter = true;
    public Context context = null;
    public String back = null;
    public boolean sns = false;
    /**
     * BaseTask.task compares this value ignoring case. A value other than post, get or upload
     * sends nothing.
     */
    public String request = "post";
    public String TAG = this.getClass().getSimpleName();
    public int statusCode;
    /**
     * When true, BaseTask returns without sending if NetWorkManager.contain reports this request.
     * Otherwise it registers the request before sending.
     */
    public boolean filter = false;

    /**
     * Returns true only when back parses and error_code is exactly 0. A missing error_code makes
     * getInt throw, which gives false. For example, {"error_code":0} gives true and {"success":1}
     * gives false.
     */
    public boolean getState() {
        if (back != null) {
            try {
                JSONObject json = new JSONObject(back);
                int state = json.getInt("error_code");
                if (state == 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                MLog.e(TAG, "json解析", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 如果获取state不正确，调用该方法获取错误码。
     */
    public int getResult() {
        // Gives -1 when back is null, is not JSON, or has neither key. success == 1 takes
        // precedence and gives 1. Otherwise optInt returns error_code, or 0 when that key is
        // absent. Examples: {"success":0,"error_code":5} gives 5, {"success":1,"error_code":5}
        // gives 1, and {"success":0} gives 0.
        int errCode = 0;
        try {
            if (back != null) {
                try {
                    JSONObject json = new JSONObject(back);
                    if (json.isNull("error_code") && json.isNull("success")) {
                        errCode = -1;
                    } else if (json.optInt("success") == 1) {
                        errCode = json.optInt("success");
                    } else {
                        errCode = json.optInt("error_code");
                    }
                } catch (JSONException e) {
                    MLog.e(TAG, "json解析", e);
                    errCode = -1;
                }
            } else {
                errCode = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errCode;
    }

    /**
     * Returns null when either version key is missing. Slot 0 is the flag: 1 is an optional
     * upgrade, offered only when nowDay > 3; 2 is a forced upgrade; 0 means none. If the package
     * lookup fails or a version part is not a number, all three slots stay null.
     */
    public Object[] newVersion(int nowDay) {
        // All three slots start as null, which is what survives when the catch below is taken.
        Object[] infors = new Object[3];
        try {
            JSONObject json = retBackJson();
            if (json != null && !StringUtils.isNull(json.optString("min_version")) && !StringUtils.isNull(json.optString("last_version"))) {
                // Versions are compared part by part (StringUtils.versionNumber), so 2.1.10 is
                // below 2.2.0.
                long min_version = StringUtils.versionNumber(json.optString("min_version"));
                long last_version = StringUtils.versionNumber(json.optString("last_version"));
                // context must be set here. A null context is not covered by the catch clause.
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                long localVersion = StringUtils.versionNumber(info.versionName);
                // Example: a local version of 2.1.0, with min 2.0.0 and last 2.2.0, gives 1 when
                // nowDay is 5 and 0 when nowDay is 2. A local version of 1.9.0 gives 2 whatever
                // nowDay is.
                int flag = 0;
                // 需要升级
                if (localVersion < last_version && localVersion >= min_version && nowDay > 3)
                    flag = 1;
                else if (localVersion < min_version)
                    flag = 2; // 强制升级
                infors[0] = flag;
                infors[1] = json.optString("content");
                infors[2] = json.optString("last_version");
            } else
                infors = null;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
        return infors;
    }

    /**
     * Never returns null. It returns an empty object when back is null, empty or not JSON, so
     * callers such as newVersion then see every key as missing.
     */
    public JSONObject retBackJson() {
        JSONObject json = new JSONObject();
        if (back != null && back.length() != 0) {
            try {
                json = new JSONObject(back);
            } catch (JSONException e) {
                MLog.e(TAG, "json解析", e);
            }
        }
        return json;
    }

    /**
     * The base version ignores its argument and returns null.
     */
    public <T> T paser(T t) {
        return null;
    }

    /**
     * This is an equality check, not an ordering. It returns true when action matches, request
     * matches ignoring case, and the parameters match. url, back, context and statusCode are not
     * compared.
     */
    public boolean compareTo(Object object) {
        if (object instanceof BasePaser) {
            BasePaser paser = (BasePaser) object;
            // action is compared by text, so equal text held in different String instances
            // matches.
            if (paser.action == null ? this.action != null : !paser.action.equals(this.action)) {
                return false;
            } else if (!paser.request.equalsIgnoreCase(this.request)) {
                return false;
            } else if (paser.map == null && this.map == null) {

                // The lists are compared only when both are non-null. If either is null, the
                // parameters count as matching. The order of the pairs matters, so [a,b] does not
                // match [b,a].
                if (nameValuePair != null && paser.nameValuePair != null) {
                    int tmp = nameValuePair.size();
                    if (tmp != paser.nameValuePair.size()) {
                        return false;
                    }
                    for (int i = 0; i < tmp; i++) {
                        if (nameValuePair.get(i).equals(paser.nameValuePair.get(i))) {
                            continue;
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                // A map on one side and none on the other means the parameters differ.
                if (map == null || paser.map == null)
                    return false;
                int tmp = map.size();
                if (paser.map.size() != tmp)
                    return false;
                Set<String> key1 = map.keySet();
                Set<String> key2 = paser.map.keySet();
                // The sizes are already known to be equal, so a one-way containsAll is enough to
                // prove the key sets are identical.
                if (!key1.containsAll(key2)) {
                    MLog.i(TAG, "key不一样");
                    return false;
                }

                // Values are compared key by key, so the key-to-value pairing counts. For example,
                // {a:1,b:2} does not match {a:2,b:1}.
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
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The timestamp is the moment toString is called, not when the request was made.
        String time = CalendarUtil.convertToYYYYMMDDHHMMSS(new Date());
        // A null map is shown as empty without changing the field, so compareTo is unaffected.
        HashMap<String, Object> shown = map;
        if (shown == null) {
            shown = new HashMap<String, Object>();
        }
        return "\nBasePaser{" + "time='" + time + '\'' + "action='" + action + '\'' + ", map=" + shown.entrySet()
                + ", nameValuePair=" + nameValuePair + ", url='" + url + '\'' + ", context=" + context + ", back='"
                + back + '\'' + ", sns=" + sns + ", request='" + request + '\'' + ", TAG='" + TAG + '\''
                + ", statusCode=" + statusCode + ", filter=" + filter + '}';
    }
}
