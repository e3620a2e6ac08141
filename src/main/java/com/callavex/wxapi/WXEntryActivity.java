/*
 * Receives WeChat SDK callbacks for shares started elsewhere in the app. onCreate registers the
 * app with the SDK and passes the launching intent to handleIntent, which calls back onReq or
 * onResp. A successful share is reported to the server through updateShare and announced with a
 * local broadcast. The server's reply is turned into a toast by handler2, and the handler field
 * then finishes the activity. A rejected login opens a dialog that can start LoginActivity with
 * request code 9; its result either retries the report or closes the activity.
 */
package com.callavex.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.share.ShareFragment;
import com.callavex.common.util.BroadcastHelper;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	private final int UPDATE = 0;
	/**
	 * Reads the server reply from the "data" bundle key. The status comes from "success", or from
	 * "error_code" when "success" is 0 or absent, and only a status of 1 counts as shared.
	 * Example: {"success":0,"error_code":1} gives 1 and shows the toast, while
	 * {"success":0,"error_code":5} only logs a failure.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			try {
				JSONObject jobject = new JSONObject(bundle.getString("data"));
				int error_code = jobject.optInt("success");
				if (error_code == 0) {
					error_code = jobject.optInt("error_code");
				}

				switch (msg.what) {
				case UPDATE:
					switch (error_code) {
					case 1:
						Toast.makeText(WXEntryActivity.this, "分享成功",
								Toast.LENGTH_SHORT).show();
						MLog.e("shareutil----", "分享成功");
						break;
					default:
						MLog.e("shareutil----", "分享失败");
						break;
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		// Has to be called before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api.registerApp("YOUR_WECHAT_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.i("回调", baseReq.toString());
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.i("回调", baseResp.toString() + ":" + baseResp.getType());
		// Non-negative codes count as success. -2 means the user cancelled, and any other negative
		// code is a failure.
		if (baseResp.errCode >= 0) {
			updateShare();
			sendBroadcastReceiver();
		} else if (baseResp.errCode == -2) {// 取消分享
			Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
			MLog.e("", "weixin-------cancel");
		} else {// 失败
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			MLog.e("", "weixin-------失败");
		}
		// Finishes the activity at once on cancel or failure. On success it stays until the
		// server reply from updateShare arrives, asynchronously, through handler2.
		if (baseResp.errCode < 0) {
			handler.sendEmptyMessage(0);
		}
	}

	private void sendBroadcastReceiver() {
		BroadcastHelper.sendLocalBroadCast("com.callavex.share",
				null, null);
	}

	@Override
	public void preInit() {

	}

	@Override
	public void loadData() {

	}

	@Override
	public void initView() {

	}

	@Override
	public void setListener() {

	}

	/**
	 * Posts the share record: the current uid, the device UUID, and the video id and author uid
	 * taken from static fields of ShareFragment. Those fields must still hold the shared video's
	 * values when the callback arrives.
	 */
	private void updateShare() {
		Parser myParser = new Parser();
		HashMap<String, Object> map = new HashMap<String, Object>();
		myParser.action = getString(R.string.action_update_share);

		myParser.request = "post";
		map.put("uid", Utils.getUid());

		map.put("device_token", DeviceInfo.UUID);
		map.put("vid", ShareFragment.vidWx);
		map.put("author_uid", ShareFragment.author_uidWx);

		myParser.map = map;
		myParser.context = this;
		AsyncHttpClient.getInstance().execute(myParser,
				new OnResultListenerAdapter() {

					@Override
					public <T extends Parser> void onSuccess(T t, int tag) {
						super.onSuccess(t, tag);
						// handler2 gets the reply first, and the second message then finishes the
						// activity through handler.
						Message message = Message.obtain();
						try {

							message.what = UPDATE;

							Bundle bundle = new Bundle();
							bundle.putString("data", t.back);
							message.setData(bundle);
						} catch (Exception e) {
							e.printStackTrace();
							// When this path is taken, the message carries the exception instead
							// of a data bundle.
							message.obj = e;
						}

						handler2.sendMessage(message);
						handler.sendEmptyMessage(0);
					}

					@Override
					public <T extends Parser> void onNoNetWork(T paramParser,
							int paramInt) {
						super.onNoNetWork(paramParser, paramInt);
						handler.sendEmptyMessage(0);
					}

					@Override
					public <T extends Parser> void onFailure(T paramParser,
							int paramInt) {
						super.onFailure(paramParser, paramInt);
						handler.sendEmptyMessage(0);
					}

					// Here the dialog takes the place of a finish, so the activity stays open
					// until the user picks an option.
					@Override
					public <T extends Parser> void onErrLogin() {
						showReLogin();

						super.onErrLogin();
					}

				});

	}

	/**
	 * Cancelling finishes the activity. "下次再说" clears the stored uid and then finishes, and "重新登录"
	 * starts LoginActivity.
	 */
	private void showReLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage("账号已在其他设备登录")
				.setPositiveButton("重新登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								startLogin();

							}
						})
				.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Utils.setUserUidNull();
								finish();
							}
						}).show();

	}

	private void startLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 9);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from the login screen retries the share report. Any other result for
		// request 9 closes the activity.
		if (requestCode == 9
				&& resultCode == 1) {
			updateShare();
		} else if (requestCode == 9) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Finishes the activity on any message. Callers send what 0, but the value is never checked.
	 */
	BaseActivity.BaseHandler handler = new BaseActivity.BaseHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			finish();
		};
	};

}
