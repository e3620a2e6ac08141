/*
 * Lets the user pick a visibility mode for a Release passed in the launching intent, ticks the
 * matching option and hands the edited Release back. onCreate runs preInit, initView and loadData
 * in that order. preInit reads the "flag" and "release" extras and seeds choice from the release
 * type. loadData then ticks the stored mode. Taps routed to ysszOnClick update choice, the ticks
 * and the Release. The back button, the done button and the system back key all end in back(),
 * which returns the Release as the result, while the specified-actors option forwards to another
 * screen instead.
 */
package com.callavex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.MLog;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish1Activity;

/**
 *  发布选择隐私设置页面
 *  0：为公开  1：为只给关注的人看  2：为互相关注可见  3：为部分人可见  4：设置个人可见
 */
public class VideoPublishYsszActivity extends BaseActivity{

	private Context mContext;
	/**
	 * The initial 1 is always overwritten in preInit, which falls back to 0 when the extra is
	 * missing; the value is only passed on to the actor screen.
	 */
	private int flag = 1;
	private TextView choiceStr = null;
	
	/**
	 * Mode code from 0 to 4 as listed in the class comment; it starts as the release type and is
	 * what back() writes into the Release.
	 */
	int choice = 0;//选择什么
	
	private RelativeLayout yssz;
	private ImageButton back;//返回
	private TextView go;//完成
	
	private ImageView ivDg1;//公开对勾
	private ImageView ivDg2;//只给关注看对勾
	private ImageView ivDg3;//相互关注对勾
	private ImageView ivDg4;//个人对勾
	
