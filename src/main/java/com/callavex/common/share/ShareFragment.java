/*
 * Shows the share panel for one video: social platform entries plus copy link, email, store,
 * report, delete and repost. A click stops the player through shareCallback and then checks login.
 * Without login, LoginActivity starts with the action's request code, and onActivityResult replays
 * shareClick when the result code is 1. With login, getReq maps the view to an action code,
 * refusing non-public videos, and shareClick runs it after getvideoMessage refreshes the video
 * fields from VideoPlayerActivity. Network actions post through AsyncHttpClient and pass the raw
 * reply to the handler under message codes 0–3, which shows toasts, sets GloablParams flags or
 * opens login.
 */
package com.callavex.common.share;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ImageLoader.BMDisplayProxy;
import com.callavex.common.util.ImageLoader.ImageLoaderListenerAdapter;
import com.callavex.common.util.IpChina;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment, 分享界面
 *
 */
public class ShareFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "ShareFragment";

	private boolean needReload = true;

	/**
	 * Message "what" codes that report, store and delete send to the handler; the repost request
	 * sends the literal 3, and the handler switches on the literals 0–3.
	 */
	private final int REPORTCASE = 0;
	private final int STORECASE = 1;
	private final int DELETE = 2;
	private final int VIDEO_REPOST = 3;

	// 保存sharefragment
	public static List<ShareFragment> listFragment = new ArrayList<>();

	/**
	 * Inflated once in onCreate and returned by every onCreateView, so the panel and its bound
	 * listeners outlive view recreation.
	 */
	private View rootView;

	/**
	 * 分享给微信好友的标志
	 */
	private final int WEIXIN = 4;

	/**
	 * 分享到朋友圈的标志
	 */
	private final int PENGYOU = 5;

	/**
	 * Shared social service from ShareUtils, assigned in initView; onStart and onDestroy also call
	 * it, so initView has to have run before them.
	 */
	private UMSocialService mController = null;

	/**
	 * 分享图片
	 */
	private UMImage shareImage;
	/**
	 * Picture link passed only to the Facebook share dialog built in shareFacebook.
	 */
	private String mImageUrl = "http://img.example/uploads/cat-200x200.jpg";
	/**
	 * Each entry is looked up in initView and wired in setListener; the two WeChat entries are
	 * also disabled for three seconds after a click.
	 */
	private RelativeLayout sina;
	private RelativeLayout tencent;
	private RelativeLayout weixin;
	private RelativeLayout wxCircle;
	private RelativeLayout qqFriend;
	private RelativeLayout qqSpace;
	private RelativeLayout facebook;
	private RelativeLayout twitter;
	private RelativeLayout douban;
	private RelativeLayout renren;
	private RelativeLayout copy;
	private RelativeLayout email;
	private RelativeLayout store;
	private RelativeLayout report;
	private RelativeLayout delete;

	private RelativeLayout rePost;

	/**
	 * Only checked for null, together with rePost, before any share or repost is allowed.
	 */
	private RelativeLayout rl_visible;

	/**
	 * Visibility string copied from VideoPlayerActivity.videoType by setRepost; "0" means public.
	 * onDestroy sets it to "", which makes isShare block every share entry.
	 */
	private String type;

	/**
	 * Reused for every login and Sina share launch started by this fragment.
	 */
	private Intent intent;
	// 分享内容
	private String content;
	// 分享链接
	private String contentUrl;
	// 视频id
	private String vid;
	// 导演id
	private String author_uid;
	// 导演名称
	private String author_nick;
	// 视频标题
	private String video_title;
	// 视频链接
	private String video_link;
	// 视频头像
	private String video_icon;

	private InputMethodManager imm;

	/**
	 * Spinner that runs while the location check for Facebook or Twitter is pending; ipChecker
	 * stops it.
	 */
	private MyProgress progress;

	/**
	 * Request parameters for the collection-removal call; replaced on each call.
	 */
	private HashMap<String, Object> params;
	/**
	 * Request parameters for report, store, delete and repost; replaced on each request.
	 */
	private HashMap<String, Object> map;

	private Parser paramsParser;
	private Parser parser;

	private AsyncHttpClient asyncHttpClient;

	/**
	 * Handles two kinds of message: timer messages from startSleep, and server replies whose raw
	 * text sits under the "data" key of the message bundle.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 4 and 5 come from startSleep and only re-enable the WeChat friend and circle
			// entries.
			if (msg.what == 4 || msg.what == 5) {
				switch (msg.what) {
				case 4:
					weixin.setEnabled(true);
					break;
				case 5:
					wxCircle.setEnabled(true);
					break;
				}
			} else {
				Bundle bundle = msg.getData();
				try {
					// A message without "data" makes the JSONObject constructor throw; the catch
					// below drops it.
					JSONObject json = new JSONObject(bundle.getString("data"));
					int key = json.optInt("success");
					// key is "success" when non-zero, otherwise "error_code". Example:
					// {"success":0,"error_code":10006} gives 10006 and opens login; {"success":1}
					// gives 1 and shows the success toast.
					key = key == 0 ? json.optInt("error_code") : key;

					switch (msg.what) {
					// 举报
					case 0:
						switch (key) {
						case 1:
							Toast.makeText(
									getActivity(),
									getString(R.string.report_succes),
									Toast.LENGTH_SHORT).show();
							break;
						case 10006:
							intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", true);
							startActivityForResult(intent, 1);
							break;
						default:
							Toast.makeText(getActivity(),
									json.optString("error"), Toast.LENGTH_LONG)
									.show();
							break;
						}
						break;
					// 收藏
					case 1:
						switch (key) {
						case 1:
							// Global flag that other pages read after a video is added to the
							// collection.
							GloablParams.isAddCollection = true;
							Toast.makeText(getActivity(),
									getString(R.string.store_succes),
									Toast.LENGTH_SHORT).show();
							break;
						case 10006:
							intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", true);
							startActivityForResult(intent, 1);
							break;
						default:
							Toast.makeText(getActivity(),
									json.optString("error"), Toast.LENGTH_LONG)
									.show();
							break;
						}
						break;
					// 删除视频
					case 2:
						switch (key) {
						// On success the edit page is flagged, and deleteCollection also removes
						// the video from the collection, finishing the host activity after its
						// reply.
						case 1:
							GloablParams.isDeleteMineVideo = true;// 编辑页面
							deleteCollection();// 我的收藏页面
							Toast.makeText(getActivity(),
									getString(R.string.delete_succes),
									Toast.LENGTH_SHORT).show();
							break;
						case 10006:
							// The delete entry was disabled when the confirm dialog opened, so
							// every failure branch makes it clickable again.
							delete.setClickable(true);
							intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", true);
							startActivityForResult(intent, 1);
							break;
						default:
							delete.setClickable(true);
							Toast.makeText(getActivity(),
									json.optString("error"), Toast.LENGTH_LONG)
									.show();
							break;
						}
						break;
					// 转发
					case 3:
						switch (key) {
						case 1:
							Toast.makeText(getActivity(),
									getString(R.string.repost_succes),
									Toast.LENGTH_SHORT).show();
							break;
						case 10006:
							intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("flag", true);
							startActivityForResult(intent, 1);
							break;
						default:
							Toast.makeText(getActivity(),
									json.optString("error"), Toast.LENGTH_LONG)
									.show();
							break;
						}
						break;
					}
				} catch (Exception e) {
					// Any parse or UI error in a reply is printed and otherwise ignored.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Optional hook; onClick calls stopPlayer before handling any entry.
	 */
	public ShareCallback shareCallback;

	/**
	 * 取消收藏
	 */
	private void deleteCollection() {
		// Posts a collection-removal request for vid and author_uid. A "1" success sets
		// GloablParams.isDeleteCollection, and the error code 70002 is only logged.
		paramsParser = new Parser();
		params = new HashMap<>();

		paramsParser.action = getString(R.string.action_collection_destroy);
		paramsParser.request = "post";

		params.put("uid", Utils.getUid());
		params.put("device_token", DeviceInfo.UUID);
		params.put("vid", vid);
		params.put("author_uid", author_uid);
		paramsParser.map = params;

		paramsParser.context = getActivity();

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser,
					int resultCode) {
				super.onSuccess(resultParser, resultCode);

				try {
					JSONObject jsonObject = new JSONObject(resultParser.back);
					if ("70002".equals(jsonObject.optString("error_code"))) {
						MLog.e(TAG, "删除了没有收藏的视频");
						return;
					} else if ("1".equals(jsonObject.optString("success"))) {
						GloablParams.isDeleteCollection = true;
						return;
					} else {
						return;
					}
				} catch (JSONException e) {
					return;
				} finally {
					// The finally block runs for every return above, including the JSON error
					// branch, so the host activity is finished one second later whatever the reply
					// says; the sleep blocks the callback's thread for that time.
					SystemClock.sleep(1000);
					AppManager.getInstance().finishActivity(getActivity());
				}
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser,
					int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				// No reply arrived, so the delete entry becomes clickable again for a retry.
				delete.setClickable(true);
				DialogUtils.showNoNetWork(getActivity());
			}

			@Override
			public <T extends Parser> void onErrLogin() {
				super.onErrLogin();
				DialogUtils.showReLogin(GloablParams.ACTIVITY, 2);
			}

			@Override
			public <T extends Parser> void onFailure(T parserResult,
					int statusCode) {
				super.onFailure(parserResult, statusCode);
				delete.setClickable(true);
			}
		});
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; state
	 * comes in later through setBundle.
	 */
	public ShareFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progress = new MyProgress(getActivity(), 0);

		// The viewpager is passed only so layout parameters resolve; attachToRoot is false, so the
		// view stays detached until onCreateView returns it.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.share_layout2, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
	}

	/**
	 * Set by setBundle; initView reads vid and author_uid from it, so setBundle must precede the
	 * first view creation.
	 */
	private Bundle bundle;
	/**
	 * Static copies of the current video and author ids, readable without a fragment instance.
	 */
	public static String vidWx;
	public static String author_uidWx;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before anything else: a non-null parent means the view was already returned by an
		// earlier creation.
		ViewGroup p = (ViewGroup) rootView.getParent();
		// Runs on every view creation, so one instance can appear more than once in the static
		// list.
		listFragment.add(this);

		// A new helper on each view creation, with an empty session callback; the lifecycle
		// methods below forward to it.
		mUiHelper = new UiLifecycleHelper(getActivity(),
                new Session.StatusCallback() {

                    @Override
                    public void call(Session session,
                                     SessionState state, Exception exception) {
                    }
                });

		mUiHelper.onCreate(savedInstanceState);


		// A reused rootView may still sit in the parent of an earlier creation. Removing it
		// from that parent frees it to be returned again. Only the first creation binds views and
		// listeners.
		if (p != null) {
			p.removeView(rootView); // 删除已存在的控件
			Log.v("massage--->>", "移除已存在的View");
		} else {
			needReload = false;
			initView();// 创建对象
			setListener();
		}
		return rootView;
	}

	@Override
	public void onStart() {
		// Turns off the social service's toasts while this fragment is started; onDestroy turns
		// them back on.
		mController.getConfig().closeToast();

		super.onStart();
	}

	/**
	 * Also sets needReload and updates the static id copies; missing keys yield empty strings.
	 */
	public void setBundle(Bundle b) {
		needReload = true;
		bundle = b;

		vid = bundle.getString("vid", "");
		author_uid = bundle.getString("author_uid", "");
		vidWx = vid;
		author_uidWx = author_uid;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void initView() {

		// The local variable shadows the field but holds the same bundle.
		Bundle bundle = getBundle();

		try {
			vid = bundle.getString("vid", "");
			author_uid = bundle.getString("author_uid", "");
		} catch (Exception e) {
			vid = bundle.getString("vid");
			author_uid = bundle.getString("author_uid");
		}

		// These static copies are overwritten by whichever instance last ran initView or setBundle.
		vidWx = vid;
		author_uidWx = author_uid;



		// 初始化mController
		mController = ShareUtils.getUMSocialService();

		// ShareUtils keeps the current activity in a static field that its helpers use.
		ShareUtils.context = getActivity();

		// 初始化主要图标
		sina = (RelativeLayout) rootView.findViewById(R.id.sina_share);
		tencent = (RelativeLayout) rootView.findViewById(R.id.tencent_share);
		weixin = (RelativeLayout) rootView.findViewById(R.id.weixin_share);
		wxCircle = (RelativeLayout) rootView.findViewById(R.id.wxcircle_share);
		qqFriend = (RelativeLayout) rootView.findViewById(R.id.qq_friend_share);
		qqSpace = (RelativeLayout) rootView.findViewById(R.id.qq_space_share);
		facebook = (RelativeLayout) rootView.findViewById(R.id.facebook_share);
		twitter = (RelativeLayout) rootView.findViewById(R.id.twitter_share);
		douban = (RelativeLayout) rootView.findViewById(R.id.douban_share);
		renren = (RelativeLayout) rootView.findViewById(R.id.renren_share);
		// 初始化普通图标
		copy = (RelativeLayout) rootView.findViewById(R.id.copy_share);
		email = (RelativeLayout) rootView.findViewById(R.id.email_share);
		store = (RelativeLayout) rootView.findViewById(R.id.store_share);
		report = (RelativeLayout) rootView.findViewById(R.id.report_share);
		delete = (RelativeLayout) rootView.findViewById(R.id.delete_share);

		// 转发
		rePost = (RelativeLayout) rootView.findViewById(R.id.video_repost_rl);
		// 未公开视频
		rl_visible = (RelativeLayout) rootView.findViewById(R.id.rl_visible);

		// The delete entry is made visible only when the logged-in uid equals the video author's
		// uid.
		if (author_uid.equals(Utils.getUid())) {
			delete.setVisibility(View.VISIBLE);
		}

		setRepost();

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Reads VideoPlayerActivity.videoType once, at view setup; a later change there does not reach
	 * type until this runs again.
	 */
	public void setRepost() {
		/**
		 * video_type = 0(公开)
		 */
		type = VideoPlayerActivity.videoType;
	}

	public void setListener() {
		// Entries wrapped in BaseActivity.UMOnClickListener carry an event name and forward to
		// this fragment; email, delete and repost use this listener directly.
		sina.setOnClickListener(new BaseActivity.UMOnClickListener(this, "play_everyplatform_hits"));
		tencent.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_everyplatform_hits"));
		weixin.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_everyplatform_hits"));
		wxCircle.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_everyplatform_hits"));
		qqFriend.setOnClickListener(new BaseActivity.UMOnClickListener(this, "play_everyplatform_hits"));
		qqSpace.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_everyplatform_hits"));
		facebook.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_everyplatform_hits"));
		twitter.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_everyplatform_hits"));
		douban.setOnClickListener(new BaseActivity.UMOnClickListener(this, "play_everyplatform_hits"));
		renren.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_everyplatform_hits"));
		copy.setOnClickListener(new BaseActivity.UMOnClickListener(this, "play_copylink_hits"));
		email.setOnClickListener(this);
		store.setOnClickListener(new BaseActivity.UMOnClickListener(this,"play_collect_hits"));
		report.setOnClickListener(new BaseActivity.UMOnClickListener(this, "play_report_hits"));
		delete.setOnClickListener(this);
		rePost.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (shareCallback != null) {
			shareCallback.stopPlayer();
		}
		// With login, a blocked action (code 100) does nothing further. Without login, getReq
		// still runs its checks and side effects, and its code becomes the login request code that
		// onActivityResult replays.
		if (Utils.getLoginState()) {
			int result = getReq(view.getId());
			if (result != 100) {
				shareClick(result);
			}
		} else {
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, getReq(view.getId()));
		}

	}

	/**
	 * Action codes 30–45 serve as both shareClick cases and request codes for login, so a
	 * successful login replays the same action.
	 */
	private static final int SINA = 30;
	private static final int TENCENT = 31;
	private static final int WI = 32;
	private static final int WIFRIEND = 33;
	private static final int QQ = 34;
	private static final int QZ = 35;
	private static final int FACEBOOK = 36;
	private static final int TWITTER = 37;
	private static final int DOUBAN = 38;
	private static final int RENREN = 39;
	private static final int COPY = 40;
	private static final int EMAIL = 41;
	private static final int STORE = 42;
	private static final int REPORT = 43;
	private static final int DELETE2 = 44;
	private static final int REPOST = 45;

	/**
	 * Returns 100 when isShare blocks the entry, after its toast; returns 0 for an unknown id.
	 * Store, report and delete skip the visibility check. Example: a sina click on a non-public
	 * video shows the share toast and returns 100.
	 */
	private int getReq(int id) {
		int req = 0;
		switch (id) {
		case R.id.sina_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = SINA;
			break;
		case R.id.tencent_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = TENCENT;
			break;
		case R.id.weixin_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = WI;
			// Disabled to stop repeated taps; startSleep re-enables it after three seconds, as
			// does the share listener's onComplete.
			weixin.setEnabled(false);
			startSleep(4);
			break;
		case R.id.wxcircle_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = WIFRIEND;
			wxCircle.setEnabled(false);
			startSleep(5);
			break;
		case R.id.qq_friend_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = QQ;
			break;
		case R.id.qq_space_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = QZ;
			break;
		case R.id.facebook_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = FACEBOOK;
			break;
		case R.id.twitter_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = TWITTER;
			break;
		case R.id.douban_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = DOUBAN;
			break;
		case R.id.renren_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = RENREN;
			break;
		case R.id.copy_share:
			// Argument 2 selects the copy-link toast in isShare.
			if (isShare(2)) {
				req = 100;
				break;
			}
			req = COPY;
			break;
		case R.id.email_share:
			if (isShare(0)) {
				req = 100;
				break;
			}
			req = EMAIL;
			break;
		case R.id.store_share:
			req = STORE;
			break;
		case R.id.video_repost_rl:
			// Argument 1 selects the repost toast in isShare.
			if (isShare(1)) {
				req = 100;
				break;
			}
			req = REPOST;
			break;
		case R.id.report_share:
			req = REPORT;
			break;
		case R.id.delete_share:
			req = DELETE2;
			break;
		}
		return req;
	}

	/**
	 * A background thread waits 3000 ms and then posts code i to the handler. The post sits in
	 * finally, so an interrupted sleep still re-enables the entry.
	 */
	private void startSleep(final int i) {
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Message message = Message.obtain();
					message.what = i;
					handler.sendMessage(message);
				}

				super.run();
			}

		}.start();
	}

	private void shareClick(int id) {
		// Refreshes the video fields; if any is still null, a loading toast shows and no action
		// runs.
		boolean b = getvideoMessage();
		if (!b)
			return;

		switch (id) {
		case SINA:
			// Sina, Tencent, Douban and Renren first open the editable text dialog; the share
			// itself starts from its OK button.
			content = getShareContent(getString(R.string.sina_share_content));
			showDialog(SINA, content);
			break;
		case TENCENT:
			content = getShareContent(getString(R.string.tencent_share_content));
			showDialog(TENCENT, content);
			break;
		case WI:
			content = getShareContent(getString(R.string.weixin_share_content));
			contentUrl = video_link;



			// Registers a WeChat handler with the social SDK for sharing to a single friend rather
			// than the circle.
			UMWXHandler wxHandler = new UMWXHandler(getActivity(),"YOUR_WEIXIN_APP_ID");//微信id
			wxHandler.addToSocialSDK();
			wxHandler.setToCircle(false);

			shareImage = new UMImage(getActivity(), video_icon);
			shareImage.setTargetUrl(contentUrl);
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(content);
			weixinContent.setTitle(video_title);
			weixinContent.setTargetUrl(contentUrl);
			weixinContent.setShareMedia(shareImage);
			// The image carries the target link as well as the content object, so the card opens
			// the video page.
			mController.setShareMedia(weixinContent);

			MLog.e("", "code--00000-");
			// directShare sends straight to WeChat without the SDK's picker; onComplete re-enables
			// the entry and logs the status code.
			mController.directShare(getActivity(), SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
							weixin.setEnabled(true);
							MLog.e("", "code---" + arg1);
						}
					});
			break;
		case WIFRIEND:
			content = getShareContent(getString(R.string.wxcircle_share_content));
			contentUrl = video_link;



			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),"YOUR_WEIXIN_APP_ID");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			// For the circle, the handler is also set as the SSO handler; no listener is given, so
			// only the startSleep timer re-enables the entry.
			mController.getConfig().setSsoHandler(wxCircleHandler);

			shareImage = new UMImage(getActivity(), video_icon);
			shareImage.setTargetUrl(contentUrl);

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(video_title);
			circleMedia.setShareMedia(shareImage);
			circleMedia.setTargetUrl(contentUrl);
			mController.setShareMedia(circleMedia);

			try {
				// Exceptions from the circle share are swallowed, leaving no message.
				mController.directShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, null);
			} catch (Exception e) {
			}

			break;
		case QQ:
			// Without the QQ client, only a toast shows and no content is set.
			if (!Utils.pkgIsInstalled(getActivity(), QQPkgName)) {
				ToastUtil.showToast(getActivity(), "QQ 客户端未安装");
				break;
			}
			mController.getConfig().setSsoHandler(ShareUtils.getUMQQSsoHandler(getActivity()));
			// 设置分享内容
			content = getShareContent(getString(R.string.qq_friend_share_content));
			ShareUtils.setShareContent(getActivity(), SHARE_MEDIA.QQ, video_icon, video_link, content, vid, author_uid);
			break;
		case QZ:
			if (!Utils.pkgIsInstalled(getActivity(), QQPkgName)) {
				ToastUtil.showToast(getActivity(), "QQ 客户端未安装");
				break;
			}
			mController.getConfig().setSsoHandler(ShareUtils.getQZoneSsoHandler(getActivity()));
			// 设置分享内容
			content = getShareContent(getString(R.string.qq_space_share_content));
			ShareUtils.setShareContent(getActivity(), SHARE_MEDIA.QZONE, video_icon, video_link, content, vid, author_uid);
			break;
		case FACEBOOK:
			if (!Utils.pkgIsInstalled(getActivity(), facebookPkgName)) {
				ToastUtil.showToast(getActivity(), "facebook 客户端未安装");
				break;
			}
			// No text is built here; ipChecker builds it after the location check, once the
			// spinner is stopped.
			progress.start();
			ipChina.isInChina(R.id.facebook_share, ipChecker);
			break;
		case TWITTER:
			if (!Utils.pkgIsInstalled(getActivity(), twitterPkgName)) {
				ToastUtil.showToast(getActivity(), "twitter 客户端未安装");
				break;
			}
			// Twitter's text is built before the check because ipChecker's Twitter branch reuses
			// the content field as it stands.
			mController.getConfig().supportAppPlatform(getActivity(), SHARE_MEDIA.TWITTER, "twitter", true);
			content = getShareContent(getString(R.string.facebook_share_content));
			progress.start();
			ipChina.isInChina(R.id.twitter_share, ipChecker);
			break;
		case DOUBAN:
			content = getShareContent(getString(R.string.douban_share_content));
			showDialog(DOUBAN, content);
			break;
		case RENREN:
			content = getShareContent(getString(R.string.renren_share_content));
			showDialog(RENREN, content);
			break;
		case COPY:
			copy();
			break;
		case EMAIL:
			// startActivity throws when no app handles ACTION_SEND, and the catch turns that into
			// a toast.
			try {
				content = getShareContent(getString(R.string.email_share_content));
				Intent data = new Intent(Intent.ACTION_SEND);
				data.setType("plain/text");

				// 设置邮件标题
				data.putExtra(Intent.EXTRA_SUBJECT,getActivity().getString(R.string.email_share_title));
				// 设置邮件正文
				data.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(data);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "本机暂不支持邮箱分享", Toast.LENGTH_SHORT).show();
			}

			break;
		case STORE:
			// Disabled until store() re-enables it on no network, failure or a login error.
			store.setClickable(false);
			store();
			break;
		case REPORT:
			report();
			break;
		case DELETE2:
			// The author check repeats here because the entry's visibility alone does not stop the
			// action. The entry stays disabled while the confirm dialog is open; cancel re-enables
			// it, and confirm sends the request.
			if (author_uid.equals(Utils.getUid())) {
				delete.setClickable(false);
				DialogUtils.showMyDialog(getActivity(),
						"是否删除该条视频", "删除", "取消",
						new DialogUtils.MyDialogCallback() {

							@Override
							public void onConfirm() {
								delete();
							}

							@Override
							public void onCancel() {
								delete.setClickable(true);
							}
						});

			} else {
				Toast.makeText(getActivity(), "视频不可删除", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case REPOST:
			/**
			 * video_type = 0(公开)
			 */
			if (!type.equals("") && rePost != null && rl_visible != null) {
				if ("0".equals(type)) {
					videoRePost();
				} else {
					Toast.makeText(getActivity(), "非公开视频不能被转发",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * 判断当前视频是否不可分享、复制链接或转发，不可时给出提示
	 */
	private boolean isShare(int i) {
		boolean b = false;
		// Returns true, meaning blocked, with no toast when type is empty or the views are
		// missing. Example: type "1" with i = 2 shows the copy-link toast and returns true, while
		// type "0" returns false for any i.
		if (type.equals("") || rePost == null || rl_visible == null) {
			return true;
		}
		if (!"0".equals(type)) {
			if (i == 0) {
				Toast.makeText(getActivity(), "非公开视频不能被分享",
						Toast.LENGTH_SHORT).show();
			} else if (i == 2) {
				Toast.makeText(getActivity(), "非公开视频不能复制链接",
						Toast.LENGTH_SHORT).show();
			} else if (i == 1) {
				Toast.makeText(getActivity(), "非公开视频不能被转发",
						Toast.LENGTH_SHORT).show();
			}
			b = true;
		}
		return b;
	}

	/**
	 * Called from the dialog's OK button with the edited text. Sina opens SinaShareActivity under
	 * request code 6, whose result 1 raises the share count in onActivityResult; the other
	 * platforms hand the content to ShareUtils.setShareContent.
	 */
	private void getSnsShareContent(int id, String content) {
		switch (id) {

		case SINA:
			intent = new Intent(getActivity(), SinaShareActivity.class);
			intent.putExtra("video_icon", video_icon);
			intent.putExtra("video_link", video_link);
			intent.putExtra("vid", vid);
			intent.putExtra("author_uid", author_uid);
			intent.putExtra("content", content);
			startActivityForResult(intent, 6);
			break;

		case TENCENT:
			ShareUtils.setShareContent(getActivity(), SHARE_MEDIA.TENCENT,
					video_icon, video_link, content, vid, author_uid);
			break;
		case DOUBAN:
			ShareUtils.setShareContent(getActivity(), SHARE_MEDIA.DOUBAN,
					video_icon, video_link, content, vid, author_uid);
			break;
		case RENREN:
			ShareUtils.setShareContent(getActivity(), SHARE_MEDIA.RENREN,
					video_icon, video_link, content, vid, author_uid);
			break;
		}
	}

	/**
	 * 转发视频
	 */
	private void videoRePost() {

		// Posts the repost with the author sent as "vuid"; the reply reaches the handler under
		// code 3.
		parser = new Parser();
		map = new HashMap<>();

		parser.action = getString(R.string.action_video_repost);
		// 请求方式
		parser.request = "post";
		// 请求参数
		map.put("uid", Utils.getUid());
		map.put("device_token", DeviceInfo.UUID);
		map.put("vid", vid);
		map.put("vuid", author_uid);
		parser.map = map;

		// 上下文
		parser.context = getActivity();

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser,
					int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				try {
					message.what = 3;
					Bundle bundle = new Bundle();
					bundle.putString("data", resultParser.back);
					message.setData(bundle);
					MLog.e(TAG, resultParser.back);
				} catch (Exception e) {
					e.printStackTrace();
					message.obj = e;
				}
				handler.sendMessage(message);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser,
					int resultCode) {
				super.onNoNetWork(paramParser, resultCode);
				Toast.makeText(getActivity(),
						getString(R.string.no_network), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public <T extends Parser> void onErrLogin() {
				// A login error offers a new login under request code REPOST, so a successful
				// login replays the repost.
				showReLogin(REPOST);
				super.onErrLogin();
			}
		});
	}

	/**
	 * The positive button starts login with the given request code; the negative button clears the
	 * stored uid through Utils.setUserUidNull.
	 */
	private void showReLogin(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
				.setMessage("账号已在其他设备登录")
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startLogin(id);
					}
				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.setUserUidNull();
					}
				}).show();
	}

	private void startLogin(int id) {
		intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, id);
	}

	/**
	 * One dialog is created lazily and reused for every editable share; showDialog does nothing
	 * while it is showing.
	 */
	private AlertDialog dialog;

	private void showDialog(int id, String content) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity()).create();
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			final int snsId = id;
			Window window = dialog.getWindow();
			// 注意，要在dialog.show()的后面
			window.setContentView(R.layout.share_content_pop_layout);
			// An AlertDialog whose content has no editable field at creation keeps the keyboard
			// away; clearing this flag lets the EditText added through setContentView receive
			// input.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			RelativeLayout shareRl = (RelativeLayout) window.findViewById(R.id.share_rl);
			ImageView imageIcon = (ImageView) window.findViewById(R.id.share_icon);
			TextView tvTitle = (TextView) window.findViewById(R.id.share_title);
			TextView tvContent = (TextView) window.findViewById(R.id.share_content);
			final EditText etContent = (EditText) window.findViewById(R.id.share_et);
			ImageButton btnOk = (ImageButton) window.findViewById(R.id.share_ok_btn);
			ImageButton btnCancel = (ImageButton) window.findViewById(R.id.share_cancel_btn);

			etContent.setText(content);

			// Title, director and icon come straight from VideoPlayerActivity's static fields, not
			// from this fragment's copies.
			tvTitle.setText(VideoPlayerActivity.video_title);
			tvContent.setText("导演：" + VideoPlayerActivity.author_nick);

			BMDisplayProxy bp = new BMDisplayProxy();
			ImageLoaderListenerAdapter imageLoaderListenerAdapter = new ImageLoaderListenerAdapter() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((ImageView) view).setImageBitmap(loadedImage);
				}
			};

			bp.display(VideoPlayerActivity.video_icon, imageIcon, imageLoaderListenerAdapter);

			// Tapping the panel makes the text field focusable, focuses it and raises the
			// keyboard.
			shareRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					etContent.setFocusable(true);
					etContent.setFocusableInTouchMode(true);
					etContent.requestFocus();
					showSoftInput(etContent);
				}
			});

			// The keyboard is hidden before the dialog closes; snsId was fixed when the dialog
			// opened, so the edited text goes to the platform that opened it.
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInput(etContent);
					dialog.cancel();
					getSnsShareContent(snsId, etContent.getText().toString());
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideSoftInput(etContent);
					dialog.cancel();
				}
			});
		}
	}

	private void showSoftInput(View view) {
		if (imm != null)
			imm.showSoftInput(view, 0);
	}

	public void hideSoftInput(View view) {
		// The second hide, on the current focus, runs only when the first call reports that it hid
		// the keyboard and the page has a focused view (the dialog's field is not the page's).
		boolean b = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (imm != null && getActivity().getCurrentFocus() != null && b) {

			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	public interface ShareCallback {
		public void stopPlayer();
	}

	/**
	 * Performs the asynchronous location check used before Facebook and Twitter shares; the
	 * outcome arrives at ipChecker with the view id as flag.
	 */
	private IpChina ipChina = new IpChina();

	/**
	 * Facebook share PKG_NAME
	 */
	private String facebookPkgName = "com.facebook.katana";

	/**
	 * Twitter share PKG_NAME
	 */
	private String twitterPkgName = "com.twitter.android";

	/**
	 * QZone share PKG_NAME
	 */
	private String QZonePkgName = "com.qzone";

	/**
	 * QQ share PKG_NAME
	 */
	private String QQPkgName = "com.tencent.mobileqq";

	/**
	 * Request code given to the Facebook share dialog; onActivityResult sends this code to the
	 * lifecycle helper.
	 */
	private static final int FACEBOOK_SHARE_REQUEST_CODE = 1;

	/**
	 * The result may arrive off the main thread, so all work is posted to the UI thread. A false
	 * result continues the share for the view id in flag, and a true result only shows the VPN
	 * toast.
	 */
	IpChina.ICheckIpInChinaListener ipChecker = new IpChina.ICheckIpInChinaListener() {

		@Override
		public void checkOver(final int flag, final boolean ret) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.stop();
					if (!ret) {
						if (flag == R.id.facebook_share) {
							mController.getConfig().setSsoHandler(ShareUtils.getQZoneSsoHandler(getActivity()));
							// 设置分享内容
							content = getShareContent(getString(R.string.facebook_share_content));
							// The Facebook handler, using photo posts, is registered with the SDK
							// before the content is set.
							UMFacebookHandler mFacebookHandler = new UMFacebookHandler(getActivity(), UMFacebookHandler.PostType.PHOTO);
							mFacebookHandler.addToSocialSDK();

							ShareUtils.setShareContent(getActivity(), SHARE_MEDIA.FACEBOOK, video_icon, video_link, content, vid, author_uid);
						} else if (flag == R.id.twitter_share) {

							// Limits the SDK's platform list to Twitter before sharing the text
							// built in shareClick.
							SocializeConfig config = SocializeConfig.getSocializeConfig();
							config.setPlatforms(SHARE_MEDIA.TWITTER);

							ShareUtils.setShareContent(getActivity(), SHARE_MEDIA.TWITTER, video_icon, video_link, content, vid, author_uid);
						}
					} else {
						Toast.makeText(getActivity(), "请连接VPN",Toast.LENGTH_LONG).show();
					}
				}
			});

		}
	};

	private void delete() {
		// When there is no network, the method returns before any request and the delete entry
		// becomes clickable again.
		if (!NetUtil.hasNetwork(getActivity())) {
			delete.setClickable(true);
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}

		// Posts the delete for vid; the reply goes to the handler under DELETE, and a failure or
		// login error re-enables the entry.
		parser = new Parser();
		map = new HashMap<>();

		parser.action = getString(R.string.action_delete_video);
		// 请求方式
		parser.request = "post";

		// 请求参数
		map.put("uid", Utils.getUid());
		map.put("device_token", DeviceInfo.UUID);
		map.put("vid", vid);
		parser.map = map;

		// 上下文
		parser.context = getActivity();

		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

			@Override
			public <T extends Parser> void onSuccess(T resultParser,
					int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				try {
					message.what = DELETE;
					Bundle bundle = new Bundle();
					bundle.putString("data", resultParser.back);
					message.setData(bundle);
				} catch (Exception e) {
					e.printStackTrace();
					message.obj = e;
				}
				handler.sendMessage(message);
			}

			@Override
			public <T extends Parser> void onFailure(T parserResult,
					int statusCode) {
				super.onFailure(parserResult, statusCode);
				delete.setClickable(true);
			}

			@Override
			public <T extends Parser> void onErrLogin() {
				super.onErrLogin();
				delete.setClickable(true);
			}
		});
	}

	/**
	 * Variant that always starts login with request code 9, which onActivityResult keeps away from
	 * the Facebook session.
	 */
	public void showReLogin(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_launcher)
		.setTitle(R.string.app_name)
		.setMessage("账号已在其他设备登录")
		.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startLogin(context);
			}
		})
		.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utils.setUserUidNull();
			}
		}).show();
	}

	public void startLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		startActivityForResult(intent, 9);
	}

	/**
	 * Opens or reuses the active Facebook session, allowing a login UI, and shares once the
	 * session reports open.
	 */
	private void loginFacebook() {
		Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					shareFacebook();
				}
			}
		});
	}

	private String video_description;
	
	/**
	 * The native share dialog uses request code 1; trackPendingDialogCall lets mUiHelper match the
	 * result in onActivityResult.
	 */
	private void shareFacebook() {
		FacebookDialog shareDialog 
		= new FacebookDialog.ShareDialogBuilder(getActivity())
		.setApplicationName(getResources().getString(R.string.app_name))
		.setPicture(mImageUrl)
		.setLink(video_link)
		.setDescription(video_description)
		.setRequestCode(FACEBOOK_SHARE_REQUEST_CODE)
		.build();
		mUiHelper.trackPendingDialogCall(shareDialog.present());
	}


	/**
	 * Replaces the literal placeholders in a template and stores the result in the content field.
	 * Example: "username shared video_title" with nick A and title B gives "A shared B".
	 * String.replace throws on a null replacement, so getvideoMessage must have passed first.
	 */
	private String getShareContent(String shareContent) {
		content = shareContent;
		content = content.replace("username", author_nick);
		content = content.replace("video_title", video_title);
		content = content.replace("video_link", video_link);
		content = content.replace("video_description", video_description);
		return content;
	}

	private boolean getvideoMessage() {
		boolean b = false;
		// Fields are copied from VideoPlayerActivity on every call, so they follow the video that
		// the page shows now (onNewIntent brings another video into this fragment).
		video_title = VideoPlayerActivity.video_title;
		// Example: author_uid 12 and vid 34 give app_host + "share/uid/12/vid/34". The
		// concatenation is never null, so only the four static fields can fail the check.
		video_link = getString(R.string.app_host) + "share/uid/"
				+ author_uid + "/vid/" + vid;
		video_description = VideoPlayerActivity.video_description;
		author_nick = VideoPlayerActivity.author_nick;
		video_icon = VideoPlayerActivity.video_icon;
		if (video_title != null && video_link != null
				&& video_description != null && author_nick != null
				&& video_icon != null) {
			b = true;
		} else {
			Toast.makeText(getActivity(), "正在加载数据，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	/**
	 * Without a network only a toast shows; otherwise the reply reaches the handler under
	 * REPORTCASE, and a login error offers login under REPORT.
	 */
	private void report() {
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			parser = new Parser();
			map = new HashMap<>();

			parser.action = getString(R.string.action_report);
			// 请求方式
			parser.request = "post";

			// 请求参数
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			map.put("vid", vid);
			parser.map = map;

			// 上下文
			parser.context = getActivity();

			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message message = Message.obtain();
					try {
						message.what = REPORTCASE;
						Bundle bundle = new Bundle();
						bundle.putString("data", resultParser.back);
						message.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						message.obj = e;
					}
					handler.sendMessage(message);
				}

				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,
						int resultCode) {
					super.onNoNetWork(paramParser, resultCode);
				}

				@Override
				public <T extends Parser> void onErrLogin() {
					showReLogin(REPORT);
					super.onErrLogin();
				}
			});
		}
	}

	/**
	 * The entry is re-enabled on every path except a reply that reaches the handler; a login error
	 * offers login under STORE.
	 */
	private void store() {
		if (!NetUtil.hasNetwork(getActivity())) {
			store.setClickable(true);
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			parser = new Parser();
			map = new HashMap<>();

			parser.action = getString(R.string.action_store);
			// 请求方式
			parser.request = "post";

			// 请求参数
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			map.put("vid", vid);
			map.put("author_uid", author_uid);
			parser.map = map;

			// 上下文
			parser.context = getActivity();

			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message message = Message.obtain();
					try {
						message.what = STORECASE;
						Bundle bundle = new Bundle();
						bundle.putString("data", resultParser.back);
						message.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						message.obj = e;
					}
					handler.sendMessage(message);
				}

				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,
						int resultCode) {
					super.onNoNetWork(paramParser, resultCode);
					store.setClickable(true);
				}

				@Override
				public <T extends Parser> void onErrLogin() {
					store.setClickable(true);
					showReLogin(STORE);
					super.onErrLogin();
				}

				@Override
				public <T extends Parser> void onFailure(T parserResult,
						int statusCode) {
					super.onFailure(parserResult, statusCode);
					store.setClickable(true);
				}
			});
		}
	}

	private void copy() {

		ClipboardManager cmb = (ClipboardManager) getActivity()
				.getSystemService(getActivity().CLIPBOARD_SERVICE); 
		// Copies the share link that getvideoMessage built in shareClick; the older text
		// ClipboardManager API is used.
		cmb.setText(video_link);
		Toast.makeText(getActivity(), getString(R.string.copy_succes), Toast.LENGTH_SHORT).show();
	}


	/**
	 * 保存当前SESSION到缓存
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Facebook helper saves its pending session state into the same bundle.
		if (mUiHelper != null && outState != null) {
			mUiHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mUiHelper.onResume();

		// Hides any keyboard left open for the panel's window when the page resumes.
		if(rootView != null){
			InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mUiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
		// Restores the toasts closed in onStart; the empty type makes isShare block all shares
		// from here on.
		mController.getConfig().openToast();

		type = "";
	}

	private UiLifecycleHelper mUiHelper;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 replays the action whose code was the request code, such as 30 for Sina
		// after login. The routing below still runs afterwards.
		if (resultCode == 1) {
			shareClick(requestCode);
		}
		if (requestCode == FACEBOOK_SHARE_REQUEST_CODE) {
			mUiHelper.onActivityResult(requestCode, resultCode, data,
					new FacebookDialog.Callback() {

						@Override
						public void onError(
								FacebookDialog.PendingCall pendingCall,
								Exception error, Bundle data) {
							Toast.makeText(getActivity(),
									getString(R.string.share_fail),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(
								FacebookDialog.PendingCall pendingCall,
								Bundle data) {
							Toast.makeText(getActivity(),
									getString(R.string.share_succes),
									Toast.LENGTH_SHORT).show();
						}
					});
		} else if (requestCode == 6 && resultCode == 1) {
			// Constant.shareCount rises on each Sina result 1 and is pushed to the player; a host
			// that is not VideoPlayerActivity is ignored through the catch.
			Constant.shareCount++;
			try {
				((VideoPlayerActivity)getActivity()).setShareCount(Constant.shareCount);
			} catch (Exception e) {
			}

		} else if (requestCode != 9 || resultCode != 1) {
			// All remaining results, except a code-9 login that returned 1, go to the active
			// Facebook session.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}

	}
}
