/*
 * Plays the local video file named by the "path" extra on a SurfaceView, with a seek bar, elapsed
 * and total time, and top and bottom bars that fade out after a few seconds of playback. Playback
 * begins in playVideo, which surfaceCreated or a screen-on event triggers. playVideo then starts a
 * Timer that refreshes the elapsed time every 10 ms and a thread that copies the player position
 * into the seek bar. A delayed thread stamped with nowTime asks the main-thread handler to fade
 * the bars. Static fields of ScreenObserver carry the resume position and the play/restore flags
 * across pause, screen-off and recreation. Confirming opens VideoGlipActivity with the path,
 * duration and activity id.
 */
package com.callavex.video.local;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.util.MLog;
import com.callavex.video.VideoGlipActivity;
import com.callavex.video.manager.MovieItemManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlayActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {

	private ImageView stopImage;
	private SeekBar seekbar;
	private TextView tvTime, tvAllTime, tvBack, tvSure;
	private RelativeLayout rlHeadTitle, rlBottomTitle;
	private Intent intent;
	private String path, activityId;
	private Timer mTimer;
	private MediaPlayer player;
	private SurfaceView surface;
	private SurfaceHolder surfaceHolder;
	private AlphaAnimation myAnimation_Alpha;
	/**
	 * Stamp of the most recent timeThread start. A fade request only runs if its stamp still
	 * equals this value, so each newer tap or seek cancels the earlier pending fade.
	 */
	private long nowTime;
	private ScreenObserver mScreenObserver;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Runs on the main thread. Message 0 refreshes the elapsed time, 1 fades the bars and 2 shows
	 * the "video deleted" toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Bundle.getLong returns 0 when the key is absent, which is the case for messages 0
			// and 2.
			long flagTime = msg.getData().getLong("nowTime");
			try {
				switch (msg.what) {
				case 0:
					if (player != null && !PlayActivity.this.isFinishing()
							&& tvTime != null) {
						tvTime.setText(getTime(player.getCurrentPosition()));
					}
					break;
				case 1:
					// Example: a tap at t=1000 sends stamp 1000 at about t=6000. If another tap
					// set nowTime to 3000 meanwhile, 1000 != 3000 and nothing fades. The second
					// request, arriving at about t=8000, does the fade.
					if (player != null && !PlayActivity.this.isFinishing()
							&& player.isPlaying() && nowTime == flagTime) {
						startAnim();
					}
					break;
				case 2:
					Toast.makeText(PlayActivity.this,
							getResources().getString(R.string.video_delete),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				// Any exception while handling a message rebuilds the views and listeners; the old
				// MediaPlayer is released and init creates a new one.
				if (player != null) {
					player.release();
				}
				PlayActivity.this.init();
				PlayActivity.this.setListener();
			}
		}
	};

	/**
	 * Posted with a 1 ms delay from several places, so the elapsed-time Timer is always restarted
	 * from the handler's thread.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			setTimerTask();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_play);
		init();
		setListener();
		/*
		 * 监听屏幕开关状态
		 */
		mScreenObserver = new ScreenObserver(PlayActivity.this);
		// playVideo runs on screen-on only when activity3 is already true. This callback sets
		// activity3 afterwards and onDestroy clears it.
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

					@Override
					public void onScreenOn() {
						ScreenObserver.activity = true;
						if (ScreenObserver.activity3) {
							playVideo();
						}
						MLog.e("", "----onScreenOn--" + ScreenObserver.activity3 );
						ScreenObserver.activity3 = true;
					}

					@Override
					public void onScreenOff() {
						ScreenObserver.activity = false;
						MLog.e("", "----onScreenOff--" );
					}
				});
	}

	/**
	 * 初始化组件
	 */
	private void init() {

		// The "config" preferences hold "position", which onRestoreInstanceState writes or reads.
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvAllTime = (TextView) findViewById(R.id.tv_all_time);
		surface = (SurfaceView) findViewById(R.id.surface);
		stopImage = (ImageView) findViewById(R.id.stop_image);
		rlHeadTitle = (RelativeLayout) findViewById(R.id.rl_title);
		rlBottomTitle = (RelativeLayout) findViewById(R.id.rl_bottom);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		intent = this.getIntent();
		path = this.intent.getStringExtra("path");
		surfaceHolder = surface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Stays idle until playVideo resets it and sets the data source.
		player = new MediaPlayer();
		// Fades from fully opaque to transparent. startAnim sets the duration, and onAnimationEnd
		// hides the bars.
		myAnimation_Alpha = new AlphaAnimation(1, 0);
		activityId = getIntent().getStringExtra("activity_id");
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		surface.setOnClickListener(this);
		stopImage.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(this);
		myAnimation_Alpha.setAnimationListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.stop_image:
			playOrStop();
			break;
		case R.id.tv_back:
			mScreenObserver.stopScreenStateUpdate();
			finish();
			break;
		case R.id.tv_sure:
			mScreenObserver.stopScreenStateUpdate();
			sure();
			break;
		case R.id.surface:
			playOrStop();
			break;
		}
	}

	/**
	 * Does nothing if the file is gone. With an empty MovieItemManager list, a clip under 3000 ms
	 * only shows a toast. For example, 2500 ms with no items shows the toast, while 2500 ms with
	 * one item proceeds. Otherwise it passes the path, the duration in ms and the activity id on,
	 * then finishes.
	 */
	private void sure() {
		File file = new File(path);
		if (file.exists()) {
			int size = MovieItemManager.getInstance().itemLinkedList.size();
			if (size == 0 && player.getDuration() < 3000) {
				Toast.makeText(PlayActivity.this, R.string.toast_video_three,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(PlayActivity.this, VideoGlipActivity.class);
				i.putExtra("path", path);
				i.putExtra("duration", player.getDuration());
				i.putExtra("activity_id", activityId);
				startActivity(i);
				finish();
			}
		}

	}



	@Override
	public void onAnimationEnd(Animation animation) {
		// An AlphaAnimation without fillAfter snaps back to opaque when it ends, so the bars are
		// hidden explicitly here.
		titleState(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is in milliseconds because playVideo sets the max to the duration. Only user
		// drags seek, so updates from the progress thread never feed back into the player.
		File file = new File(path);
		if (!file.exists()) {
			titleState(View.VISIBLE);
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		} else {
			if (fromUser) {
				player.seekTo(progress);
			}
			// Reaching the end shows the bars again.
			if (progress == seekBar.getMax()) {
				titleState(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// A touch restarts the elapsed-time Timer and the seek bar thread and hides the play icon.
		handler.postDelayed(runnable, 1);
		stopImage.setVisibility(View.GONE);
		progress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekbar.getProgress();
		if (player != null && player.isPlaying()) {
			player.seekTo(progress);
		}
		// start runs whether or not the player was playing, so releasing the thumb always resumes
		// from the chosen position. A fresh stamp then schedules a new fade.
		player.start();
		player.seekTo(progress);
		progress();
		nowTime = System.currentTimeMillis();
		timeThread(nowTime);
	}

	/**
	 * 显示/隐藏 标题栏
	 */
	private void titleState(int _v) {
		if (rlHeadTitle != null && rlBottomTitle != null) {
			rlHeadTitle.setVisibility(_v);
			rlBottomTitle.setVisibility(_v);
		}
	}

	/**
	 * Sleeps 5 seconds on a background thread. The finally block sends the fade request even if
	 * the sleep is interrupted. Each call starts its own thread, and only the newest stamp takes
	 * effect.
	 */
	private void timeThread(final long nowTime) {
		new Thread() {
			public void run() {
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Bundle bundle = new Bundle();
					bundle.putLong("nowTime", nowTime);
					Message message = new Message();
					message.what = 1;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Toggles playback. Pausing shows the bars and the play icon and cancels the Timer, so the
	 * elapsed text stops changing until playback resumes.
	 */
	private void playOrStop() {
		MLog.e("", "----playOrStop--"+ player.isPlaying());
		if (!player.isPlaying()) {
			nowTime = System.currentTimeMillis();
			timeThread(nowTime);
			stopImage.setVisibility(View.GONE);
			try {
				player.start();
				handler.postDelayed(runnable, 1);
				progress();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			titleState(View.VISIBLE);
			stopImage.setVisibility(View.VISIBLE);
			player.pause();
			if (mTimer != null) {
				mTimer.cancel();
			}
		}
	}

	/**
	 * 播放视频
	 */
	private void playVideo() {
		try {
			nowTime = System.currentTimeMillis();
			timeThread(nowTime);
			// reset returns the player to the idle state that setDataSource needs. This works for
			// a new player and for one that onPause stopped.
			player.reset();
			player.setDataSource(path);
			player.setDisplay(surfaceHolder);
			// A synchronous prepare, so getDuration below is valid.
			player.prepare();
			MLog.e("", "position--playVideo--"+ ScreenObserver.position);
			// Resumes at the position saved by onPause or restored from preferences. Clearing it
			// afterwards makes the next fresh play start at 0.
			player.seekTo(ScreenObserver.position);
			player.start();
			tvAllTime.setText(getTime(player.getDuration()));
			ScreenObserver.position = 0;
			// The max is the duration in ms. For example, a 65000 ms clip gives max 65000 and
			// total "1:05".
			seekbar.setMax(player.getDuration());
			progress();
			handler.postDelayed(runnable, 1);
		} catch (Exception e) {
		}
	}

	public void progress() {
		new Thread() {
			public void run() {
				// Loops for as long as the player reports playing, so pause or stop ends the
				// thread. Each call starts another such thread.
				while (player.isPlaying()) {
					seekbar.setProgress(player.getCurrentPosition());
				}
			}
		}.start();
	}

	/**
	 * 转换时间
	 */
	private String getTime(int time) {
		// Example: 3723000 ms gives hour 1, minute 2, sec 3 and "1:02:03"; 65000 gives "1:05"; 7000
		// gives "00:07".
		String date = "";
		// Integer division truncates. For example, 59999 ms gives hour 0, minute 0, sec 59 and
		// "00:59".
		int hour = time / (60 * 60 * 1000);
		int minute = (time - hour * 60 * 60 * 1000) / (60 * 1000);
		int sec = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
		if (hour > 0) {
			if (minute < 10) {
				date = hour + ":0" + minute + ":" + (sec < 10 ? "0" : "") + sec;
			} else {
				date = hour + ":" + minute + ":" + (sec < 10 ? "0" : "") + sec;
			}
		} else if (minute > 0) {
			if (sec >= 0 && sec < 10) {
				date = minute + ":0" + sec;
			} else {
				date = minute + ":" + sec;
			}
		} else {
			if (sec >= 0 && sec < 10) {
				date = "00:0" + sec;
			} else {
				date = "00:" + sec;

			}
		}
		return date;
	}

	/**
	 * Both bars share one animation object with a 2000 ms fade.
	 */
	private void startAnim() {
		if (myAnimation_Alpha != null && rlBottomTitle != null
				&& rlHeadTitle != null) {
			myAnimation_Alpha.setDuration(2000);
			rlBottomTitle.startAnimation(myAnimation_Alpha);
			rlHeadTitle.startAnimation(myAnimation_Alpha);
		}
	}

	/**
	 * 计时器
	 */
	private void setTimerTask() {
		// A cancelled Timer cannot schedule again, so a new one replaces it. The task first fires
		// after 1 ms and then every 10 ms, each time posting message 0.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		}, 1, 10);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MLog.e("", "----surfaceCreated--" );
		// ScreenObserver.activity is false after screen-off or after onPause stopped a playing
		// player. In that case the new surface does not start playback by itself.
		if (ScreenObserver.activity) {
			playVideo();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MLog.e("", "----surfaceDestroyed--" );
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (player != null) {
			// Clearing activity2 here makes onRestoreInstanceState load the position from
			// preferences instead of saving it.
			if (ScreenObserver.activity) {
				MLog.e("", "position--onSaveInstanceState--"+ ScreenObserver.position);
				ScreenObserver.activity2 = false;
			}
			MLog.e("", "----onSaveInstanceState--" );
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		MLog.e("", "position--onRestoreInstanceState--"+ ScreenObserver.position);
		MLog.e("", "----onRestoreInstanceState--" );
		MLog.e("", "position--onRestoreInstanceState--"+ ScreenObserver.activity2);
		// If activity2 is true, the current static position is saved to "position". Otherwise it
		// is read back from preferences (default 0) and activity2 is set again.
		if (ScreenObserver.activity2) {
			editor.putInt("position", ScreenObserver.position);
			editor.commit();
			MLog.e("", "position--onRestoreInstanceState--"+ ScreenObserver.position);
		} else {
			ScreenObserver.position = sp.getInt("position", 0);
			ScreenObserver.activity2 = true;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		MLog.e("", "----onResume--" );
		if (ScreenObserver.activity) {
			// When not playing, playOrStop starts the player, so resuming continues playback.
			playOrStop();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The seek bar progress becomes the resume position. stop, unlike pause, needs playVideo's
		// reset and prepare before it can play again.
		ScreenObserver.position = seekbar.getProgress();
		if (player != null && player.isPlaying()) {
			ScreenObserver.activity = false;
			player.stop();
			MLog.e("", "----onPause--" );
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		clearData();
		MLog.e("", "----onDestroy--" );
		// Clearing activity3 stops the next screen-on callback from calling playVideo.
		ScreenObserver.activity3 = false;
		super.onDestroy();
	}

	/**
	 * 清除数据
	 */
	private void clearData() {
		MLog.e("", "----clearData--" );
		if (player != null) {
			player.release();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