	private Intent intent;//意图保存Intent
	private Release release;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.video_publish_yssz);
		
		// The order matters: loadData needs both the Release read by preInit and the views bound
		// by initView.
		preInit();
		initView();
		loadData();
		setListener();
	}
	
	@Override
	public void preInit() {
		mContext = context;
		intent = this.getIntent();
		this.flag = intent.getIntExtra("flag",0);
		release = (Release) intent.getSerializableExtra("release");
		// The launching intent has to carry a "release" extra, because its type is read here right
		// away.
		choice = this.release.getType();
	}
	
	@Override
	public void initView() {
		back = (ImageButton) findViewById(R.id.iv_publish_yssz_back);
		go = (TextView) findViewById(R.id.iv_publish_yssz_wc);
		choiceStr = (TextView) findViewById(R.id.iv_video_publish_choice);
		ivDg1 = (ImageView) findViewById(R.id.iv_video_pub_yssz_dg1);
		ivDg2 = (ImageView) findViewById(R.id.iv_video_pub_yssz_dg2);
		ivDg3 = (ImageView) findViewById(R.id.iv_video_pub_yssz_dg3);
		ivDg4 = (ImageView) findViewById(R.id.iv_video_pub_yssz_dg4);	
	}

	@Override
	public void loadData() {
		clearDuigou();
		
		 MLog.i(TAG, "XX  返回的type==" + release.getType());
		if(release.getType() == 0){
			ivDg1.setVisibility(View.VISIBLE);
		}else if(release.getType() == 1){
			ivDg2.setVisibility(View.VISIBLE);
		}else if(release.getType() == 2){
			ivDg3.setVisibility(View.VISIBLE);
		}else if(release.getType() == 3){
			// Type 3 ticks nothing for non-blank names and only shows them in choiceStr. A value
			// of "  " passes the empty check, trims to length 0 and ticks the public option
			// instead.
			if(release.getAllowUserStr() != null && !"".equals(release.getAllowUserStr())){
				choiceStr.setText(release.getAllowUserStr());
				if(release.getAllowUserStr().trim().length() <= 0){
					ivDg1.setVisibility(View.VISIBLE);
				}
			}
		}else if(release.getType() == 4){//个人可见
			ivDg4.setVisibility(View.VISIBLE);
		}		
		
	}
	
	@Override
	public void setListener() {
		
	}
	
	public void ysszOnClick(View v){
		switch (v.getId()) {
			case R.id.iv_publish_yssz_back://点击返回
				back();
				break;
			case R.id.iv_publish_yssz_wc://点击完成
				complete();
				break;
			case R.id.rl_video_pub_yssz_gk://点击公开
				MobclickAgent.onEvent(v.getContext(), "publish_open_choses");
				// Each of these cases clears every tick, shows its own and wipes the allowed-user
				// text and friend lists, so names left from a type-3 selection do not linger.
				choice = 0;
				clearDuigou();
				ivDg1.setVisibility(View.VISIBLE);
				choiceStr.setText("");
				release.setAllowUserStr("");
				setFriendsNull();
				break;
			case R.id.rl_video_pub_yssz_gzdr://点击只给关注看
				MobclickAgent.onEvent(v.getContext(), "publish_justfollows_choses");
				choice = 1;
				clearDuigou();
				ivDg2.setVisibility(View.VISIBLE);
				choiceStr.setText("");
				release.setAllowUserStr("");
				setFriendsNull();
				break;
			case R.id.rl_video_pub_yssz_xhgz://点击相互关注可见
				MobclickAgent.onEvent(v.getContext(), "publish_justfolloweachs_choses");
				choice = 2;
				clearDuigou();
				ivDg3.setVisibility(View.VISIBLE);
				choiceStr.setText("");
				release.setAllowUserStr("");
				setFriendsNull();
				break;
			case R.id.rl_video_pub_yssz_zd://点击指定演员
				MobclickAgent.onEvent(v.getContext(), "publish_justappoints_choses");
				// Unlike the other options, this one changes no ticks, because the screen is left
				// for the actor picker.
				this.choice = 3;
				forwardActor();
				break;
			case R.id.rl_video_pub_yssz_zj://点击个人可见
				MobclickAgent.onEvent(v.getContext(), "publish_justme_choses");
				this.choice = 4;
				clearDuigou();
				ivDg4.setVisibility(View.VISIBLE);
				choiceStr.setText("");
				release.setAllowUserStr("");
				setFriendsNull();
				break;
		}
	}
	
	/**
	 * 清空已选的好友
	 */
	private void setFriendsNull(){
		// All four friend lists on the Release are cleared together, so none keeps an older
		// selection.
		release.setAllowUser(null);
		release.setActorFriends(null);
		release.setAtWhoFriends(null);
		release.setYsszFriends(null);
	}
	
	/**
	 * 发布指定演员
	 */
	private void forwardActor(){
		// Type 3 is stored before the release is passed on, and this screen finishes so the actor
		// picker replaces it rather than returning here; the caller's result goes with it.
		release.setType(3);//指定演员
		intent = new Intent(this,VideoPublishActorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtra("flag",this.flag);
       	intent.putExtra("yssz",choice);
       	intent.putExtra("release", release);
       	startActivity(intent);
       	
       	this.finish();
	}
	
	/**
	 * 清空选择框对勾
	 */
	private void clearDuigou(){
		ivDg1.setVisibility(View.INVISIBLE);
		ivDg2.setVisibility(View.INVISIBLE);
		ivDg3.setVisibility(View.INVISIBLE);
		ivDg4.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 返回
	 */
	private void back(){
		// The type is overwritten only when no allowed-user names are stored. For example, a
		// type-3 release with names that the user simply backs out of keeps type 3.
		if(release.getAllowUserStr() == null || "".equals(release.getAllowUserStr())){
			release.setType(choice);
		}
		intent = new Intent(this,VideoPublish1Activity.class);
		// Any choice other than public also clears the mark-user text and value.
		if(choice != 0){
			release.setMarkUserStr("");
			release.setMarkUser("");
		}
		intent.putExtra("yssz",choice);
		intent.putExtra("release", release);
		// Code 0 equals RESULT_CANCELED, so the caller has to read the Release from the data
		// intent, not judge by the result code.
		setResult(0,intent);
        this.finish();
	}
	
	/**
	 * 完成返回发布页面
	 */
	private void complete(){
		// Done does exactly what the back button does.
		back();
	}

	@Override
	public void onBackPressed() {
		// The system back key also returns the edited Release, not the default finish with no
		// result data.
		back();
	}
	
}
