/*
 * Plays one video, taken from the "url" intent extra, on a fullscreen screen with a cover image, a
 * buffering indicator and a bottom control bar with play and pause buttons, time labels and a seek
 * bar. Two main-thread handlers share the work: mHandler runs playback commands (start, pause,
 * hide controller, refresh buttons) as messages, and progressHandler polls the position about once
 * a second to move the seek bar, show the buffered amount and guess at stalls. The MediaPlayer
 * callbacks and the surface callback share the state flags and two position fields, so a position
 * saved when the surface goes away is restored on the next prepare.
 */
package com.callavex.view.topic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

/**
 * 视频播放
 */
public class FullVideoPlayerActivity extends BaseActivity {

	private static final String TAG = "VideoPlayerActivity";

	protected MyVideoView myVideoView; // 播放控件
	private ImageView centerPlay; // 中间黑色透明播放按钮

	private ImageView play; // 底部播放按钮
	private ImageView suspend; // 底部暂停按钮

	private FrameLayout controller; // 标题进度栏总layout

	private TextView currentTime; // 当前播放时间
	private TextView totalTime; // 视频总时间
	private SeekBar seekBar; // 进度条

	private RelativeLayout RLBuffering; // 缓冲loading

	/**
	 * Tracks the last show or hide request, not the real visibility: showController sets it true
	 * even when none of its conditions shows the layout, and onSingleTapUp toggles on this flag.
	 */
	private boolean isControllerShow = true; // 控制层显示
	/**
	 * Set true when playback starts or prepares; progressHandler runs its stall check only while
	 * this is true, playback is not paused and there is no error.
	 */
	private boolean isBuffering = false; // 是否缓冲
	/**
	 * Position in ms, updated by each poll and saved on pause; it is also the baseline the next
	 * poll compares against.
	 */
	protected int mCurrentPosition = 0; // 当前视频位置
	/**
	 * Holds the position saved in onSurfaceDestroyed until onPrepared copies it into
	 * mCurrentPosition and resets it to 0.
	 */
	private int progress = 0; // 视频停止的位置
	protected String coverUrl;
	private String videoUrl;

	private boolean isPrepared = false; // 是否准备就绪
	private boolean isOnCompletion = false;
	private boolean isError = false; // 是否错误
	private boolean isPaused = false; // 是否暂停

	/**
	 * BUFFERING_TAG, HIDE_CONTROLER, START, PAUSE and CHANGE_BUTTON go to mHandler,
	 * PROGRESS_CHANGED goes to progressHandler, and TIME is the delay in ms before the controller
	 * hides itself.
	 */
	private static final int BUFFERING_TAG = 7;
	private static final int HIDE_CONTROLER = 1;
	private static final int START = 2;
	private static final int PAUSE = 3;
	private static final int PROGRESS_CHANGED = 0;
	private static final int TIME = 4444;
	private static final int CHANGE_BUTTON = 9; // 改变按钮的显示

	/**
	 * Stays -1 until onPrepared sets it to 0; onError uses it to choose between one silent
	 * reconnect (0) and the network check or dialog (-1).
	 */
	private int firstBufferOk = -1; // 判断第一次缓冲是否OK
	/**
	 * Minimum gap in ms between single taps that toggle the controller.
	 */
	private static long CLICK_INTERVAL = 400;// 两次点击的时间间隔,单位为毫秒

	protected ImageView coverImageView;

	private int errorType = 0; // 错误类型

	private long lastTimeOnSingleTapConfirmed;

	private long lastTimeOnDoubleTap;

	/**
	 * Formatter and builder used by stringForTime, created in loadData; the formatter appends into
	 * the builder, so the builder must be cleared before each call.
	 */
	private StringBuilder mFormatBuilder;

	private Formatter mFormatter;

	protected DisplayImageOptions options;

