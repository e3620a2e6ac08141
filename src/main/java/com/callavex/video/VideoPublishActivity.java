/*
 * Publish screen whose option rows and buttons all go through isLogin. isLogin opens the chosen
 * screen when logged in, or the login screen otherwise, with a request code for each option.
 * onActivityResult maps that code back to a target screen, starts it and finishes this instance.
 * The privacy choice from the "yssz" extra travels with every relaunch of this screen.
 */
package com.callavex.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;

/**
 * 视频发布界面
 */
public class VideoPublishActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton back;
	private RelativeLayout yssz,actors,atWho;
	private LinearLayout llShare;
	private Button save,publish;
	
	/**
	 * Read from the "yssz" extra, defaulting to 0, and put back on the intent whenever this screen
	 * relaunches itself.
	 */
	private int ysszChoice = 0;
	
	/**
	 * True when the last isLogin call opened the login screen. Otherwise any result returns to a
	 * fresh publish screen.
	 */
	private boolean loginOpened = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as the window feature must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_publish);
		preInit();
		initView();
		loadData();
		// Runs after initView because it uses the views found there.
		setListener();
	}
	
	@Override
	public void preInit() {
		ysszChoice = this.getIntent().getIntExtra("yssz", 0);
		MLog.i(TAG, "隐私设置选择: " + ysszChoice);
	}
	
	@Override
	public void initView() {
		back = (ImageButton)findViewById(R.id.iv_publish_back);
		
		yssz = (RelativeLayout)findViewById(R.id.rl_video_publish_yssz);
		
		actors = (RelativeLayout)findViewById(R.id.rl_video_publish_actor);
		atWho = (RelativeLayout)findViewById(R.id.rl_video_publish_atwho);
		
		llShare = (LinearLayout)findViewById(R.id.ll_video_publish_share);
		
		save = (Button)findViewById(R.id.bt_video_publish_save);
		publish = (Button)findViewById(R.id.bt_video_publish_fb);
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
		yssz.setOnClickListener(this);
		actors.setOnClickListener(this);
		atWho.setOnClickListener(this);
		llShare.setOnClickListener(this);
		save.setOnClickListener(this);
		publish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Request codes 6 to 11 must match the cases in onActivityResult. Share, save and publish
		// all target this same class.
		switch(v.getId()){
		case R.id.iv_publish_back:
			back();
			break;
		case R.id.rl_video_publish_yssz:
			isLogin(VideoPublishYsszActivity.class,10);
			break;
		case R.id.rl_video_publish_actor:
			isLogin(VideoPublishActorActivity.class,8);
			break;
		case R.id.rl_video_publish_atwho:
			isLogin(VideoPublishActorActivity.class,9);
			break;
		case R.id.ll_video_publish_share:
			isLogin(VideoPublishActivity.class,7);
			break;
		case R.id.bt_video_publish_save:
			isLogin(VideoPublishActivity.class,11);
			break;
		case R.id.bt_video_publish_fb:
			isLogin(VideoPublishActivity.class,6);
			break;
		default:
		}
	}
	
	private void isLogin(Class toActivity,int requestCode){
		MLog.i(TAG, "!Utils.getLoginState() ====="+Utils.getLoginState());
		// For example, when logged out, tapping the actor row opens login with code 8. If login
		// returns a non-cancel result, onActivityResult opens the actor screen.
		Class toClass = Utils.getLoginState()?toActivity:LoginActivity.class;
		loginOpened = toClass == LoginActivity.class;
		Intent intent = new Intent(this,toClass);
		intent.putExtra("activityFlag", "VideoPublishActivity");
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unknown request codes fall back to the actor screen, unless the check below overrides
		// it.
		Class toClass = VideoPublishActorActivity.class;
		MLog.i(TAG, "onActivityResult resultCode: ==== " + resultCode );
		switch(requestCode){
			case 6:
				toClass = VideoPublishActivity.class;//发布
				break;
			case 7:
				toClass = VideoPublishActivity.class;//分享
				break;
			case 8:
				toClass = VideoPublishActorActivity.class;//添加演员
				break;
			case 9:
				toClass = VideoPublishActorActivity.class;//@who
				break;
			case 10:
				toClass = VideoPublishYsszActivity.class;//隐私设置
				break;
			case 11:
				toClass = VideoPublishActivity.class;//保存草搞
				break;
		}
		// A result code of 0 (RESULT_CANCELED), or any result from a screen other than login,
		// returns to a fresh publish screen.
		if(resultCode==0 || !loginOpened){
			toClass = VideoPublishActivity.class;
		}
		Intent intent = new Intent(this,toClass);
		// Only a relaunched publish screen carries the choice and the result extras. Because
		// putExtras runs afterwards, a "yssz" key in the result replaces the stored choice.
		if(toClass == VideoPublishActivity.class){
			intent.putExtra("yssz", ysszChoice);
			if(data != null){
				intent.putExtras(data);
			}
		}
		startActivity(intent);
		// Finishing leaves a single publish instance on the stack after each round trip.
		finish();
	}
	
	/**
	 * Both the back arrow and the system back key open the editor and close this screen.
	 */
	private void back(){
		Intent intent = new Intent(this,VideoEditActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		back();
	}
}
