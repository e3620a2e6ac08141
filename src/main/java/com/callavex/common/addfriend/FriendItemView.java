/*
 * Builds one row of the add-friend list. init fills the avatar, name, title line and action button
 * from an SnsFriend, and setListener makes the button follow the friend, invite through a network
 * post, or invite by SMS. The invite value drives all of this: 0 gives a follow button that sends
 * the attention request, 1 gives an invite button, and 2 gives a disabled followed button. The
 * follow request runs through AsyncHttpClient, and its reply string goes to the handler, which
 * parses it and updates the button. The counts in the title line come from the "config" shared
 * preferences.
 */
package com.callavex.common.addfriend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.share.ShareUtils;
import com.callavex.common.util.ImageLoader.BMDisplayProxy;
import com.callavex.common.util.ImageLoader.ImageLoaderListenerAdapter;
import com.callavex.common.util.MLog;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义item
 */
public class FriendItemView extends LinearLayout {

	/**
	 * Loads network avatars asynchronously into headImage.
	 */
	private BMDisplayProxy bp;
	private Context context;
	private ImageView headImage;
	private TextView name;
	/**
	 * Bound to the number view; shows the sort letter for contacts and a count summary for network
	 * friends.
	 */
	private TextView title;
	private ImageView line;
	private ImageView line2;
	private Button btnInvite;
	/**
	 * Message code for follow replies, matched by the handler's switch.
	 */
	private final int ATTENTION = 0;
	/**
	 * Set by init and read again on click and in the handler, so init must run before the button
	 * can be pressed.
	 */
	private SnsFriend snsFriend;
	private ImageView image;
	private TextView phone;
	/**
	 * The "config" preferences that hold the per-network counts read in init.
	 */
	private SharedPreferences sp;
	
	/**
	 * Controller from ShareUtils, used for the direct invite posts.
	 */
	private UMSocialService mController = null;

	public FriendItemView(Context context) {
		super(context);
		this.context = context;
		// Inflates with this view as parent, so the layout's children become children of this
		// LinearLayout.
		View view = View.inflate(context, R.layout.friend_item_view, this);
		headImage = (ImageView) view.findViewById(R.id.headImage);
		name = (TextView) view.findViewById(R.id.name);
		title = (TextView) view.findViewById(R.id.number);
		line = (ImageView) view.findViewById(R.id.line);
		line2 = (ImageView) view.findViewById(R.id.line2);
		image = (ImageView) view.findViewById(R.id.image);
		phone = (TextView) view.findViewById(R.id.phone);
		btnInvite = (Button) view.findViewById(R.id.invite);
		bp = new BMDisplayProxy();
		
		mController = ShareUtils.getUMSocialService();
		
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public void init(SnsFriend snsFriend) {
		this.snsFriend = snsFriend;
		// 0 means follow, 2 means already followed, and 1 or any other value means invite. Only 2
		// changes the button's enabled and clickable state here.
		int invite = snsFriend.getInvite();
		switch (invite) {
		case 0:
			setButtonState(context.getString(R.string.af_attention),R.color.fans_attention);// 我要关注
			break;
		case 2:
			btnInvite.setEnabled(false);
			btnInvite.setClickable(false);
			setButtonState(context.getString(R.string.af_attentioned),R.color.attentioned);//已关注
			break;
		default:
			setButtonState(context.getString(R.string.af_invite),R.color.tab_bg);// 邀请
			break;
		}

		// Contacts already hold a bitmap, so no image load starts for them.
		if (snsFriend instanceof ContactFriend) {
			headImage.setImageBitmap(((ContactFriend) snsFriend).getHeadImage());
			title.setText(snsFriend.getSortLetters() + "");
			phone.setVisibility(View.VISIBLE);
			phone.setText(snsFriend.getPhone());
		}else{
			// Stays empty for a network other than SINA or TENCENT, or for an invite value outside
			// 0 to 2.
			String titleString = "";
			if(snsFriend.getInvite() == 0){
				if(snsFriend.getSns() == SHARE_MEDIA.SINA){
					titleString = (sp.getInt("sina_attention", 0) + "个好友可添加");
				}else if(snsFriend.getSns() == SHARE_MEDIA.TENCENT){
					titleString = (sp.getInt("tencent_attention", 0) + "个好友可添加");
				}
			}else if(snsFriend.getInvite() == 1){
				if(snsFriend.getSns() == SHARE_MEDIA.SINA){
					// The invitable count is the total minus the followable minus the followed:
					// sina_invite 10, sina_attention 3 and sina_attentioned 2 give "5个好友可邀请". A
					// missing key counts as 0.
					titleString = (sp.getInt("sina_invite", 0)-sp.getInt("sina_attention", 0)-sp.getInt("sina_attentioned", 0) + "个好友可邀请");
				}else if(snsFriend.getSns() == SHARE_MEDIA.TENCENT){
					titleString = (sp.getInt("tencent_invite", 0)-sp.getInt("tencent_attention", 0)-sp.getInt("tencent_attentioned", 0)  + "个好友可邀请");
				}
			}else if(snsFriend.getInvite() == 2){
				if(snsFriend.getSns() == SHARE_MEDIA.SINA){
					titleString = (sp.getInt("sina_attentioned", 0)  + "个好友已关注");
				}else if(snsFriend.getSns() == SHARE_MEDIA.TENCENT){
					titleString = (sp.getInt("tencent_attentioned", 0)  + "个好友已关注");
				}
			}
			
			title.setText(titleString);
			phone.setVisibility(View.GONE);

			// The loaded avatar is replaced by a rounded copy before it is shown.
			bp.display(snsFriend.getIcon(), headImage,new ImageLoaderListenerAdapter(){
				
				@Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                    Bitmap bitmap = RoundPicture.toRoundBitmap(loadedImage, 2);
                    ((ImageView)view).setImageBitmap(bitmap);
                }

			});
		}
		name.setText(snsFriend.getName());

	}
	
