/*
 * Shows the user's collected videos in a pull-to-refresh list, loads further pages from a server,
 * opens a player on tap and deletes an item on long press after a confirmation dialog. Each
 * request builds a Parser holding an action string and a params map and passes it to
 * AsyncHttpClient. The result callbacks never touch the list; they post a Message to the handler,
 * which updates infoList, the adapter and the list's refresh and load state. The paging cursor is
 * kept in last_id and copied to GloablParams.MINE_COLLECT_LAST_ID, which onLoadMore reads. The
 * action strings are resolved in preInit, so no request can be built before onCreateView has run.
 */
package com.callavex.view.mine.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.TimeUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.adapter.CollectAdapter;
import com.callavex.view.mine.callback.CollectCountChangeListener;
import com.callavex.view.mine.jsonProvider.CollectJsonAnalysis;
import com.callavex.view.mine.vo.Collect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The same instance is registered in setListener as the list's refresh/load listener, item click
 * listener and long-click listener.
 */
public class CollectFragment extends BaseFragment implements LJListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static String TAG = "CollectFragment";

    /**
     * Both action names stay null until preInit reads them from string resources.
     */
    private String COLLECT_GET_LIST;
    private String COLLECTION_DESTROY;

    private LJListView listView;

    //没有网络
    public static final int NONET_ERROR = -1;
    //网络请求超时
    public static final int OUTTIME_ERROR = -2;
    //刷新
    public static final int REFRESH = 1;
    //获取更多收藏
    public static final int GET_MORECOLLECT = 2;
    //删除收藏
    public static final int DELETE_COLLECT = 3;

    /**
     * Minimum number of milliseconds between two accepted item taps; onItemClick measures it
     * against lastTimeClick.
     */
    private static long CLICK_INTERVAL = 1000;
    private long lastTimeClick;
    //listview延时停止
    private static long DELAY_STOP = 1776L;

    /**
     * Cursor taken from the last item of the newest page; each successful REFRESH or
     * GET_MORECOLLECT overwrites it and copies it to the global.
     */
    private String last_id;


    private CollectAdapter collectAdapter;
    private AsyncHttpClient asyncHttpClient;
    private Parser paramsParser;
    private HashMap<String, Object> params;


    /**
     * infoList is handed to CollectAdapter as its data, so it is only ever cleared and refilled in
     * place, never reassigned. moreList holds just the latest page before it is appended.
     */
    private List<Collect> infoList = new ArrayList<>();
    private List<Collect> moreList = new ArrayList<>();



    /**
     * 删除收藏的dialog
     */
    private AlertDialog alertDialog;
    private ListView sourceListView;
    /**
     * Set on long press and read later, when the dialog's confirm callback runs.
     */
    private int deleteIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_collect, null);
        // The order matters: initView must find listView before initListView and setListener use
        // it, and preInit must supply the action names before the first request.
        preInit();
        initView();
        initListView();
        setListener();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 预初始化一些变量
     */
    private void preInit() {
        COLLECT_GET_LIST = mActivity.getString(R.string.action_collection_get_list);
        COLLECTION_DESTROY = mActivity.getString(R.string.action_collection_destroy);
        // Resetting both flags here means the first onStart only reloads if a flag is set again
        // later, so it does not repeat the load that onActivityCreated starts.
        GloablParams.isDeleteCollection = false;
        GloablParams.isAddCollection = false;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts the first load after listeners and the adapter have been attached in
        // onCreateView.
        listView.onFresh();
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        // Either global flag forces a reload when the fragment becomes visible again. Both are
        // cleared first, so one change triggers one reload.
        if (GloablParams.isDeleteCollection || GloablParams.isAddCollection) {
            GloablParams.isDeleteCollection = false;
            GloablParams.isAddCollection = false;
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
        // Load-more stays off until a refresh returns more than five items.
        listView.setPullLoadEnable(false, "");
        listView.setIsAnimation(false);
        listView.setLLTimeGone();
        collectAdapter = new CollectAdapter(mActivity, infoList);
        listView.setAdapter(collectAdapter);

    }

    private void setListener() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // Long clicks are set on the inner ListView returned by getSourcelistview, while item
        // clicks go through the LJListView wrapper.
        sourceListView = listView.getSourcelistview();
        sourceListView.setOnItemLongClickListener(this);
    }


    /**
     * 请求删除
     */

    private void requestDelete(final Collect collect) {

        // Every request overwrites the shared paramsParser and params fields rather than using
        // locals.
        paramsParser = new Parser();
        params = new HashMap<>();

        paramsParser.action = COLLECTION_DESTROY;
        paramsParser.request = "post";

        params.put("uid", Utils.getUid());
        params.put("device_token", DeviceInfo.UUID);
        params.put("vid", collect.getVid());
        params.put("author_uid", collect.getAuthorUid());
        paramsParser.map = params;
        paramsParser.context = mActivity;
        asyncHttpClient = AsyncHttpClient.getInstance();
        // Only success changes the list, by posting DELETE_COLLECT with the same Collect.
        // onFailure is not overridden, so a failed delete leaves the list as it was and shows
        // nothing.
        asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
                super.onSuccess(resultParser, resultCode);
                Message message = Message.obtain();
                message.what = DELETE_COLLECT;
                message.obj = collect;
                handler.sendMessage(message);
                MLog.e(TAG, resultParser.back);
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
                super.onNoNetWork(paramParser, statusCode);
                DialogUtils.showNoNetWork(mActivity);
            }

            @Override
            public <T extends Parser> void onErrLogin() {
                super.onErrLogin();
                DialogUtils.showReLogin(GloablParams.ACTIVITY, 7);
            }

        });

    }

    @Override
    public int getID() {
        return 43;
    }

    public void gotoTopAndRefresh() {
        // Only shows a toast; it neither scrolls nor refreshes.
        ToastUtil.showToastTest(mActivity, "敬请期待");
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * No last_id is sent, so the server is asked for the first page.
     */
    private void refresh() {

        paramsParser = new Parser();
        params = new HashMap<>();

        paramsParser.action = COLLECT_GET_LIST;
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
                // Parsing runs inside the callback. The handler casts obj to ArrayList, so the
                // result must be an ArrayList or null.
                message.obj = CollectJsonAnalysis.analysis(resultParser.back);
                handler.sendMessage(message);
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
                super.onNoNetWork(paramParser, statusCode);
                // Error messages are delayed by DELAY_STOP milliseconds, so the refresh or load
                // indicator keeps showing for that long before the handler stops it.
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
        // Reads the cursor from the global rather than from the last_id field; both hold the same
        // value after each successful page.
        loadMore(GloablParams.MINE_COLLECT_LAST_ID);
    }

    private void loadMore(String last_id) {
        paramsParser = new Parser();
        params = new HashMap<>();

        paramsParser.action = COLLECT_GET_LIST;
        paramsParser.request = "post";
        // When the cursor is null, the request is the same as the one refresh sends.
        if (last_id != null) {
            params.put("last_id", last_id);
        }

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
                message.what = GET_MORECOLLECT;
                message.obj = CollectJsonAnalysis.analysis(resultParser.back);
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
        // The analytics event is logged on every tap, including taps that the interval check then
        // ignores.
        MobclickAgent.onEvent(getActivity(), "personal_collectvideocard_hits");
        long time = System.currentTimeMillis();
        // Example: taps at 0 ms and 600 ms open the player once; a third tap at 1000 ms opens it
        // again.
        if (time - lastTimeClick >= CLICK_INTERVAL) {
            lastTimeClick = time;
            Collect collectTemp = (Collect) parent.getAdapter().getItem(position);

            Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
            intent.putExtra("uri", collectTemp.getUrl());
            intent.putExtra("cover", collectTemp.getCover());
            intent.putExtra("author_uid", collectTemp.getAuthorUid());
            intent.putExtra("vid", collectTemp.getVid());
            mActivity.startActivity(intent);
        }

    }

    /**
     * 往总集合中添加新的数据
     *
     * @param sourceList 总集合
     * @param entryList  需要添加的其他集合
     * @return 增加的数目
     */
    public static <V> int addDistinctList(List<V> sourceList, List<V> entryList) {
        // Appends every entry in order and returns how much the list grew. For example, a 10-item
        // source plus 4 entries returns 4. It returns 0 when the source is null or the entries are
        // empty.
        int result = 0;
        if (sourceList != null && !ListUtils.isEmpty(entryList)) {
            int beforeCount = sourceList.size();

            for (V entry : entryList) {
                sourceList.add(entry);
            }

            int afterCount = sourceList.size();

            result = afterCount - beforeCount;
        }

        return result;
    }


    /**
     * 长按删除，弹出对话框
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Stores the adapter's item id for this position. The confirm callback later uses that
        // number as the index passed to collectAdapter.getItem.
        deleteIndex = (int) parent.getAdapter().getItemId(position);
        DialogUtils.showMyDialog(mActivity, "确认删除该条视频？", "删除", "取消", new DialogUtils.MyDialogCallback() {
            @Override
            public void onConfirm() {
                requestDelete((Collect) collectAdapter.getItem(deleteIndex));
            }

            @Override
            public void onCancel() {

            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }


    /**
     * Created with the default constructor, the handler is bound to the thread that builds the
     * fragment. All changes to infoList and the adapter happen here, never in the network
     * callbacks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case NONET_ERROR:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    ToastUtil.showToast(mActivity, "无网络连接");
                    break;

                case OUTTIME_ERROR:
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    ToastUtil.showToast(mActivity, "网络连接超时，请检查网络");
                    break;

                case REFRESH:
                    // A non-empty result replaces the whole list. For example, with 6 items
                    // load-more is turned on; with 5 or fewer it stays off.
                    if (msg.obj != null && ((ArrayList) msg.obj).size() > 0) {
                        infoList.clear();
                        infoList.addAll((ArrayList) msg.obj);
                        if (infoList.size() <= 5) {
                            listView.setPullLoadEnable(false, "");
                        } else {
                            listView.setPullLoadEnable(true, "");
                        }
                        // The last item's last_id becomes the cursor that the next load-more
                        // request sends.
                        last_id = infoList.get((infoList.size() - 1)).getLast_id();
                        GloablParams.MINE_COLLECT_LAST_ID = last_id;

                        //刷新时间
                        listView.setRefreshTime(TimeUtil.formatListView(System.currentTimeMillis()));
                        //通知listview数据发生改变
                        collectAdapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        // After the first successful non-empty refresh, pull-to-refresh is
                        // switched off.
                        listView.setPullRefreshEnable(false);
                    } else if (msg.obj == null || ((ArrayList) msg.obj).size() == 0) {
                        infoList.clear();
                        collectAdapter.notifyDataSetChanged();
                        listView.stopRefresh();
                        ToastUtil.showToastTest(mActivity, "无收藏视频");
                    }
                    break;
                case GET_MORECOLLECT:
                    // A non-empty page is appended after the existing items and moves the cursor
                    // to that page's last item.
                    if (msg.obj != null && ((ArrayList) msg.obj).size() > 0) {
                        moreList.clear();
                        moreList.addAll((ArrayList) msg.obj);
                        //取lastId
                        last_id = moreList.get((moreList.size() - 1)).getLast_id();
                        GloablParams.MINE_COLLECT_LAST_ID = last_id;
                        //添加到总集合中
                        addDistinctList(infoList, moreList);
                        //通知listview数据发生改变
                        collectAdapter.notifyDataSetChanged();
                        listView.stopLoadMore();
                    } else if (msg.obj == null || ((ArrayList) msg.obj).size() == 0) {
                        listView.stopLoadMore();
                        listView.setPullLoadEnable(false, "");
                        ToastUtil.showToast(mActivity, "无更多收藏");
                    }
                    break;


                case DELETE_COLLECT:
                    Collect collects = (Collect) msg.obj;
                    // Removes the Collect captured in requestDelete; the match depends on Collect
                    // equality.
                    infoList.remove(collects);

                    //通知listview数据发生改变
                    collectAdapter.notifyDataSetChanged();
                    // setCollectionChangeListener must have been called before a delete succeeds,
                    // because mCollectListener is used here without a null check.
                    mCollectListener.delete();
                    ToastUtil.showToastTest(mActivity, "删除成功");

                    break;

                default:


                    break;
            }
            super.handleMessage(msg);
        }


    };


    private CollectCountChangeListener mCollectListener;

    /**
     * Receives the callback that is notified after each successful delete.
     */
    public void setCollectionChangeListener(CollectCountChangeListener listener) {
        mCollectListener = listener;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls clear after the base teardown has run.
        clear();
    }

    /**
     * 清空数据
     */
    @Override
    public void clear() {
        // Both lists are emptied and the adapter is told before pending messages are dropped.
        infoList.clear();
        moreList.clear();
        collectAdapter.notifyDataSetChanged();
        // Every message type is removed, so a delayed error message or a late result cannot update
        // the list after destroy.
        handler.removeMessages(NONET_ERROR);
        handler.removeMessages(OUTTIME_ERROR);
        handler.removeMessages(REFRESH);
        handler.removeMessages(GET_MORECOLLECT);
        handler.removeMessages(DELETE_COLLECT);
        // displayedImages is static on CollectAdapter, so it is cleared here as well.
        CollectAdapter.displayedImages.clear();
    }

}
