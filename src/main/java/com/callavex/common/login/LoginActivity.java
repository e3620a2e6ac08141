/*
 * Drives a phone-number and third-party (Sina, QQ) login screen, built on the Umeng social SDK and
 * an asynchronous HTTP client. Button taps validate the number or start OAuth, then post a login
 * or verification-code request whose callback wraps the raw reply in a Message. The Handler parses
 * it and, based on the message type and status code, stores the user in the "config" preferences,
 * opens the nickname, register or rebind screen, or shows the server error. Child screens report
 * back through onActivityResult, which closes this screen for result codes 0 and 1. The soft
 * keyboard, the clear icon and the layout scroll are coordinated through cancelFlag and the
 * composing callback.
 */
package com.callavex.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.push.MyPushMessageReceiver;
import com.callavex.common.share.ShareUtils;
import com.callavex.common.ui.MyEditext;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.Tw;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click, key and composing listener for all its own views; setListener must run
 * after initView, because it registers on the views initView looks up.
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		MyEditext.MyFinishComposingListener, OnKeyListener {

	private View qqLogin;

	private View sinaLogin;

	/**
	 * Shared Umeng controller used for both OAuth and profile lookups; the Sina handler below is
	 * also fed activity results so single sign-on can finish.
	 */
	private UMSocialService umSocialService = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(); // 新浪分享

	private MyEditext phoneEt;

	private Intent intent;

	/** 返回按钮 */
	private ImageView back;

	private SharedPreferences sp;

	private Editor editor;

	private Button loginBtn;

	private Button registerBtn;
	/** 加载动画 */
	private MyProgress mp;
	/** 网络请求数据集 */
	private HashMap<String, Object> map;

	private Parser parser;

	/**
	 * Static list that each onCreate appends this instance to, so it outlives any one activity.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** 网络请求类 */
	private AsyncHttpClient asyncHttpClient;

	/** 输入法管理 */
	private InputMethodManager imm;

	/** 是否是提示点击事件点击手机号输入框 */
	private boolean cancelFlag = false;

	/** 清除手机号图标 */
	private ImageView cancelTel;

	/** 整体布局属性 */
	private LinearLayout body;

	/** 活动标记 */
	private String activityFlag;

	/**
	 * Values for Message.what that tell the Handler whether a reply came from the login request or
	 * the verification-code request.
	 */
	private final int LOGINCASE = 0;
	private final int CODECASE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		activityList.add(this);
		preInit();
		initView();
		setListener();
	}

	/**
	 * Runs on the main thread for both network replies; the progress animation is stopped first,
	 * so it stops even if the reply cannot be parsed, in which case nothing else happens.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mp.stop();
			Bundle b = msg.getData();
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(b.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jobj != null) {
				// A reply with success 0 is classified by its error_code instead; e.g.
				// {"success":0,"error_code":10009} gives key 10009, while {"success":1} keeps key
				// 1.
				int key = jobj.optInt("success");
				if (key == 0) {
					key = jobj.optInt("error_code");
				}
				if (msg.what == LOGINCASE) {
					// 判断是第几种情况，登录、注册还是绑定
					String uid = jobj.optString("uid");
					String code = jobj.optString("code");
					// A non-empty code means the number must be rebound, so the rebind screen
					// opens and nothing is saved.
					if (!code.equals("")) {
						// 需要修改绑定手机号
						toBind(false, code);
						return;
					} else if (uid == null || uid.equals("")) {
						try {
							jobj = jobj.getJSONObject("user_info");
						} catch (Exception e) {
						}
					}
					// Stores the user only when the chosen object has a uid, so error replies
					// leave the saved profile unchanged.
					saveUserMesage(jobj);
					switch (key) {
					case 1:
						// A success that still carries error_code 10013 sends the user to set a
						// nickname with request code 0 instead of returning to the caller.
						if (jobj.optString("error_code").equals("10013")) {
							intent = new Intent(LoginActivity.this,
									SetnickActivity.class);
							intent.putExtra("uid", jobj.optString("uid"));
							intent.putExtra("activityFlag", activityFlag);
							startActivityForResult(intent, 0);
							return;
						}
						// Returns to the caller with result "1"; activityFlag tells Utils.back
						// which screen started the login.
						Utils.back(LoginActivity.this, "1", activityFlag);
						break;
					case 10009:
						Toast.makeText(LoginActivity.this,
								getString(R.string.place_quick_register),
								Toast.LENGTH_LONG).show();
						// 还没有注册，需要进行快速注册
						break;
					// Opens the nickname screen with request code 6, but only when the reply had a
					// top-level uid.
					case 10013:
						// 已经注册过，需要进行操作修改昵称
						if (uid != null && !uid.equals("")) {
							Intent intent = new Intent(LoginActivity.this,
									SetnickActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("activityFlag", activityFlag);
							startActivityForResult(intent, 6);
						}

						break;

					default:
						Toast.makeText(LoginActivity.this,
								jobj.optString("error"), Toast.LENGTH_LONG)
								.show();
						break;
					}
				} else if (msg.what == CODECASE) {
					switch (key) {
					case 1:
						// The code returned by the server is handed to the register screen along
						// with the typed number.
						String code = jobj.optString("code");
						// 跳转到注册界面
						toRegister(false, code);
						break;

					default:
						Toast.makeText(LoginActivity.this,
								jobj.optString("error"), Toast.LENGTH_LONG)
								.show();
						break;
					}
				}
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * 存储用户信息到sp中
	 * 
	 * @param jobj
	 */
	private void saveUserMesage(JSONObject jobj) {
		// Every field is read with optString, so a missing field becomes an empty string rather
		// than an exception.
		String uid = jobj.optString("uid");
		String nick = jobj.optString("nick");
		String sinaUid = jobj.optString("sina_uid");
		String tencentUid = jobj.optString("tencent_uid");
		String city = jobj.optString("city");
		String tel = jobj.optString("tel");
		String likeFlag = jobj.optString("push_like");
		String sendFlag = jobj.optString("push_send");
		String andFlag = jobj.optString("push_mark");
		String commentFlag = jobj.optString("push_comment");
		String fansFlag = jobj.optString("push_fans");
		String activityFlag = jobj.optString("push_event_end");
		// Missing third-party ids are stored as "0" rather than empty.
		if (sinaUid.equals("")) {
			sinaUid = "0";
		}
		if (tencentUid.equals("")) {
			tencentUid = "0";
		}
		if (uid != null && !uid.equals("")) {
			MLog.d(TAG, "save \t" + uid + "\t" + sinaUid + "\t" + nick + "\t"
					+ tencentUid);
			editor.putString("uid", uid);
			editor.putString("sina_uid", sinaUid);
			editor.putString("nick", nick);
			editor.putString("tencent_uid", tencentUid);
			editor.putString("location", city);
			editor.putString("tel", tel);

			editor.putString("likeFlag", likeFlag);
			editor.putString("sendFlag", sendFlag);
			editor.putString("andFlag", andFlag);
			editor.putString("commentFlag", commentFlag);
			editor.putString("fansFlag", fansFlag);
			// This local activityFlag holds the push_event_end setting and shadows the field, so
			// the preference stores that value, not the calling screen's flag.
			editor.putString("activityFlag", activityFlag);
			editor.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_title_back:
			Utils.back(LoginActivity.this, "0", activityFlag);
			overridePendingTransition(-1, R.anim.login_out);
			break;
		// Tapping the number field shows the cursor and scrolls the body up by the
		// sns_login_up_anim dimension so the form stays above the keyboard; the clear icon appears
		// only when text is present.
		case R.id.phone_et:
			phoneEt.setCursorVisible(true);
			// 屏幕整体上移
			body.scrollTo(0, (int) getResources().getDimension(
					R.dimen.sns_login_up_anim));
			if (phoneEt.getText().toString() != null
					&& !phoneEt.getText().toString().equals(""))
				cancelTel.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel_tel:
			// 清空手机号
			cancelFlag = true;
			phoneEt.setText("");
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.login_btn:
			// Login and register both validate the same field; register asks for a verification
			// code instead of logging in.
			String tel = phoneEt.getText().toString();
			boolean b = checkLoginMessage(tel);
			if (b)
				loginInterface("tel", tel);
			break;
		case R.id.register_btn:
			String registerTel = phoneEt.getText().toString();
			boolean rb = checkLoginMessage(registerTel);
			if (rb) {
				getCodeRequest(phoneEt.getText().toString());
			}
			break;
		case R.id.sina_login:
			snsLogin(SHARE_MEDIA.SINA);
			break;
		case R.id.qq_login:
			snsLogin(SHARE_MEDIA.QQ);
			break;
		}

	}

	private void isFinish() {
		if (activityFlag.equals("")) {
			finish();
		}
	}

	/**
	 * 跳转到注册界面
	 */
	private void toRegister(boolean login, String code) {
		// Register and rebind both use request code 7 and pass the typed number, the login flag,
		// the caller flag and the server code.
		intent = new Intent(LoginActivity.this, RegisterActivity.class);
		intent.putExtra("tel", phoneEt.getText().toString());
		intent.putExtra("login", login);
		intent.putExtra("activityFlag", activityFlag);
		intent.putExtra("code", code);
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.register_in, R.anim.nothing_anim);
	}

	private void toBind(boolean login, String code) {
		intent = new Intent(LoginActivity.this, RebindActivity.class);
		intent.putExtra("tel", phoneEt.getText().toString());
		intent.putExtra("login", login);
		intent.putExtra("activityFlag", activityFlag);
		intent.putExtra("code", code);
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.register_in, R.anim.nothing_anim);
	}

	private boolean checkLoginMessage(String str) {

		if (str == null || str.equals("")) {
			Toast.makeText(LoginActivity.this, getString(R.string.input_phone),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// Accepts exactly 11 digits starting 13x, 14x, 15x other than 154, or 18x; e.g.
		// "13812345678" passes, while "15412345678" and "17012345678" are rejected.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(str);
		if (!m.matches()) {
			Toast.makeText(LoginActivity.this,
					getString(R.string.input_sure_phone), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * QQ或新浪授权/登录
	 * 
	 * @param sns
	 */
	private void snsLogin(SHARE_MEDIA sns) {
		// Both SSO handlers are set on the shared config before each OAuth attempt, and the call
		// then targets only the requested platform.
		umSocialService.getConfig().setSsoHandler(sinaSsoHandler);
		umSocialService.getConfig().setSsoHandler(
				ShareUtils.getUMQQSsoHandler(this));
		umSocialService.doOauthVerify(LoginActivity.this, sns,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
						MLog.d(TAG, bundle.keySet().toString());
						Log.e("bundle--", bundle.keySet().toString());
						String temp = "";
						String type = "";
						int ret = bundle.getInt("ret");
						Log.e("bundle-ret-", ret + "---pppp");
						// After authorization, the platform profile is fetched separately (type 0
						// Sina, 1 QQ) while login proceeds at once with the uid from the auth
						// bundle.
						if (platform == SHARE_MEDIA.QQ) {
							temp = bundle.getString("uid");
							type = "tencent_uid";
							getPlatformInfo(SHARE_MEDIA.QQ, 1);
						} else if (platform == SHARE_MEDIA.SINA) {
							temp = bundle.getString("uid");
							type = "sina_uid";
							getPlatformInfo(SHARE_MEDIA.SINA, 0);
						}
						loginInterface(type, temp);
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Log.e("onError--", e.toString());
						Toast.makeText(LoginActivity.this, "登陆异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

						Log.e("onCancel--", platform.toString());

					}
				});
	}

	/**
	 * 登录接口
	 * 
	 * @param type
	 *            登录类型，必传，值为tel，sina_uid，tencent_uid
	 * @param id
	 *            相对应的值（只需要和type对其）
	 */
	private void loginInterface(String type, String id) {
		// Without a network the request is skipped with a toast, which is why onNoNetWork below
		// does nothing.
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		parser = new Parser();
		map = new HashMap<String, Object>();
		parser.action = getString(R.string.action_login);
		parser.request = "post";
		map.put("type", type);
		map.put("device_token", DeviceInfo.UUID);

		// The id goes under the key named by type; any type other than the two third-party ones is
		// sent as tel.
		if (type.equals("sina_uid")) {
			map.put("sina_uid", id);

		} else if (type.equals("tencent_uid")) {
			map.put("tencent_uid", id);

		} else {
			map.put("tel", id);
		}

		// Falls back to the push id saved under "push_id" in the default preferences when the
		// receiver has none; this replaces sp with the default preferences while editor still
		// writes to "config".
		if (MyPushMessageReceiver.bpush_id == null
				|| MyPushMessageReceiver.bpush_id.equals("")) {
			sp = PreferenceManager.getDefaultSharedPreferences(context);
			MyPushMessageReceiver.bpush_id = sp.getString("push_id", "");
		}
		map.put("bpush_id", MyPushMessageReceiver.bpush_id);

		// The progress animation is shown only while the activity is alive; the Handler stops it
		// when the reply arrives.
		if (!isFinishing())
			mp.start();
		parser.map = map;
		parser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		// The reply is forwarded to the Handler rather than handled here, so UI work and JSON
		// parsing happen in handleMessage.
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser,
					int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				try {
					message.what = LOGINCASE;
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
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 0 and 1 from a child screen finish this one and pass the same code back;
		// other codes leave it open, and every result is also given to the Sina handler afterwards
		// so SSO can complete.
		if (resultCode == 0 || resultCode == 1) {
			Intent intent = new Intent();
			setResult(resultCode, intent);
			if ("FindFragment".equals(activityFlag)) {
				intent.setAction("FindFragment");
			} else if ("MineFragment".equals(activityFlag)) {
				intent.setAction("MineFragment");
			}
			finish();
		}
		/** 使用SSO授权必须添加如下代码 */
		sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void preInit() {
		intent = getIntent();
		if (intent != null) {
			// A missing extra becomes "", which the result handling treats as no specific calling
			// fragment.
			activityFlag = intent.getStringExtra("activityFlag");
			if (activityFlag == null) {
				activityFlag = "";
			}
		}
	}

	@Override
	public void loadData() {

	}

	@Override
	public void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		phoneEt = (MyEditext) findViewById(R.id.phone_et);
		back = (ImageView) findViewById(R.id.login_title_back);
		sinaLogin = findViewById(R.id.sina_login);
		qqLogin = findViewById(R.id.qq_login);
		loginBtn = (Button) findViewById(R.id.login_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		cancelTel = (ImageView) findViewById(R.id.cancel_tel);
		body = (LinearLayout) findViewById(R.id.login_body);
		// Both user saving and platform info write through this one editor on the "config" file.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		mp = new MyProgress(this, 0);

		// 调整布局比例
		View login_body = findViewById(R.id.ll_login_body);
		View keeper = findViewById(R.id.keeper);
		LinearLayout.LayoutParams login_body_lp = (LinearLayout.LayoutParams) login_body
				.getLayoutParams();
		LinearLayout.LayoutParams keeper_lp = (LinearLayout.LayoutParams) keeper
				.getLayoutParams();
		// Splits the vertical space between the keeper and the login body using integer resources,
		// set before the first layout so they take effect.
		keeper_lp.weight = getResources().getInteger(R.integer.keeper);
		login_body_lp.weight = getResources().getInteger(R.integer.login_body);
	}

	@Override
	public void setListener() {
		phoneEt.setOnClickListener(this);
		back.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		sinaLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		cancelTel.setOnClickListener(this);
		phoneEt.setMyFinishComposingListener(this);
		phoneEt.setOnKeyListener(this);
		// The text watcher receives the clear icon, so icon visibility follows edits to the
		// number.
		Tw tw = new Tw(null, 0, this, null, cancelTel);
		phoneEt.addTextChangedListener(tw);
	}

	@Override
	public void finishComposing() {
		// When the keyboard closes normally the body scrolls back to the top; after a clear tap
		// the scroll is kept once and the flag is reset for the next time.
		if (!cancelFlag) {
			body.scrollTo(0, 0);
		}
		cancelFlag = false;
		cancelTel.setVisibility(View.GONE);
		phoneEt.setCursorVisible(false);
	}

	@Override
	protected void onPause() {
		// 当软键盘弹出、cancelTel为VISIBLE时，可以按home暂停app，使用imm.hideSoftInputFromWindow强制关闭软键盘
		cancelTel.setVisibility(View.GONE);
		phoneEt.setCursorVisible(false);
		// Hides the keyboard on pause so it and the clear icon are not left showing when the app
		// returns.
		if (phoneEt != null && imm != null)
			imm.hideSoftInputFromWindow(phoneEt.getApplicationWindowToken(), 0);
		super.onPause();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Action 0 is ACTION_DOWN, so Enter closes the keyboard once per press and the event is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 0) {
			imm.hideSoftInputFromWindow(phoneEt.getApplicationWindowToken(), 0);
			cancelTel.setVisibility(View.GONE);
			phoneEt.setCursorVisible(false);
			flag = true;
		}
		return flag;

	}

	/**
	 * 重写返回键点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A first back press returns to the caller with result "0" and the exit animation;
		// repeated presses from holding the key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Utils.back(LoginActivity.this, "0", activityFlag);
			overridePendingTransition(-1, R.anim.login_out);
			return true;
		}

		// Other keys return false without calling super, so they get no default Activity handling
		// here.
		return false;
	}

	/**
	 * 获取验证码
	 * 
	 * @param tel
	 */
	private void getCodeRequest(String tel) {
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Sends the number to the code endpoint; the reply reaches the Handler as CODECASE.
		parser = new Parser();
		map = new HashMap<String, Object>();
		parser.action = getString(R.string.action_get_code);
		parser.request = "post";
		map.put("tel", tel);
		parser.map = map;
		parser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser,
					int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				try {
					message.what = CODECASE;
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
			}
		});
	}

	/**
	 * 获取第三方平台用户信息
	 * 
	 * @param sns
	 */
	private void getPlatformInfo(SHARE_MEDIA sns, final int platformType) {
		// platformType picks the preference keys: 0 writes sina_uid and sina_accessToken, 1 writes
		// tencent_uid and tencent_accessToken.
		umSocialService.getPlatformInfo(LoginActivity.this, sns,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						MLog.i(TAG, "status----" + status);
						String sinaUid = "";
						String accessToken = "";
						// Only a 200 status with a non-null map is processed; otherwise nothing is
						// stored.
						if (status == 200 && info != null) {
							MLog.i(TAG, "status----" + info.keySet().toString());
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							// Scans every key, taking uid and access_token when present (empty
							// otherwise), and builds a log line in which the token is masked as
							// ***.
							for (String kStr : keys) {
								if (kStr.equals("uid")) {
									sinaUid = info.get(kStr).toString();
									MLog.i(TAG, "--mm--sinaUid----" + sinaUid);
								}
								if (kStr.equals("access_token")) {
									accessToken = info.get(kStr).toString();
									MLog.i(TAG, "--mm--accessToken----");
								}

								// 令牌不写入日志
								sb.append(kStr + "="
										+ (kStr.equals("access_token") ? "***"
												: info.get(kStr).toString())
										+ "\r\n");
							}
							MLog.i(TAG, "sb----" + sb.toString());
							MLog.i(TAG, "info----" + info.keySet().toString());
							// Recreates the editor on the "config" file when it is not set yet, so
							// this callback can save without relying on initView.
							if (editor == null) {
								sp = getSharedPreferences("config",
										Context.MODE_PRIVATE);
								editor = sp.edit();
							}
							if (platformType == 0) {
								editor.putString("sina_uid", sinaUid);
								editor.putString("sina_accessToken", accessToken);
							} else if (platformType == 1) {
								editor.putString("tencent_uid", sinaUid);
								editor.putString("tencent_accessToken",
										accessToken);
							}
							editor.commit();
						}
					}
				});

	}
}
