/*
 * Shows the signed-in user's own profile header (name, portrait, background image and video count)
 * above a pull-to-refresh, paged list of that user's videos; a tap plays a video and a long press
 * offers deletion. Every request goes through AsyncHttpClient, and each callback turns its result
 * into a Message for the handler, the one place where responses change views and list state. The
 * activity's methods share infoList (bound to the adapter), videoCount, and a paging cursor that
 * is written both to last_id and to GloablParams.MINEVIDEO_LAST_ID, which onLoadMore reads.
 * GloablParams.isDeleteMineVideo is set after a deletion and makes onStart reload the header and
 * the list.
 */
package com.callavex.view.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.CircleImageView;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.adapter.MineVideoAdapter;
import com.callavex.view.mine.jsonProvider.MineVideoJsonAnalysis;
import com.callavex.view.mine.vo.Mine;
import com.callavex.view.mine.vo.MineVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 个人视频页面
 *
 */
public class MineVideoActivity extends BaseActivity implements
		LJListView.IXListViewListener, OnItemClickListener,OnItemLongClickListener {

	/**
	 * These are the msg.what codes the handler switches on; the negative ones report errors and
	 * the others carry results, and clear() removes pending messages of every one of them.
	 */
	public static final int NONET_ERROR = -1;
	public static final int OUTTIME_ERROR = -2;
	public static final int GET_BASEINFO = 0;
	public static final int REFRESH = 2;
	public static final int GET_MOREVIDEO = 3;
	public static final int DELETE_VIDEO = 4;
	private static String TAG = "MineVideoActivity";
	/**
	 * Minimum gap in milliseconds between two item taps that open the player.
	 */
	private static long CLICK_INTERVAL = 2000;
	/**
	 * Delay in milliseconds before a posted NONET_ERROR or OUTTIME_ERROR message is handled.
	 */
	private static long DELAY_STOP = 1776;
	/** 返回按钮 **/
	private ImageView mineBack;
	/** 用户名 **/
	private TextView mineName;
	/**用户头像**/
	private CircleImageView minePortrait;
	
	/**
	 * Background image, loaded from the same host and user id as the portrait.
	 */
	private ImageView mineBackground;

	/** 视频总数 **/
	private TextView mineVideoCount;
	/** 视频列表 **/
	private LJListView listView;
	/** 视频列表item **/
	private List<MineVideo> infoList = new ArrayList<MineVideo>();
	/** 更多视频列表item **/
	private List<MineVideo> moreList = new ArrayList<MineVideo>();

	/**
	 * Adapter over infoList; every change to infoList here is followed by notifyDataSetChanged so
	 * the list matches it.
	 */
	private MineVideoAdapter mineVideoAdapter;

	/**
	 * Action names read from string resources in preInit, so preInit must run before any request
	 * is built.
	 */
	private String USER_GET;
	private String USER_GET_VIDEO;
	private String VIDEO_DELETE;
	private AppManager appManager;

	/**
	 * Rebuilt by each request method, so these fields only hold the parameters of the most recent
	 * call.
	 */
	private Parser paramsParser;
	private HashMap<String, Object> params;
	/**
	 * Cursor taken from the last item of the most recent page and sent as last_id to fetch the
	 * next page.
	 */
	private String last_id;
	/**
	 * Parsed from the base-info response and decremented once per successful deletion.
	 */
	private int videoCount;
	/** 需要删除的item **/
	private int deleteIndex;

	private AsyncHttpClient asyncHttpClient;
	/** 自定义的dialog **/
	private AlertDialog alertDialog;
	/**
	 * Time of the last accepted tap; it starts at 0, so the first tap always passes the interval
	 * check.
	 */
	private long lastTimeClick;
	private DisplayImageOptions portraitOptions;
	private DisplayImageOptions backgroundOptions;

	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views that network callbacks must not.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both image URLs are built from the host, the user id and a file name, plus the
			// current time as a query, so each load asks for a URL that earlier cache entries do
			// not match.
			case GET_BASEINFO:
				Mine mine = (Mine) msg.obj;
				String Url_HeadImg = getString(R.string.qiniu_host)
						+ Utils.getUid() + "headImg.jpg?"
						+ System.currentTimeMillis();
				imageLoader.displayImage(Url_HeadImg, minePortrait,
						portraitOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// A failed portrait load falls back to the error portrait
								// drawable.
								minePortrait
										.setImageResource(R.drawable.error_portrait);
							}
						});

				String Url_background = getString(R.string.qiniu_host)
						+ Utils.getUid() + "backImg.jpg?"
						+ System.currentTimeMillis();
				imageLoader.displayImage(Url_background, mineBackground,
						backgroundOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// Only a loaded bitmap switches the view to CENTER_CROP and fades
								// it in over 500 ms; background options set no fail image, so a
								// failure is handled by the callback below.
								if (loadedImage != null) {
									ImageView imageView = ((ImageView) view);
									imageView
											.setScaleType(ScaleType.CENTER_CROP);
									FadeInBitmapDisplayer.animate(imageView,
											500);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								view.setBackgroundResource(R.drawable.error_background);
								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
				mineName.setText(mine.getUserName());
				// Integer.parseInt throws NumberFormatException if the count is not a plain
				// decimal integer.
				videoCount = Integer.parseInt(mine.getVideoCount());
				mineVideoCount.setText(String.valueOf(videoCount));
				break;

			case REFRESH:
				// A non-empty page replaces the whole list; more pages may be pulled only when it
				// holds more than five items, e.g. 5 items keep loading off and 6 turn it on.
				if (msg.obj != null && ((ArrayList) msg.obj).size() > 0) {
					infoList.clear();
					infoList.addAll((ArrayList<MineVideo>) msg.obj);
					if (infoList.size() <= 5) {
						listView.setPullLoadEnable(false, "");
					} else
						listView.setPullLoadEnable(true, "");

					// The cursor goes into the global too because onLoadMore reads it from there
					// rather than from last_id.
					last_id = infoList.get(infoList.size() - 1).getLast_id();
					GloablParams.MINEVIDEO_LAST_ID = last_id;
					listView.setRefreshTime(TimeUtil
							.formatListView(System.currentTimeMillis()));
					mineVideoAdapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.resetLLTime();
				} else if (msg.obj == null
						|| ((ArrayList) msg.obj).size() == 0) {
					infoList.clear();
					mineVideoAdapter.notifyDataSetChanged();
					listView.stopRefresh();
					ToastUtil.showToast(MineVideoActivity.this, "您还木有发布视频");
					return;
				}
				break;

			case DELETE_VIDEO:
				MineVideo obj = (MineVideo) msg.obj;
				// Removes the same object that requestDelete took from the adapter and sent in the
				// message.
				infoList.remove(obj);
				mineVideoAdapter.notifyDataSetChanged();
				// The Mine tab's video list reloads when it starts again.
				GloablParams.isDeleteMineVideo = true;
				// For example, a count of 3 becomes 2; reaching 0 also turns off loading more.
				videoCount -= 1;
				mineVideoCount.setText(String.valueOf(videoCount));
				if (videoCount == 0) {
					listView.setPullLoadEnable(false, "");
				}
				break;

			case GET_MOREVIDEO:
				// A non-empty page is appended after the existing items and moves the cursor to
				// that page's last item.
				if (msg.obj != null && ((ArrayList) msg.obj).size() > 0) {
					moreList.clear();
					moreList.addAll((ArrayList<MineVideo>) msg.obj);
					last_id = moreList.get(moreList.size() - 1).getLast_id();
					GloablParams.MINEVIDEO_LAST_ID = last_id;
					addDistinctList(infoList, moreList);
					mineVideoAdapter.notifyDataSetChanged();
					listView.stopLoadMore();
				} else if (msg.obj == null
						|| ((ArrayList) msg.obj).size() == 0) {
					// An empty page ends paging by disabling pull-to-load.
					listView.stopLoadMore();
					listView.setPullLoadEnable(false, "");
					ToastUtil.showToastTest(MineVideoActivity.this, "无更多视频");
				}
				break;

			// Both indicators are stopped because the failed request may have been either a
			// refresh or a load-more.
			case OUTTIME_ERROR:
				listView.stopRefresh();
				listView.stopLoadMore();
				ToastUtil.showToast(MineVideoActivity.this, "网络连接超时，请检查网络");
				break;

			case NONET_ERROR:
				listView.stopRefresh();
				listView.stopLoadMore();
				ToastUtil.showToast(MineVideoActivity.this, "无网络连接");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shared image loader used by the handler for the portrait and background.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Order matters: resources and options first, then views, then the list and its adapter, then
	 * listeners, and only then the two requests whose results fill those views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_video_activity);
		preInit();
		initView();
		initListView();
		setListener();
		initBaseInfo();
		loadData();
	}

	@Override
	public void preInit() {
		// Cleared here so the onStart that follows onCreate does not load everything a second
		// time.
		GloablParams.isDeleteMineVideo=false;
		USER_GET = getString(R.string.action_user_get);
		USER_GET_VIDEO = getString(R.string.action_user_get_video);
		VIDEO_DELETE = getString(R.string.action_video_delete);
		appManager = AppManager.getInstance();
		appManager.addActivity(this);
		// The portrait shows a default image while loading and the error portrait on failure; both
		// option sets cache in memory and on disk and decode as RGB_565.
		portraitOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.error_portrait)
				.showStubImage(R.drawable.default_portrait)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		backgroundOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public void initView() {
		mineBack = (ImageView) findViewById(R.id.mine_back);
		mineName = (TextView) findViewById(R.id.mine_name);
		minePortrait = (CircleImageView) findViewById(R.id.mine_portrait);
		mineBackground = (ImageView) findViewById(R.id.mine_background);
		mineVideoCount = (TextView) findViewById(R.id.mine_video_count);
		listView = (LJListView) findViewById(R.id.mineact_content);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.getSourcelistview().setVerticalScrollBarEnabled(false);
	}

	protected void loadData() {
		// Starts a refresh through the list view's own onFresh.
		listView.onFresh();
	}

	@Override
	protected void onStart() {
		// When a deletion set the flag, e.g. before the user went to the player and came back, the
		// header and list are reloaded and the flag is consumed.
		if(GloablParams.isDeleteMineVideo){
			GloablParams.isDeleteMineVideo=false;
			initBaseInfo();
			loadData();
		}
		super.onStart();
	}

	/**
	 * Posts uid, device_token and the video id; only a successful response removes the item,
	 * through a DELETE_VIDEO message that carries the same MineVideo, while network, login and
	 * timeout failures just show a toast or dialog.
	 */
	private void requestDelete(final MineVideo mineVideo) {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();

		paramsParser.action = VIDEO_DELETE;
		paramsParser.request = "post";
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("vid", mineVideo.getId());
		paramsParser.map = params;
		paramsParser.context = this;

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser,
				new OnResultListenerAdapter() {

					@Override
					public <T extends Parser> void onSuccess(
							T resultParser, int resultCode) {
						super.onSuccess(resultParser, resultCode);
						Message message = Message.obtain();
						message.what = DELETE_VIDEO;
						message.obj = mineVideo;
						handler.sendMessage(message);
					}

					@Override
					public <T extends Parser> void onNoNetWork(
							T paramParser, int statusCode) {
						super.onNoNetWork(paramParser, statusCode);
						ToastUtil.showToast(MineVideoActivity.this, "无网络连接");
						DialogUtils.showNoNetWork(MineVideoActivity.this);
					}

					@Override
					public <T extends Parser> void onErrLogin() {
						DialogUtils.showReLogin(MineVideoActivity.this, 7);
						super.onErrLogin();
					}

					@Override
					public <T extends Parser> void onFailure(
							T parserResult, int statusCode) {
						super.onFailure(parserResult, statusCode);
						ToastUtil.showToast(MineVideoActivity.this,
								"网络连接超时，请检查网络");
					}
				});
	}

	/**
	 * Requests the profile with fuid equal to uid, so the page always shows the signed-in user;
	 * the JSON is parsed in the callback and the Mine object is posted as GET_BASEINFO.
	 */
	private void initBaseInfo() {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();

		paramsParser.action = USER_GET;
		paramsParser.request = "post";
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("fuid", Utils.getUid());
		paramsParser.map = params;
		paramsParser.context = this;

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser,
				new OnResultListenerAdapter() {

					@Override
					public <T extends Parser> void onSuccess(
							T resultParser, int resultCode) {
						super.onSuccess(resultParser, resultCode);
						Message message = Message.obtain();
						message.what = GET_BASEINFO;
						Mine mine = MineVideoJsonAnalysis
								.analysisBaseInfo(resultParser.back);
						message.obj = mine;
						handler.sendMessage(message);
					}

					@Override
					public <T extends Parser> void onNoNetWork(
							T paramParser, int statusCode) {
						super.onNoNetWork(paramParser, statusCode);
						DialogUtils.showNoNetWork(MineVideoActivity.this);
					}

					@Override
					public <T extends Parser> void onErrLogin() {
						DialogUtils.showReLogin(MineVideoActivity.this, 2);
						super.onErrLogin();
					}
				});
	}

	/**
	 * Asks for the first page, sending no last_id; errors are posted with a DELAY_STOP delay so
	 * the handler stops the refresh indicator after that pause.
	 */
	private void refreshVideoInfo() {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();

		paramsParser.action = USER_GET_VIDEO;
		paramsParser.request = "post";
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("fuid", Utils.getUid());
		paramsParser.map = params;
		paramsParser.context = this;

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser,
				new OnResultListenerAdapter() {

					@Override
					public <T extends Parser> void onSuccess(
							T resultParser, int resultCode) {
						super.onSuccess(resultParser, resultCode);
						Message messageInfo = Message.obtain();
						messageInfo.what = REFRESH;
						messageInfo.obj = MineVideoJsonAnalysis
								.analysisVideoInfo(resultParser.back);
						handler.sendMessage(messageInfo);
					}

					@Override
					public <T extends Parser> void onNoNetWork(
							T paramParser, int statusCode) {
						super.onNoNetWork(paramParser, statusCode);
						handler.sendEmptyMessageDelayed(NONET_ERROR,
								DELAY_STOP);
						DialogUtils.showNoNetWork(MineVideoActivity.this);
					}

					@Override
					public <T extends Parser> void onErrLogin() {
						super.onErrLogin();
						DialogUtils.showReLogin(MineVideoActivity.this, 2);
					}

					@Override
					public <T extends Parser> void onFailure(
							T parserResult, int statusCode) {
						super.onFailure(parserResult, statusCode);
						handler.sendEmptyMessageDelayed(OUTTIME_ERROR,
								DELAY_STOP);
					}
				});
	}

	private void initListView() {
		// 先给个能下拉，
		listView.setPullRefreshEnable(true);
		// Pull-to-load stays off until a REFRESH result holds more than five items.
		listView.setPullLoadEnable(false, "");
		listView.setIsAnimation(false);// 动画
		listView.setLLTimeGone();
		// 绑定适配器
		mineVideoAdapter = new MineVideoAdapter(this, infoList);
		listView.setAdapter(mineVideoAdapter);
	}

	/**
	 * The activity itself receives list refresh, load-more, tap and long-press events.
	 */
	public void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		mineBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(),"personal_personalvideo_returns");
				// The back button and the system back both finish through AppManager so it drops
				// this activity.
				appManager.finishActivity(MineVideoActivity.this);
			}
		});
	}
	
	@Override
	public void onBackPressed(){
		appManager.finishActivity(this);
		super.onBackPressed();
	}

	public void onRefresh() {
		// Pull-down and loadData both end here, always reloading from the first page.
		refreshVideoInfo();
	}

	@Override
	public void onLoadMore() {
		// Uses the cursor stored by the latest REFRESH or GET_MOREVIDEO result.
		loadMore(GloablParams.MINEVIDEO_LAST_ID);
	}

	/**
	 * Same request as refreshVideoInfo plus last_id; the result goes to GET_MOREVIDEO, which
	 * appends instead of replacing.
	 */
	private void loadMore(String last_id) {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();

		paramsParser.action = USER_GET_VIDEO;
		paramsParser.request = "post";
		params.put("last_id", last_id);
		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("fuid", Utils.getUid());
		paramsParser.map = params;
		paramsParser.context = this;

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser,
				new OnResultListenerAdapter() {

					@Override
					public <T extends Parser> void onSuccess(
							T resultParser, int resultCode) {
						super.onSuccess(resultParser, resultCode);
						Message message = Message.obtain();
						message.what = GET_MOREVIDEO;
						message.obj = MineVideoJsonAnalysis
								.analysisVideoInfo(resultParser.back);
						handler.sendMessage(message);
					}

					@Override
					public <T extends Parser> void onNoNetWork(
							T paramParser, int statusCode) {
						super.onNoNetWork(paramParser, statusCode);
						handler.sendEmptyMessageDelayed(NONET_ERROR,
								DELAY_STOP);
						DialogUtils.showNoNetWork(MineVideoActivity.this);
					}

					@Override
					public <T extends Parser> void onFailure(
							T parserResult, int statusCode) {
						super.onFailure(parserResult, statusCode);
						handler.sendEmptyMessageDelayed(OUTTIME_ERROR,
								DELAY_STOP);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps closer than CLICK_INTERVAL are ignored, e.g. accepted at t=10000, ignored at 11500,
		// accepted at 12000.
		long time = System.currentTimeMillis();
		if (time - lastTimeClick >= CLICK_INTERVAL) {
			lastTimeClick = time;
			MineVideo mineVideoTemp = (MineVideo) parent.getAdapter().getItem(
					position);

			Intent intent = new Intent(this, VideoPlayerActivity.class);
			// The player gets the video URL, cover, author uid and video id as extras.
			intent.putExtra("uri", mineVideoTemp.getUrl());
			intent.putExtra("cover", mineVideoTemp.getCover());
			intent.putExtra("author_uid", mineVideoTemp.getUid());
			intent.putExtra("vid", mineVideoTemp.getId());
			startActivity(intent);
		}
	}

	/**
	 * Appends each entry item to souce without comparing them and returns how many were added,
	 * e.g. 10 items plus 4 entries returns 4; a null souce or an empty entry list returns 0.
	 */
	public static <V> int addDistinctList(List<V> souce, List<V> entry) {
		if (souce == null || ListUtils.isEmpty(entry)) {
			return 0;
		}
		int soureSize = souce.size();
		for (V v : entry) {
			souce.add(v);
		}
		return souce.size() - soureSize;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter's item id is stored and later passed to getItem as a position when the
		// delete row is tapped.
		deleteIndex = (int) parent.getAdapter().getItemId(position);
		final Context context = view.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		RelativeLayout outer = new RelativeLayout(context);
		outer.setBackgroundColor(Color.WHITE);
		TextView message = new TextView(context);
		message.setGravity(Gravity.CENTER);
		message.setText("删除");
		message.setTextColor(Color.RED);

		// Dialog row height comes from an integer resource, and the red label is centred in a
		// white layout.
		Integer dialog_height = context.getResources().getInteger(
				R.integer.dialog_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dialog_height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		outer.addView(message, lp);
		builder.setView(outer);

		alertDialog = builder.create();

		// Tapping anywhere in the layout sends the delete request and closes the dialog at once;
		// the list changes only when the response succeeds.
		outer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDelete((MineVideo) mineVideoAdapter
						.getItem(deleteIndex));
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
		// Returning true consumes the long press so onItemClick does not also open the player.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Removes the activity from AppManager, then empties lists and pending messages before the
		// system teardown.
		appManager.finishActivity(this);
		clear();
		super.onDestroy();
	}

	/**
	 * Removing each message code keeps delayed error messages and late results from updating views
	 * after destruction; the adapter's displayedImages set is cleared and its tasks are cancelled.
	 */
	public void clear() {
		infoList.clear();
		moreList.clear();
		mineVideoAdapter.notifyDataSetChanged();
		handler.removeMessages(NONET_ERROR);
		handler.removeMessages(OUTTIME_ERROR);
		handler.removeMessages(GET_BASEINFO);
		handler.removeMessages(REFRESH);
		handler.removeMessages(GET_MOREVIDEO);
		handler.removeMessages(DELETE_VIDEO);
		if (mineVideoAdapter != null) {
			MineVideoAdapter.displayedImages.clear();
			mineVideoAdapter.cancelAllTasks();
		}
	}

}
