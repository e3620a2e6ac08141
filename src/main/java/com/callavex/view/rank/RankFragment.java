/*
 * Shows the ranking list for the province saved in preferences, with pull-to-refresh and no
 * load-more. Pulling to refresh posts the province id to the ranking action; network callbacks
 * send a Message to the main-thread handler, which swaps the list contents and stops the refresh
 * animation. The view is inflated once and reused, and clear() drops pending messages and adapter
 * tasks so nothing updates the list after destruction. A go-to-top listener is shown or hidden as
 * the list scrolls past its fifth row.
 */
package com.callavex.view.rank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.manager.ProvincesManager;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.rank.adapter.RankAdapter;
import com.callavex.view.rank.jsonProvider.JsonAnalysis;
import com.callavex.view.rank.vo.Rank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 微视排行榜
 */
public class RankFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, LJListView.IXListViewListener {

	public static final int REFRESH = 0;
	public static final int NONET_ERROR = -1;
	public static final int OUTTIME_ERROR = -2;
	private static String TAG = "RankFragment";
	private LJListView listView;
	private RankAdapter rankAdapter;
	private Parser paramsParser;
	private HashMap<String, Object> params;
	private AsyncHttpClient asyncHttpClient;
	private Rank rankTemp;
	/**
	 * Synchronized because the network callback and the UI thread can touch it; the adapter is
	 * built on this same instance, so it must be cleared and refilled rather than replaced.
	 */
	private List<Rank> infoList = Collections
			.synchronizedList(new ArrayList<Rank>());
	private String TOPLIST_GET;
	private long lastTimeClick;
	/**
	 * Minimum gap in milliseconds between two handled item clicks.
	 */
	private static long CLICK_INTERVAL = 2000;

