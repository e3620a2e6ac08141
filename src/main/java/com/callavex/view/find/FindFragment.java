/*
 * Shows a pull-to-refresh list of hot videos, opens the player for a tapped item, and on start
 * offers to resume an unfinished video release and checks for an app update. Network callbacks
 * from AsyncHttpClient never touch views directly: they post REFRESH, GET_MORE or an error code to
 * the handler, which updates infoList, the adapter and the list view's refresh state. Paging is
 * cursor based: each page's last item supplies a last id, kept in a field and in
 * GloablParams.LAST_ID, which the next load-more request sends. MergePopWindow receives the same
 * handler and reports publish and save results through the codes handled there.
 */
package com.callavex.view.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.MainActivity;
import com.callavex.common.app.MainApplication;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.CalendarUtil;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.video.vo.Release;
import com.callavex.video1.ui.MergePopWindow;
import com.callavex.view.find.adapter.FindAdapter;
import com.callavex.view.find.jsonProvider.JsonAnalysis;
import com.callavex.view.find.vo.Find;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements AdapterView.OnItemClickListener, LJListView.IXListViewListener {

	private AlertDialog updateDialog;

	/**
	 * Used both as handler message codes and as the kind of request that produced a result.
	 */
	public static final int REFRESH = 1;
	public static final int GET_MORE = 2;

    /**
     * Negative so they cannot collide with the positive result codes in the handler.
     */
    public static final int	NONET_ERROR = -1;		//网络连接错误
    public static final int	OUTTIME_ERROR = -2; 	//连接超时

	private static final String TAG = "FindFragment";

	/**
	 * Minimum gap in milliseconds between two accepted item taps.
	 */
	private static long CLICK_INTERVAL = 1500;
	/**
	 * Delay in milliseconds before an error message stops the list's refresh or load-more
	 * indicator.
	 */
	private static long DELAY_STOP = 1776;

	/**
	 * Request action for the hot list, read from resources in initData; both refresh and loadMore
	 * depend on it being set first.
	 */
	private String HOT_GET = null;

	//上次点击时间，用于防止重复点击
	private long lastTimeClick = 0;

	private FindAdapter findAdapter = null;

	/**
	 * Paging cursor taken from the last item of the newest page; sent as last_id on load-more.
	 */
	private String last_id = "";

	/**
	 * Backing list handed to FindAdapter in initData; it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<Find> infoList = new ArrayList<Find>();
	/**
	 * Scratch holder for one load-more page before it is appended to infoList.
	 */
	private List<Find> moreList = new ArrayList<Find>();

	private LJListView listView = null;

	private AsyncHttpClient asyncHttpClient;

	private HashMap<String, Object> params;

	private Parser paramsParser;

	/**
	 * Item picked by the most recent accepted tap, read by startVideoAct.
	 */
	private Find findTemp;

	private MergePopWindow mergePop;

	/**
	 * Lets the host show a go-to-top control once the list has scrolled past the first few rows
	 * and hide it near the top.
	 */
	public interface MyGoTopListener {
		public void showGoTop(FindFragment mFindFragment);
		public void hideGoTop();
	};

	private MyGoTopListener myGoTopListener;

	/**
	 * Created on the fragment's thread, so network callbacks that post here get their UI work done
	 * on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				//发布合成的
				case -11:
					DialogUtils.showVideoSaveFailure(mActivity);
					break;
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
					// Only a non-empty page replaces the list; an empty or null result keeps the
					// old rows and just stops the spinner.
					if(msg.obj != null && ((ArrayList) msg.obj).size() > 0){
						infoList.clear();
						infoList.addAll((ArrayList) msg.obj);
						// E.g. a page of 10 items makes the 10th item's last id the cursor for the
						// next load-more.
						last_id = infoList.get(infoList.size() - 1).getLastId();
						GloablParams.LAST_ID = last_id;
						listView.setRefreshTime(TimeUtil.formatListView(System.currentTimeMillis()));
						findAdapter.notifyDataSetChanged();
						listView.stopRefresh();
						// Load-more starts disabled in initListView and is switched on only after
						// the first successful refresh.
						listView.setPullLoadEnable(true,"");
						listView.resetLLTime();
					}else if(msg.obj == null || ((ArrayList) msg.obj).size() == 0){
						listView.stopRefresh();
					}
					break;
				case GET_MORE:
					if(msg.obj != null && ((ArrayList) msg.obj).size() > 0){
						moreList.clear();
						moreList.addAll((ArrayList) msg.obj);
						last_id = moreList.get(moreList.size() - 1).getLastId();
						GloablParams.LAST_ID = last_id;
						// Appends the page to the end of infoList, so older rows keep their
						// positions.
						addDistinctList(infoList, moreList);
						findAdapter.notifyDataSetChanged();
						listView.stopLoadMore();
					}else if(msg.obj == null || ((ArrayList) msg.obj).size() == 0){
						listView.stopLoadMore();
						// An empty page turns load-more off until a later refresh enables it
						// again.
						listView.setPullLoadEnable(false,"");
						ToastUtil.showToast(mActivity, "无更多视频");
					}
					break;

				case 3:
					ToastUtil.showToast(mActivity,"发布失败");
					break;
				//发布合成的
				/**
				 * 保存本地分成两种
				 */
				case 11: {
					saveLocalAlert();
					break;
				}
				// Publish finished: clearing the stored release and flag keeps checkNoComplete
				// from offering the same draft again.
				case 500: {
					PreferencesUtils.putString(mActivity, "release", "");
					PreferencesUtils.putString(mActivity, "mergeFlag", "");
					ToastUtil.showToast(mActivity, mActivity.getString(R.string.toast_video_upload));
					//标记已上传
					GloablParams.ISUPLOAD = true;
					Intent i = new Intent(mActivity,MainActivity.class);
					i.putExtra("isFromFilm",true);
					i.putExtra("retryLogin",false);
					startActivity(i);
					break;
				}
			}
		}
	};

	Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The view hierarchy is built only once per fragment instance; onDestroy sets rootView to
		// null so the next creation rebuilds it.
		if (rootView == null) {
			rootView = inflater.inflate(
					com.callavex.R.layout.fragment_find, container, false);
			initView();
			initListView();
			setListener();
			initData();

		}
		// A reused rootView may still sit in its previous parent, and Android refuses to add a
		// view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Returns what BaseFragment.onCreateView yields rather than rootView directly.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//首页未上传...检测
		checkNoComplete();
		versionCheck();
	}

	private void initView() {

		listView = (LJListView) rootView.findViewById(R.id.XListView);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.getSourcelistview().setVerticalScrollBarEnabled(false);

	}

	@Override
    public void setLLTimeGone(){
        listView.setLLTimeGone();
    }

	@Override
    public void setForbidLoadMore(){
        listView.setPullLoadEnable(false,"");
    }

	private void initListView(){
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false,"");
		listView.setIsAnimation(false);
        setLLTimeGone();
	}

	private void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new MyOnScrollListener());
	}

	/**
	 * Runs after setListener has registered this fragment as the list's refresh and load-more
	 * listener, then starts the first refresh with onFresh.
	 */
	private void initData() {
		HOT_GET = GloablParams.ACTIVITY.getString(R.string.action_hot_get);
		findAdapter = new FindAdapter(mActivity, infoList);
		listView.setAdapter(findAdapter);
		listView.onFresh();
	}

	/**
	 * Requests the page after the given cursor; the result arrives in the handler as GET_MORE.
	 */
	public void loadMore(String last_id) {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();

		paramsParser.action = HOT_GET;
		paramsParser.request = "post";
		params.put("uid", "");
		params.put("last_id", last_id);

		paramsParser.map = params;
		paramsParser.context = mActivity;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser,
				new OnResultListenerAdapter() {

					@Override
					public <T extends Parser> void onSuccess(T resultParser,
															 int resultCode) {
						super.onSuccess(resultParser, resultCode);

						Message message = Message.obtain();
						message.what = GET_MORE;
						message.obj = JsonAnalysis.analysis(resultParser.back);
						handler.sendMessage(message);

					}

					@Override
					public <T extends Parser> void onNoNetWork(T paramParser,
															   int statusCode) {
						super.onNoNetWork(paramParser, statusCode);
						// The error is posted late by DELAY_STOP so the load-more indicator stays
						// visible briefly before stopping.
						handler.sendEmptyMessageDelayed(NONET_ERROR,DELAY_STOP);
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

	/**
	 * Requests the first page with no cursor; the result arrives in the handler as REFRESH and
	 * replaces the list.
	 */
	public void refresh() {
		paramsParser = new Parser();
		params = new HashMap<String, Object>();

		paramsParser.action = HOT_GET;
		paramsParser.request = "post";
		paramsParser.map = params;
		paramsParser.context = mActivity;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser,
				new OnResultListenerAdapter() {
					@Override
					public <T extends Parser> void onSuccess(T resultParser,
															 int resultCode) {
						super.onSuccess(resultParser, resultCode);

						Message message = Message.obtain();
						message.what = REFRESH;
						message.obj = JsonAnalysis.analysis(resultParser.back);
						handler.sendMessage(message);

					}

					@Override
					public <T extends Parser> void onNoNetWork(T paramParser,
															   int statusCode) {
						super.onNoNetWork(paramParser, statusCode);
						handler.sendEmptyMessageDelayed(NONET_ERROR,DELAY_STOP);
						DialogUtils.showNoNetWork(mActivity);
					}

					@Override
					public <T extends Parser> void onFailure(T parserResult,
															 int statusCode) {
						handler.sendEmptyMessageDelayed(OUTTIME_ERROR, DELAY_STOP);
					}
				});
	}

	/**
	 * 将列表entryList的元素全部添加到sourceList中
	 *
	 * @param sourceList
	 *            需要添加元素的列表
	 * @param entryList
	 *            需要提取元素的列表
	 * @return 在sourceList中增加元素的数量
	 */
	public static <V> int addDistinctList(List<V> sourceList, List<V> entryList) {
		// Appends every element of entryList to sourceList, with no check for duplicates, and
		// returns how many were added, e.g. 5 rows plus a page of 3 gives 8 and returns 3; a null
		// source or empty entry list returns 0 and changes nothing.
		int cnt = 0;
		if (sourceList == null || ListUtils.isEmpty(entryList))
			return cnt;
		int srcCnt = sourceList.size();
		for (V entry : entryList) {
			sourceList.add(entry);
		}
		return sourceList.size() - srcCnt;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		//发现页，热门视频统计
		MobclickAgent.onEvent(view.getContext(), "hot_videocard_hits");
		long time = System.currentTimeMillis();
		long interval = time - lastTimeClick;
		// E.g. taps at 0 ms and 1000 ms: the second is ignored; a tap at 1600 ms passes because
		// 1600 is at least 1500. Only accepted taps reset lastTimeClick.
		if (interval < CLICK_INTERVAL) {
			return;
		}
		lastTimeClick = time;

		// Reading the item through the parent's adapter lets the list resolve the clicked position
		// itself.
		findTemp = (Find) parent.getAdapter().getItem(position);
		startVideoAct();
	}

	/**
	 * Passes the tapped item's video, cover, author and id to the player, with select set to "2".
	 */
	private void startVideoAct() {

		Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
		intent.putExtra("uri", findTemp.getVideoUrl());
		intent.putExtra("cover", findTemp.getCoverUrl());
		intent.putExtra("author_uid", findTemp.getUid());
		intent.putExtra("vid", findTemp.getId());
		intent.putExtra("select", "2");
		startActivity(intent);

	}

	@Override
	public int getID() {
		return 1;
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// Uses the global cursor that the handler keeps in step with last_id.
		loadMore(GloablParams.LAST_ID);
	}

	/**
	 * Empties both lists and drops pending result and error messages so a delayed callback cannot
	 * update the list after teardown.
	 */
	@Override
	public void clear() {
		infoList.clear();
		moreList.clear();
		if (findAdapter != null) {
			findAdapter.notifyDataSetChanged();
		}

		handler.removeMessages(NONET_ERROR);
		handler.removeMessages(OUTTIME_ERROR);
		handler.removeMessages(REFRESH);
		handler.removeMessages(GET_MORE);

		if (findAdapter != null) {
			// displayedImages is static and so is cleared for every FindAdapter, not only this
			// one.
			FindAdapter.displayedImages.clear();
			findAdapter.cancelAllTasks();
		}
	}

	@Override
	public void onDestroy() {
		rootView = null;
		clear();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 回到顶部，刷新
	 */
	public void gotoTopAndRefresh() {
		// Scrolls to the first row and starts a pull-to-refresh as if the user had pulled down.
		listView.setSelection(0);
		listView.onFresh();
	}

	/**
	 * 回到顶部
	 */
	public void gotoTop() {
		listView.setSelection(1);
	}

	/**
	 * 监听是否滑动，用于显示回到顶部的图标
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

			// Runs on every scroll event, so the host is called repeatedly: first visible row 6
			// shows the control, row 3 hides it.
			if (firstVisibleItem >= 5) {
				if (myGoTopListener != null) {
					myGoTopListener.showGoTop(FindFragment.this);
				}
			}

			if (firstVisibleItem <= 4) {
				if (myGoTopListener != null) {
					myGoTopListener.hideGoTop();
				}
			}

		}
	}

	public void setGoTopListener(MyGoTopListener myGoTopListener) {
		this.myGoTopListener = myGoTopListener;
	}
	//发布合成的

	private Release release;

	private String mergeFlag;

	private AlertDialog dialog;

	/**
	 * A non-empty stored release JSON marks a draft that was not fully published; it is parsed
	 * with Gson and offered for resuming.
	 */
	private void checkNoComplete() {

		releaseJson = PreferencesUtils.getString(mActivity,"release");
		mergeFlag = PreferencesUtils.getString(mActivity,"mergeFlag");

		MLog.i(TAG," ...checkNoComplete... .releaseJson:" + releaseJson);
		if (!StringUtils.isNull(releaseJson)){

			Gson gson = new Gson();
			release = gson.fromJson(releaseJson,Release.class);
			MLog.i(TAG,"...release......" + release.toString());
			// The popup window gets this fragment's handler, which is how its outcomes reach cases
			// -11, 3, 11 and 500.
			mergePop = new MergePopWindow(mActivity,mActivity,handler,release);
			mergeDialog(mergeFlag);
		}

	}

	/**
	 * 未上传的弹出框
	 * @param mergeFlag
	 */
	private void mergeDialog(final String mergeFlag) {
		// The click listener uses the dialog field, which is assigned before any click can reach
		// it.
		if(!StringUtils.isObjNull(release)){
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.toast_video_no_complete));
			bundle.putString("cancel", getString(R.string.toast_video_no_yes));
			bundle.putString("ok", getString(R.string.toast_video_no_delete));
			dialog = DialogUtils.creatDialog(mActivity, 1, bundle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						// Dismisses the prompt and reopens the popup with the stored merge flag to
						// continue the draft.
						case R.id.dialog_button_cancel:
							dialog.dismiss();
							//继续编辑内部进行一系列的操作
							mergePop.showPopupWindow(mergeFlag);
							break;
						// Discards the draft by blanking both stored preferences, so no prompt
						// appears on the next start.
						case R.id.dialog_button_ok:
							dialog.dismiss();
							PreferencesUtils.putString(mActivity,"release","");
							PreferencesUtils.putString(mActivity,"mergeFlag","");
							break;
					}
				}
			});
		}
	}


	/**
	 * The toast text depends on login state; either way the user is sent back to MainActivity with
	 * the same extras as a finished publish.
	 */
	private void saveLocalAlert() {
		if (Utils.getLoginState()) {
			Toast.makeText(mActivity,
					getString(R.string.video_savelocal_login), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mActivity,
					getString(R.string.video_savelocal_nologin), Toast.LENGTH_LONG).show();
		}
		intent = new Intent(mActivity, MainActivity.class);
		intent.putExtra("isFromFilm",true);
		intent.putExtra("retryLogin", false);
		startActivity(intent);
	}
	//发布合成的

	private void versionCheck() {
		// Reads the date the update prompt was last declined or first seen. On first run it stores
		// today's date, but this field stays empty, which is what compareVersion's first-run
		// branch tests.
		nowDay = PreferencesUtils.getString(mActivity, "nowDay", "");

		if (nowDay.equals("")) {
			PreferencesUtils.putString(mActivity, "nowDay", CalendarUtil.getYYYYMMddDate());
		}

		paramsParser = new Parser();
		paramsParser.action = getString(R.string.version_check);
		paramsParser.request = "post";
		paramsParser.map = new HashMap<String, Object>();
		paramsParser.context = mActivity;
		asyncHttpClient = AsyncHttpClient.getInstance();
		// Only success is handled here, so a failed check simply shows no dialog.
		asyncHttpClient.execute(paramsParser,
				new OnResultListenerAdapter() {
					@Override
					public <T extends Parser> void onSuccess(T resultParser,
															 int resultCode) {
						super.onSuccess(resultParser, resultCode);
						compareVersion(resultParser.back);
					}
				});
	}

	private String releaseJson = "";

	private String nowDay = "";

	/**
	 * Decides whether to show no dialog, an optional update, or a forced update, from the server's
	 * version data and the days since nowDay.
	 */
	private void compareVersion(String resultStr){

		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			int resCode = jsonObject.optInt("success");
			// Any success value other than 1 ends the check with no dialog.
			if (resCode != 1)return; //解析出错

			String version = jsonObject.optString("version_android");

			// version_android holds a JSON string, so it is parsed a second time.
			JSONObject jsonStr = new JSONObject(version);

			String last_versionStr = jsonStr.optString("last_version"); //目前服务器最新版本
			String min_versionStr = jsonStr.optString("min_version"); //低于该版本强制更新

			String localVersionStr = GloablParams.ACTIVITY.getString(R.string.apk_version);

			// Versions are compared part by part, so 1.2.10 is above 1.2.3.
			long min_version = StringUtils.versionNumber(min_versionStr); //强制更新的最低版本
			long last_version = StringUtils.versionNumber(last_versionStr); //目前服务器最新版本
			long localVersion = StringUtils.versionNumber(localVersionStr); //目前的版本

			String content = jsonStr.optString("content");

			String currentDate = CalendarUtil.getYYYYMMddDate();

			int nowDayint = 0;

			int flag = 0;// 0 不弹框 1 提示更新 2强制性弹框

			try {
				// If the day distance cannot be computed, nowDayint stays 0 and only the first-run
				// branch can offer an optional update.
				nowDayint = (int) (CalendarUtil.getDistanceDays(currentDate , nowDay));
				MLog.i(TAG,"currentDate:"+currentDate+"nowDayint:"+nowDayint + " nowDay:"+nowDay);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 判断条件：本地小于服务器最新版本且大于强制更新版本时提示更新，小于强制更新版本时强制更新
			if((localVersion < last_version && nowDayint >= 1 && localVersion > min_version)
					|| localVersion < last_version && localVersion > min_version && nowDay.equals("")){
				flag = 1;

			}else if(localVersion < min_version){
				flag = 2;
			}

			if(flag != 0) {
				showUpdateLoading(flag, last_versionStr, content);
			}

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Builds and shows the update dialog; flag selects the button labels and what the positive
	 * button does.
	 */
	public void showUpdateLoading(final int flag, String currentVersion, String updateContent ) {
		MLog.i(TAG, "=======showUpdateLoading======");
		String title = "影客Android客户端 ";
		String positiveContent = "";
		String exitStr = "";
		if(flag == 1){
			positiveContent = "有空再说";
			exitStr = "立即更新";
		}

		if(flag == 2){
			positiveContent = "退出程序";
			exitStr = "更新";
		}

		updateDialog = (new AlertDialog.Builder(mActivity))
				.setTitle(title + currentVersion +"版")
				.setMessage(updateContent)
				.setPositiveButton(positiveContent,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								//强制更新定制一律退出
								if (flag == 2) {
									MainApplication amp = (MainApplication) (updateDialog.getContext().getApplicationContext());
									amp.exit();
								} else {
									//非强制更新定制
									updateDialog.dismiss();
									// Storing today's date means the optional prompt returns only
									// once getDistanceDays reports at least a day has passed.
									PreferencesUtils.putString(mActivity, "nowDay", CalendarUtil.getYYYYMMddDate());
								}

							}
						})
				.setNegativeButton(exitStr,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// The download address comes from a string resource and is opened
								// with ACTION_VIEW, so whichever app handles that link type opens
								// it.
								Uri uri = Uri.parse(mActivity.getString(R.string.apk_download));
								Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(downloadIntent);
							}
						}).create();

		updateDialog.show();
	}
}