	/**
	 * Callers such as onPause and onSurfaceDestroyed post PAUSE rather than pausing inline; the
	 * START and PAUSE commands also restart the auto-hide timer.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROLER: // 隐藏控制菜单
				hideController();
				break;
			case START: // 开始播放
				myVideoView.start();
				centerPlay.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				cancelDelayHide();
				// Restarting the timer makes the controller hide TIME ms after play, and
				// isBuffering turns the stall check in progressHandler back on.
				hideControllerDelay();
				isBuffering = true;
				isPaused = false;
				break;

			case PAUSE: // 暂停播放
				myVideoView.pause();
				centerPlay.setVisibility(View.VISIBLE);
				// Saving the position here gives both the stall check and a later resume the
				// paused position.
				mCurrentPosition = myVideoView.getCurrentPosition();
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				cancelDelayHide();
				showController();
				hideControllerDelay();
				isBuffering = false;
				isPaused = true;
				break;

			case BUFFERING_TAG:
				isBuffering = true;
				break;
			case CHANGE_BUTTON:
				setButtonImage();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Polls once per second and reschedules itself; the loop ends on back, on error, or when the
	 * network check fails.
	 */
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				if (myVideoView != null) {
					if (!NetWorkUtil.checkNetWork(FullVideoPlayerActivity.this)) {
						ToastUtil.showToastTest(FullVideoPlayerActivity.this, "请检查网络");
						myVideoView.stopPlayback();
						// Returning here skips the rescheduling, so polling stops until startPlay
						// or onPrepared posts PROGRESS_CHANGED again.
						return;
					}
					int position = myVideoView.getCurrentPosition();
					if (videoUrl != null && !isBack && isBuffering && !isPaused && !isError) {//在播放在线视频
						// Polls are about 1000 ms apart, so advancing less than 500 ms counts as a
						// stall: from 10000 to 10300 gives 300 and shows the spinner, while from
						// 10000 to 11000 gives 1000 and hides it.
						if (position - mCurrentPosition < 500) {
							if (RLBuffering != null) {
								RLBuffering.setVisibility(View.VISIBLE);
							}
						} else {
							if (RLBuffering != null) {
								RLBuffering.setVisibility(View.GONE);
							}
						}
					} else if (isPaused && RLBuffering != null) {
						RLBuffering.setVisibility(View.GONE);
					}
					mCurrentPosition = position;
					seekBar.setProgress(position);

					int percent = myVideoView.getBufferPercentage();
					// Scales the buffer percentage to the seek bar max, which is the duration in
					// ms after prepare; for example, a max of 120000 at 40 percent gives 48000.
					int secondProgress = seekBar.getMax() * percent / 100;
					seekBar.setSecondaryProgress(secondProgress);

					currentTime.setText(stringForTime(position));

					if (!isBack && !isError) {
						// Removing first keeps only one poll pending, even when onPrepared or
						// startPlay has also posted one.
						progressHandler.removeMessages(PROGRESS_CHANGED);
						progressHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
					}
					break;
				}
				return;
			}
			super.handleMessage(msg);
		}
	};


	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window runs fullscreen and keeps the screen on while this activity is shown.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.video_fullplayer_layout); // 设置界面
		AppManager.getInstance().addActivity(this); //加入到activity管理栈

		// Order matters: preInit reads the extras that startPlay uses, initView finds the views
		// that setListener wires up, and loadData builds the formatter before startPlay's first
		// poll calls stringForTime.
		preInit(); // 初始化数据
		initView(); // 初始化控件
		initImageLoader();
		setListener(); // 设置监听
		loadData(); // 加载数据
		startPlay();
	}

	// 数据初始化
	@Override
	public void preInit() {

		coverUrl = getIntent().getStringExtra("cover"); // 封面图片地址

		// With no url extra, startPlay loads nothing and the error and seek handlers take their
		// videoUrl == null branches.
		videoUrl = getIntent().getStringExtra("url");
	}

	@Override
	public void initView() {

		myVideoView = (MyVideoView) findViewById(R.id.MyVideoView);

		coverImageView = (ImageView) findViewById(R.id.cover_iv);
		RLBuffering = (RelativeLayout) findViewById(R.id.RL_buffering);// 网络缓冲

		controller = (FrameLayout) findViewById(R.id.mFrameLayout);

		centerPlay = (ImageView) findViewById(R.id.center_play_image);//中间播放按钮
		centerPlay.setVisibility(View.GONE);
		
		play = (ImageView) findViewById(R.id.video_play);
		suspend = (ImageView) findViewById(R.id.video_suspend);

		currentTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time);
		seekBar = (SeekBar) findViewById(R.id.seekBar);

		Drawable drawable = (Drawable) this.getResources().getDrawable(R.drawable.video_progress_point);
		int width = drawable.getMinimumWidth();
		// Padding of half the thumb width plus 4 px on each side, with a matching thumb offset,
		// keeps the thumb drawable inside the bar at both ends.
		seekBar.setPadding(width / 2 + 4, 0, width / 2 + 4, 0); // 设置左右两边的内补丁
		seekBar.setThumbOffset(width / 2); // 设置拇指偏移量
		// 100 holds only until onPrepared sets the max to the duration in ms, after which progress
		// and position share units.
		seekBar.setMax(100);
		seekBar.setSecondaryProgress(0);

		// The controller stays hidden until a tap, a pause or completion shows it.
		controller.setVisibility(View.GONE);
	}
	
	/**
	 * Cover options: a stub image while loading, an error image on failure, memory and disk
	 * caching, exact scaling, RGB_565 bitmaps and a zero corner radius.
	 */
	private void initImageLoader() {
		// 显示图片的配置
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.imageloader_error)
				.showStubImage(R.drawable.imageloader_default).resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();

	}

	/**
	 * MyVideoView 初始化监听
	 */
	@Override
	public void setListener() {

		myVideoView.setOnSfCallbackListener(new MyVideoView.SurfaceCallback() {
			@Override
			public void onSurfaceCreated() {
				// When the surface returns, the controller is hidden, playback seeks to the saved
				// position, and the cover stays up until onPrepared hides it.
				cancelDelayHide();
				controller.setVisibility(View.GONE);
				isControllerShow = false;

				// progress is above 0 only after onSurfaceDestroyed saved a position; it is
				// cleared in onPrepared, not here.
				if (progress > 0) {
					mCurrentPosition = progress;
				}
				seekBar.setProgress(mCurrentPosition);
				myVideoView.seekTo(mCurrentPosition);
				
				coverImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(coverUrl, coverImageView, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

					}
				});
			}

			@Override
			public void onSurfaceDestroyed() {

				// Saving to both fields and resetting the prepare state lets the next onPrepared
				// restore the position, and makes an error before that prepare take the dialog
				// path.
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
				isBuffering = true; //准备进度条
				isOnCompletion = false;
				isError = false;
				firstBufferOk = 0; // 说明第一次缓冲结束
				// From here the seek bar max is the duration in ms, so seekBar progress and player
				// positions can be exchanged directly.
				int duration = myVideoView.getDuration();
				seekBar.setMax(duration);
				totalTime.setText(stringForTime(duration));
				coverImageView.setVisibility(View.GONE);

				if (progress > 0) { //如果有暂停,则回复
					mCurrentPosition = progress;
					progress = 0;
				}

				// A pause made before or during preparation holds: the video seeks to the
				// position, but PAUSE is posted instead of start.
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

				if (RLBuffering != null) {
					RLBuffering.setVisibility(View.GONE);
				}

				progressHandler.removeMessages(PROGRESS_CHANGED);
				// The first poll runs after 500 ms; after that progressHandler reschedules itself
				// every 1000 ms.
				progressHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
			}
		});

		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isOnCompletion = true;
				isBuffering = false;
				RLBuffering.setVisibility(View.GONE);
				if (myVideoView != null) {
					myVideoView.stopPlayback();//播放完成后停止
				}
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				showController();
				cancelDelayHide();
				hideControllerDelay();

				// Zeroing both positions and setting isPaused lets play or the center button
				// reload from the start, and keeps the controller allowed to show.
				mCurrentPosition = 0;
				progress = 0;
				myVideoView.seekTo(0);

				isBuffering = false;
				isPaused = true;
			}
		});

		myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isError = true;
				errorType = what;
				if (isError && RLBuffering != null) {
					RLBuffering.setVisibility(View.GONE);
				}
				// If an error comes after a successful prepare, the same URL is set again to
				// reconnect. If it comes before a prepare succeeds, the network is checked or the
				// dialog is shown.
				if (videoUrl != null && firstBufferOk == 0) {// 播放在线视频，重新连接
					// Resetting to -1 before reconnecting means a second error before the next
					// prepare is not retried but goes to the network check or dialog.
					firstBufferOk = -1;
					myVideoView.setVideoURI(Uri.parse(videoUrl));
				} else {
					// With no url, neither a retry nor a dialog happens; only the buttons are
					// refreshed.
					if (videoUrl != null && firstBufferOk == -1) {
						if (!NetWorkUtil.checkNetWork(FullVideoPlayerActivity.this)) {
							ToastUtil.showToastTest(FullVideoPlayerActivity.this, "请检查网络");
							myVideoView.stopPlayback();
							return true;
						} else {
							showErrorDialog(errorType);
						}
					}
					mHandler.sendEmptyMessage(CHANGE_BUTTON);
				}
				return true;
			}
		});

		myVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

			}
		});

		// The player's own buffering start and end events toggle the spinner alongside the polling
		// guess, and returning true marks them handled.
		myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if (RLBuffering != null) {
						RLBuffering.setVisibility(View.VISIBLE);
					}
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (RLBuffering != null) {
						RLBuffering.setVisibility(View.GONE);
					}
					break;
				}
				return true;
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Only user drags seek, so progress set by polling does not loop back into seekTo.
				if (fromUser) {
					myVideoView.seekTo(progress);
				}
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// For a local, unpaused video, the spinner shows and BUFFERING_TAG (7) is posted
				// after 1000 ms, setting isBuffering back to true.
				if (videoUrl == null && !isPaused) { // 播放本地视频
					isBuffering = false;
					if (RLBuffering != null) {
						RLBuffering.setVisibility(View.VISIBLE);
					}
					mHandler.sendEmptyMessageDelayed(7, 1000);
				}
				mHandler.sendEmptyMessage(CHANGE_BUTTON);
				cancelDelayHide();
				hideControllerDelay();
			}
		});

		gestureDetector = new GestureDetector(this, simpleOnGestureListener);
		// Every touch on the video view goes to the gesture detector, and returning true claims
		// the whole event stream so taps are detected.
		myVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

	}


	private GestureDetector gestureDetector;
	// 创建一个用于响应各种手势的监听器
	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			long currentEventTime = System.currentTimeMillis();
			
			// Taps within CLICK_INTERVAL of the last accepted tap are dropped: if one is accepted
			// at 1000, a tap at 1300 is ignored and one at 1450 toggles.
			if (currentEventTime - lastTimeOnSingleTapConfirmed >= CLICK_INTERVAL) {
				lastTimeOnSingleTapConfirmed = currentEventTime;
				if (!isControllerShow) {
					showController();
					cancelDelayHide();
					hideControllerDelay();
				} else {
					cancelDelayHide();
					hideController();
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			

			return true;
		}
	};

	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alert = null;

	/**
	 * For an online video that has completed, only the title is set, with no message or buttons.
	 * An existing dialog is reused, and a dialog is shown only if it is not already showing. Both
	 * buttons hide it and clear the field so the next error builds a fresh one, and "返回" also
	 * leaves through goBack.
	 */
	private void showErrorDialog(int errorType) {
		alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		if (videoUrl != null) {
			if (!isOnCompletion) {
				setErrorTyp(errorType);
				alert.setPositiveButton("停在此界面", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						alertDialog.hide();
						alertDialog = null;
					}
				});

				alert.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.hide();
						alertDialog = null;
						goBack();
					}
				});
			}
		} else {
			setErrorTyp(errorType);
			alert.setPositiveButton("停在此界面", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					alertDialog.hide();
					alertDialog = null;
				}
			});

			alert.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.hide();
					alertDialog = null;
					goBack();
				}
			});
		}
		if (alertDialog == null) {
			alertDialog = alert.create();
		}
		if (alertDialog != null && !alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * The message comes from the what code passed to onError; any code not listed gets the generic
	 * message.
	 */
	private void setErrorTyp(int errorType) {
		switch (errorType) {
		case 1:
			alert.setMessage("抱歉，暂时无法播放该视频！");
			break;
		case 100:
			alert.setMessage("抱歉，播放器出错了！");
			break;
		case 200:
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

	/**
	 * Example: 3725000 ms gives 3725 s, so 1 h, 2 min and 5 s, shown as "1:02:05"; 65000 ms gives
	 * "01:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		
		// The builder is cleared because the formatter appends to it; otherwise each result would
		// contain all earlier ones.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * 功能:加载数据
	 */
	@Override
	public void loadData() {
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	/**
	 * 功能:播放
	 */
	private void startPlay() {

		if (videoUrl != null && myVideoView != null) {
			// Stopping first makes a repeated call start a fresh load; the immediate poll after
			// that updates the seek bar and time even before prepare.
			myVideoView.stopPlayback(); // 先停止
			myVideoView.setVideoURI(Uri.parse(videoUrl));
		}

		progressHandler.removeMessages(PROGRESS_CHANGED);
		progressHandler.sendEmptyMessage(PROGRESS_CHANGED);
	}

	/**
	 * 功能:退出全屏
	 */
	public void defaultScreen(View v) {
		goBack();
	}

	/**
	 * 功能:centerPlay
	 */
	public void CenterPlay(View view) {
		// The seek target is mCurrentPosition once prepared, and otherwise the position saved when
		// the surface was destroyed; after completion the URL is reloaded from 0, and START then
		// plays and restarts the auto-hide timer.
		if (isPrepared) { //准备完成
			myVideoView.seekTo(mCurrentPosition);
		} else { // 准备中
			myVideoView.seekTo(progress);
		}

		if (isOnCompletion) { //播放完毕,重新加载
			myVideoView.setVideoURI(Uri.parse(videoUrl));
			myVideoView.seekTo(0);
		}

		mHandler.sendEmptyMessage(START);
	}

	/**
	 * 功能:播放
	 */
	public void play(View v) {

		// Same steps as CenterPlay, bound to the bottom play button.
		if (isPrepared) {
			myVideoView.seekTo(mCurrentPosition);
		} else {
			myVideoView.seekTo(progress);
		}

		if (isOnCompletion) {
			myVideoView.setVideoURI(Uri.parse(videoUrl));
			myVideoView.seekTo(0);
		}

		mHandler.sendEmptyMessage(START);
	}

	/**
	 * 功能:暂停
	 */
	public void suspend(View v) {
		mHandler.sendEmptyMessage(PAUSE);
	}

	/**
	 * 功能:返回
	 */
	private void goBack() {
		// Finishing through AppManager also drops the activity from the stack it was added to in
		// onCreate.
		AppManager.getInstance().finishActivity(this);
	}

	@Override
	protected void onPause() {
		// PAUSE runs after onPause returns, saving the position and showing the controller.
		mHandler.sendEmptyMessage(PAUSE);
		super.onPause();
	}

	/**
	 * 功能:Activity Destroy
	 */
	@Override
	protected void onDestroy() {
		AppManager.getInstance().finishActivity(this); //从stack中移除
		super.onDestroy();

	}

	/**
	 * 功能:显示标题栏和控制栏
	 */
	private void showController() {
		// The layout becomes visible only when prepared and buffering, completed, or paused; the
		// flag is set true in every case.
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
	 * 功能:隐藏标题栏和控制栏
	 */
	private void hideController() {
		// Mirrors showController: the layout hides only in the buffering, completed or paused
		// states, and the flag is cleared in every case.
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

	/**
	 * 功能:延迟几秒后隐藏
	 */
	private void hideControllerDelay() {
		// Callers run cancelDelayHide first, so only the newest pending hide takes effect.
		mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * 功能:将取消隐藏
	 */
	private void cancelDelayHide() {
		mHandler.removeMessages(HIDE_CONTROLER);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press sets isBack, which stops the polling loop and the stall check, then
		// finishes; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isBack = true;
			goBack();
			return true;
		}
		return false;
	}

	/**
	 * 改变按钮状态
	 */
	public void setButtonImage() {
		// Shows the pause button while playing, and otherwise the play and center play buttons; an
		// exception from isPlaying is printed and leaves the buttons as they were.
		if (myVideoView != null) {
			try {
				if (myVideoView.isPlaying()) {
					play.setVisibility(View.GONE);
					suspend.setVisibility(View.VISIBLE);
					centerPlay.setVisibility(View.GONE);
				} else {
					play.setVisibility(View.VISIBLE);
					suspend.setVisibility(View.GONE);
					centerPlay.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Set only in onKeyDown; progressHandler reads it to stop polling.
	 */
	private Boolean isBack = false;
}
