/*
 * Shows another user's profile page: their name, avatar, background, follower, following and video
 * counts, follow controls, and a pull-to-refresh list of their videos. Each network request runs
 * through the shared AsyncHttpClient with a fresh Parser and parameter map. Each success callback
 * wraps the parsed result in a Message and sends it to the activity's Handler, so all view updates
 * happen in handleMessage. The activity reads the uid to show from the launching Intent. Base info
 * is fetched once at start, and the video list is filled by refresh and extended page by page
 * using a last_id cursor taken from the latest result.
 */
package com.callavex.view.other;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.MainActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.CircleImageView;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.TimeUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.AttentionOrFansActivity;
import com.callavex.view.other.adapter.OtherVideoAdapter;
import com.callavex.view.other.jsonProvider.OtherJsonAnalysis;
import com.callavex.view.other.jsonProvider.OtherVideoJsonAnalysis;
import com.callavex.view.other.view.KenBurnsView;
import com.callavex.view.other.vo.Other;
import com.callavex.view.other.vo.OtherVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own list listener: onRefresh and onLoadMore come from the LJListView, and
 * onItemClick opens a video. Every other path ends in the handler below.
 */
public class OtherActivity extends BaseActivity implements LJListView.IXListViewListener, AdapterView.OnItemClickListener {

	private static String TAG = "OtherActivity";
	/* 网络错误的消息码 */
	public static final int NONET_ERROR = -1;
	/**
	 * Posted by failure callbacks, after DELAY_STOP, to stop the list's refresh and load-more
	 * states and show a timeout toast.
	 */
	public static final int OUTTIME_ERROR = -2;
	/* 返回用户基本信息码 */
	public static final int GET_BASEINFO = 0;
	/* 返回下拉刷新的视频信息码 */
	public static final int REFRESH = 2;
	/* 返回加载更多的视频信息码 */
	public static final int GET_MOREVIDEO = 3;
	/* 点击关注信息码 */
	public static final int ADD_ATTENTION = 4;
	/* 点击取消关注信息码 */
	public static final int CANCEL_ATTENTION = 5;

	/**
	 * 防重复点击间隔时间为0.5s
	 */
	private static long CLICK_INTERVAL = 500;

	/**
	 * Tracks this activity so that back navigation and onDestroy can remove it through
	 * finishActivity.
	 */
	private AppManager appManager;

	private ImageView otherBack;
	private TextView otherFansCount;
	private TextView otherAttentionCount;
	private TextView otherName;
	private CircleImageView otherPortrait;
	private KenBurnsView otherBackground;
	private RelativeLayout RL_other_fans;
	private RelativeLayout RL_other_attention;
	private TextView otherVideoCount;
	private ImageButton attentionBtn;
	private ImageButton cancelAttentionBtn;
	private ImageButton togetherAttentionBtn;
	private LJListView listView;
	private ImageView noUseImageView;

	/**
	 * Backs the adapter. REFRESH replaces its contents and GET_MOREVIDEO appends to it, both on
	 * the handler thread.
	 */
	private List<OtherVideo> infoList = Collections
			.synchronizedList(new ArrayList<OtherVideo>());
	/**
	 * Holds only the latest load-more page. Its last item supplies the next cursor before the page
	 * is appended to infoList.
	 */
	private List<OtherVideo> moreList = Collections
			.synchronizedList(new ArrayList<OtherVideo>());
	private OtherVideoAdapter otherVideoAdapter;

