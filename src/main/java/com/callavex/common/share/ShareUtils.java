/*
 * Shares a video to a social platform through one static Umeng controller, then reports the share
 * to the app's server. setShareContent packages the media for the target platform, loads it into
 * the controller and calls directShare. A 200 result shows a toast, calls updateShare, logs an
 * analytics event and bumps Constant.shareCount. updateShare posts through AsyncHttpClient and
 * hands the raw reply to the static handler, which only logs whether the server accepted it.
 * SinaShareActivity configures and uses the same controller instance.
 */
package com.callavex.common.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.util.MLog;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils{
	/**
	 * Created once at class load with the "com.umeng.share" descriptor; every method here and
	 * SinaShareActivity read and write this same instance.
	 */
	private static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public static UMSocialService getUMSocialService() {
		return mController;
	}

	public static Context context;
	/**
	 * Douban gets a DoubanShareContent built from the disc-cached image file, QQ and QZone get
	 * their own content objects, and every other platform gets the image with url as target plus
	 * content as text; Renren additionally has url set as its app website.
	 */
	public static void setShareContent(final Activity activity,SHARE_MEDIA share_media,String image,String url,final String content,final String vid,final String author_uid) {
		Log.i("video****url-------", url);
		Log.i("video****content-------", content);
		UMImage shareImage = new UMImage(activity, image);		
		if (share_media.equals(SHARE_MEDIA.DOUBAN)) { //douban this is a special case
			setDouban(activity,shareImage,url,content,image);
		}else if(share_media.equals(SHARE_MEDIA.QQ)){
			mController.setShareMedia(setQQ(content,activity,image,url));
		}else if(share_media.equals(SHARE_MEDIA.QZONE)){
			mController.setShareMedia(setQZ(content,activity,image,url));
		}else{
			/**人人需要设置如下的，跳转到人人应用的工作空间*/
			if(share_media.equals(SHARE_MEDIA.RENREN)){
				mController.setAppWebSite(SHARE_MEDIA.RENREN,url);
			}
			shareImage.setTargetUrl(url);
			mController.setShareMedia(shareImage);
			mController.setShareContent(content);
		}
		// Umeng's own toasts are turned off before posting, so the toasts raised by the listener
		// below are the ones the user sees.
		mController.getConfig().closeToast();
		try {
			mController.directShare(activity, share_media, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {
					ToastUtil.showToast(context, "分享中...");
				}
				@Override
				public void onComplete(SHARE_MEDIA platform, int arg1, SocializeEntity data) {
					MLog.e("", "99---arg1--"+arg1);
					// 200 is the success code; any other code except 40000 shows a failure toast,
					// while 40000 shows nothing.
					if (arg1 == 200) {
						MLog.e("", "99---2222--"+arg1);
						ToastUtil.showToast(context, "分享成功");
						updateShare(activity,vid,author_uid);
						MobclickAgent.onEvent(context, "play_share_success");
						try {							
							if (context != null) {
								// The static counter is incremented before being passed to
								// setShareCount on the context cast to VideoPlayerActivity; any
								// exception there is swallowed by the empty catch.
								Constant.shareCount++;
								((VideoPlayerActivity)context).setShareCount(Constant.shareCount);
							}
						} catch (Exception e) {

						}
					}else{
						if (arg1 != 40000) {
							ToastUtil.showToast(context, "分享失败");
						}
					}
				}
			});
		} catch (Exception e) {
			// Exceptions thrown synchronously by directShare end here as a long failure toast.
			Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * The title is set only when VideoPlayerActivity.video_title is non-null and non-empty;
	 * otherwise no explicit title is given.
	 */
	private static QQShareContent setQQ(String content,Activity activity,String image,String url){
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		if (VideoPlayerActivity.video_title != null && !VideoPlayerActivity.video_title.equals("") ) {
			qqShareContent.setTitle(VideoPlayerActivity.video_title);
		}		
		qqShareContent.setShareImage(new UMImage(activity, image));
		qqShareContent.setTargetUrl(url);
		return qqShareContent;
	}

	/**
	 * Same packaging as setQQ, for QZone: text, target url, optional title and the image.
	 */
	private static QZoneShareContent setQZ(String content,Activity activity,String image,String url){
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(url);
		if (VideoPlayerActivity.video_title != null && !VideoPlayerActivity.video_title.equals("") ) {
			qzone.setTitle(VideoPlayerActivity.video_title);
		}
		qzone.setShareImage(new UMImage(activity, image));
		return qzone;
	}

	/**
	 * Used as Message.what by updateShare so the handler can route the reply.
	 */
	public static final int UPDATE = 0;
	/**
	 * Sends uid, device token, video id and author uid as a POST to the action named in
	 * R.string.action_update_share; the reply arrives asynchronously and never reaches the share
	 * listener.
	 */
	private static void updateShare(final Context context,String vid,String author_uid){
		MLog.e("", "99---33333--");
		Parser parser = new Parser();
		HashMap<String, Object> map = new HashMap<String, Object>();
		parser.action = context.getString(R.string.action_update_share);
		parser.request = "post";
		map.put("uid", Utils.getUid());
		map.put("device_token", DeviceInfo.UUID);
		map.put("vid", vid);
		map.put("author_uid", author_uid);
		parser.map = map;
		parser.context = context;
		AsyncHttpClient asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				// The raw response text travels in the message bundle under "data"; if building
				// the bundle fails, the exception is kept in message.obj instead.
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
				ShareUtils.handler.sendMessage(message);
			}
			@Override
			public <T extends Parser> void onNoNetWork(T paramParser,int resultCode) {
				super.onNoNetWork(paramParser, resultCode);
			}
			@Override
			public <T extends Parser> void onErrLogin() {
				// A login error asks the first entry of ShareFragment.listFragment to show its
				// re-login prompt.
				ShareFragment.listFragment.get(0).showReLogin( context );								
				super.onErrLogin();
			}
		});
	}

	static Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			try {				
				// A missing or zero "success" field makes optInt return 0, so error_code is used
				// instead; e.g. {"success":1} gives key 1 and logs success, while
				// {"success":0,"error_code":5} gives key 5 and logs failure. Unparseable text is
				// caught and only printed.
				JSONObject json = new JSONObject(bundle.getString("data"));
				int key = json.optInt("success");
				if (key == 0) {
					key = json.optInt("error_code");
				}
				switch (msg.what) {
				case UPDATE:
					switch (key) {
					case 1:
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

	/**
	 * 豆瓣
	 * @param shareImage
	 */
	private static void setDouban(Activity activity,UMImage shareImage,String url,String content,String image){
		// The image is looked up in ImageLoader's disc cache under its URI, so Douban receives a
		// local file rather than the URL.
		File file = ImageLoader.getInstance().getDiscCache().get(image);
		UMImage shareImage2 = new UMImage(activity, file);
		DoubanShareContent shareContent = new DoubanShareContent(shareImage2);
		shareContent.setShareContent(content);
		shareContent.setTargetUrl(url);
		mController.setShareMedia(shareContent);
	}

	/**
	 * Each call builds a new handler from the fixed QQ app id and key; nothing here registers it
	 * with the controller.
	 */
	public static  UMQQSsoHandler getUMQQSsoHandler(Activity activity) {
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		return qqSsoHandler;
	}

	public static QZoneSsoHandler getQZoneSsoHandler(Activity activity) {
		// 添加QQ空间支持
		QZoneSsoHandler qqSsoHandler = new QZoneSsoHandler(activity,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		return qqSsoHandler;
	}
}