	/**
	 * Created on the thread that builds the view, so button updates from replies happen there. A
	 * reply of "1" skips parsing. Otherwise the key is "success", or "error_code" when success is
	 * 0. Only key 1 marks the friend as followed; any other key shows the "error" text of a parsed reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			JSONObject json = null;
			int key = 0;
			try {
				if (!bundle.getString("data").equals("1")) {
					json = new JSONObject(bundle.getString("data"));
					key = json.optInt("success");
					if (key == 0) {
						key = json.optInt("error_code");
					}
				}
				switch (msg.what) {
				case ATTENTION:// 关注接口
					switch (key) {
					case 1:
						// Setting the model to 2 keeps later inits consistent, and the click
						// listener does nothing for 2.
						snsFriend.setInvite(2);
						setButtonState(context.getString(R.string.af_attentioned), R.color.attentioned);// 已关注
						break;
					default:
						if (json != null) {
							Toast.makeText(context, json.optString("error"), Toast.LENGTH_LONG).show();
						}
						break;
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	public void setListener() {
		btnInvite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0 sends a follow request and 1 sends an invite; 2 and any other value do
				// nothing.
				int invite = snsFriend.getInvite();
				if (invite == 0) {
					attention(snsFriend.getId());
				} else if (invite == 1) {
					// A null network means an address book contact, who is invited by SMS.
					if (snsFriend.getSns() == null) {
						MobclickAgent.onEvent(context, "invite_phonebook_invite_hits");
						sendMessage();
					} else {
						if (snsFriend.getSns() == SHARE_MEDIA.SINA) {
							MobclickAgent.onEvent(context, "invite_sweibo_invite_hits");
						} else if (snsFriend.getSns() == SHARE_MEDIA.TENCENT) {
							MobclickAgent.onEvent(context, "invite_tweibo_invite_hits");
						}
						String content;//邀请内容
						String name = snsFriend.getName();
						String suid = snsFriend.getSnsUid();
						MLog.e("66", "66---getSnsUid--" + snsFriend.getSnsUid());
						// SINA invites put the display name into the resource text's placeholder;
						// every other network uses the network user id.
						if(snsFriend.getSns() == SHARE_MEDIA.SINA){
							content = context.getString(R.string.sina_invite_cont).replace("好友名字", name);// 邀请用户
						}else{
							content = context.getString(R.string.tencent_invite_cont).replace("好友名字", suid);// 邀请用户
						}
						
						MLog.e("66", "66---content--" + content);
						mController.setShareContent(content);
						// Turns off the SDK's own toast, so only the toasts below appear.
						mController.getConfig().closeToast();
						mController.directShare(context, snsFriend.getSns(), new SocializeListeners.SnsPostListener() {
							
							@Override
							public void onStart() {
								Toast.makeText(context, "邀请中……", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
								MLog.e("66", "66---i--" + i);
								// Only the value 200 counts as success. The button then shows
								// invited and is disabled, while the invite value stays 1.
								if(i == 200){
									Toast.makeText(context, "邀请成功", Toast.LENGTH_SHORT).show();
									setButtonState(context.getString(R.string.af_invited), R.color.attentioned);// 已邀请
									btnInvite.setEnabled(false);
								}else{
									Toast.makeText(context, "邀请失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * The color argument is a resource id, applied as the button background.
	 */
	private void setButtonState(String content, int color) {
		btnInvite.setText(content);
		btnInvite.setBackgroundResource(color);
	}