	/**
	 * The uid of the profile shown. It is read from the "other_uid" extra and sent as fuid or
	 * follow_uid in every request.
	 */
	private String otherUid;
	/**
	 * Follower count kept as a string so that ADD_ATTENTION and CANCEL_ATTENTION can parse it,
	 * change it by one and redisplay it.
	 */
	private String fansCount;
	private String attentionCount;
	/**
	 * Null until the first GET_BASEINFO message arrives. The follow handlers read and update its
	 * attention type.
	 */
	private Other mOther = null;
	/**
	 * Delay in milliseconds before a no-network or failure message is handled, so the list's
	 * loading indicator stops after that wait.
	 */
	private static long DELAY_STOP = 1776;
	/**
	 * Paging cursor sent to the server as "last_id". It is null until a non-empty refresh result
	 * has been handled.
	 */
	private String last_id;
	private String USER_GET;
	private String USER_GET_VIDEO;
	private String RELATION_FOLLOW;
	private String RELATION_DESTROY_FOLLOW;
	/**
	 * One timestamp shared by the fans, following, follow, unfollow and item-click handlers, so a
	 * click on any of them blocks all the others for CLICK_INTERVAL. For example, a fans click at
	 * 1000 ms makes a follow click at 1300 ms do nothing, because 300 is less than 500.
	 */
	private long lastTimeClick;
	/**
	 * Overwritten by every request method. Each callback uses the parser it is given, not this
	 * field.
	 */
	private Parser paramsParser;
	private HashMap<String, Object> params;
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Options for the background download: cached in memory and on disc, decoded as RGB_565 and
	 * scaled exactly, shown with a zero corner radius.
	 */
	private DisplayImageOptions backgroundOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other_activity);
		// The order matters: initView must find the views before initListView and setListener
		// configure them, and loadData needs listView already set to attach the adapter.
		preInit();
		initView();
		initListView();
		setListener();
		loadData();
	}

	@Override
	public void preInit() {
		appManager = AppManager.getInstance();
		appManager.addActivity(this);
		backgroundOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
	}

	/**
	 * 加载参数并启动网络加载
	 */
	@Override
	protected void loadData() {
		// The action names come from string resources and must be loaded before any request method
		// runs, because each request copies one into Parser.action.
		USER_GET = getString(R.string.action_user_get);
		USER_GET_VIDEO = getString(R.string.action_user_get_video);
		RELATION_FOLLOW = getString(R.string.action_relation_follow);
		RELATION_DESTROY_FOLLOW = getString(R.string.action_relation_destroy_follow);
		// Assumes the launching Intent has extras. "other_uid" picks the profile, and "fromAd"
		// decides whether leaving returns to MainActivity.
		Bundle bundle = getIntent().getExtras();
		otherUid = bundle.getString("other_uid");
		fromAd = bundle.getBoolean("fromAd");
		otherVideoAdapter = new OtherVideoAdapter(OtherActivity.this, infoList);
		listView.setAdapter(otherVideoAdapter);
		// Base info and the video list are requested separately. The base info request starts
		// here, and the video list is loaded through the list's own refresh, which calls back into
		// onRefresh.
		initBaseInfo();
		listView.onFresh();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		otherBack = (ImageView) findViewById(R.id.other_back);
		otherFansCount = (TextView) findViewById(R.id.other_fans_count);
		otherAttentionCount = (TextView) findViewById(R.id.other_attention_count);
		otherName = (TextView) findViewById(R.id.other_name);
		otherPortrait = (CircleImageView) findViewById(R.id.other_portrait);
		otherBackground = (KenBurnsView) findViewById(R.id.other_background);
		RL_other_fans = (RelativeLayout) findViewById(R.id.RL_other_fans);
		RL_other_attention = (RelativeLayout) findViewById(R.id.RL_mine_attention);
		otherVideoCount = (TextView) findViewById(R.id.other_video_count);
		attentionBtn = (ImageButton) findViewById(R.id.attention_iv);
		cancelAttentionBtn = (ImageButton) findViewById(R.id.cancel_attention_iv);
		togetherAttentionBtn = (ImageButton) findViewById(R.id.together_attention_iv);
		listView = (LJListView) findViewById(R.id.other_content);
		noUseImageView = (ImageView) findViewById(R.id.other_noUse);
		// Removes list dividers and hides the inner list's vertical scroll bar.
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.getSourcelistview().setVerticalScrollBarEnabled(false);
	}

	/**
	 * 刷新用户基本信息
	 */
	private void initBaseInfo() {
		// Posts uid, device_token and fuid to the user-get action. On success the parsed Other
		// object reaches the handler as GET_BASEINFO.
		paramsParser = new Parser();
		params = new HashMap<String, Object>();
		paramsParser.action = USER_GET;
		paramsParser.request = "post";
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("fuid", otherUid);
		paramsParser.map = params;
		paramsParser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message messageInfo = Message.obtain();
				messageInfo.what = GET_BASEINFO;
				// Parsing runs in the callback, so the handler receives an already built Other
				// object in msg.obj.
				messageInfo.obj = OtherJsonAnalysis.analysisBaseInfo(resultParser.back);
				handler.sendMessage(messageInfo);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				// Only a dialog is shown here. No handler message is sent, because the profile
				// header has no loading state to stop.
				DialogUtils.showNoNetWork(OtherActivity.this);
			}

			@Override
			public <T extends Parser> void onErrLogin() {
				super.onErrLogin();
				DialogUtils.showReLogin(OtherActivity.this, 2);
			}
		});
	}

	/**
	 * 刷新用户视频信息
	 */
	private void refreshVideoInfo() {
		// Fetches the first page of videos, with no last_id, and sends it as REFRESH. On no
		// network or failure, the matching error code is posted after DELAY_STOP so the list stops
		// refreshing.
		paramsParser = new Parser();
		params = new HashMap<String, Object>();
		paramsParser.action = USER_GET_VIDEO;
		paramsParser.request = "post";
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("fuid", otherUid);
		paramsParser.map = params;
		paramsParser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message messageVideoInfo = Message.obtain();
				messageVideoInfo.what = REFRESH;
				messageVideoInfo.obj = OtherVideoJsonAnalysis.analysisVideoInfo(resultParser.back);
				handler.sendMessage(messageVideoInfo);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				// The error message is delayed, while the dialog is shown immediately.
				handler.sendEmptyMessageDelayed(NONET_ERROR, DELAY_STOP);
				DialogUtils.showNoNetWork(OtherActivity.this);
			}

			@Override
			public <T extends Parser> void onFailure(T parserResult, int statusCode) {
				super.onFailure(parserResult, statusCode);
				handler.sendEmptyMessageDelayed(OUTTIME_ERROR, DELAY_STOP);
			}
		});
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Loading more stays off until a REFRESH result holds more than five videos.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false, "");
		listView.setIsAnimation(false);
		listView.setLLTimeGone();
	}

	/**
	 * 设置监听器
	 */
	@Override
	public void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		RL_other_fans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click counts only if at least CLICK_INTERVAL has passed since the last
				// accepted click on any guarded control. Accepting it restarts that interval.
				long time = System.currentTimeMillis();
				if (time - lastTimeClick >= CLICK_INTERVAL) {
					lastTimeClick = time;
					Intent intent = new Intent(OtherActivity.this,
							AttentionOrFansActivity.class);
					intent.putExtra("fuid", otherUid);
					// The same target activity is opened for both lists: flag 0 opens this user's
					// followers, and flag 1 (set by the following handler below) opens the users
					// they follow.
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
			}
		});
		RL_other_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				if (time - lastTimeClick >= CLICK_INTERVAL) {
					lastTimeClick = time;
					Intent intent = new Intent(OtherActivity.this,
							AttentionOrFansActivity.class);
					intent.putExtra("fuid", otherUid);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			}
		});
		// The click is wrapped so that the event id "personal_othersreturn_hits" is recorded along
		// with the inner action.
		otherBack.setOnClickListener(new UMOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the profile was opened from an ad, MainActivity is started before this
				// activity finishes, so the user lands on the main screen.
				if (fromAd) {
					startActivity(new Intent(OtherActivity.this,
							MainActivity.class));
				}
				appManager.finishActivity(OtherActivity.this);
			}
		}, "personal_othersreturn_hits"));

		attentionBtn.setOnClickListener(new UMOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				if (time - lastTimeClick >= CLICK_INTERVAL) {
					lastTimeClick = time;
					requestAttention();
				}
			}
		}, "personal_othersfollow_hits"));

		// Shown when the attention type is 2. Sends the unfollow request.
		cancelAttentionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				if (time - lastTimeClick >= CLICK_INTERVAL) {
					lastTimeClick = time;
					requestCancelAttention();
				}
			}
		});
		// Shown when the attention type is 3. It also unfollows, and CANCEL_ATTENTION then turns
		// type 3 into type 1.
		togetherAttentionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				if (time - lastTimeClick >= CLICK_INTERVAL) {
					lastTimeClick = time;
					requestCancelAttention();
				}
			}
		});
	}

	/**
	 * Set in loadData from the "fromAd" extra. Both back paths read it.
	 */
	private Boolean fromAd = false;

	@Override
	public void onBackPressed() {
		// Does not call super.onBackPressed(). Leaving goes only through appManager, the same way
		// as the on-screen back button.
		if (fromAd) {
			startActivity(new Intent(OtherActivity.this, MainActivity.class));
		}
		appManager.finishActivity(OtherActivity.this);
	}

	/**
	 * 点击关注按钮
	 */
	private void requestAttention() {
		// Posts the follow action with follow_uid set to the shown user. Success sends
		// ADD_ATTENTION with no payload, and the handler then updates the counts locally without
		// refetching.
		paramsParser = new Parser();
		params = new HashMap<String, Object>();
		paramsParser.action = RELATION_FOLLOW;
		paramsParser.request = "post";
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		// The follow actions name the target "follow_uid", while the user-get actions use "fuid".
		params.put("follow_uid", otherUid);
		paramsParser.map = params;
		paramsParser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				try {
					message.what = ADD_ATTENTION;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				DialogUtils.showNoNetWork(OtherActivity.this);
			}
		});
	}

	/**
	 * 点击取消关注按钮
	 */
	private void requestCancelAttention() {
		// The mirror of requestAttention, for the destroy-follow action. Success sends
		// CANCEL_ATTENTION.
		paramsParser = new Parser();
		params = new HashMap<String, Object>();
		paramsParser.action = RELATION_DESTROY_FOLLOW;
		paramsParser.request = "post";
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("follow_uid", otherUid);
		paramsParser.map = params;
		paramsParser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				try {
					message.what = CANCEL_ATTENTION;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				DialogUtils.showNoNetWork(OtherActivity.this);
			}
		});

	}

	@Override
	public void onRefresh() {
		refreshVideoInfo();
	}

	@Override
	public void onLoadMore() {
		// The paging cursor comes from last_id. It is set from the last item of
		// the most recent REFRESH or GET_MOREVIDEO result handled.
		loadMore(last_id);
	}

	/**
	 * Same request as refreshVideoInfo plus the last_id cursor. The result is sent as
	 * GET_MOREVIDEO, and errors are delayed in the same way.
	 */
	private void loadMore(String last_id) {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();
		paramsParser.action = USER_GET_VIDEO;
		paramsParser.request = "post";
		// The parameter shadows the field. onLoadMore passes the field's current value.
		params.put("last_id", last_id);
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("fuid", otherUid);
		paramsParser.map = params;
		paramsParser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				message.what = GET_MOREVIDEO;
				// Logs the raw response body before parsing it.
				MLog.e(TAG, resultParser.back);
				message.obj = OtherVideoJsonAnalysis.analysisVideoInfo(resultParser.back);
				handler.sendMessage(message);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				handler.sendEmptyMessageDelayed(NONET_ERROR, DELAY_STOP);
				DialogUtils.showNoNetWork(OtherActivity.this);
			}

			@Override
			public <T extends Parser> void onFailure(T parserResult, int statusCode) {
				super.onFailure(parserResult, statusCode);
				handler.sendEmptyMessageDelayed(OUTTIME_ERROR, DELAY_STOP);

			}
		});
	}

	/**
	 * 视频项监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long time = System.currentTimeMillis();
		if(time - lastTimeClick >= CLICK_INTERVAL) {
			lastTimeClick = time;
			MobclickAgent.onEvent(view.getContext(), "personal_othersvideocard_hits");
			// The item comes from the adapter bound to the clicked list. Its video URL, cover URL,
			// author uid and id are passed to the player.
			OtherVideo otherVideoTemp = (OtherVideo) parent.getAdapter().getItem(position);
			Intent intent = new Intent(OtherActivity.this, VideoPlayerActivity.class);
			intent.putExtra("uri", otherVideoTemp.getVideoUrl());
			intent.putExtra("cover", otherVideoTemp.getCoverUrl());
			intent.putExtra("author_uid", otherVideoTemp.getUid());
			intent.putExtra("vid", otherVideoTemp.getId());
			startActivity(intent);
		}
	}

	/**
	 * Appends every element of aimList to targetList in order and returns how many were added. It
	 * returns 0 when the target is null or the source is null or empty. For example, targets of
	 * size 6 and a source of size 4 give 4.
	 */
	private <V> int addDistinctList(List<V> targetList, List<V> aimList) {
		if (targetList == null || ListUtils.isEmpty(aimList)) {
			return 0;
		}
		int oldSize = targetList.size();
		for (V listData : aimList) {
			targetList.add(listData);
		}
		// Reports the growth in size, so it equals aimList.size() whenever elements are appended.
		return targetList.size() - oldSize;
	}

	/**
	 * 当Activity结束时
	 */
	@Override
	protected void onDestroy() {
		/* Activity销毁时，从AppManager的Activity栈中移除 */
		appManager.finishActivity(this);
		// clear() runs before super.onDestroy() so that pending messages are removed while the
		// views they would touch still exist.
		clear();
		super.onDestroy();
	}

	/**
	 * 释放应用程序资源
	 */
	public void clear() {
		infoList.clear();
		moreList.clear();
		otherVideoAdapter.notifyDataSetChanged();
		// Removing every message code stops handleMessage from updating views after the activity
		// is gone, including the delayed error messages.
		handler.removeMessages(NONET_ERROR);
		handler.removeMessages(OUTTIME_ERROR);
		handler.removeMessages(GET_BASEINFO);
		handler.removeMessages(REFRESH);
		handler.removeMessages(GET_MOREVIDEO);
		handler.removeMessages(ADD_ATTENTION);
		handler.removeMessages(CANCEL_ATTENTION);
		// Clears the adapter's static displayedImages set and cancels its running tasks.
		if (otherVideoAdapter != null) {
			OtherVideoAdapter.displayedImages.clear();
			otherVideoAdapter.cancelAllTasks();
		}
	}

	/**
	 * 处理网络请求结果并更新界面
	 */
	private Handler handler = new Handler() {
		// Created as a field initializer during construction, so it uses the Looper of the thread
		// that builds the activity. Each network callback sends its result here so that views are
		// changed only on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_BASEINFO:
				mOther = (Other) msg.obj;
				// Avatar and background URLs are built as the qiniu_host string plus uid plus a
				// fixed file name. For example, uid 42 gives host + "42headImg.jpg".
				String Url_HeadImg = getString(R.string.qiniu_host) + mOther.getUid() + "headImg.jpg";
				Picasso.with(OtherActivity.this).load(Url_HeadImg).placeholder(R.drawable.default_portrait).error(R.drawable.error_portrait).into(otherPortrait);

				String Url_background = getString(R.string.qiniu_host) + mOther.getUid() + "backImg.jpg";
				// The background is loaded into the hidden noUseImageView only to get a Bitmap.
				// The listener then hands that bitmap to the KenBurnsView.
				imageLoader.displayImage(Url_background, noUseImageView, backgroundOptions, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							// The same bitmap is given twice, because setKBBackground takes an
							// array of drawables.
							otherBackground.setKBBackground(new Drawable[]{new BitmapDrawable(getResources(), loadedImage), new BitmapDrawable(getResources(), loadedImage)});
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// On failure, the error background drawable is used for both entries.
						otherBackground.setKBBackground(new int[]{R.drawable.error_background, R.drawable.error_background});
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
				otherName.setText(mOther.getUserName());
				fansCount = mOther.getFansCount();
				otherFansCount.setText(fansCount);
				attentionCount = mOther.getAttentionCount();
				otherAttentionCount.setText(attentionCount);
				otherVideoCount.setVisibility(View.VISIBLE);
				otherVideoCount.setText(mOther.getVideoCount());
				// 根据attentionType关注按钮的显示隐藏控制
				int attentionType = mOther.getAttentionType();
				// Attention types 0 and 1 show Follow, 2 shows Unfollow, and 3 shows the
				// mutual-follow button. Any other value leaves the three buttons as they were.
				switch (attentionType) {
				case 0:
				case 1:
					attentionBtn.setVisibility(View.VISIBLE);
					cancelAttentionBtn.setVisibility(View.GONE);
					togetherAttentionBtn.setVisibility(View.GONE);
					break;
				case 2:
					attentionBtn.setVisibility(View.GONE);
					cancelAttentionBtn.setVisibility(View.VISIBLE);
					togetherAttentionBtn.setVisibility(View.GONE);
					break;
				case 3:
					attentionBtn.setVisibility(View.GONE);
					cancelAttentionBtn.setVisibility(View.GONE);
					togetherAttentionBtn.setVisibility(View.VISIBLE);
					break;
				}
				break;
			case REFRESH:
				// A non-empty result replaces the whole list. Any null or empty result takes the
				// else branch, so one of the two breaks always runs.
				if (msg.obj != null && ((ArrayList<OtherVideo>) msg.obj).size() > 0) {
					infoList.clear();
					infoList.addAll(((ArrayList<OtherVideo>) msg.obj));
					// A first page of five or fewer videos turns load-more off, and six or more
					// turns it on. For example, 5 items gives off and 6 gives on.
					if (infoList.size() <= 5) {
						listView.setPullLoadEnable(false, "");
					} else {
						listView.setPullLoadEnable(true, "");
					}
					// The cursor for the next page is the last video's last id. It is also copied
					// to GloablParams.OTHER_LAST_ID.
					last_id = infoList.get(infoList.size() - 1).getLastId();
					GloablParams.OTHER_LAST_ID = last_id;
					listView.setRefreshTime(TimeUtil.formatListView(System.currentTimeMillis()));
					otherVideoAdapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.resetLLTime();
					break;
				} else if (msg.obj == null || ((ArrayList<OtherVideo>) msg.obj).size() == 0) {
					infoList.clear();
					otherVideoAdapter.notifyDataSetChanged();
					listView.stopRefresh();
					ToastUtil.showToastTest(OtherActivity.this, "该用户无视频");
					break;
				}
			case NONET_ERROR:
				listView.stopRefresh();
				listView.stopLoadMore();
				ToastUtil.showToast(OtherActivity.this, "无网络连接");
				break;
			case GET_MOREVIDEO:
				// A non-empty page updates the cursor from its own last item and then appends to
				// infoList. The branch pair always ends in a break.
				if (msg.obj != null && ((ArrayList<OtherVideo>) msg.obj).size() > 0) {
					moreList.clear();
					moreList.addAll(((ArrayList<OtherVideo>) msg.obj));
					last_id = moreList.get(moreList.size() - 1).getLastId();
					GloablParams.OTHER_LAST_ID = last_id;
					// The return value is not used. Appending changes infoList before
					// notifyDataSetChanged redraws the list.
					addDistinctList(infoList, moreList);
					otherVideoAdapter.notifyDataSetChanged();
					listView.stopLoadMore();
					break;
				} else if (msg.obj == null || ((ArrayList<OtherVideo>) msg.obj).size() == 0) {
					listView.stopLoadMore();
					listView.setPullLoadEnable(false, "");
					ToastUtil.showToastTest(OtherActivity.this, "无更多视频");
					break;
				}
			case CANCEL_ATTENTION:
				// This relies on fansCount having been set from GET_BASEINFO as a decimal string.
				// For example, "12" becomes "11".
				int y = Integer.parseInt(fansCount) - 1;
				fansCount = String.valueOf(y);
				otherFansCount.setText(fansCount);
				// Unfollowing maps type 2 to 0 and type 3 to 1. The Follow button is shown in
				// either case.
				if (2 == mOther.getAttentionType()) {
					mOther.setAttentionType(0);
				} else if (3 == mOther.getAttentionType()) {
					mOther.setAttentionType(1);
				}
				attentionBtn.setVisibility(View.VISIBLE);
				cancelAttentionBtn.setVisibility(View.GONE);
				togetherAttentionBtn.setVisibility(View.GONE);
				break;
			case ADD_ATTENTION:
				// For example, "12" becomes "13". Type 0 becomes 2 and shows Unfollow, and type 1
				// becomes 3 and shows the mutual button. Any other type changes only the count.
				int x = Integer.parseInt(fansCount) + 1;
				fansCount = String.valueOf(x);
				otherFansCount.setText(fansCount);
				if (mOther.getAttentionType() == 0) {
					mOther.setAttentionType(2);
					attentionBtn.setVisibility(View.GONE);
					cancelAttentionBtn.setVisibility(View.VISIBLE);
					togetherAttentionBtn.setVisibility(View.GONE);
				} else if (1 == mOther.getAttentionType()) {
					mOther.setAttentionType(3);
					attentionBtn.setVisibility(View.GONE);
					cancelAttentionBtn.setVisibility(View.GONE);
					togetherAttentionBtn.setVisibility(View.VISIBLE);
				}
				break;
			// Handled the same way as NONET_ERROR, but with a timeout message.
			case OUTTIME_ERROR:
				listView.stopRefresh();
				listView.stopLoadMore();
				ToastUtil.showToast(OtherActivity.this, "网络连接超时，请检查网络");
				break;
			}
		}
	};
	/**
	 * Used only inside handleMessage. That runs after construction, so this field is set by then
	 * even though it is declared after the handler.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
