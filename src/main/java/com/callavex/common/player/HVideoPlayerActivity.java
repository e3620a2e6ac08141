/*
 * Full-screen video playback screen that takes a start position, video URI, cover URL and paused
 * flag from the launching intent, plays them through MyVideoView, and passes the position and
 * paused flag back to VideoPlayerActivity when leaving. Two handlers carry the control flow:
 * mHandler queues start, pause, controller-hide and button-refresh messages, while progressHandler
 * polls about once a second to update the seek bar, time label and buffering overlay. MediaPlayer
 * and surface callbacks set shared flags (isPrepared, isBuffering, isPaused, isOnCompletion,
 * isError) that the polling loop and showController/hideController read. onCreate's order matters:
 * loadData must build the formatter before stringForTime runs, and setListener must register the
 * player callbacks before startPlay sets the URI.
 */
package com.callavex.common.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.player.view.MyVideoView;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.manager.AppManager;
import com.callavex.common.util.net.NetWorkUtil;

import java.util.Formatter;
import java.util.Locale;

public class HVideoPlayerActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before a queued HIDE_CONTROLER message hides the controller.
	 */
	private static final int TIME = 4444;
	private static final String TAG = "VideoPlayerActivity";

	/**
	 * Message codes: PROGRESS_CHANGED goes only to progressHandler; START, PAUSE, HIDE_CONTROLER,
	 * BUFFERING_TAG and CHANGE_BUTTON go to mHandler.
	 */
	private static final int PROGRESS_CHANGED = 0; 
	private static final int HIDE_CONTROLER = 1;

	private static final int START = 2;
	private static final int PAUSE = 3;

	private static final int BUFFERING_TAG = 7;

	protected MyVideoView myVideoView;

	private RelativeLayout RLBuffering;

	private FrameLayout controller;
	protected ImageView coverImageView;
	private ImageView centerPlay;
	private ImageView play;
	private ImageView suspend;
	private TextView currentTime;
	private TextView totalTime;
	private SeekBar seekBar;

	private GestureDetector gestureDetector;

	/**
	 * Tracks whether the controller was last shown or hidden for tap toggling; it can be true
	 * while the view stays hidden, because showController only changes visibility under certain
	 * states.
	 */
	private boolean isControllerShow = true;
	private boolean isBuffering = false;

	// save Current Position
	protected int mCurrentPosition = 0;
	/**
	 * Resume position used while the player is not prepared; filled from the intent and on surface
	 * destruction, then cleared to 0 in onPrepared once applied.
	 */
	private int progress = 0;

	// whether can play
	private boolean isPrepared = false;
	private boolean isOnCompletion = false;

	// play error
	private boolean isError = false;

	private boolean isPaused = false;

	// time format
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private static final int CHANGE_BUTTON = 9;
	protected String coverUri;

	private long lastTimeOnSingleTapConfirmed;
	private long lastTimeOnDoubleTap;
	/**
	 * -1 before preparation or after one silent retry, 0 after onPrepared; onError allows a single
	 * silent URI reload per successful preparation.
	 */
	private int firstBufferOk = -1;
	private int errorType = 0;

	/**
	 * Taps arriving within 400 ms of the last accepted tap are ignored.
	 */
	private static long CLICK_INTERVAL = 400;
	protected Bundle bundle;

	/**
	 * Runs play, pause and controller changes as queued main-thread messages, so callbacks and
	 * buttons post to it rather than calling the player directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				myVideoView.start();
				centerPlay.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				cancelDelayHide();
				hideControllerDelay();

				// Marks playback active so the polling loop starts watching for stalls.
				isBuffering = true;
				isPaused = false;
				break;

			case PAUSE:
				myVideoView.pause();

				centerPlay.setVisibility(View.VISIBLE);
				// Saves the paused position; play() and CenterPlay() seek back to it before the
				// next START.
				mCurrentPosition = myVideoView.getCurrentPosition();
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				cancelDelayHide();
				showController();
				hideControllerDelay();

				isBuffering = false;
				isPaused = true;
				break;

			case HIDE_CONTROLER:
				hideController();
				break;

			case BUFFERING_TAG:
				isBuffering = true;
				break;

			case CHANGE_BUTTON:
				setButtonImage();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Polling loop: each PROGRESS_CHANGED reschedules itself 1000 ms later unless isBack or
	 * isError is set; when the view is null it returns without rescheduling, which ends the loop.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				if(myVideoView != null)
				{
					// With no network it shows a toast and stops playback; returning here posts no
					// next message, so polling stops.
					if(!NetWorkUtil.checkNetWork(HVideoPlayerActivity.this))
					{
						ToastUtil.showToastTest(HVideoPlayerActivity.this, "请检查网络");
						myVideoView.stopPlayback();
						return;
					}
					int i = myVideoView.getCurrentPosition();
					// The buffering overlay is judged only while actively playing. A position gain
					// under 500 ms between polls counts as a stall: previous 10000, now 10300
					// gives 300, so the overlay shows; now 11000 gives 1000, so it hides.
					if (videoUri == null || isBack || !isBuffering|| isPaused || isError) {
						if(isPaused && RLBuffering!= null)
						{
							RLBuffering.setVisibility(View.GONE);
						}
					} else {
						if ((i - mCurrentPosition) < 500) {
							if(RLBuffering!= null && !showChooseDialog)
							{
								RLBuffering.setVisibility(View.VISIBLE);
							}
							
						} else {
							if(RLBuffering!= null)
							{
								RLBuffering.setVisibility(View.GONE);
							}
							
						}
					}

					mCurrentPosition = i;
					seekBar.setProgress(i);

					// Scales the buffer percentage to the seek bar range, which is milliseconds
					// after onPrepared: max 120000 and 25 percent give a secondary progress of
					// 30000.
					int percent = myVideoView.getBufferPercentage();
					int secondProgress = (seekBar.getMax() * percent / 100);
					seekBar.setSecondaryProgress(secondProgress);
					currentTime.setText(stringForTime(i));

					// 延迟发送
					if (isBack || isError) {
					} else {
						progressHandler.removeMessages(PROGRESS_CHANGED);
						progressHandler.sendEmptyMessageDelayed(
								PROGRESS_CHANGED, 1000);
					}
					break;
				}
				return;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Boolean showChooseDialog = false;
	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alert = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears and then re-adds the fullscreen flag, and keeps the screen on while this screen
		// is visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_fullplayer_layout);
		AppManager.getInstance().addActivity(this);
		preInit();
		initView();
		initImageLoader();
		setListener();
		loadData();
		startPlay();
	}

	@Override
	public void preInit() {
		bundle = getIntent().getExtras();
		// The launching intent must carry extras, since bundle is used without a null check; the
		// same keys are written by goBack.
		progress = mCurrentPosition = bundle.getInt("mCurrentPosition", 0);
		videoUri = bundle.getString("uri");
		coverUri = bundle.getString("coverUrl");
		isPaused = bundle.getBoolean("isPaused", false);
	}

	@Override
	public void initView() {
		myVideoView = (MyVideoView) findViewById(R.id.MyVideoView);
		coverImageView = (ImageView) findViewById(R.id.cover_iv);
		RLBuffering = (RelativeLayout) findViewById(R.id.RL_buffering);
		controller = (FrameLayout) findViewById(R.id.mFrameLayout);

		centerPlay = (ImageView) findViewById(R.id.center_play_image);
		centerPlay.setVisibility(View.GONE);

		play = (ImageView) findViewById(R.id.video_play);
		suspend = (ImageView) findViewById(R.id.video_suspend);

		currentTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Pads each side by half the thumb drawable's width plus 4 px so the thumb is not clipped
		// at the ends: a 20 px thumb gives padding 14 and thumb offset 10.
		int offset = getResources().getDrawable(R.drawable.video_progress_point).getMinimumWidth();
		seekBar.setPadding(offset/2+4, 0, offset/2+4, 0);
		seekBar.setThumbOffset(offset/2);
		// A placeholder range of 100 until onPrepared replaces it with the duration in
		// milliseconds.
		seekBar.setMax(100);
		seekBar.setSecondaryProgress(0);
		controller.setVisibility(View.GONE);
	}

	private void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.imageloader_error)
				.showStubImage(R.drawable.imageloader_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();

	}

	@Override
	public void setListener() {
		myVideoView.setOnSfCallbackListener(new MyVideoView.SurfaceCallback() {

			@Override
			public void onSurfaceCreated() {
				// On surface creation the saved position is restored and the cover image is shown;
				// onPrepared hides the cover again.
				cancelDelayHide();
				controller.setVisibility(View.GONE);
				isControllerShow = false;

				if (progress > 0)
					mCurrentPosition = progress;
				seekBar.setProgress(mCurrentPosition);
				myVideoView.seekTo(mCurrentPosition);

				coverImageView.setVisibility(View.VISIBLE);

				imageLoader.displayImage(coverUri, coverImageView,options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,loadedImage);
							}
						});
			}

			@Override
			public void onSurfaceDestroyed() {
				// Saves the position in both fields so playback resumes there once the surface
				// returns; clearing isPrepared makes taps seek to progress, and resetting
				// firstBufferOk sends the next error straight to the dialog path.
				progress = mCurrentPosition = myVideoView.getCurrentPosition();
				mHandler.sendEmptyMessage(PAUSE);
				isPrepared = false;
				firstBufferOk = -1;
			}
		});

		myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				isControllerShow = false;
				isPrepared = true;
				isBuffering = true;
				isOnCompletion = false;
				isError = false;
				firstBufferOk = 0;

				// Using the duration as the seek bar max makes progress values equal playback
				// milliseconds.
				int max = myVideoView.getDuration();
				seekBar.setMax(max);
				totalTime.setText(stringForTime(max));
				coverImageView.setVisibility(View.GONE);

				if (progress > 0)
					mCurrentPosition = progress;
				// Clearing progress means a later preparation, such as after a silent retry,
				// resumes from mCurrentPosition.
				progress = 0;

				// The paused flag, from the intent or an earlier pause, decides whether playback
				// resumes or stays paused at the same position.
				if (!isPaused) {
					myVideoView.seekTo(mCurrentPosition);
					seekBar.setProgress(mCurrentPosition);
					myVideoView.start();

					mHandler.sendEmptyMessage(CHANGE_BUTTON);
				} else {
					myVideoView.seekTo(mCurrentPosition);
					seekBar.setProgress(mCurrentPosition);

					mHandler.sendEmptyMessage(PAUSE);
				}

				if (RLBuffering != null && RLBuffering.getVisibility() == View.VISIBLE) {
					RLBuffering.setVisibility(View.GONE);
				}
				
				progressHandler.removeMessages(PROGRESS_CHANGED);
				// Restarts polling 500 ms after preparation, removing any queued tick first so
				// only one loop runs.
				progressHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
			}
		});

		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// After completion, playback stops, the position rewinds to 0 and the state counts
				// as paused; play() and CenterPlay() see isOnCompletion and reload the URI.
				isOnCompletion = true;
				isBuffering = false;
				RLBuffering.setVisibility(View.GONE);
				if(myVideoView != null)
				{
					myVideoView.stopPlayback();
				}
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				showController();
				cancelDelayHide();
				hideControllerDelay();

				mCurrentPosition = progress = 0;
				myVideoView.seekTo(mCurrentPosition);
				isBuffering = false;
				isPaused = true;
			}
		});

		myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// isError also stops the polling loop at its next tick, and only onPrepared clears
				// it.
				isError = true;
				errorType = what;
				if (isError && RLBuffering != null) {
					RLBuffering.setVisibility(View.GONE);
				}
				// The first error after a successful preparation reloads the same URI silently; a
				// further error shows the dialog, or a network toast when offline. Returning true
				// reports the error as handled to the player.
				if (videoUri != null && firstBufferOk == 0) {
					firstBufferOk = -1;
					myVideoView.setVideoURI(Uri.parse(videoUri));
				} else {
					if (videoUri != null && firstBufferOk == -1) {
						if(!NetWorkUtil.checkNetWork(HVideoPlayerActivity.this)){
							ToastUtil.showToastTest(HVideoPlayerActivity.this, "请检查网络");
							myVideoView.stopPlayback();
							return true;
						}
						showErrorDialog(errorType);
					}
					
					mHandler.sendEmptyMessage(CHANGE_BUTTON);
				}
				return true;
			}
		});
		
		myVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					return;
					}
		});
		
		myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				// Buffer start and end events show and hide the same overlay the polling loop
				// manages; the overlay is not shown while showChooseDialog is set.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if(RLBuffering!= null && !showChooseDialog)
					{
						RLBuffering.setVisibility(View.VISIBLE);
					}
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if(RLBuffering!= null)
					{
						RLBuffering.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (videoUri == null && !isPaused) {
					isBuffering = false;
					if (RLBuffering != null)
						RLBuffering.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessageDelayed(BUFFERING_TAG, 1000);
				}
				// After a drag, the button icons refresh and the auto-hide timer restarts.
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				cancelDelayHide();
				hideControllerDelay();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Only user drags seek; programmatic setProgress calls from polling do not feed
				// back into seekTo.
				if (fromUser) {
					myVideoView.seekTo(progress);
				}
			}
		});

		gestureDetector = new GestureDetector(this, simpleOnGestureListener);
		myVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true keeps this view receiving the rest of each gesture, so the
				// detector sees complete taps.
				return true;
			}
		});

	}

	/**
	 * Builds the error dialog: "stay" only dismisses it, "back" also calls goBack. When the video
	 * has already completed, the builder gets only the title. An existing dialog is reused and
	 * shown only if it is not already showing, so repeated errors do not stack dialogs.
	 */
	private void showErrorDialog(int errorType) {
		alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");

		if (videoUri != null) {
			if (!isOnCompletion) {
				setErrorTyp(errorType);
				alert.setPositiveButton("停在此界面",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alertDialog.hide();// 隐藏Alert对话框
								alertDialog = null;
							}
						});
				alert.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alertDialog.hide();// 隐藏Alert对话框
								alertDialog = null;
								goBack();
							}
						});
			}
		} else {
			setErrorTyp(errorType);
			alert.setPositiveButton("停在此界面",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							alertDialog.hide();// 隐藏Alert对话框
							alertDialog = null;
						}
					});
			alert.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							alertDialog.hide();// 隐藏Alert对话框
							alertDialog = null;
							goBack();
						}
					});
		}

		if (alertDialog == null) {
			alertDialog = alert.create();
		}
		//提示弹出并且在前台展示
		if (alertDialog != null) {
			if (!alertDialog.isShowing()) {
				alertDialog.show();
			}
		}
	}

	private void setErrorTyp(int errorType) {
		// Maps MediaPlayer error codes to messages; 700 and 800 have their own messages and any
		// other code gets the default message.
		switch (errorType) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			alert.setMessage("抱歉，暂时无法播放该视频！");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			alert.setMessage("抱歉，播放器出错了！");
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			alert.setMessage("抱歉，该视频无法拖动！");
			break;
		case 700:
			alert.setMessage("抱歉，解码时出现");
			break;
		case 800:
			alert.setMessage("抱歉，该视频文件格式错误！");
			break;
		default:
			alert.setMessage("抱歉，该视频无法播放！");
			break;
		}
	}

	// 单击显示或隐藏控制栏
	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Debounces taps against CLICK_INTERVAL, then toggles the controller; showing it also
			// queues an auto-hide after TIME.
			long now = System.currentTimeMillis();

			if (now - lastTimeOnSingleTapConfirmed < CLICK_INTERVAL) {
				return true;
			}
			lastTimeOnSingleTapConfirmed = now;
			// show Or hide mFrameLayout
			if (!isControllerShow) {
				showController();
				cancelDelayHide();
				hideControllerDelay();
			} else {
				cancelDelayHide();
				hideController();
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			// Consuming double-tap events makes double taps do nothing.
			return true;
		}
	};

	private String videoUri;
	private Boolean isBack = false;

	private String stringForTime(int timeMs) {
		// Formats milliseconds by reusing one builder: 3725000 ms is 3725 s, giving "1:02:05";
		// 65000 ms gives "01:05". Requires loadData to have run.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	@Override
	public void loadData() {
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	private void startPlay() {
		// Stops any current playback and sets the URI; preparation finishes later in onPrepared.
		// Polling starts at once, and until START or onPrepared sets isBuffering it only updates
		// the seek bar and time label.
		if (videoUri != null && myVideoView != null) {
			myVideoView.stopPlayback();
			myVideoView.setVideoURI(Uri.parse(videoUri));
		}
		progressHandler.removeMessages(PROGRESS_CHANGED);
		progressHandler.sendEmptyMessage(PROGRESS_CHANGED);
	}

	/**
	 * Seeks to the saved position (mCurrentPosition once prepared, otherwise progress); after
	 * completion it reloads the URI from 0, then START begins playback.
	 */
	public void CenterPlay(View view) {
		if (isPrepared) {
			myVideoView.seekTo(mCurrentPosition);
		} else {
			myVideoView.seekTo(progress);
		}
		if(isOnCompletion){
			myVideoView.setVideoURI(Uri.parse(videoUri));
			myVideoView.seekTo(0);
		}
		mHandler.sendEmptyMessage(START);
	}
	
	/**
	 * Same steps as CenterPlay.
	 */
	public void play(View v) {
		if (isPrepared) {
			myVideoView.seekTo(mCurrentPosition);
		} else {
			myVideoView.seekTo(progress);
		}
		if(isOnCompletion){
			myVideoView.setVideoURI(Uri.parse(videoUri));
			myVideoView.seekTo(0);
		}
		mHandler.sendEmptyMessage(START);
	}
	
	public void suspend(View v) {
		mHandler.sendEmptyMessage(PAUSE);
	}

	public void defaultScreen(View v) {
		goBack();
	}
	
	private void goBack(){
		// Hands back the live position when prepared, otherwise the pending progress, under the
		// same extra keys preInit reads.
		Intent intent = new Intent(this,VideoPlayerActivity.class);
		int position;
		if(isPrepared){
			position = myVideoView.getCurrentPosition();
			intent.putExtra("isPaused", isPaused);
			intent.putExtra("mCurrentPosition", position);
		}else{
			position = progress;
			intent.putExtra("isPaused", isPaused);
			intent.putExtra("mCurrentPosition", position);
		}

		startActivity(intent);
	}

	@Override
	protected void onPause() {
		// PAUSE is posted, not run, so it takes effect after onPause returns.
		mHandler.sendEmptyMessage(PAUSE);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops polling and playback before unregistering from AppManager.
		progressHandler.removeMessages(PROGRESS_CHANGED);
		if (myVideoView != null) {
			myVideoView.stopPlayback();
		}
		AppManager.getInstance().finishActivity(this);
		super.onDestroy();
	}

	private void showController() {
		// Visibility changes only when the player is prepared and playing, has completed, or is
		// paused; the flag is set either way.
		if (isPrepared && isBuffering) {
			controller.setVisibility(View.VISIBLE);
		}
		if (isOnCompletion) {
			controller.setVisibility(View.VISIBLE);
		}
		if (isPaused) {
			controller.setVisibility(View.VISIBLE);
		}
		isControllerShow = true;
	}

	/**
	 * Hides only in those states, but always clears the flag.
	 */
	private void hideController() {
		if (isBuffering) {
			controller.setVisibility(View.GONE);
		}
		if (isOnCompletion) {
			controller.setVisibility(View.GONE);
		}
		if (isPaused) {
			controller.setVisibility(View.GONE);
		}
		isControllerShow = false;
	}

	private void hideControllerDelay() {
		mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void cancelDelayHide() {
		mHandler.removeMessages(HIDE_CONTROLER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		// Handles only the first back press (repeat count 0); isBack stops the polling loop. Other
		// keys return false so default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			isBack = true;
			goBack();
		}else{
		      isHandle = false;
		    }
		return isHandle;
	}
	
	
	public  void setButtonImage(){
		if(myVideoView!=null){
			// Exceptions from isPlaying are printed and ignored, which leaves the icons unchanged
			// when the player is not in a usable state.
			try{
				if(myVideoView.isPlaying()){
					play.setVisibility(View.GONE);
					suspend.setVisibility(View.VISIBLE);
					centerPlay.setVisibility(View.GONE);
				}else{
					play.setVisibility(View.VISIBLE);
					suspend.setVisibility(View.GONE);
					centerPlay.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	 
}
