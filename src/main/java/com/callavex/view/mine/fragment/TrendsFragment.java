/*
 * Shows a feed of activity entries in a list and opens the screen that matches each entry's type
 * when it is tapped. Data arrives only through an observer registered with the shared TrendsParser
 * singleton in initTrends. getAndInsert starts the load, and the onSuccess and onNetwork callbacks
 * post lists to the main-thread handler, which refills infoList and redraws the adapter. onRemove
 * and allTrendsCount act at once and forward to the TrendsCountChangeListener, so
 * setTrendsChangeListener must be called before they fire. The observer is unregistered in clear,
 * which onDestroy calls.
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

import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.mine.AttentionOrFansActivity;
import com.callavex.view.mine.WebviewActivity;
import com.callavex.view.mine.adapter.TrendsAdapter;
import com.callavex.view.mine.callback.TrendsCountChangeListener;
import com.callavex.view.mine.callback.TrendsStatusListener;
import com.callavex.view.mine.jsonProvider.TrendsParser;
import com.callavex.view.mine.vo.Trend;
import com.callavex.view.other.OtherActivity;
import com.callavex.view.topic.TopicFragment;

import java.util.ArrayList;

public class TrendsFragment extends BaseFragment implements LJListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static String TAG = TrendsFragment.class.getSimpleName();
    private LJListView listView; // 自定义listview
    private TrendsAdapter trendsAdapter;
    private TrendsParser trendsParser;
    private TrendsCountChangeListener mTrendsListener;
    /**
     * Backing list for TrendsAdapter. It is only changed in place (cleared, refilled or shrunk)
     * and never reassigned, so the reference given to the adapter in initTrends stays the one
     * being changed.
     */
    private ArrayList<Trend> infoList = new ArrayList<>();
    private MTrendsStatusListener mTrendsStatusListener;
    /**
     * These three values are sent as strings in the "select" extra of VideoPlayerActivity intents.
     */
    public static final int SELECT_COMMENT = 0;
    public static final int SELECT_LIKE = 1;
    public static final int SELECT_SHARE = 2;
    /**
     * Minimum gap in milliseconds between two handled item clicks; see onItemClick.
     */
    private static long CLICK_INTERVAL = 2000;
    private static final int NO_NETWORK = 4;
    /**
     * Time of the last handled click. It starts at 0, so the first click always passes the
     * interval check.
     */
    private long lastTimeClick;
    public static final int GET_TRENDS = 3;
    @Override
    public int getID() {
        return 44;
    }

    /**
     * Built with the default constructor on the main thread, so it runs on that thread's looper.
     * Parser results are posted here so that list and view changes happen on that thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Both cases treat their payload the same way. A null list leaves the current
                // items in place, and a non-null list replaces them, even when it is empty. Either
                // way the refresh indicator is stopped and pull-to-refresh is switched off, so the
                // feed can't be pulled again after the first result.
                case GET_TRENDS:
                    ArrayList<Trend> successTemp = (ArrayList<Trend>) msg.obj;
                    if (successTemp != null) {
                        infoList.clear();
                        infoList.addAll(successTemp);

                    }
                    trendsAdapter.notifyDataSetChanged();

                    listView.stopRefresh();
                    listView.resetLLTime();
                    listView.setPullRefreshEnable(false);
                    break;

                case NO_NETWORK:
                    ArrayList<Trend> noNetworkTemp = (ArrayList<Trend>) msg.obj;
                    if (noNetworkTemp != null) {
                        infoList.clear();
                        infoList.addAll(noNetworkTemp);
                    }
                    trendsAdapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    listView.resetLLTime();
                    listView.setPullRefreshEnable(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached in rootView and built only once; later calls reuse it with
        // its list and listeners already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine_trends, container, false);
            initView();
            initListView();
            setListener();
        }
        // A reused rootView may still be attached to an earlier container. It is detached here
        // because a View can have only one parent, and adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This needs mActivity and the list view built in onCreateView, so it has to run after
        // that.
        initTrends();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        listView = (LJListView) rootView.findViewById(R.id.XListView);

        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.getSourcelistview().setVerticalScrollBarEnabled(false);
        listView.setOnItemLongClickListener(this);

    }

    private void initListView() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false, "");
        listView.setIsAnimation(false);
        listView.setLLTimeGone();

    }

    private void setListener() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initTrends() {
        trendsParser = TrendsParser.getInstance();
        trendsAdapter = new TrendsAdapter(mActivity, infoList);
        listView.setAdapter(trendsAdapter);
        trendsParser = TrendsParser.getInstance();
        // Drops an observer left from an earlier call before registering the new one. This stops
        // the singleton parser from holding two listeners from this fragment, which would deliver
        // each result twice.
        if (mTrendsStatusListener != null) {
            trendsParser.unregisterTrendsObserver(mTrendsStatusListener);
        }
        mTrendsStatusListener = new MTrendsStatusListener();
        trendsParser.registerTrendsObserver(mTrendsStatusListener);
        // Starts the load; results come back through MTrendsStatusListener.
        trendsParser.getAndInsert();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        DialogUtils.showMyDialog(mActivity, "确认删除该条动态？", "删除", "取消",
                new DialogUtils.MyDialogCallback() {

                    @Override
                    public void onConfirm() {
                        // The item is looked up when the user confirms, using the position
                        // captured at the long press.
                        Trend trend = (Trend) parent.getAdapter().getItem(position);
                        trendsParser.readTrend(trend);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        return true;
    }

    @Override
    public void clear() {
        // Without this, the singleton parser keeps a reference to this observer, and its callbacks
        // would reach a destroyed fragment.
        trendsParser.unregisterTrendsObserver(mTrendsStatusListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: after a handled click at 10000 ms, a click at 11500 ms is ignored (1500 <
        // 2000), and one at 12000 ms is handled.
        long time = System.currentTimeMillis();
        if (time - lastTimeClick >= CLICK_INTERVAL) {
            lastTimeClick = time;
            Trend trend = (Trend) parent.getAdapter().getItem(position);
                // The type must be a decimal integer string, because Integer.parseInt throws
                // NumberFormatException otherwise. Every branch except type 11 first passes the
                // trend to readTrend, and types without a case are ignored.
                int trendSource = Integer.parseInt(trend.getType());
                switch (trendSource) {
                    // Types 1, 3, 5, 6, 8 and 9 all open the video player for the entry's video
                    // and author and differ only in the select value. Type 1 sends SELECT_LIKE,
                    // type 5 sends SELECT_COMMENT, and the others send SELECT_SHARE.
                    case 1:
                        trendsParser.readTrend(trend);
                        // 点赞
                        Intent likeIntent = new Intent(mActivity, VideoPlayerActivity.class);
                        likeIntent.putExtra("vid", trend.getVideoId());
                        likeIntent.putExtra("author_uid", trend.getvUid());
                        likeIntent.putExtra("select", String.valueOf(SELECT_LIKE));
                        mActivity.startActivity(likeIntent);
                        break;
                    case 3:
                        trendsParser.readTrend(trend);
                        Intent atIntent = new Intent(mActivity, VideoPlayerActivity.class);
                        atIntent.putExtra("vid", trend.getVideoId());
                        atIntent.putExtra("author_uid", trend.getvUid());
                        atIntent.putExtra("select", String.valueOf(SELECT_SHARE));
                        mActivity.startActivity(atIntent);
                        break;
                    case 4:
                        // 关注
                        trendsParser.readTrend(trend);
                        // Opens the follow list of the current uid from Utils with flag 0, not a
                        // list for a user named in the entry.
                        Intent otherIntent = new Intent(mActivity, AttentionOrFansActivity.class);
                        otherIntent.putExtra("fuid", Utils.getUid());
                        otherIntent.putExtra("flag", 0);
                        mActivity.startActivity(otherIntent);
                        break;
                    case 5:
                        trendsParser.readTrend(trend);
                        Intent commentIntent = new Intent(mActivity, VideoPlayerActivity.class);
                        commentIntent.putExtra("vid", trend.getVideoId());
                        commentIntent.putExtra("author_uid", trend.getvUid());
                        commentIntent.putExtra("select",
                                String.valueOf(SELECT_COMMENT));
                        mActivity.startActivity(commentIntent);
                        break;
                    case 6:
                        trendsParser.readTrend(trend);
                        Intent shareIntent = new Intent(mActivity, VideoPlayerActivity.class);
                        shareIntent.putExtra("vid", trend.getVideoId());
                        shareIntent.putExtra("author_uid", trend.getvUid());
                        shareIntent.putExtra("select", String.valueOf(SELECT_SHARE));
                        mActivity.startActivity(shareIntent);
                        break;
                    case 8:
                        trendsParser.readTrend(trend);
                        Intent actorIntent = new Intent(mActivity, VideoPlayerActivity.class);
                        actorIntent.putExtra("vid", trend.getVideoId());
                        actorIntent.putExtra("author_uid", trend.getvUid());
                        actorIntent.putExtra("select", String.valueOf(SELECT_SHARE));
                        startActivity(actorIntent);
                        break;
                    case 9:
                        trendsParser.readTrend(trend);
                        Intent assignIntent = new Intent(mActivity, VideoPlayerActivity.class);
                        assignIntent.putExtra("vid", trend.getVideoId());
                        assignIntent.putExtra("author_uid", trend.getvUid());
                        assignIntent.putExtra("select", String.valueOf(SELECT_SHARE));
                        startActivity(assignIntent);
                        break;
                    case 10:
                        trendsParser.readTrend(trend);
                        // Opens the profile of the other user named in the entry.
                        Intent friendIntent = new Intent(mActivity, OtherActivity.class);
                        friendIntent.putExtra("other_uid", trend.getOtherUid());
                        startActivity(friendIntent);
                        break;
                    case 11:
                        Intent webIntent = new Intent(mActivity, WebviewActivity.class);
                        webIntent.putExtra("url", trend.getUrl());
                        startActivity(webIntent);
                        break;
                    case 12:
                        trendsParser.readTrend(trend);
                        // Builds the event page address from the topic_url resource plus query
                        // parameters: event id, current uid, device UUID and app version. The
                        // fromSplash flag is written both to preferences and to the bundle, and
                        // UiManager then swaps TopicFragment in with that bundle.
                        String advertisementUrl = mActivity.getString(R.string.topic_url) + "?c=event&m=details&event_id=" + trend.getEventId()
                                + "&uid=" + Utils.getUid() + "&device_token=" + DeviceInfo.UUID + "&ver="
                                + GloablParams.CONTEXT.getString(R.string.apk_version);
                        PreferencesUtils.putBoolean(mActivity, "fromSplash", true);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromSplash", true);
                        bundle.putString("advertisementUrl", advertisementUrl);
                        bundle.putString("eventId", trend.getEventId());
                        bundle.putString("eventName",trend.getEventName());
                        UiManager.getInstance().changeFragment(TopicFragment.class,
                                mActivity.getSupportFragmentManager(), bundle);
                        break;
                    default:

                        break;
                }
        }
    }

    /**
     * Must be set before the parser reports removals or counts, because onRemove and
     * allTrendsCount call it without a null check.
     */
    public void setTrendsChangeListener(TrendsCountChangeListener mTrendsListener) {
        this.mTrendsListener = mTrendsListener;
    }

    @Override
    public void onDestroy() {
        clear();
        super.onDestroy();
    }

    /**
     * Observer handed to TrendsParser. List results are routed through the handler, while onRemove
     * and allTrendsCount act directly on whatever thread calls them.
     */
    class MTrendsStatusListener extends TrendsStatusListener {
        @Override
        public void onSuccess(ArrayList<Trend> trendInfo) {
            Message message = Message.obtain();
            message.what = GET_TRENDS;
            message.obj = trendInfo;
            handler.sendMessage(message);
        }

        @Override
        public void onRemove(Trend trend) {
            // Tells the count listener first, then removes the trend from the backing list by
            // equals and redraws the list.
            mTrendsListener.remove();
            infoList.remove(trend);
            trendsAdapter.notifyDataSetChanged();

        }

        @Override
        public void allTrendsCount(int localCount) {
            mTrendsListener.setAllTrendsCount(localCount);
        }

        @Override
        public void onNetwork(ArrayList<Trend> dbInfo) {
            Message message = Message.obtain();
            // The value 4 is NO_NETWORK, so the cached dbInfo list is shown exactly the way fresh
            // results are.
            message.what = 4;
            message.obj = dbInfo;
            handler.sendMessage(message);
        }
    }
}
