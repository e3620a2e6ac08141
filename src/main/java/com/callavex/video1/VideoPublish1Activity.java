/*
 * Previews the edited clips and collects a title and publishing options before the second publish
 * step. Setup reads a Release from the intent, location values from preferences and the shared
 * clip list, then builds a GLSurfaceView with a GLRender and starts a YuvManager and an
 * AudioTrackManger over that list. Playback is toggled by sending codes 101 and 102 to the YUV
 * manager's handler. This activity's own handler, given to the YuvManager, handles the same codes:
 * it attaches the surface on the first start, then starts or stops audio. Privacy, actor and
 * notify options are edited in activities launched for result, and a returned Release replaces the
 * current one. Advancing checks the title and passes the filled Release to VideoPublish2Activity.
 */
package com.callavex.video1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.DynamicDrawableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconHandler;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.FilterKeyWord;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.GuideUtils;
import com.callavex.video.VideoPublishActorActivity;
import com.callavex.video.VideoPublishYsszActivity;
import com.callavex.video.manager.AudioTrackManger;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.manager.YuvManager;
import com.callavex.video.ui.GLRender;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;

import java.util.LinkedList;

public class VideoPublish1Activity extends BaseActivity implements View.OnClickListener {

	private final String TAG = VideoPublish1Activity.class.getSimpleName();
	
	private RelativeLayout rl;
	private LinearLayout llVideoPublish1;
	private RelativeLayout rlBack, rlAdvance, rlYssz, rlActor, rlAtWho;
	private EditText etTitle;
	private TextView tvAllowUser, tvActorStr, tvAtWhoStr;
	private Release release;
	private Context mContext;
	private Intent intent ;
	private RelativeLayout.LayoutParams p;
	private LinkedList<MovieMediaItem> mMediaItems;
	private GLSurfaceView mGLSurfaceView;
	private String cover = "";//图片路径
	/**
	 * provinceStr defaults to "0000", but preInit overwrites all four values with whatever
	 * preferences hold.
	 */
	private String provinceStr = "0000",locationStr ="", latitude = "",longitude = "";
	
	/**
	 * Set to true by doStart and by handler code 101, and to false by doRelease and code 102; a
	 * tap on the preview area picks start or stop from it.
	 */
	private boolean isPlaying = false;
	private MyProgress progress;
	private TextView tvActorLable, tvWhoLable;
	String activity_id;
	
	/**
	 * Read from the "guide_publish_1" preference, defaulting to true; when true, playback starts
	 * from the guide's callback instead of directly in onCreate.
	 */
	private boolean guide = true;
	
	GLRender mRenderer;
	YuvManager yuvManger ;
	AudioTrackManger audioManger;
	FilterKeyWord filterKeyWord;;
	
