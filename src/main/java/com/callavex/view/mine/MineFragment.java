/*
 * Shows the signed-in user's profile header (portrait, animated background, name, fan and follow
 * counts) above four tabs: video, draft, collect and trends. The tab content fragments are swapped
 * through the shared MineUiManager singleton. onStart reads the draft count from UploadDao and
 * posts a POST request for the profile through AsyncHttpClient. Both results reach the views as
 * Messages handled by the handler. Selecting a tab attaches a listener to that child fragment so
 * deletions update the count shown on the tab. onAttach must set mActivity and fragmentManager
 * before onCreate uses them. One lastTimeClick timestamp is shared by every click handler, so a
 * click within CLICK_INTERVAL of the last accepted click on any of them is dropped.
 */
package com.callavex.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.BaseFragment;
import com.callavex.common.addfriend.AddFriendActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.setting.SettingMainActivity;
import com.callavex.common.ui.CircleImageView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.BottomManager;
import com.callavex.common.util.manager.GuideUtils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.callback.CollectCountChangeListener;
import com.callavex.view.mine.callback.OnUploadChangeListener;
import com.callavex.view.mine.callback.TrendsCountChangeListener;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.CollectFragment;
import com.callavex.view.mine.fragment.TrendsFragment;
import com.callavex.view.mine.fragment.VideoFragment;
import com.callavex.view.mine.fragment.draft.DraftFragment;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;
import com.callavex.view.mine.jsonProvider.MineJsonAnalysis;
import com.callavex.view.mine.jsonProvider.TrendsParser;
import com.callavex.view.mine.vo.Mine;
import com.callavex.view.other.view.KenBurnsView;

import java.util.HashMap;

import org.json.JSONException;

public class MineFragment extends BaseFragment implements View.OnClickListener{

	private static String TAG = "MineFragment";
	/**进入登录activity的请求码*/
	private static final int LOGIN_REQUESTCODE = 0;
	/**获取基本信息*/
	public static final int GET_BASEINFO = 0;
	/**获取草稿箱数量*/
	public static final int GET_DRAFTCOUNT = 1;
	/**连接超时*/
	public static final int TIME_OUT = 4;
	/**点击间隔*/
	private static long CLICK_INTERVAL = 444;
	/**view*/
	//当前显示的fragment
	public  BaseFragment currentFragment;
	/**
	 * Tab containers; their ids are the cases of onClick's switch and changeTab's switch.
	 */
	private RelativeLayout video,draft,collect,trends;
	/**
	 * The *_count views show tab counts and the *_text views show labels; clearTab and the
	 * highlight code recolor both.
	 */
	private TextView video_text,draft_count,draft_text,collect_count,collect_text,trends_count,trends_text;
	/**
	 * Tab indicators, INVISIBLE except on the active tab.
	 */
	private ImageView video_selected,draft_selected,collect_selected,trends_selected;
	/**
	 * Rows that open AttentionOrFansActivity; flag 0 is used for fans and 1 for attention.
	 */
	private RelativeLayout RL_mine_fans,RL_mine_attention;
	private CircleImageView minePortrait;
	private KenBurnsView background;  // 头像,背景
	private ImageView noUseImageView;//不显示，仅作为背景图加载的目标
	private TextView userName,fansCount,attentionCount,setting,addFriends;//用户名,粉丝数,关注数
	private Button closeBtn;
	/**manager*/
	private MineUiManager mineUiManager;//动态管理类
	//私有变量
	private BaseActivity mActivity;
	/**
	 * Static, so every MineFragment instance shares one progress bar, set from outside through
	 * setMyProgress; the handler and the no-network callback stop it only when it is non-null.
	 */
	private static MyProgress myProgress; //进度条
	private FragmentManager fragmentManager;//管理当前fragment
	/**
	 * Request action name read from resources in preInit; loadBaseInfo uses it, so preInit must
	 * run in onCreateView before onStart.
	 */
	private String USER_GET;
	/**
	 * Time of the last accepted click, shared by all click handlers here.
	 */
	private long lastTimeClick;
	/**
	 * The request objects are rebuilt on each loadBaseInfo call.
	 */
	private AsyncHttpClient asyncHttpClient;
	private Parser paramsParser;
	private HashMap<String, Object> params;
	/**
	 * Counts held as decimal strings; the listener classes decrement them by parsing with
	 * Integer.parseInt, e.g. "5" becomes "4".
	 */
	private String draftCount,collectCount,trendsCount;
	private TrendsParser trendsParser;
	private Boolean toDraft=false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in initImageLoader during onCreate, before the handler first uses it for the
	 * background.
	 */
	private DisplayImageOptions backgroundOptions;

