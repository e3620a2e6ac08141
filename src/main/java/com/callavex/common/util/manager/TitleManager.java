/*
 * Runs the title bar of a host activity whose content area switches among four fragments, plus a
 * popup list of provinces used on the rank screen. init(activity) must run before anything else:
 * it binds views, inflates the popup, starts a POST for province codes and wires listeners. The
 * HTTP callback fills provincesID and signals handler, which turns codes into names through
 * ProvincesManager, builds pinyin-sorted SortModel rows and refreshes the adapter. As an Observer,
 * update receives a fragment id and shows the matching title; choosing a province saves it under
 * the "province" preference and asks the current RankFragment to reload.
 */
package com.callavex.common.util.manager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.MLog;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.sortListView.CharacterParser;
import com.callavex.common.util.manager.sortListView.PinyinComparator;
import com.callavex.common.util.manager.sortListView.SideBar;
import com.callavex.common.util.manager.sortListView.SortAdapter;
import com.callavex.common.util.manager.sortListView.SortModel;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.rank.RankFragment;
import com.callavex.view.topic.TopicFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleManager implements Observer, AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
	private static String TAG = TitleManager.class.getSimpleName();
	/**
	 * 筛选框listview
	 */
	private ListView provinceListView;
	/**
	 * 弹出框所在Activity
	 */
	protected BaseActivity mActivity;
	/**
	 * 选择省份的弹出框
	 */
	private PopupWindow areaPopupWindow;
	public static int FILM = 4444;
	private static String POST = "post";

	/**
	 * 发现标题
	 */
	private RelativeLayout title_find;
	/**
	 * 排行榜层标题
	 */
	private RelativeLayout title_rank;
	/**
	 * 专题标题
	 */
	private RelativeLayout title_topic;
	/**
	 * 选择省份的菜单按钮
	 */
	private LinearLayout ll_select;

	/**
	 * 标题栏选择的省份
	 */
	private TextView provinceView;
	private LayoutInflater inflater;
	private TextView contentTopic;
	private ImageView joinTopic;
	private ImageView backTopic;
	private int id;
	private AsyncHttpClient asyncHttpClient;
	private SortAdapter areaAdapter;
	private View popWindowView;
	private List<SortModel> provinceList = new ArrayList<SortModel>();
	private List<String> provinceListTemp = new ArrayList<String>();
	private ProvincesManager provincesManager;
	private String provinceID;
	private String GET_PROVINCES;
	private Parser areaParser;
	String provinceSp = "";
	String provinceStr = "全国";
	private SideBar sideBar;

	/**
	 * Built with the no-argument constructor, so it is tied to the Looper of the thread that first
	 * creates the singleton, and handleMessage runs there. It is triggered by message 0 from
	 * initData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Rebuilt from scratch each time so a repeated response does not duplicate names.
			provinceListTemp.clear();
			if (PreferencesUtils.getString(mActivity, "locationStr") != null) {
				provinceStr = PreferencesUtils.getString(mActivity, "locationStr");
			}
			Iterator<String> iteratorID = provincesID.iterator();
			Iterator itName = provincesID.iterator();
			while (iteratorID.hasNext()) {
				String id = iteratorID.next();
				String value = provincesManager.getProvincesName().get(id);
				// Codes unknown to ProvincesManager and the "全国" entry are dropped; that choice is
				// offered by the list header at position 0 instead.
				if (value != null && !"全国".equals(value)) {
					provinceListTemp.add(value);
					// A name contained in the saved "locationStr" is written to "province", e.g.
					// locationStr "广东省广州市" with code "2200" stores "广东". Only matches touch the
					// preference, so later non-matching codes reset provinceSp but leave the
					// stored value as the last match.
					if (provinceStr.contains(value)) {
						provinceSp = value;
						PreferencesUtils.putString(mActivity, "province", provinceSp);
					} else {
						provinceSp = "全国";
					}
				} else {
					provinceSp = "全国";
				}
			}

			// provinceList is the list handed to SortAdapter in init, so it is refilled in place
			// and then notifyDataSetChanged is called.
			provinceList.clear();
			provinceList.addAll(fillData(provinceListTemp.toArray(new String[provinceListTemp.size()])));
			// 根据a-z进行排序源数据
			Collections.sort(provinceList, pinyinComparator);
			areaAdapter.notifyDataSetChanged();
		};
	};
	private ArrayList<String> provincesID = new ArrayList<String>();

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	// 单例
	public static TitleManager getInstance() {
		return SingletonHolder.instance;
	}

	public static class SingletonHolder {
		private static TitleManager instance = new TitleManager();
	}

	private TitleManager() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> fillData(String[] date) {
		// Turns each name into a row whose section letter is the upper-cased first pinyin
		// character from characterParser, e.g. "北京" gives "B". Anything outside A–Z becomes "#".
		// If getSelling returns an empty string, substring(0, 1) throws
		// StringIndexOutOfBoundsException.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 初始化
	 */
	public void init(final BaseActivity activity) {
		// Order matters: initListView creates provinceListView before initPop wraps it and before
		// init() sets its adapter; setListener comes last because it needs every view bound.
		mActivity = activity;
		inflater = LayoutInflater.from(mActivity);
		initView();
		initListView();
		initPop();
		init();
		setListener();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Every id must exist in the activity's current layout, otherwise the field stays null and
		// later calls on it throw.
		title_find = (RelativeLayout) mActivity.findViewById(R.id.title_find);
		title_rank = (RelativeLayout) mActivity.findViewById(R.id.title_rank);
		title_topic = (RelativeLayout) mActivity.findViewById(R.id.title_topic);
		ll_select = (LinearLayout) mActivity.findViewById(R.id.ll_select);
		provinceView = (TextView) mActivity.findViewById(R.id.selectArea);
		joinTopic = (ImageView) mActivity.findViewById(R.id.join_topic);
		backTopic = (ImageView) mActivity.findViewById(R.id.topic_back);
		contentTopic = (TextView) mActivity.findViewById(R.id.title_topic_content);
	}

	/**
	 * 初始化筛选框所在的list
	 */
	private void init() {
		// Both lists are cleared before a new adapter is made, so calling init(activity) again
		// starts empty rather than appending to earlier data.
		provincesID.clear();
		provinceList.clear();
		areaAdapter = new SortAdapter(mActivity, provinceList);
		provinceListView.setAdapter(areaAdapter);
		provincesManager = ProvincesManager.getInstance();
		// GET_PROVINCES must be read here, before initData copies it into the parser's action.
		GET_PROVINCES = mActivity.getString(R.string.action_topList_get_provinces);
		initData();
	}

	private void initData() {
		areaParser = new Parser();
		areaParser.action = GET_PROVINCES;
		areaParser.request = POST;
		areaParser.context = mActivity;
		// The request body map is empty; the server gets no parameters.
		areaParser.map = new HashMap<String, Object>();
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(areaParser, new OnResultListenerAdapter() {
			@SuppressWarnings("deprecation")
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				try {
					JSONObject jsonObject = new JSONObject(resultParser.back);
					MLog.e(TAG, "城市id::::" + resultParser.back);
					// Expects {"provinces": [code, ...]} with string codes.
					JSONArray jsonArray = jsonObject.getJSONArray("provinces");
					for (int i = 0; i < jsonArray.length(); i++) {
						provincesID.add(jsonArray.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
				super.onSuccess(resultParser, resultCode);
			};
		});
	}

	/**
	 * 加载pop布局的list
	 */
	private void initListView() {
		popWindowView = inflater.inflate(R.layout.title_popwindow, null, false);
		provinceListView = (ListView) popWindowView.findViewById(R.id.area_ListView);
		sideBar = (SideBar) popWindowView.findViewById(R.id.sidrbar);
		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.title_province_header, provinceListView, false);
		// The header takes list position 0, which is why onItemClick treats 0 as "全国" and
		// onTouchingLetterChanged adds getHeaderViewsCount.
		provinceListView.addHeaderView(header, null, true);
		provinceListView.setDivider(null);
		provinceListView.setDividerHeight(0);
		provinceListView.setVerticalScrollBarEnabled(false);
		provinceListView.setFastScrollEnabled(true);
	}

	/**
	 * 初始化popwindow
	 */
	private void initPop() {
		areaPopupWindow = new PopupWindow(popWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A non-null transparent background lets the popup receive outside touches so
		// setOutsideTouchable can dismiss it.
		areaPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		areaPopupWindow.setOutsideTouchable(true);
		areaPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		areaPopupWindow.update();
		areaPopupWindow.setTouchable(true);
		areaPopupWindow.setFocusable(true);
		provinceListView.setFocusableInTouchMode(true);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// 选择省份的菜单
		ll_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "ranking_choose_video_area_hits");
				// The menu button toggles the popup, which drops down under title_rank.
				if (areaPopupWindow.isShowing()) {
					areaPopupWindow.dismiss();
				} else {
					areaPopupWindow.showAsDropDown(title_rank, 0, 0);
				}
			}
		});

		//加入话题按钮监听
		joinTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "activitydetails_join_hits");
				// Logged out: opens LoginActivity for a result under request code FILM (4444),
				// tagging the caller with "activityFlag". Logged in: assumes UiManager's current
				// fragment is a TopicFragment; any other type makes the cast throw
				// ClassCastException.
				if (!Utils.getLoginState()) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					intent.putExtra("activityFlag", "TitleManager");
					mActivity.startActivityForResult(intent, FILM);
				} else {
					((TopicFragment) UiManager.getInstance().getCurrentFragment()).startToFilm();
					((TopicFragment) UiManager.getInstance().getCurrentFragment()).ifRefresh = true;
				}

			}
		});

		//返回按钮监听
		backTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the "Physical" flag before the current TopicFragment handles going back;
				// the same cast precondition applies.
				PreferencesUtils.putBoolean(mActivity, "Physical", false);
				MobclickAgent.onEvent(v.getContext(), "activitydetails_return_hits");
				((TopicFragment) UiManager.getInstance().getCurrentFragment()).goBack();

			}
		});
		provinceListView.setOnItemClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
	}

	/**
	 * 观察者用来监听fragment变化,然后更新标题
	 */
	@Override
	public void update(Observable observable, Object data) {
		// data carries a fragment id such as UiManager sends: 1 find, 2 rank, 3 topic, 4 hides all
		// three titles. Any other number leaves the titles as they are, and non-numeric text
		// throws NumberFormatException.
		if (data != null && !StringUtils.isNull(data.toString())) {
			id = Integer.parseInt(data.toString());
			switch (id) {
			case 1:
				showFindTitle();
				break;
			case 2:
				showRankTitle();
				break;
			case 3:
				showTopicTitle();
				break;
			case 4:
				showMineTitle();
				break;
			}
		}
	}

	/**
	 * 显示发现的标题
	 */
	private void showFindTitle() {
		clearTitle();
		title_find.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示排行榜的标题
	 */
	private void showRankTitle() {
		clearTitle();
		// Rereads the saved province, default "全国", so the title shows what handler or onItemClick
		// stored last.
		provinceSp = PreferencesUtils.getString(mActivity, "province", "全国");
		provinceView.setText(provinceSp);
		title_rank.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示专题的标题
	 */
	private void showTopicTitle() {
		clearTitle();
		title_topic.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示我的标题
	 */
	private void showMineTitle() {
		clearTitle();
	}

	/**
	 * 清除全部标题
	 */
	private void clearTitle() {
		title_find.setVisibility(View.GONE);
		title_rank.setVisibility(View.GONE);
		title_topic.setVisibility(View.GONE);
	}

	/**
	 * 筛选框中城市条目的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> listView, View item, int position, long id) {
		MobclickAgent.onEvent(item.getContext(), "ranking_area_hits");
		// With a header present, getAdapter() returns the header-wrapping adapter, so
		// getItem(position) at position 1 yields the first province row.
		if (position >= 1) {
			String city = ((SortModel) listView.getAdapter().getItem(position)).getName();
			provinceView.setText(city);
			PreferencesUtils.putString(mActivity, "province", city);
			checkAndRefresh(city);
		} else if (position == 0) {
			provinceView.setText("全国");
			PreferencesUtils.putString(mActivity, "province", "全国");
			checkAndRefresh("全国");
		}
		areaPopupWindow.dismiss();
	}

	/**
	 * 刷新
	 * 
	 * @param city
	 */
	private void checkAndRefresh(String city) {
		// "全国" is sent as an empty id rather than "0000". Any other name is resolved by substring
		// match, e.g. "广东" gives "2200". The current fragment must be a RankFragment or the cast
		// throws ClassCastException.
		if (city.equals("全国")) {
			provinceID = "";
		} else {
			provinceID = provincesManager.checkoutProvinceID(city);
		}
		((RankFragment) UiManager.getInstance().getCurrentFragment()).refresh(provinceID);
	}

	/**
	 * 筛选框中快速查找
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		// -1 means no row has that letter, so the list does not move; adapter positions exclude
		// the header, hence the offset.
		int position = areaAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			provinceListView.setSelection(position + provinceListView.getHeaderViewsCount());
		}

	}

	/**
	 * 显示加入话题按钮
	 * 
	 * @param string
	 */
	public void showJoinBtn(String string) {
		joinTopic.setVisibility(View.VISIBLE);
		contentTopic.setText(string);
		backTopic.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加入话题按钮
	 */
	public void hideJoinBtn() {
		// Restores the default topic title text that showJoinBtn replaced.
		joinTopic.setVisibility(View.GONE);
		contentTopic.setText("专题");
		backTopic.setVisibility(View.GONE);
	}
}