	/**
	 * showTitle and hideTitle switch between a header look (lines and title shown, image hidden)
	 * and a plain row.
	 */
	public void showTitle() {
		line.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
	}

	public void hideTitle() {
		line2.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		image.setVisibility(View.VISIBLE);
	}

	public Button getInvite() {
		return btnInvite;
	}

	private void attention(String follow_uid) {
		Parser parser = new Parser();
		HashMap<String, Object> map = new HashMap<String, Object>();
		parser.action = context.getString(R.string.action_attention);
		parser.request = "post";
		// Posts the current user, the device token and the friend's id to follow, to the action
		// named in resources.
		map.put("uid", Utils.getUid());
		map.put("device_token", DeviceInfo.UUID);
		map.put("follow_uid", follow_uid);
		parser.map = map;
		parser.context = context;
		
		// Logs an analytics event chosen by network before the request; other networks log
		// nothing.
		SHARE_MEDIA sns = snsFriend.getSns();
		if(sns == null){
			MobclickAgent.onEvent(context, "invite_phonebook_follow_hits");
		}else if(sns == SHARE_MEDIA.SINA){
			MobclickAgent.onEvent(context, "invite_sweibo_follow_hits");
		}else if(sns == SHARE_MEDIA.TENCENT){
			MobclickAgent.onEvent(context, "invite_tweibo_follow_hits");
		}
		
		AsyncHttpClient asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				// The reply string goes to the handler under "data" with what set to ATTENTION; if
				// building the message fails, it carries the exception with what set to -2
				// instead.
				Message message = Message.obtain();
				try {
					message.what = ATTENTION;
					Bundle bundle = new Bundle();
					bundle.putString("data", resultParser.back);
					message.setData(bundle);
				} catch (Exception e) {
					e.printStackTrace();
					message.obj = e;
					message.what = -2;
				}
				handler.sendMessage(message);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser,
					int resultCode) {
				// No-network only calls the adapter's method, so the handler gets no message and
				// the button stays as it was.
				super.onNoNetWork(paramParser, resultCode);
			}
		});
	}

	private void sendMessage() {
		// 发送邀请
		Uri uri = Uri.parse("smsto:" + snsFriend.getPhone());
		Intent it = new Intent();
		it.setAction("android.intent.action.SENDTO");
		it.putExtra("sms_body", context.getString(R.string.tel_invite_cont)); // 邀请内容
		it.setType("vnd.android-dir/mms-sms");
		it.setData(uri);
		context.startActivity(it);
	}

}