	/**
	 * handler 接收消息
	 */
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the handler, so network results are
		// applied to views here and not inside the HTTP callbacks.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case GET_BASEINFO:
					// For GET_BASEINFO, obj holds the Mine parsed in loadBaseInfo's success
					// callback.
					Mine mMine = (Mine) msg.obj;

					//地址加时间戳，每次都重新拉取头像
					String Url_HeadImg = GloablParams.ACTIVITY.getString(R.string.qiniu_host) + Utils.getUid() +"headImg.jpg?" +  System.currentTimeMillis();

					// Portrait uses the loader's default options; any failure falls back to a
					// bundled error image.
					imageLoader.displayImage(Url_HeadImg,minePortrait,new SimpleImageLoadingListener(){

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							minePortrait.setImageResource(R.drawable.error_portrait);
						}
					});


					//地址加时间戳，每次都重新拉取背景图
					String Url_background = GloablParams.ACTIVITY.getString(R.string.qiniu_host) + Utils.getUid() +"backImg.jpg?" +  System.currentTimeMillis();

					// The background is loaded into a hidden ImageView only so the loader has a
					// target; the bitmap is then handed to the KenBurnsView in the listener.
					imageLoader.displayImage(Url_background,noUseImageView,backgroundOptions,new SimpleImageLoadingListener(){

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Only a non-null bitmap is shown, otherwise the view keeps what it
							// had.
							if (loadedImage!=null){
								// The same bitmap is wrapped twice, giving the view a two-element
								// drawable array of one image.
								background.setKBBackground(
										new Drawable[]{
												new BitmapDrawable(mActivity.getResources(),loadedImage) ,
												new BitmapDrawable(mActivity.getResources(),loadedImage)
										}
								);
							}

						}

						// On failure the view gets two copies of the bundled error background by
						// resource id.
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							//加载失败时使用默认的背景图
							background.setKBBackground(new int[]{
									R.drawable.error_background,
									R.drawable.error_background});

							super.onLoadingFailed(imageUri, view, failReason);
						}
					});


					//用户名
					userName.setText(mMine.getUserName());
					//粉丝数
					fansCount.setText(mMine.getFansCount());
					//关注数
					attentionCount.setText(mMine.getAttentionCount());
					//收藏数
					collectCount = mMine.getCollectionCount();
					// collectCount is kept so CollectChangeListener can decrement it later.
					collect_count.setText(mMine.getCollectionCount());
					//动态数
					trendsCount = PreferencesUtils.getString(mActivity,"trendsCount","0");
					// The trends count comes from preferences, default "0", not from the response;
					// TrendsChangeListener writes that key.
					trends_count.setText(trendsCount);

					// 结束进度条
					if (myProgress != null) {
						// Progress stops only after all profile fields are set.
						myProgress.stop();
					}
					break;
				case GET_DRAFTCOUNT:
					// draftCount is assigned by loadDraft before this message is posted.
					draft_count.setText(draftCount);
					break;
				case TIME_OUT:
					//超时
					ToastUtil.showToast(mActivity, "网络连接超时，请重试");
					if (myProgress != null) {
						myProgress.stop();
					}
					break;
				default:
					break;
			}
		};

	};

	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		mActivity = (BaseActivity) activity;
		// Child tab fragments are managed by the activity's support FragmentManager, not a child
		// manager.
		fragmentManager = mActivity.getSupportFragmentManager();
		mineUiManager = MineUiManager.getInstance();
		super.onAttach(activity);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments can request a start on the draft or trends tab.
		Bundle bundle = getArguments();
		// 第一次建立程序时的请求
		if (savedInstanceState == null) {
			// On first creation the video tab is the default.
			currentFragment = new VideoFragment();
		} else {
			// After recreation the fragment saved by onSaveInstanceState under the same key is
			// restored.
			currentFragment = (BaseFragment) fragmentManager.getFragment(
					savedInstanceState, "MineCurrentFragment");
		}

		// Without arguments the class of currentFragment decides which tab is shown.
		if(bundle == null){//以自己所在的fragment为主
			mineUiManager.changeFragment(currentFragment.getClass(),fragmentManager, null);
		}else if(bundle!=null&&bundle.getBoolean("toDraft")){ //以传过去的参数为主
			mineUiManager.changeFragment(DraftFragment.class,fragmentManager, bundle);
			// Re-read from the manager, since changeFragment supplies the instance actually shown,
			// and the listener must go on that one.
			currentFragment = mineUiManager.getCurrentFragment();
			//添加监听
			((DraftFragment)currentFragment).setUploadSuccessListener(new UploadChangeListener());
		}else if(bundle!=null&&bundle.getBoolean("toTrend")){ //以传过去的参数为主
			mineUiManager.changeFragment(TrendsFragment.class,fragmentManager, bundle);
			currentFragment = mineUiManager.getCurrentFragment();
			//添加监听
			((TrendsFragment)currentFragment).setTrendsChangeListener(new TrendsChangeListener());
		}
		// Must run before the first GET_BASEINFO message, which passes backgroundOptions to
		// displayImage.
		initImageLoader();
		super.onCreate(savedInstanceState);
	}

	private void initImageLoader() {
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; a corner radius of 0 keeps
		// square corners.
		backgroundOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)   //切记重新返回Fragment，不要再去resetView
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)		  // 图片颜色格式
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
	}

	/**
	 * 下面是重写的生命周期
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null parent; the result is kept in rootView, which the find calls below
		// read.
		rootView = inflater.inflate(R.layout.fragment_mine, null);
		// preInit and initView must run before setListener and initTab, which use the bound views.
		preInit();
		initView();
		setListener();
		initTab();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		// Runs on every start, so the draft count and the profile are reloaded each time the
		// fragment becomes visible.
		super.onStart();
		loadDraft();//草稿箱数量
		initData();
	}

	/**
	 * 各方法初始化
	 */
	private void preInit() {
		USER_GET = mActivity.getString(R.string.action_user_get);
		// 解析动态
		trendsParser = TrendsParser.getInstance();
		trendsParser.getAndInsert();

	}

	private void initView() {
		//显示Mine引导层
		GuideUtils.getInstance().showMineGuide(mActivity);

		// Each findViewById result is cast to the type the layout is expected to declare; a
		// mismatch throws ClassCastException.
		video = (RelativeLayout) rootView.findViewById(R.id.mine_video);
		draft = (RelativeLayout) rootView.findViewById(R.id.mine_draft);
		collect = (RelativeLayout) rootView.findViewById(R.id.mine_collect);
		trends = (RelativeLayout) rootView.findViewById(R.id.mine_trends);

		video_text = (TextView) rootView.findViewById(R.id.mine_video_text);
		draft_text = (TextView) rootView.findViewById(R.id.mine_draft_text);
		collect_text = (TextView) rootView
				.findViewById(R.id.mine_collect_text);
		trends_text = (TextView) rootView.findViewById(R.id.mine_trends_text);

		draft_count = (TextView) rootView.findViewById(R.id.mine_draft_count);
		collect_count = (TextView) rootView
				.findViewById(R.id.mine_collect_count);
		trends_count = (TextView) rootView.findViewById(R.id.mine_trends_count);

		video_selected = (ImageView) rootView.findViewById(R.id.video_selected);
		draft_selected = (ImageView) rootView.findViewById(R.id.draft_selected);
		collect_selected = (ImageView) rootView
				.findViewById(R.id.collect_selected);
		trends_selected = (ImageView) rootView
				.findViewById(R.id.trends_selected);

		RL_mine_fans = (RelativeLayout) rootView
				.findViewById(R.id.RL_mine_fans);
		RL_mine_attention = (RelativeLayout) rootView
				.findViewById(R.id.RL_mine_attention);

		minePortrait = (CircleImageView) rootView.findViewById(R.id.mine_portrait);
		background = (KenBurnsView) rootView.findViewById(R.id.mine_background);
		userName = (TextView) rootView.findViewById(R.id.mine_name);
		fansCount = (TextView) rootView.findViewById(R.id.mine_fans_count);
		attentionCount = (TextView) rootView.findViewById(R.id.mine_attention_count);
		setting = (TextView) rootView.findViewById(R.id.settings);
		addFriends = (TextView) rootView.findViewById(R.id.addFriends);
		noUseImageView = (ImageView) rootView.findViewById(R.id.mine_noUse); //不显示，仅作为背景图加载的目标

	}

	/**
	 * 根据当前的currentFragment显示应该显示那个系列
	 */
	private void initTab() {
		// Read back from the manager because onCreate may have switched to a different fragment
		// than the one it created.
		currentFragment = mineUiManager.getCurrentFragment();
		// Every tab is reset first, then at most one instanceof check highlights the matching tab;
		// only video has no count view to color.
		clearTab();
		if (currentFragment instanceof VideoFragment) {
			video_text.setTextColor(mActivity.getResources().getColor(
					R.color.press));
			video_selected.setVisibility(View.VISIBLE);
		}
		if (currentFragment instanceof DraftFragment) {
			draft_count.setTextColor(mActivity.getResources().getColor(
					R.color.press));
			draft_text.setTextColor(mActivity.getResources().getColor(
					R.color.press));
			draft_selected.setVisibility(View.VISIBLE);
		}
		if (currentFragment instanceof CollectFragment) {
			collect_count.setTextColor(mActivity.getResources().getColor(
					R.color.press));
			collect_text.setTextColor(mActivity.getResources().getColor(
					R.color.press));
			collect_selected.setVisibility(View.VISIBLE);
		}
		if (currentFragment instanceof TrendsFragment) {
			trends_count.setTextColor(mActivity.getResources().getColor(
					R.color.press));
			trends_text.setTextColor(mActivity.getResources().getColor(
					R.color.press));
			trends_selected.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		// Each tab click is wrapped to record an analytics event, then forwarded to this
		// fragment's onClick.
		video.setOnClickListener(new BaseActivity.UMOnClickListener(this, "personal_videotab_hits"));
		draft.setOnClickListener(new BaseActivity.UMOnClickListener(this,"draft"));
		collect.setOnClickListener(new BaseActivity.UMOnClickListener(this,"collect"));
		trends.setOnClickListener(new BaseActivity.UMOnClickListener(this,"personal_newstab_hits"));

		// 用户信息模块
		minePortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "personal_head_hits");
				// 防止连点
				long time = System.currentTimeMillis();
				// Example: accepted clicks at 1000 ms and 1300 ms differ by 300, below 444, so the
				// second is ignored; lastTimeClick stays 1000, so a click at 1500 ms passes.
				if (time - lastTimeClick < CLICK_INTERVAL) {
					return;
				} else {
					lastTimeClick = time;
					Intent intent = new Intent(mActivity, MineVideoActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});

		RL_mine_fans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "personal_fans_hits");
				// 防止连点
				long time = System.currentTimeMillis();
				if (time - lastTimeClick < CLICK_INTERVAL) {
					return;
				} else {
					lastTimeClick = time;
					Intent intent = new Intent(mActivity,
							AttentionOrFansActivity.class);
					intent.putExtra("fuid", Utils.getUid());
					// Own uid as fuid with flag 0 lists fans; the attention row sends flag 1.
					intent.putExtra("flag", 0);
					startActivity(intent);
				}
			}

		});

		RL_mine_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "personal_follow_hits");
				// 防止连点
				long time = System.currentTimeMillis();
				if (time - lastTimeClick < CLICK_INTERVAL) {
					return;
				} else {
					lastTimeClick = time;
					Intent intent = new Intent(mActivity,
							AttentionOrFansActivity.class);
					intent.putExtra("fuid", Utils.getUid());
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			}

		});

		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "personal_videocard_hits");
				// 防止连点
				long time = System.currentTimeMillis();
				if (time - lastTimeClick < CLICK_INTERVAL) {
					return;
				} else {
					lastTimeClick = time;
					Intent intent = new Intent(mActivity, SettingMainActivity.class);
					startActivity(intent);

				}
			}
		});
		addFriends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "personal_invite_hits");
				// 防止连点
				long time = System.currentTimeMillis();
				if (time - lastTimeClick < CLICK_INTERVAL) {
					return;
				} else {
					lastTimeClick = time;
					Intent intent = new Intent(mActivity, AddFriendActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获得数据
		this.loadBaseInfo();
	}




	/**
	 * 请求用户基本信息
	 */
	private void loadBaseInfo() {
		// A new Parser and map are built each call, so no earlier request's parameters carry over.
		paramsParser = new Parser();
		params = new HashMap<String, Object>();
		paramsParser.action = USER_GET;
		params.put("device_token", DeviceInfo.UUID);
		// The same uid goes in both fuid and uid, asking for the user's own profile.
		params.put("fuid", Utils.getUid());
		params.put("uid", Utils.getUid());

		paramsParser.request = "post";
		paramsParser.map = params;
		paramsParser.context = mActivity;

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {

			@Override
			public <T extends Parser> void onSuccess(T resultParser,
													 int resultCode) {
				super.onSuccess(resultParser, resultCode);

				// Message.obtain reuses a pooled message rather than allocating one.
				Message message = Message.obtain();

				// 解析
				try {
					message.what = GET_BASEINFO;
					// The raw response in resultParser.back is parsed into a Mine; the handler
					// casts obj back to Mine.
					message.obj = MineJsonAnalysis.analysis(resultParser.back);
				} catch (JSONException e) {
					// A parse error is reported through the timeout case, carrying the exception
					// in obj.
					message.obj = e;
					message.what = TIME_OUT;
				}

				// 发送Mine
				handler.sendMessage(message);
			}

			/**
			 * 访问错误
			 */
			@Override
			public <T extends Parser> void onNoNetWork(T paramParser,
													   int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				// Without network no Message is posted, so the progress bar is stopped directly
				// here.
				if (myProgress != null) {
					myProgress.stop();
				}
				//提示无网络
				DialogUtils.showNoNetWork(mActivity);
			}


			/**
			 * 重写回调函数，登陆错误
			 */
			@Override
			public <T extends Parser> void onErrLogin() {
				// Shows the re-login dialog with mode 2 before the adapter's own handling runs.
				DialogUtils.showReLogin(mActivity, 2);
				super.onErrLogin();
			}



		});
	}

	/**
	 * 草稿箱数量
	 */
	private void loadDraft() {
		UploadDao uploadDao = UploadManager.getInstance().getUploadDao();
		// The draft count is the number of entries the upload DAO returns, e.g. 3 entries give
		// "3".
		int count = uploadDao.getAllUploadEntries().size();
		draftCount = String.valueOf(count);
		// Posted instead of setting the text directly, so the view update goes through the same
		// handler as the profile data.
		handler.sendEmptyMessage(GET_DRAFTCOUNT);
	}

	@Override
	public int getID() {
		// This id is passed to BottomManager when the trends count changes.
		return 4;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The manager holds the shown fragment after tab switches, so it is read from there rather
		// than trusting the field.
		currentFragment = MineUiManager.getInstance().getCurrentFragment();
		// Nothing is saved when no fragment is current; onCreate then reads the key from the saved
		// bundle.
		if (currentFragment != null)
			fragmentManager.putFragment(outState, "MineCurrentFragment",
					currentFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	// 这里不是设置监听，而是处理按钮转换需要做的事
	public void onClick(View v) {
		// 防止连点
		long time = System.currentTimeMillis();
		// Uses the same timestamp as the header click handlers, so fast clicks across tabs and
		// header are throttled together.
		if (time - lastTimeClick < CLICK_INTERVAL) {
			return;
		} else {
			lastTimeClick = time;
		}
		switch (v.getId()) {
			case R.id.mine_video: {
				// Unlike the other tabs, video has no guard against reselecting the tab already
				// shown.
				mineUiManager.changeFragment(VideoFragment.class,fragmentManager, null);
				changeTab(R.id.mine_video);

			}
			break;
			case R.id.mine_draft: {

				stepToDraft();
			}
			break;
			case R.id.mine_collect: {
				//不要重复跳转
				if(!(currentFragment instanceof CollectFragment)){
					mineUiManager.changeFragment(
							CollectFragment.class,fragmentManager, null);
					changeTab(R.id.mine_collect);
				}
			}
			break;
			case R.id.mine_trends: {
				//不要重复跳转
				if(!(currentFragment instanceof TrendsFragment)){
					mineUiManager.changeFragment(TrendsFragment.class,fragmentManager, null);
					changeTab(R.id.mine_trends);
				}
			}
			break;
			default:
				break;
		}
		// Keeps the field in step with the manager for the next instanceof guards.
		currentFragment = mineUiManager.getCurrentFragment();
	}

	/**
	 * 跳转到草稿箱
	 */
	public void stepToDraft(){
		// Public so callers outside onClick can switch to drafts; reselecting drafts does nothing.
		if(!(currentFragment instanceof DraftFragment)){
			mineUiManager.changeFragment(DraftFragment.class,fragmentManager, null);
			changeTab(R.id.mine_draft);
		}
	}

	/**
	 * 跳转转到动态
	 */
	public void stepToTrend(){
		// Same guard as stepToDraft, for the trends tab.
		if (!(currentFragment instanceof TrendsFragment)) {
			mineUiManager.changeFragment(TrendsFragment.class, fragmentManager, null);
			changeTab(R.id.mine_trends);
		}

	}

	/**
	 * Must be called after changeFragment: the draft, collect and trends cases cast the manager's
	 * current fragment to that tab's class and attach a fresh count listener.
	 */
	private void changeTab(int target) {
		clearTab();
		switch (target) {
			case R.id.mine_video: {
				video_text.setTextColor(mActivity.getResources().getColor(
						R.color.press));
				video_selected.setVisibility(View.VISIBLE);
			}
			break;
			case R.id.mine_draft: {
				((DraftFragment) mineUiManager.getCurrentFragment())
						.setUploadSuccessListener(new UploadChangeListener());
				draft_count.setTextColor(mActivity.getResources().getColor(
						R.color.press));
				draft_text.setTextColor(mActivity.getResources().getColor(
						R.color.press));
				draft_selected.setVisibility(View.VISIBLE);
			}
			break;
			case R.id.mine_collect: {
				((CollectFragment) mineUiManager.getCurrentFragment())
						.setCollectionChangeListener(new CollectChangeListener());
				collect_count.setTextColor(mActivity.getResources().getColor(
						R.color.press));
				collect_text.setTextColor(mActivity.getResources().getColor(
						R.color.press));
				collect_selected.setVisibility(View.VISIBLE);
			}
			break;
			case R.id.mine_trends: {
				((TrendsFragment) mineUiManager.getCurrentFragment())
						.setTrendsChangeListener(new TrendsChangeListener());
				trends_count.setTextColor(mActivity.getResources().getColor(
						R.color.press));
				trends_text.setTextColor(mActivity.getResources().getColor(
						R.color.press));
				trends_selected.setVisibility(View.VISIBLE);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Resets labels to the normal color, counts to count_normal and hides every indicator; the
	 * video tab has no count view.
	 */
	private void clearTab() {
		video_text.setTextColor(mActivity.getResources().getColor(
				R.color.normal));
		draft_text.setTextColor(mActivity.getResources().getColor(
				R.color.normal));
		collect_text.setTextColor(mActivity.getResources().getColor(
				R.color.normal));
		trends_text.setTextColor(mActivity.getResources().getColor(
				R.color.normal));
		draft_count.setTextColor(mActivity.getResources().getColor(
				R.color.count_normal));
		collect_count.setTextColor(mActivity.getResources().getColor(
				R.color.count_normal));
		trends_count.setTextColor(mActivity.getResources().getColor(
				R.color.count_normal));
		video_selected.setVisibility(View.INVISIBLE);
		draft_selected.setVisibility(View.INVISIBLE);
		collect_selected.setVisibility(View.INVISIBLE);
		trends_selected.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both a deleted draft and a finished upload remove one entry, so each decrements the shown
	 * count, e.g. "3" to "2".
	 */
	class UploadChangeListener extends OnUploadChangeListener{
		@Override
		public void onDelete() {
			draftCount = String.valueOf(Integer.parseInt(draftCount)-1);
			draft_count.setText(draftCount);
		}

		@Override
		public void onSuccess() {
			draftCount = String.valueOf(Integer.parseInt(draftCount)-1);
			draft_count.setText(draftCount);
		}
	}

	/**
	 * Attached to TrendsFragment so removals and full reloads update the trends tab count.
	 */
	class TrendsChangeListener implements TrendsCountChangeListener{
		@Override
		public void remove() {
			// The new value is saved to preferences so the next GET_BASEINFO message shows it, and
			// the bottom bar is refreshed with this fragment's id.
			trendsCount = String.valueOf(Integer.parseInt(trendsCount)-1);
			trends_count.setText(String.valueOf(trendsCount));
			PreferencesUtils.putString(mActivity, "trendsCount", trendsCount);
			BottomManager.getInstance().showCommonBottom(getID());
		}

		@Override
		public void setAllTrendsCount(int allCount) {
			// Replaces the count outright, e.g. allCount 7 gives "7", then stores it the same way.
			trendsCount = String.valueOf(allCount);
			trends_count.setText(trendsCount);
			PreferencesUtils.putString(mActivity, "trendsCount", trendsCount);
			BottomManager.getInstance().showCommonBottom(getID());
		}
	}
	class CollectChangeListener implements CollectCountChangeListener{
		@Override
		public void delete() {
			// Kept in memory only; the next GET_BASEINFO message overwrites it with the server's
			// collection count.
			collectCount = String.valueOf(Integer.parseInt(collectCount)-1);
			collect_count.setText(String.valueOf(collectCount));
		}
	}
	public void setMyProgress(MyProgress myProgress){
		// Writes the static field, so the progress bar is replaced for every instance of this
		// fragment.
		MineFragment.myProgress = myProgress;
	}
	public static MyProgress getMyProgress(){
		// Returns the static field whether or not it is set.
		if (myProgress != null){
			return MineFragment.myProgress;
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// clear runs after the superclass teardown.
		clear();
	}

	@Override
	public void clear() {
		//停止进度条并移除未处理的消息
		if(getMyProgress()!=null){
			// Stopped only when one was set, then pending messages of all three codes are dropped
			// so none update views after destruction.
			myProgress.stop();
		}
		handler.removeMessages(GET_BASEINFO);
		handler.removeMessages(GET_DRAFTCOUNT);
		handler.removeMessages(TIME_OUT);
	}
}
