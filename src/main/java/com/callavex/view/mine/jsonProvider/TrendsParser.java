/*
 * Keeps the local store of trend messages in step with the server and tells registered listeners
 * about changes. getAndInsert posts the uid and device token; on success each entry of the reply's
 * "message" array is written through the DAO, then a Handler message gives every listener the
 * local count and all stored trends, while with no network listeners get the same local data
 * through onNetwork. readTrend deletes one stored trend and reports it through onRemove. The
 * single instance, the DAO and the listener list are shared by all callers.
 */
package com.callavex.view.mine.jsonProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.app.MainApplication;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.greendao.DaoSession;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.callback.TrendsStatusListener;
import com.callavex.view.mine.dao.TrendMsgDao;
import com.callavex.view.mine.vo.Trend;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendsParser {

    private static String TAG = "TrendsParser";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static TrendsParser instance = null;

    private AsyncHttpClient asyncHttpClient;
    private Parser paramsParser;
    private HashMap<String, Object> params;

    private ArrayList<Trend> trendInfo;

    private Context mContext;
    /**
     * Static and filled by the first constructor call, so a later instance reuses the same DAO.
     */
    private static DaoSession daoSession;
    private static TrendMsgDao trendMsgDao;

    private static final int INSERTER_FINISH = 1; //插入数据完毕
    private static final int NO_NETWORK = 2; //无网络

    int totalCount = 0; //总数量

    /**
     * GloablParams.ACTIVITY must be set before the first getInstance call, since the application
     * context is read from it here.
     */
    private TrendsParser() {
        mContext = GloablParams.ACTIVITY.getApplicationContext();

        if (null == trendMsgDao) {
            daoSession = MainApplication.getDaoSession(mContext);
            trendMsgDao = daoSession.getTrendMsgDao();
        }
    }

    public static TrendsParser getInstance()
    {
        if (instance == null) {
            synchronized(TrendsParser.class) {
                if (instance == null) {
                    instance = new TrendsParser();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh Parser and parameter map on each call; the success callback runs the DB
     * insert before posting INSERTER_FINISH, so listeners read the new rows.
     */
    private void loadTrends() {
        paramsParser = new Parser();
        params = new HashMap<>();
        paramsParser.action = mContext.getString(R.string.action_message_getList);
        paramsParser.request = "post";
        params.put("uid", Utils.getUid());
        params.put("device_token", DeviceInfo.UUID);
        paramsParser.map = params;
        paramsParser.context = mContext;
        asyncHttpClient = AsyncHttpClient.getInstance();
        asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
                super.onSuccess(resultParser, resultCode);
                insertDB(resultParser.back);

                handler.sendEmptyMessage(INSERTER_FINISH);
                MLog.e(TAG, "动态json::::" + resultParser.back);
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
                MLog.e(TAG, "无网络，无法获取最新动态");
                handler.sendEmptyMessage(NO_NETWORK);

                super.onNoNetWork(paramParser, statusCode);
            }

            @Override
            public <T extends Parser> void onErrLogin() {
                // A login error shows the re-login dialog and sends no Handler message, so
                // listeners are not notified.
                DialogUtils.showReLogin(GloablParams.ACTIVITY, 2);

                super.onErrLogin();
            }
        });
    }

    /**
     * Rows are inserted one at a time, so a JSONException part way through keeps the rows already
     * inserted; a reply without a "message" array inserts nothing.
     */
    private void insertDB(String jsonStr) {
        ArrayList<Trend> trendInfo = new ArrayList<>();

        Trend trend = new Trend();

        try {
            JSONArray jsonArray = new JSONObject(jsonStr).optJSONArray("message");

            if(jsonArray != null) {
                int strlen = jsonArray.length();

                for (int i = 0; i < strlen; i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    Trend trendClone = trend.clone();
                    trendClone.setId(json.optString("id"));
                    trendClone.setUid(json.optString("uid"));
                    trendClone.setOtherUid(json.optString("other_uid"));
                    trendClone.setOtherNick(json.optString("other_nick"));
                    trendClone.setvUid(json.optString("vuid"));
                    trendClone.setVideoId(json.optString("video_id"));
                    trendClone.setVideoTitle(json.optString("video_title"));
                    trendClone.setType(json.optString("type"));
                    trendClone.setStatus(json.optString("status"));
                    trendClone.setAddTime(json.optString("add_time"));
                    String content = json.optString("content");

                    // Type 12 content is parsed as a JSON object whose event_id and event_name are
                    // kept with content cleared, other types keep content as text, and every
                    // branch sets all three fields. The type must be numeric text whenever content
                    // is non-empty, since Integer.parseInt is applied to it.
                    if(!"".equals(content)) {
                        //类型12的content为活动信息json
                        if(Integer.parseInt(trendClone.getType()) == 12) {
                            JSONObject contentJson = new JSONObject(content);
                            trendClone.setEventId(contentJson.optString("event_id"));
                            trendClone.setEventName(contentJson.optString("event_name"));
                            trendClone.setContent("");
                        } else {
                            trendClone.setEventId("");
                            trendClone.setEventName("");
                            trendClone.setContent(content);
                        }
                    } else {
                        trendClone.setEventId("");
                        trendClone.setEventName("");
                        trendClone.setContent("");
                    }

                    trendClone.setUrl(json.optString("url"));

                    trendInfo.add(trendClone);

                    trendMsgDao.insert(trendClone);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getAndInsert() {
        loadTrends();
    }

    /**
     * Stores the row count of the DAO's per-uid cursor in totalCount as well as returning it.
     */
    private int getLocalCount() {
        totalCount = trendMsgDao.getCursorCountByUid().getCount();
        return totalCount;
    }

    /**
     * Notifications iterate this list directly, so a listener that registers or unregisters during
     * a callback can trigger ConcurrentModificationException.
     */
    private ArrayList<TrendsStatusListener> trendsStatusListeners = new ArrayList<>();

    public void readTrend(Trend trend) {
        // Listeners hear of the removal only when deleteTrend reports true.
        if (trendMsgDao.deleteTrend(trend)) {
            ArrayList<TrendsStatusListener> trendsStatusListeners = getTrendsStatusListeners();
            for (TrendsStatusListener trendStatusListener : trendsStatusListeners) {
                trendStatusListener.onRemove(trend);
            }
        }
    }

    public void registerTrendsObserver(TrendsStatusListener l) {
        trendsStatusListeners.add(l);
    }

    public void unregisterTrendsObserver(TrendsStatusListener l) {
        trendsStatusListeners.remove(l);
    }

    public ArrayList<TrendsStatusListener> getTrendsStatusListeners() {
        return trendsStatusListeners;
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * singleton; the first getInstance call needs a thread with a Looper, usually the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INSERTER_FINISH:
                    for (TrendsStatusListener trendsStatusListener : getTrendsStatusListeners()) {
                        // Each listener gets the count first and then the list, both read fresh
                        // from the DAO for that listener.
                        trendsStatusListener.allTrendsCount(getLocalCount());
                        trendsStatusListener.onSuccess((ArrayList) trendMsgDao.getAllTrendsByUid());
                    }
                    break;
                case NO_NETWORK:
                    for (TrendsStatusListener trendsStatusListener : getTrendsStatusListeners()) {
                        trendsStatusListener.allTrendsCount(getLocalCount());
                        trendsStatusListener.onNetwork((ArrayList) trendMsgDao.getAllTrendsByUid());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the cached static DAO, otherwise falls back to the static session.
     */
    public TrendMsgDao getTrendMsgDao() {
        if (null !=  trendMsgDao) {
            return trendMsgDao;
        } else {
            MainApplication.getDaoSession(GloablParams.ACTIVITY);

            return daoSession.getTrendMsgDao();
        }
    }
}
