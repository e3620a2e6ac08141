/*
 * Binds or unbinds the user's account to Sina Weibo and QQ through two slide switches (SeekBars),
 * using the Umeng social SDK for authorization. On start, each switch is set from whether the SDK
 * reports the platform as authorized and from the platform id saved in the "config" preferences.
 * When a switch is released, seekbarStateChange decides whether the gesture counts as a toggle.
 * Turning a switch on runs OAuth in snsLogin, whose completion posts the platform uid through
 * bind; turning it off asks for confirmation and then posts through unbind. Both network callbacks
 * pass the raw response to handler, which parses it, shows a toast and resets the switch on
 * failure. The fields seekBar, snsFlag and map hold the most recent switch and request, so each
 * result is applied to whichever switch was released last.
 */
package com.callavex.common.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.share.ShareUtils;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundNumber extends BaseActivity implements SeekBar.OnSeekBarChangeListener{
	private ImageView backBound;
	private String uid;
	private AsyncHttpClient asyncHttpClient;
	private Parser parser;
	private HashMap<String, Object> map;
	private AlertDialog dialog;
	private MyProgress mp;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * These strings are the preference keys for saved platform ids and also the request field
	 * names sent to the server; the handler compares them with the request map to tell which
	 * platform a result belongs to.
	 */
	private final String sina_uid = "sina_uid";
	private final String tencent_uid = "tencent_uid";

	/**
	 * Index of the platform whose switch was released last: 0 for Sina, 1 for QQ, as setState
	 * expects.
	 */
	private int snsFlag;
	/**
	 * Believed on/off state of each switch; a tap in seekbarStateChange flips whichever state is
	 * stored here.
	 */
	private boolean sinaFlag = false;
	private boolean tencentFlag = false;
	private SeekBar sinaSeekBar,tencentSeekBar;
	/**
	 * The switch released most recently, set in onStopTrackingTouch and reused by bindOrUnbind,
	 * the unbind dialog, onActivityResult and the handler.
	 */
	private SeekBar seekBar;
	/**
	 * Counts onProgressChanged calls since the last release and is reset there; more than 3 is
	 * treated as a drag, otherwise as a tap.
	 */
	private int count = 0;
	/** 新浪微博sso授权回调控制器 */
	private SinaSsoHandler ssoHandler;
	private UMSocialService umSocialService = ShareUtils.getUMSocialService();
	/**
	 * Progress at touch start, compared with the progress at release to see whether a drag moved
	 * far enough.
	 */
	private int initSeekbar;

	private String QQPkgName = "com.tencent.mobileqq";//QQ 客户端包名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bound_number_layout);
		this.preInit();
		this.initView();
		this.setListener();
	}
	@Override
	public void preInit() {
		ssoHandler = new SinaSsoHandler();
	}
	@Override
	public void loadData() {
	}
	@Override
	public void initView() {
		backBound = (ImageView) findViewById(R.id.bound_number_back);
		uid = Utils.getUid();
		sinaSeekBar = (SeekBar) findViewById(R.id.sina_slipswitch);
		boolean sina_bind = OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA);
		boolean tencent_bind = OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ);
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		// With the default "0", a platform that the SDK reports as authorized but whose id was
		// never saved here falls into the mismatch branch of initSeekBarState, which leaves that
		// switch as the layout set it.
		String sina_uid = sp.getString(this.sina_uid, "0");
		String tencent_uid = sp.getString(this.tencent_uid, "0");

		uid = Utils.getUid();
		this.initSeekBarState(sina_bind, "sinaFlag",sina_uid,sinaSeekBar,
				OauthHelper.getUsid(this, SHARE_MEDIA.SINA));

		tencentSeekBar = (SeekBar)findViewById(R.id.tencent_slipswitch);
		this.initSeekBarState(tencent_bind, "tencentFlag",tencent_uid,tencentSeekBar,
				OauthHelper.getUsid(this, SHARE_MEDIA.QQ));
		
		mp = new MyProgress(this, 0);
	}
	@Override
	public void setListener() {
		sinaSeekBar.setOnSeekBarChangeListener(this);
		tencentSeekBar.setOnSeekBarChangeListener(this);
		backBound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 各社交平台绑定针对后台帐号进行判断
	 * @param loginState 社交平台登陆状态
	 * @param bindFlag 各社交平台对应的flag名称String形式
	 * @param snsUid  sp中记录的社交平台id
	 * @param seekBar 设置于各平台
	 * @param umSnsId 联网登陆获得的社交平台id
	 */
	private void initSeekBarState(boolean loginState,String bindFlag,String snsUid,SeekBar seekBar,String umSnsId) {
		// Without SDK authorization the switch is forced off, whatever id is stored.
		if (!loginState) {//没有登陆执行强制解绑
			seekBar.setProgress(0);
			this.setSnsBoolean(false, bindFlag);
		} else {//登录
			// A stored id that differs from the SDK's id leaves both the switch and its flag at
			// their initial values.
			if (!TextUtils.isEmpty(snsUid) && !snsUid.equals(umSnsId)) {//后台不一致，allready bind

			} else {//首次绑定   或者说后台绑定的帐号数据库没有的时候
				seekBar.setProgress(100);
				// Alpha 0 matches what onProgressChanged gives at progress 100 (255 - 255).
				seekBar.getBackground().setAlpha(0);
				this.setSnsBoolean(true, bindFlag);
			}
		}
	}
	
	/**
	 * Maps the flag names used by initSeekBarState onto fields; any other name is ignored.
	 * setState does the same by index.
	 */
	private void setSnsBoolean(boolean flag,String snsFlag){
		if(snsFlag.equals("sinaFlag")){
			sinaFlag = flag;
		}else if(snsFlag.equals("tencentFlag")){
			tencentFlag = flag;
		}
	}

	
	private void unbind(String Sns_type){
		// With no network only a toast appears; the switch stays off, as seekbarStateChange
		// already set it.
		if(!NetUtil.hasNetwork(this)){
			Toast.makeText(this, this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}else{
			parser = new Parser();
			// Kept in a field so the handler can read "unbind_key" afterwards to know which
			// platform's SDK authorization to remove.
			map = new HashMap<>();
			parser.action = this.getString(R.string.action_unbind);
			parser.request = "post";
			map.put("unbind_key", Sns_type);
			map.put("uid", uid);
			map.put("device_token", DeviceInfo.UUID);
			parser.map = map;
			parser.context = this;
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					// Passes the raw response to the main-thread handler, tagged UNBINDCASE; if
					// building the message fails, the exception goes into obj instead.
					Message message = Message.obtain();
					try {
						message.what = UNBINDCASE;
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
	}
	
	/**
	 * 第三方平台登陆
	 * @param sns 所要登陆的平台
	 */
	private void snsLogin(SHARE_MEDIA sns){
		// Both SSO handlers are configured before each login. For QQ, the installed client is
		// checked first, and a toast ends the attempt if it is missing.
		umSocialService.getConfig().setSsoHandler(ssoHandler);
		umSocialService.getConfig().setSsoHandler(ShareUtils.getUMQQSsoHandler(this));

		//qq客戶端是否安裝
		if (sns == SHARE_MEDIA.QQ && !Utils.pkgIsInstalled(this,QQPkgName)) {
			//提示
			ToastUtil.showToast(this, "QQ 客户端未安装");
			return;
		}

		// Cancel and error do nothing, so the switch stays off as bindOrUnbind left it. Only
		// completion goes on to bind.
		umSocialService.doOauthVerify(this, sns, new SocializeListeners.UMAuthListener() {
			@Override
			public void onCancel(SHARE_MEDIA shareMedia) {

			}

			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA shareMedia) {
				MLog.d(TAG, bundle.toString());
				String params = "";
				String type = "";
				// For any other platform both strings stay empty and bind is still called with
				// them.
				if(shareMedia == SHARE_MEDIA.QQ){
					params = bundle.getString("uid");
					type = tencent_uid;
				}else if(shareMedia == SHARE_MEDIA.SINA){
					params = bundle.getString("uid");
					type = sina_uid;
				}
				bind(type, params);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA shareMedia) {

			}

			@Override
			public void onStart(SHARE_MEDIA shareMedia) {

			}
		});
	}
	
	/**
	 * 绑定 
	 */
	private void bind(String type,String id){
		if(!NetUtil.hasNetwork(this)){
			ToastUtil.showToast(this, R.string.no_network);
		}else{
			parser = new Parser();
			// A fresh map replaces the previous one; the handler checks it for "sina_uid" or
			// "tencent_uid" to save or revoke the right platform.
			map = new HashMap<>();
			parser.action = this.getString(R.string.action_update);
			parser.request = "post";
			// type is the preference key, so one string serves as the server field name and later
			// as the key the handler saves under.
			map.put(type, id);
			map.put("uid", uid);
			map.put("device_token", DeviceInfo.UUID);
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
						message.what = UPDATECASE;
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
	}
	
	
	private void bindOrUnbind(SHARE_MEDIA shareMedia,int progress,String uidKey,int snsIndex){
		// Progress 0 means turn off and opens the confirmation dialog. Progress 100 means turn on,
		// but the switch is set back to off until the server confirms the bind in the handler.
		// Callers pass only 0 or 100.
		switch (progress) {
		case 0:
			this.udbindDialog(uidKey,snsIndex);
			break;
		case 100:
			seekBar.setProgress(0);
			this.setState(snsFlag, false);
			this.snsLogin(shareMedia);
			break;
		default:
			break;
		}
	}
	
	private void setState(int snsFlag,boolean flag){
		switch (snsFlag) {
		case 0:
			sinaFlag = flag;
			break;
		case 1:
			tencentFlag = flag;
			break;
		default:
			break;
		}
	}
	
	private void udbindDialog(final String uidKey,final int snsIndex){
		Bundle bundle = new Bundle();
		bundle.putString("title", this.getString(R.string.set_dialog_unbind));
		bundle.putString("ok", this.getString(R.string.is_positive));
		// OK dismisses the dialog and sends the unbind request. Cancel restores the switch to on
		// and its flag to true, undoing what seekbarStateChange set.
		dialog = DialogUtils.creatDialog(this, 1, bundle, new View.OnClickListener() {
            
         @Override
         public void onClick(View view) {
                 switch (view.getId()) {
                 case R.id.dialog_button_ok:
                         dialog.dismiss();
                         unbind(uidKey);
                         break;
                 case R.id.dialog_button_cancel:
                         dialog.dismiss();
                 	    seekBar.setProgress(100);
                 	    setState(snsIndex, true);
                         break;
                 default:
                         break;
                 }
            }
    });
	}
	
	/**
	 * Message codes that tell the handler which request a response answers.
	 */
	private final int UPDATECASE = 0;
	private final int UNBINDCASE = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (Activity.RESULT_CANCELED) resets the last released switch to off.
		// The Sina SSO handler must still receive the result to finish its authorization.
		if(resultCode == 0){
			seekBar.setProgress(0);
			this.setState(snsFlag, false);
		}
		/**使用SSO授权必须添加如下代码 */
		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Created on the activity's thread with no explicit looper, so messages sent from the network
	 * callbacks are handled there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			mp.stop();
			JSONObject data = null;
			Bundle bundle = msg.getData();
			try {
				// If the response is not JSON, the switch goes back to its state before the
				// request (on after a failed unbind, off after a failed bind). data stays null, so
				// the code below is skipped.
				data = new JSONObject(bundle.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
				if(msg.what == UNBINDCASE){
					seekBar.setProgress(100);
					setState(snsFlag,true);
					Toast.makeText(BoundNumber.this, "解绑失败", Toast.LENGTH_LONG).show();
				}else if(msg.what == UPDATECASE){
					seekBar.setProgress(0);
					setState(snsFlag,false);
					Toast.makeText(BoundNumber.this, "绑定失败", Toast.LENGTH_LONG).show();
				}
			}
			if(data!=null){
				// "success" is used unless it is 0 or missing; then "error_code" is used. Only 1
				// counts as success; for example {"success":0,"error_code":5} gives key 5 and
				// takes the default branch.
				int key = data.optInt("success");
				if(key == 0){
					key = data.optInt("error_code");
				}
				if(msg.what == UPDATECASE){
					String uid = data.optString("uid");
					switch (key) {
					case 1:
						Toast.makeText(BoundNumber.this, "绑定成功", Toast.LENGTH_LONG).show();
						seekBar.setProgress(100);
						setState(snsFlag,true);
						// Saves the id that was sent, under the same key, so that initSeekBarState
						// can compare it with the SDK's id on the next launch.
						if(map.containsKey("sina_uid")){
							editor.putString("sina_uid", map.get("sina_uid").toString());
						}else if(map.containsKey("tencent_uid")){
							editor.putString("tencent_uid", map.get("tencent_uid").toString());
						}
						editor.commit();
						break;

					default:
						seekBar.setProgress(0);
						setState(snsFlag,false);
						// A rejected bind also removes the SDK's stored authorization for that
						// platform, so the next launch shows the switch off.
						if(map.containsKey("sina_uid")){
							OauthHelper.remove(BoundNumber.this, SHARE_MEDIA.SINA);
						}else if(map.containsKey("tencent_uid")){
							OauthHelper.remove(BoundNumber.this, SHARE_MEDIA.QQ);
						}	
						Toast.makeText(BoundNumber.this, data.optString("error"), Toast.LENGTH_LONG).show();
						break;
					}
				}else if(msg.what == UNBINDCASE){
					Object unbind_key = map.get("unbind_key");
					switch (key) {
					// After a successful unbind the switch is already off from seekbarStateChange;
					// only the SDK authorization is removed here.
					case 1:
						Toast.makeText(BoundNumber.this, "解绑成功", Toast.LENGTH_LONG).show();
						if(sina_uid.equals(unbind_key)){
							OauthHelper.remove(BoundNumber.this, SHARE_MEDIA.SINA);
						}else if(tencent_uid.equals(unbind_key)){
							OauthHelper.remove(BoundNumber.this, SHARE_MEDIA.QQ);
						}
						break;
					default:
						seekBar.setProgress(100);
						setState(snsFlag,true);
						Toast.makeText(BoundNumber.this, data.optString("error"), Toast.LENGTH_LONG).show();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		count++;
		// Fades the switch background as it moves: alpha 255 at progress 0 and 0 at progress 100.
		// For example, progress 40 gives bias 102 and alpha 153.
		float f = (float) progress;
		int bias = (int)(f * 2.55F);
		seekBar.getBackground().setAlpha(255 - bias);
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		initSeekbar = seekBar.getProgress();
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Stored for the asynchronous steps that follow: the dialog, the OAuth result and the
		// handler.
		this.seekBar = seekBar;
		int id = seekBar.getId();
		switch (id) {
		case R.id.sina_slipswitch:
			this.seekbarStateChange(0, sinaFlag, seekBar, SHARE_MEDIA.SINA, sina_uid);
			break;
		case R.id.tencent_slipswitch:
			this.seekbarStateChange(1, tencentFlag, seekBar, SHARE_MEDIA.QQ, tencent_uid);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 绑定三方平台   
	 * @param snsIndex 对应三方平台
	 * @param stateFlag 此三方平台存储的状态
	 * @param seekbar 对应seekbar
	 * @param shareMedia 对应三方平台进行登录时用的参数
	 * @param uidKey 三方平台key
	 */
	private void seekbarStateChange(int snsIndex,boolean stateFlag,SeekBar seekbar,SHARE_MEDIA shareMedia,String uidKey){
		snsFlag = snsIndex;
		// A drag toggles only if the thumb moved more than 50 from where it started, and the
		// direction depends on which side of 50 it ended. For example, starting at 0 and releasing
		// at 70 gives a difference of 70, so the switch turns on and starts a bind. A shorter drag
		// snaps back to its starting side.
		if(count > 3){
			if(Math.abs(initSeekbar - seekBar.getProgress())>50){
				if(seekbar.getProgress()>50){
					seekbar.setProgress(100);
					setState(snsIndex, true);
					bindOrUnbind(shareMedia, 100, uidKey, snsIndex);
				}else{
					seekbar.setProgress(0);
					setState(snsIndex, false);
					bindOrUnbind(shareMedia, 0, uidKey, snsIndex);
				}
			}else{
				if(initSeekbar < 50){
					seekbar.setProgress(0);
				}else{
					seekbar.setProgress(100);
				}
			}
		}else{
			// A tap flips the stored flag no matter where the thumb landed.
			if(stateFlag){
				seekbar.setProgress(0);
				setState(snsIndex, false);
				bindOrUnbind(shareMedia, 0, uidKey, snsIndex);
			}else{
				seekbar.setProgress(100);
				setState(snsIndex, true);
				bindOrUnbind(shareMedia, 100, uidKey, snsIndex);
			}
		}
		// Resets the change counter so the next gesture is counted from zero.
		count = 0;
	}
}
