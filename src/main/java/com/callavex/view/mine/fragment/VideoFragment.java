/*
 * Shows a paged list of videos for the current uid, with pull-to-refresh and load-more. A refresh
 * posts a FEED_GET request with uid and device token. Load-more also sends the last_id of the last
 * item received, which is kept in GloablParams.Mine_VIDEO_LAST_ID. AsyncHttpClient callbacks pass
 * parsed lists or error codes to the handler, which updates infoList, the adapter and the list's
 * indicators on the main thread. The first load starts in onActivityCreated, and later ones start
 * from onStart when GloablParams.isDeleteMineVideo is set. clear drops queued messages and cached
 * data on destroy.
 */
package com.callavex.view.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.adapter.VideoAdapter;
import com.callavex.view.mine.jsonProvider.VideoJsonAnalysis;
import com.callavex.view.mine.vo.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VideoFragment extends BaseFragment implements LJListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private static String TAG = VideoFragment.class.getSimpleName();
    private static long CLICK_INTERVAL = 2 * 1000;
    /**
     * Delay in milliseconds before an error message stops the refresh and load-more indicators.
     */
    private static long DELAY_STOP = 1776L;
    private LJListView listView; // 自定义listview
    private VideoAdapter videoAdapter;
    /**
     * Synchronized wrappers. infoList backs VideoAdapter and is only changed in place, while
     * moreList holds just the latest page before it is appended.
     */
    private List<Video> infoList = Collections.synchronizedList(new ArrayList<Video>());
    private List<Video> moreList = Collections.synchronizedList(new ArrayList<Video>());
    private String last_id;
    private Parser paramsParser;
    private AsyncHttpClient asyncHttpClient;
    private HashMap<String, Object> params;
    private String FEED_GET;
    private long lastTimeClick;

    @Override
    public int getID() {
        return 41;
    }

    public static final int REFRESH = 1;
    public static final int GET_MOREVIDEO = 2;
    public static final int NONET_ERROR = -1;
    public static final int OUTTIME_ERROR = -2;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both error cases stop both indicators, because the failed request may have been
                // a refresh or a load-more.
                case OUTTIME_ERROR:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    ToastUtil.showToast(mActivity, "网络连接超时，请检查网络");
                    break;
                case NONET_ERROR:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    ToastUtil.showToast(mActivity, "无网络连接");
                    break;
                case REFRESH:
                    // A non-empty page replaces the list. An empty page empties it.
                    if (msg.obj != null && ((ArrayList<Video>) msg.obj).size() > 0) {
                        infoList.clear();
                        infoList.addAll((ArrayList<Video>) msg.obj);

                        // Paging is offered only when the first page has more than five items. A
                        // page of 5 turns load-more off, and a page of 6 turns it on.
                        if (infoList.size() <= 5) {
                            listView.setPullLoadEnable(false, "");
                        } else {

                            listView.setPullLoadEnable(true, "");

                        }
                        // The last item's last_id is stored globally, so the next onLoadMore
                        // continues from the end of this page.
                        last_id = infoList.get(infoList.size() - 1).getLast_id();// 记录最后一条的last_id
                        GloablParams.Mine_VIDEO_LAST_ID = last_id;
                        listView.setRefreshTime(TimeUtil.formatListView(System.currentTimeMillis()));
                        videoAdapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        listView.resetLLTime();
                    } else if (msg.obj == null || ((ArrayList<Video>) msg.obj).size() == 0) {
                        infoList.clear();
                        videoAdapter.notifyDataSetChanged();
                        listView.stopRefresh();
                    }
                    break;
                case GET_MOREVIDEO:
                    // A non-empty page is appended after the current items and moves last_id to
                    // its own last entry, so each load-more continues from the newest end.
                    if (msg.obj != null && ((ArrayList<Video>) msg.obj).size() > 0) {
                        moreList.clear();
                        moreList.addAll((ArrayList<Video>) msg.obj);
                        last_id = moreList.get(moreList.size() - 1).getLast_id();
                        GloablParams.Mine_VIDEO_LAST_ID = last_id;
                        addDistinctList(infoList, moreList);
                        videoAdapter.notifyDataSetChanged();

                        listView.stopLoadMore();
                    } else if (msg.obj == null || ((ArrayList<Video>) msg.obj).size() == 0) {
                        // A null or empty page marks the end. Load-more is turned off until a
                        // refresh with more than five items turns it on again.
                        listView.stopLoadMore();
                        listView.setPullLoadEnable(false, "");
                        ToastUtil.showToast(mActivity, "无更多视频");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view and adapter are built only once; later calls reuse the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine_video, container, false);
            preInit();
            initView();
            initListView();
            setListener();
        }
        // Load-more is switched off each time the view is handed out, and only a refresh with more
        // than five items turns it back on.
        listView.setPullLoadEnable(false, "");
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void preInit() {
        FEED_GET = mActivity.getString(R.string.action_feed_get);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView.onFresh();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // The flag is reset before reloading, so each time it is set causes just one reload when
        // the fragment starts.
        if (GloablParams.isDeleteMineVideo) {
            GloablParams.isDeleteMineVideo = false;
            listView.onFresh();
        }
        super.onStart();
    }

    private void initView() {
        listView = (LJListView) rootView.findViewById(R.id.XListView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.getSourcelistview().setVerticalScrollBarEnabled(false);
    }

    private void initListView() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false, "");
        listView.setIsAnimation(false);
        listView.setLLTimeGone();
        videoAdapter = new VideoAdapter(mActivity, infoList);
        listView.setAdapter(videoAdapter);
    }

    private void setListener() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Requests the first page, so no last_id is sent. A new Parser and params map are built for
     * each call and replace the ones held in the fields.
     */
    private void refresh() {
        paramsParser = new Parser();
        params = new HashMap<>();
        paramsParser.action = FEED_GET;
        paramsParser.request = "post";
        params.put("uid", Utils.getUid());
        params.put("device_token", DeviceInfo.UUID);
        paramsParser.map = params;
        paramsParser.context = mActivity;

        asyncHttpClient = AsyncHttpClient.getInstance();
        asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
                super.onSuccess(resultParser, resultCode);
                Message message = Message.obtain();
                message.what = REFRESH;
                message.obj = VideoJsonAnalysis.analysis(resultParser.back);
                handler.sendMessage(message);
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
                super.onNoNetWork(paramParser, statusCode);
                // Errors are posted after DELAY_STOP, so the indicator stays up briefly before it
                // stops and the toast appears. The no-network dialog, by contrast, shows at once.
                handler.sendEmptyMessageDelayed(NONET_ERROR, DELAY_STOP);
                DialogUtils.showNoNetWork(mActivity);
            }

            @Override
            public <T extends Parser> void onFailure(T parserResult, int statusCode) {
                super.onFailure(parserResult, statusCode);
                handler.sendEmptyMessageDelayed(OUTTIME_ERROR, DELAY_STOP);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Pages from the last_id stored globally by the latest REFRESH or GET_MOREVIDEO message.
        loaderMore(GloablParams.Mine_VIDEO_LAST_ID);

    }

    /**
     * Same request as refresh, plus last_id, so the server returns the entries after that point.
     */
    private void loaderMore(String lastId) {
        paramsParser = new Parser();
        params = new HashMap<>();
        paramsParser.action = FEED_GET;
        paramsParser.request = "post";
        params.put("last_id", lastId);
        params.put("uid", Utils.getUid());
        params.put("device_token", DeviceInfo.UUID);
        paramsParser.map = params;
        paramsParser.context = mActivity;
        asyncHttpClient = AsyncHttpClient.getInstance();
        asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
                super.onSuccess(resultParser, resultCode);
                Message message = Message.obtain();
                message.what = GET_MOREVIDEO;
                message.obj = VideoJsonAnalysis.analysis(resultParser.back);
                handler.sendMessage(message);
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
                super.onNoNetWork(paramParser, statusCode);
                handler.sendEmptyMessageDelayed(NONET_ERROR, DELAY_STOP);
                DialogUtils.showNoNetWork(mActivity);
            }

            @Override
            public <T extends Parser> void onFailure(T parserResult, int statusCode) {
                super.onFailure(parserResult, statusCode);
                handler.sendEmptyMessageDelayed(OUTTIME_ERROR, DELAY_STOP);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The analytics event is sent on every tap, including taps that the interval check then
        // ignores.
        MobclickAgent.onEvent(getActivity(), "personal_videocard_hits");
        long time = System.currentTimeMillis();
        // Example: after a handled tap at 5000 ms, a tap at 6000 ms is dropped (1000 < 2000), and
        // one at 7000 ms opens the player.
        if (time - lastTimeClick >= CLICK_INTERVAL) {
            lastTimeClick = time;
            Video videoTemp = (Video) parent.getAdapter().getItem(position);
            Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
            intent.putExtra("uri", videoTemp.getUrl());
            intent.putExtra("cover", videoTemp.getCover());
            intent.putExtra("author_uid", videoTemp.getUid());
            intent.putExtra("vid", videoTemp.getId());
            mActivity.startActivity(intent);
        }
    }

    /**
     * @description:向源list中添加目标list的全部条目
     * @param sourceList
     * @param entryList
     * @return:0-未向源list进行过添加，其他为添加的条目数
     */
    public static <V> int addDistinctList(List<V> sourceList, List<V> entryList) {
        // Appends each entry in order and keeps entries already in sourceList. Example: a source
        // of 10 and an entry list of 4 returns 14 - 10 = 4. A null source or empty entry list
        // returns 0 and changes nothing.
        if (sourceList == null || ListUtils.isEmpty(entryList))
            return 0;

        int entryBeforeCount = sourceList.size();

        for (V entry : entryList) {
            sourceList.add(entry);
        }
        return sourceList.size() - entryBeforeCount;
    }

    @Override
    public void clear() {

        // Empties both lists and redraws, then removes queued messages of every handled type, so a
        // delayed error or late result can't change the list afterwards.
        // VideoAdapter.displayedImages is a static field, so clearing it affects every
        // VideoAdapter.
        infoList.clear();
        moreList.clear();
        videoAdapter.notifyDataSetChanged();

        handler.removeMessages(NONET_ERROR);
        handler.removeMessages(OUTTIME_ERROR);
        handler.removeMessages(REFRESH);
        handler.removeMessages(GET_MOREVIDEO);
        VideoAdapter.displayedImages.clear();
    }

    @Override
    public void onDestroy() {
        clear();
        super.onDestroy();
    }

}
