package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng social SDK's UMSocialService (not served by any registry). The sign-in
 * and sharing services are not rebuilt: an OAuth sign-in gives this install's account id for the
 * platform (stable per platform, derived from a random id kept in SharedPreferences) and
 * OauthHelper remembers it; a share is written to the log and reported with status 200 when
 * the device is online. A share to WeChat (with its UMWXHandler added) also comes back to the
 * app's wxapi.WXEntryActivity, as the WeChat app would send it. Listeners are called on the
 * main thread, onStart first.
 */
public class UMSocialService {
	private static final String TAG = "UMSocialService";
	/** Status of a share or sign-in that worked. */
	private static final int STATUS_OK = 200;
	/** Status when the device is offline. */
	private static final int STATUS_NO_NETWORK = -104;
	/** Status when the platform was not set up (no account, no WeChat handler). */
	private static final int STATUS_NOT_SET_UP = -101;

	/** The stand-in accounts have no friends of their own; a test adds them with addFriend. */
	private static final Map<SHARE_MEDIA, List<UMFriend>> FRIENDS = new HashMap<SHARE_MEDIA, List<UMFriend>>();

	private final String descriptor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<SHARE_MEDIA, String> appWebSites = new HashMap<SHARE_MEDIA, String>();
	private UMediaObject shareMedia;
	private String shareContent;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** The image or platform content of the next shares. */
	public void setShareMedia(UMediaObject media) {
		this.shareMedia = media;
	}

	/** The text of the next shares. */
	public void setShareContent(String content) {
		this.shareContent = content;
	}

	/** The web site that a share to the platform names as the app's. */
	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		appWebSites.put(platform, url);
	}

	/** Shares the current text and media to platform; listener may be null. */
	public void directShare(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		final int status;
		if (!isOnline(context)) {
			status = STATUS_NO_NETWORK;
		} else if ((platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
				&& getConfig().getSsoHandler(platform) == null) {
			status = STATUS_NOT_SET_UP;
		} else {
			status = STATUS_OK;
		}
		Log.i(TAG, descriptor + " share to " + platform + " (" + status + "): " + shareContent
				+ " " + shareMedia + " site " + appWebSites.get(platform));
		final boolean toast = getConfig().isShowToast();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
				}
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(platform, status, new SocializeEntity(descriptor));
				}
				if (toast) {
					Toast.makeText(context, status == STATUS_OK ? "分享成功" : "分享失败",
							Toast.LENGTH_SHORT).show();
				}
				if (status == STATUS_OK
						&& (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)) {
					sendWeixinResult(context);
				}
			}
		});
	}

	/** Signs in with platform; the bundle holds "uid" and "access_token". */
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isOnline(context)) {
					listener.onError(new SocializeException(STATUS_NO_NETWORK, "no network"), platform);
					return;
				}
				String uid = accountId(context, platform);
				String token = UUID.randomUUID().toString().replace("-", "");
				OauthHelper.saveAccount(context, platform, uid, token);
				Bundle value = new Bundle();
				value.putString("uid", uid);
				value.putString("access_token", token);
				listener.onComplete(value, platform);
			}
		});
	}

	/** The signed-in account of platform ("uid", "access_token"), status 200; else no data. */
	public void getPlatformInfo(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String uid = OauthHelper.getUsid(context, platform);
				if (!isOnline(context)) {
					listener.onComplete(STATUS_NO_NETWORK, null);
				} else if (uid == null) {
					listener.onComplete(STATUS_NOT_SET_UP, null);
				} else {
					Map<String, Object> info = new HashMap<String, Object>();
					info.put("uid", uid);
					info.put("access_token", OauthHelper.getAccessToken(context, platform));
					listener.onComplete(STATUS_OK, info);
				}
			}
		});
	}

	public static synchronized void addFriend(SHARE_MEDIA platform, UMFriend friend) {
		if (!FRIENDS.containsKey(platform)) {
			FRIENDS.put(platform, new ArrayList<UMFriend>());
		}
		FRIENDS.get(platform).add(friend);
	}

	/** The friends of the signed-in account of platform, status 200; else no data. */
	public void getFriends(final Context context, final SocializeListeners.FetchFriendsListener listener,
			final SHARE_MEDIA platform) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isOnline(context)) {
					listener.onComplete(STATUS_NO_NETWORK, null);
				} else if (OauthHelper.getUsid(context, platform) == null) {
					listener.onComplete(STATUS_NOT_SET_UP, null);
				} else {
					synchronized (UMSocialService.class) {
						List<UMFriend> friends = FRIENDS.get(platform);
						listener.onComplete(STATUS_OK, friends == null ? new ArrayList<UMFriend>()
								: new ArrayList<UMFriend>(friends));
					}
				}
			}
		});
	}

	private static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** This install's account id on platform: ten digits, the same on every sign-in. */
	private static String accountId(Context context, SHARE_MEDIA platform) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
				"umeng_socialize_install", Context.MODE_PRIVATE);
		String install = sp.getString("install_id", null);
		if (install == null) {
			install = UUID.randomUUID().toString();
			sp.edit().putString("install_id", install).commit();
		}
		UUID id = UUID.nameUUIDFromBytes((platform.name() + ":" + install).getBytes());
		return String.valueOf(1000000000L + (id.getMostSignificantBits() & Long.MAX_VALUE) % 9000000000L);
	}

	/** Hands a successful WeChat share to the app's wxapi.WXEntryActivity, if it has one. */
	private static void sendWeixinResult(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return;
		}
		intent.putExtra(BaseResp.EXTRA_ERR_CODE, 0); // 0: shared
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