	/**
	 * Guards the one-time work for code 101; adding mGLSurfaceView to rl a second time would
	 * throw, because a view can have only one parent.
	 */
	boolean isHandler = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_publish1);
		
		// The spinner runs until the handler first receives code 101.
		progress = new MyProgress(this, 0);
		if(progress != null){
			progress.start();
		}
		// The order matters: initView hands mMediaItems, filled by preInit, to both managers, and
		// loadData writes into views found by initView.
		preInit();
		initView();
		setListener();
		loadData();
		
		if(!guide){
			doStart();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		MLog.i(TAG, ".......onNewIntent.......");
		// Storing the new intent makes preInit read the release from it rather than from
		// getIntent.
		this.intent = intent;
		preInit();
		loadData();
		doRelease();
	}

	@Override
	public void preInit() {
		mContext = context;
		guide= PreferencesUtils.getBoolean(mContext, "guide_publish_1", true);
		// intent is null on first creation; it then falls back to the launching intent.
		if(intent == null)
			intent = getIntent();
        // A missing extra yields null, so a blank Release is used and later setters never hit
        // null.
        release = (Release) intent.getSerializableExtra("release");
        if(release == null){
        	release = new Release();
        }
        //如果是从活动页面过来的,需要取出activity_id
        activity_id = intent.getStringExtra("activity_id");
        
		// Both managers receive this same list from the singleton.
		mMediaItems = MovieItemManager.getInstance().getMovieItemList();
		
		provinceStr = PreferencesUtils.getString(context, "provinceStr");
    	locationStr = PreferencesUtils.getString(context, "locationStr");

    	latitude = PreferencesUtils.getString(context, "latitude");
    	longitude = PreferencesUtils.getString(context, "longitude");
    	filterKeyWord = FilterKeyWord.getFilterKeyWordObj();
	}

	@Override
	public void initView() {
		
		llVideoPublish1 = (LinearLayout) findViewById(R.id.ll_video_publish1);
		rlBack = (RelativeLayout) findViewById(R.id.rl_publish1_back);
		rlAdvance = (RelativeLayout) findViewById(R.id.rl_publish1_advance);
		rlYssz = (RelativeLayout) findViewById(R.id.rl_publish1_yssz);
		rlActor = (RelativeLayout) findViewById(R.id.rl_publish1_actor);
		rlAtWho = (RelativeLayout) findViewById(R.id.rl_publish1_atwho);
		etTitle = (EditText) findViewById(R.id.et_publish1_title);
		tvAllowUser = (TextView) findViewById(R.id.iv_me_infor_allowuser);
		tvActorLable = (TextView) findViewById(R.id.tv_publish1_actor_lable);
		tvWhoLable = (TextView) findViewById(R.id.tv_publish1_who_lable);
		tvActorStr = (TextView) findViewById(R.id.tv_video_publish1_actor);
		tvAtWhoStr = (TextView) findViewById(R.id.tv_video_publish1_atwho);
		rl = (RelativeLayout) findViewById(R.id.gl_sv);
		
		mGLSurfaceView = new GLSurfaceView(this);

		mGLSurfaceView.requestFocus();		
		mGLSurfaceView.setFocusableInTouchMode(true);
		mGLSurfaceView.setEGLContextClientVersion(2);
		// Drawing on top with a translucent holder needs the 8-bit alpha channel chosen below; the
		// config also asks for a 16-bit depth buffer and no stencil.
		mGLSurfaceView.setZOrderOnTop(true);	

		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);	 
		mGLSurfaceView.setBackgroundColor(Color.BLACK);
		mRenderer = new GLRender(this); 
		mGLSurfaceView.setRenderer(mRenderer);	        
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The managers start right away, but the surface is not attached to rl until initYUV runs
		// on the first code 101.
		yuvManger = new YuvManager(mMediaItems, mRenderer, handler);
		yuvManger.start();
		
		audioManger = new AudioTrackManger(mMediaItems);
		audioManger.start();
		
		// When the guide's callback fires, it starts playback, matching the direct doStart in
		// onCreate for users who have already seen the guide.
		GuideUtils.getInstance().showPublish1Guide(this, new GuideUtils.OnClickCallBack() {
			
			@Override
			public void onClick() {
				
				doStart();
			}
		});
		
	}
	
	boolean isBack = false;
	private void initYUV(){
		rl.addView(mGLSurfaceView, p);

	}
	
	@Override
	public void loadData() {
		
		if(release != null){
			if(release.getAllowUserStr() != null){
				tvAllowUser.setText(release.getAllowUserStr());
			}
			if(release.getActorStr() != null){
				String actorStr = release.getActorStr();
				// Actors are kept slash-separated and shown with spaces, e.g. "A/B" becomes "A B".
				tvActorStr.setText(actorStr.replace("/", " "));
			}
			
			if(release.getMarkUserStr() != null){
				tvAtWhoStr.setText(release.getMarkUserStr());
			}
			if(release.getTitle() != null){
				etTitle.setText(release.getTitle().toString());
			}
			
			MLog.i(TAG, "返回的type======"+release.getType());
			// A non-zero type makes the notify row unclickable and greys its label; type 0 makes
			// it clickable again.
			if(release.getType() != 0){
				rlAtWho.setFocusable(false);
				rlAtWho.setClickable(false);
				tvWhoLable.setTextColor(getResources().getColor(R.color.video_publish_xzfm));
			}else{
				rlAtWho.setClickable(true);
				tvWhoLable.setTextColor(getResources().getColor(R.color.video_publish_font));
			}
			
		}
	}

	@Override
	public void setListener() {
		
		llVideoPublish1.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		rlAdvance.setOnClickListener(this);
		rlYssz.setOnClickListener(new UMOnClickListener(this, "publish_privacy_set_inters"));
		rlActor.setOnClickListener(new UMOnClickListener(this, "publish_actor_set_hits"));
		rlAtWho.setOnClickListener(new UMOnClickListener(this, "publish_notify_set_hits"));
		rl.setOnClickListener(this);
		
		etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the title stops playback; etFocus then lets advance skip a second stop.
				if(isPlaying){
					doRelease();
					etFocus = true;
				}
				
			}
		});
		
		etTitle.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isPlaying){
					isBack = false;
				}
				return false;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		//判断是否连续的点击事件
		boolean flag = Utils.continuousClick();
		if(flag){
			return;
		}
		switch (v.getId()) {
		case R.id.dialog_button_cancel:
			doRelease();
			dialog.dismiss();
			break;
		case R.id.dialog_button_ok:
			dialog.dismiss();
			back();
			break;
		case R.id.ll_video_publish1:
		    hideLl(v);
	    	doRelease();
	    	break;
		case R.id.rl_publish1_back:
		    back();
		    rlBack.setFocusable(true);
		    rlBack.requestFocus();
		    rlBack.setFocusableInTouchMode(true);
			break;
		case R.id.rl_publish1_advance:
			advance(v);
			break;
		// rl stays unclickable until the handler gets code 101 or 102 and turns it back on, so
		// taps are ignored while a start or stop is pending.
		case R.id.gl_sv:
			MLog.i(TAG,"ISPLAYING--------------------------"+isPlaying);
			if(isPlaying){
				doRelease();
			}else{
				doStart();
			}
			rl.setClickable(false);
			rl.setFocusable(false);
			break;
		// The flags 10, 8 and 9 pass through checkLogin and become the request codes of the
		// launched activity.
		case R.id.rl_publish1_yssz:
			checkLogin(10);
			break;
		case R.id.rl_publish1_actor:
			checkLogin(8);
			break;
		case R.id.rl_publish1_atwho:
			checkLogin(9);
			break;

		default:
			break;
		}
	}

	private void valEdit() {
		// toCharArray().length always equals length(), so l is just the character count; e.g. 25
		// characters give (25+25)/2 = 25 > 20 and a toast. Nothing is returned, so advance carries
		// on after the toast.
		if(etTitle.getText().toString() != null || etTitle.getText().toString().length()>0){
			int length = etTitle.getText().toString().toCharArray().length;
			int length2 = etTitle.getText().toString().length();
			int l = (length2+length)/2;
			if(l >20){
				Toast.makeText(mContext, getString(R.string.tv_publish_title_size), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 检查用户登录
	 */
	private void checkLogin(int sendFlag) {
			
		// Playback is stopped before any check. Without a network only a toast is shown and
		// nothing is launched.
		doRelease();
		if(!NetUtil.hasNetwork(this)){
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}else{
			switch (sendFlag) {
			case 8:
				isLogin(VideoPublishActorActivity.class, 8);
				break;
			case 9:
				isLogin(VideoPublishActorActivity.class, 9);
				break;
			case 10:
				isLogin(VideoPublishYsszActivity.class, 10);
				break;
			
			default:
				break;
			}			
		}
	}
	
	private void hideLl(View v) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * 判断用户登录
	 */
	private void isLogin(Class toClass, int requestCode) {
		// The typed title is saved first so it comes back with the returned Release.
		release.setTitle(etTitle.getText().toString());
		boolean loginState = Utils.getLoginState();
		Class cl = toClass;
		// A logged-out user is sent to LoginActivity with the same extras and request code.
		if(!loginState){
			cl = LoginActivity.class;
		}
		int atwho = 0;
		// Codes 8 and 9 both open VideoPublishActorActivity; atwho = 1 marks the notify case (9)
		// and 0 marks the others.
		if(requestCode == 9){
			atwho =1;
		}
		intent = new Intent(this, cl);
		intent.putExtra("activityFlag", "VideoPublishActivity");
		intent.putExtra("release", release);
		intent.putExtra("flag", 1);
		intent.putExtra("atwho", atwho);
		startActivityForResult(intent , requestCode);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		doRelease();
		// A result without a "release" extra, including a null one, leaves the current values as
		// they are.
		if(data == null || !data.hasExtra("release"))
			return;
		// The result becomes the intent that preInit reads, so the returned Release and
		// activity_id replace the current ones and preferences are read again.
		intent = data;
		preInit();
		loadData();

	}
	
	/**
	 * 回退
	 */
	private void back() {
		doRelease();
		
		try {
			// Waits 100 ms on the UI thread after the stop messages are sent, before finishing.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		isBack = true;
		finish();
	}
	
	private void advance( View view) {
		hideLl(view);
		rlAdvance.setFocusable(true);
		rlAdvance.requestFocus();
		rlAdvance.setFocusableInTouchMode(true);
		// If focusing the title already stopped playback, no second stop is sent.
		if(!etFocus){
			doRelease();
		}
		
		valEdit();
		// trim() never returns null, so only the empty check matters; a blank title shows a toast
		// and stops here.
		if(etTitle.getText().toString().trim() == null || etTitle.getText().toString().trim().length() ==0){
			Toast.makeText(mContext, getString(R.string.tv_publish_video_title), Toast.LENGTH_LONG).show();
			return;
		}
		// The rest runs only when the filter returns true; otherwise the method ends without a
		// message.
		if(filterKeyWord.filter(etTitle.getText().toString())){
	    	//先将EditText中输入的表情符号进行替换
			EmojiconHandler.addEmojis(this, etTitle.getText(), 50);
			//假如输入表情符号，提示只能输入文字
			DynamicDrawableSpan[] spans = etTitle.getText().getSpans(0, etTitle.getText().length(), DynamicDrawableSpan.class);
			if(null != spans && spans.length > 0){
				Toast.makeText(this, this.getString(R.string.toast_video_title_emoji), Toast.LENGTH_SHORT).show();
				return;
			}
			int length1 = etTitle.getText().toString().toCharArray().length;
			String title = etTitle.getText().toString();
			int length2 = etTitle.getText().toString().length();
			// This is again the character count; only 1 to 10 passes, e.g. 12 characters give the
			// size toast.
			int length = (length2+length1)/2;
			if(length > 0 && length <= 10){
				SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
				String uid = sharedPreferences.getString("userid", "");
				release.setUid(uid);
				release.setCover(cover);
				// Every publish from this screen is tagged 640x360.
				release.setWidth(640);
				release.setHeight(360);
				release.setTitle(title);
				release.setProvince(provinceStr);
				release.setLocation(locationStr);
				release.setLatitude(latitude);
				release.setLongitude(longitude);
				
				intent = new Intent(this, VideoPublish2Activity.class);
				// The activity_id from the launching intent is used only when the Release has
				// none.
				if(release.getActivity_id() ==null||release.getActivity_id().equals("")){
					release.setActivity_id(activity_id);
				}
				
				intent.putExtra("release", release);
				startActivity(intent);
			}else{
				Toast.makeText(mContext, getString(R.string.tv_publish_title_size), Toast.LENGTH_LONG).show();;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if(isPlaying){
			doRelease();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop messages are sent here even if playback is not running.
		doRelease();

	}
	
	/**
	 * 开始播放
	 */
	private void doStart() {
		// Marks playback active at once; the handler sets the flag again when code 101 arrives.
		isPlaying = true;
		
			
			///////YUV////////
			yuvManger.startPlay();
			try {
				// A 20 ms pause on the calling thread lets startPlay take effect before the start
				// message is queued.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message yStart = yuvManger.getYuvHandler().obtainMessage(101); // 开始
			yuvManger.getYuvHandler().sendMessage(yStart);
		
	}
	
	/**
	 * Called only from handler code 101, so audio starts after the video start is reported; 108 is
	 * the audio start code.
	 */
	private void doStartAudio() {
		audioManger.startPlay();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Message audioStart = audioManger.getAudioHandler().obtainMessage(108); // 开始
		audioManger.getAudioHandler().sendMessage(audioStart);
	}
	
	/**
	 * 释放/停止
	 */
	private void doRelease() {
		isPlaying = false;
		
			///////YUV////////
			yuvManger.stopPlay();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MLog.i(TAG, "............doRelease............");
			Message yThreadMsg = yuvManger.getYuvHandler().obtainMessage(102);
			yuvManger.getYuvHandler().sendMessage(yThreadMsg);
		
		doReleaseAudio();
	}
	
	private void doReleaseAudio() {
		///////AUDIO////////
		if(audioManger != null){
			audioManger.stopPlay();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message audioStop = audioManger.getAudioHandler().obtainMessage(109);
			audioManger.getAudioHandler().sendMessage(audioStop);
		}
		
	}
	
	boolean etFocus = false;
	
	/**
	 * Created while the activity is built on the main thread, so it binds to the main looper and
	 * may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
                
                // Only the first code 101 stops the spinner and attaches the surface; later ones
                // just restart audio.
                if (!isHandler) {
                    if (progress != null)
                        progress.stop();
                    initYUV();
                    isHandler = true;
                    isPlaying = true;

                }
                doStartAudio();

                break;
			case 102:
				isPlaying = false;
				
				doReleaseAudio();
				
				break;

			default:
				break;
			}
			
			// Runs for every message and undoes the disabling done by the preview-area tap in
			// onClick.
			rl.setClickable(true);
			rl.setFocusable(true);
		}
	};

}
