/*
 * Invisible activity that shares one video to Sina Weibo and closes once the outcome is known.
 * onCreate reads the video extras, attaches a SinaSsoHandler to the controller shared with
 * ShareUtils and starts directShare at once. A 200 result triggers updateShare, whose reply
 * reaches the handler: server success returns result code 1 to the caller, while a failure, parse
 * error or lack of network finishes without it. A login error shows a dialog whose re-login path
 * retries updateShare from onActivityResult, which also forwards every result to the SSO handler.
 */
package com.callavex.common.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.MLog;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShareActivity extends Activity {

	private SinaSsoHandler ssoHandler;
	private UMSocialService mController = null;
	private ShareUtils su;
	private static final String TAG = "SinaGetFriend";
	/**
	 * Set once directShare reports onStart; until then onWindowFocusChanged may close the
	 * activity.
	 */
	private boolean flagLogin = false;
	/**
	 * Stays null when the com.sina.weibo package is not installed, which onWindowFocusChanged uses
	 * as its signal.
	 */
	private PackageInfo packageInfo = null;
	private String video_icon, video_link,content,vid,author_uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = new TextView(this);
		// An empty TextView is the only content, so nothing is visible while sharing runs.
		setContentView(tv);
		
		// Order matters: the extras must be read and the controller configured before loadData
		// starts the share.
		preinit();
		init();
		loadData();

	}
	private void preinit() {
		video_icon = getIntent().getStringExtra("video_icon");
		video_link = getIntent().getStringExtra("video_link");
		content = getIntent().getStringExtra("content");
		vid = getIntent().getStringExtra("vid");
		author_uid = getIntent().getStringExtra("author_uid");
	}

	private void init() {
		try {
			packageInfo = this.getPackageManager().getPackageInfo(
					"com.sina.weibo", 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// 使用SSO授权必须添加如下代码
		ssoHandler = new SinaSsoHandler();
		mController = ShareUtils.getUMSocialService();
		// The handler is set on the config of the same controller instance ShareUtils uses.
		mController.getConfig().setSsoHandler(ssoHandler);
		mController.getConfig().closeToast();
		// Empty intent passed back with setResult(1, intent) when the server confirms the share.
		intent = new Intent();
	}

	private void loadData() {
		setShareContent(SHARE_MEDIA.SINA,video_icon,video_link,content);
	}
	private Intent intent;
	private void setShareContent(SHARE_MEDIA share_media,String image,String url,String content) {
		Log.i("video****url-------", url);
		Log.i("video****content-------", content);
		UMImage shareImage = new UMImage(this, image);	
		shareImage.setTargetUrl(url);
		mController.setShareMedia(shareImage);
		mController.setShareContent(content);
		mController.directShare(this, share_media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				flagLogin = true;
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				// Only a 200 keeps the activity open until the server reply arrives; any other
				// code finishes right away.
				if (eCode == 200) {
					updateShare();
					ToastUtil.showToast(SinaShareActivity.this, "分享成功");
				} else {
					ToastUtil.showToast(SinaShareActivity.this, "分享失败");
					finish();
				}
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When Weibo is not installed and sharing has not started, the first regain of focus
		// closes the activity so it does not sit empty.
		if (packageInfo == null && !flagLogin) {
			if (hasFocus) {
				finish();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}	
	
	/**
	 * Same request as ShareUtils.updateShare, but here the reply and the failure paths decide when
	 * this activity finishes.
	 */
	private void updateShare(){
		Parser parser = new Parser();
		HashMap<String, Object> map = new HashMap<String, Object>();
		parser.action = this.getString(R.string.action_update_share);
		parser.request = "post";
		map.put("uid", Utils.getUid());
		map.put("device_token", DeviceInfo.UUID);
		map.put("vid", vid);
		map.put("author_uid", author_uid);
		parser.map = map;
		parser.context = this;
		AsyncHttpClient asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				Message message = Message.obtain();
				try {
					message.what = UPDATE;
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
			public <T extends Parser> void onNoNetWork(T paramParser,int resultCode) {
				super.onNoNetWork(paramParser, resultCode);
				// Without a network the server is never told, and the activity finishes with no
				// result set.
				SinaShareActivity.this.finish();
			}
			@Override
			public <T extends Parser> void onErrLogin() {
				SinaShareActivity.this.showReLogin();								
				super.onErrLogin();
			}
		});
	}
	public static final int UPDATE = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			try {				
				JSONObject json = new JSONObject(bundle.getString("data"));
				// Same key rule as in ShareUtils: a zero or missing success falls back to
				// error_code, so only a key of 1 sets result code 1 before finishing; every other
				// key and any JSON error finish without it.
				int key = json.optInt("success");
				if (key == 0) {
					key = json.optInt("error_code");
				}
				switch (msg.what) {
				case UPDATE:
					switch (key) {
					case 1:
						MLog.e("shareutil----", "分享成功");
						setResult(1,intent);
						finish();
						break;
					default:
						MLog.e("shareutil----", "分享失败");
						finish();
						break;
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		}
	};
	private void showReLogin(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancelable, so dismissing the dialog leaves the activity open with neither button's
		// action run.
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_launcher)
		.setTitle(R.string.app_name)
		.setMessage("账号已在其他设备登录")
		.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startLogin();
			}
		})
		.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.setUserUidNull();
			}
		})
		.show();
	}
	private void startLogin(){
		Intent intent = new Intent(SinaShareActivity.this, LoginActivity.class);
		// Request code 9 is what onActivityResult checks to retry the server update after login.
		this.startActivityForResult(intent, 9);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (Activity.RESULT_CANCELED) finishes the activity for any request, yet
		// the method goes on so the SSO handler still gets the result.
		if (resultCode == 0) {
			finish();
		}
		// Returning from LoginActivity with code 1 resends the share update to the server.
		if (requestCode==9 && resultCode == 1) {
			updateShare();
		}
		/** 使用SSO授权必须添加如下代码 */
		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