	/**
	 * Delay in milliseconds before an error message stops the refresh animation.
	 */
	private static long DELAY_STOP = 1776;
	private MyGoTopListener myGoTopListener;
	private String provinceSp;
	private String provinceID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		provinceSp = PreferencesUtils.getString(mActivity, "province", "全国");
		// "全国" (whole country) sends an empty province id, otherwise the stored name is mapped to
		// an id.
		if (provinceSp.equals("全国")) {
			provinceID = "";
		} else {
			provinceID = ProvincesManager.getInstance().checkoutProvinceID(provinceSp);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives across view recreation, so set-up and the first network load run only
		// once per instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_rank, container,
					false);
			initView();// 初始化view
			initListView();
			// Listeners are registered before initData so the refresh listener is set when onFresh
			// is called.
			setListener();// 给控件注册监听器
			initData();// 获取网络数据
		}

		// The cached view may still belong to the old container, and a view with a parent cannot
		// be added again.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 初始化布局控件
	 */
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
		setLLTimeGone();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		TOPLIST_GET = GloablParams.ACTIVITY
				.getString(R.string.action_topList_get);
		rankAdapter = new RankAdapter(mActivity, infoList);// 实例化排行榜Adapter
		listView.setAdapter(rankAdapter);// 设置Adapter
		listView.onFresh();
	}

	/**
	 * 设置监听器，给控件设置监听事件
	 * 
	 */
	private void setListener() {
		listView.setXListViewListener(this);// 给listView设置刷新监听器
		listView.setOnItemClickListener(this);// 给ListView设置条目监听器
		listView.setOnScrollListener(new MyOnScrollListener());
	}
	

	public void refresh() {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();
		// The action is set in initData, so refresh must not run before it.
		paramsParser.action = TOPLIST_GET;
		paramsParser.request = "post";
		paramsParser.context = mActivity;
		params.put("province", provinceID);
		paramsParser.map = params;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser,
					int resultCode) {
				super.onSuccess(resultParser, resultCode);
					Message message = Message.obtain();
					message.what = REFRESH;
					// Parsing happens on the callback's thread; only the resulting list is handed
					// to the handler, which touches the views.
					message.obj = JsonAnalysis.analysis(resultParser.back);
					handler.sendMessage(message);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				// Errors are delayed so the refresh header stays visible briefly before it is
				// stopped.
				handler.sendEmptyMessageDelayed(NONET_ERROR, DELAY_STOP);
				DialogUtils.showNoNetWork(mActivity);
			}
			@Override
			public <T extends Parser> void onFailure(T parserResult,
					int statusCode) {
				super.onFailure(parserResult, statusCode);
				handler.sendEmptyMessageDelayed(OUTTIME_ERROR, DELAY_STOP);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(view.getContext(),"ranking_video_videocard_hits");
		long time = System.currentTimeMillis();
		// lastTimeClick starts at 0, so the first click always passes; with clicks at 10000 and
		// 11500 ms the second one is ignored because 1500 < 2000.
		if (time - lastTimeClick >= CLICK_INTERVAL) {
			lastTimeClick = time;
			rankTemp = (Rank) parent.getAdapter().getItem(position);
			startVideoAct();
		}
	}

	/**
	 * 启动videoPlayerActivity播放视频
	 */
	private void startVideoAct() {
		Intent intent1 = new Intent(mActivity, VideoPlayerActivity.class);
		intent1.putExtra("uri", rankTemp.getVideoUrl());
		intent1.putExtra("cover", rankTemp.getCoverUrl());
		intent1.putExtra("author_uid", rankTemp.getUid());
		intent1.putExtra("vid", rankTemp.getId());
		startActivity(intent1);
	}

	@Override
	public int getID() {
		return 2;
	}

	@Override
	public void setLLTimeGone() {
		listView.setLLTimeGone();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void clear() {
		infoList.clear();
		if (rankAdapter != null) {
			rankAdapter.notifyDataSetChanged();
		}

		handler.removeMessages(NONET_ERROR);
		handler.removeMessages(OUTTIME_ERROR);
		handler.removeMessages(REFRESH);
		if (rankAdapter != null) {
			RankAdapter.displayedImages.clear();
			rankAdapter.cancelAllTasks();
		}
	}

	@Override
	public void onDestroy() {
		// Clearing rootView first makes the next onCreateView inflate a fresh layout.
		rootView = null;
		clear();
		super.onDestroy();
	}

	public void gotoTopAndRefresh() {
		listView.setSelection(0);
		listView.onFresh();
	}

	public void gotoTop() {
		listView.setSelection(1);
	}
	/**
	 * Replaces the province chosen in onCreate and starts a fresh load with it.
	 */
	public void refresh(String provinceID) {
		this.provinceID = provinceID;
		listView.setSelection(0);
		listView.onFresh();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				// A null or empty result keeps the rows already shown and only stops the refresh.
				if (msg.obj != null && ((ArrayList<Rank>) msg.obj).size() > 0) {
					infoList.clear();
					infoList.addAll((ArrayList<Rank>) msg.obj);
					listView.setRefreshTime(TimeUtil
							.formatListView(System.currentTimeMillis()));
					rankAdapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.resetLLTime();
				} else {
					listView.stopRefresh();
				}
				break;
			case NONET_ERROR:
				listView.stopRefresh();
				ToastUtil.showToast(mActivity,
						"无网络连接");
				break;
			case OUTTIME_ERROR:
				listView.stopRefresh();
				ToastUtil.showToast(mActivity,
						"网络连接超时，请检查网络");
				break;
			}

		}
	};

	public void setGoTopListener(MyGoTopListener myGoTopListener) {
		this.myGoTopListener = myGoTopListener;
	}

	public interface MyGoTopListener {

		void showGoTop(RankFragment rankFragment);

		void hideGoTop();
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// The two ranges do not overlap, so each scroll event either shows or hides the
			// button: at firstVisibleItem 5 it is shown, at 4 it is hidden.
			if (firstVisibleItem >= 5) {
				if (myGoTopListener != null) {
					myGoTopListener.showGoTop(RankFragment.this);
				}

			}
			if (firstVisibleItem <= 4) {
				if (myGoTopListener != null) {
					myGoTopListener.hideGoTop();
				}
			}
		}

	}

}
