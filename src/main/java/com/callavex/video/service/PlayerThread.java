/*
 * Plays a video with MediaPlayer on its own Looper thread, drawing into the given SurfaceHolder
 * and reporting to msgHandler. Once started, run creates the handler returned by getHandler. A
 * PLAY message reads "path" and the TimeLineView's axle time, then plays from the start with a
 * timed stop; a 0x05 message stops playback. prepare releases any earlier player before building a
 * new one, and both completion and error release it and post ENDPLAY with endPlayFlag and path.
 * Call setTimeLine before any PLAY message, since the handler reads the timeline.
 */
package com.callavex.video.service;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.callavex.common.util.MLog;
import com.callavex.video.ui.TimeLineView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlayerThread extends Thread {
	/**
	 * 播放;
	 */
	public static final int PLAY = 0x01;
	/**
	 * 结束播放
	 */
	public static final int ENDPLAY = 0x02;
	/**
	 * 当前播放的视频文件名
	 */
	public static final int CUURENTPATH = 0x03;
	/**
	 * 当前播放的位置
	 */
	public static final int CURRENTPOSTION = 0x04;
	private SurfaceView surfaceview;
	private SurfaceHolder surfaceHolder;
	/**
	 * msgHandler receives the CUURENTPATH, ENDPLAY and CURRENTPOSTION notifications;
	 * child_msgHandler is created in run and stays null until then.
	 */
	private Handler msgHandler;
	private Handler child_msgHandler;
	/**
	 * 当前视频位置
	 */
	int currentPostion;
	private final String TAG = "PlayerThread";
	private String path;
	private MediaPlayer mediaPlayer = null;

	private int secend;
	private HashMap<String, String> map = new HashMap<String, String>();

	private Object release_ob = new Object();
	private TimeLineView timeLine;

	/**
	 * 点击播放时间
	 */
	long clickTime;

	/**
	 * 视频总时长
	 */
	int duration=0;

	public PlayerThread(SurfaceView surfaceview, SurfaceHolder surfaceholder,Handler Handle) {

		this.surfaceview = surfaceview;
		this.surfaceHolder = surfaceholder;
		this.msgHandler = Handle;
		// 监听播放窗口
		initCallback();

	}

	public void setCurrentpostion(int currentPostion) {
		this.currentPostion = currentPostion;
	}
    /**
     * 绑定时间轴
     * @param timeLine
     */
	public void setTimeLine(TimeLineView timeLine) {
		this.timeLine = timeLine;
	}

	/**
	 * Returns null until run has created the handler, so callers have to wait until the thread is
	 * running.
	 */
	public Handler getHandler() {
		return child_msgHandler;
	}

	private void initCallback() {
		this.surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder,
					int format, int width, int height) {

			}
		});

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void run() {

		Looper.prepare();
		// Messages are handled on this thread, so playback started here is also stopped here.
		child_msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PLAY:
					Bundle bundle = msg.getData();
					int axleTime = timeLine.getAxleTime();
					play(bundle.getString("path"), 0, axleTime);
					break;
				// A 0x05 stop takes effect only when its startPlayTime equals the clickTime of the
				// latest timed play, so a stop scheduled for an earlier play does not cut off a
				// newer one.
				case 0X05:
					Bundle bundle1 = msg.getData();
					long startPlayTime = Long.valueOf((bundle1
							.getString("startPlayTime")));
					if (clickTime == startPlayTime) {
						stopPlayer();
					}
					break;
				}
			}
		};
		Looper.loop();

	}

	/**
	 * Plays from the beginning with no timed stop and leaves clickTime unchanged.
	 */
	public void play(String path) {
		
		this.path=path;
		MLog.i(TAG, "播放的视频路径 :" + path);
		try {
			if (path != null) {
				// If prepare fails with IOException, the player is released and set to null, so
				// getDuration throws here and the catch skips both start and notification.
				prepare();
				duration=mediaPlayer.getDuration();
				starPlayer();
				map.clear();
				map.put("path", path);
				sendMsgToHandle(msgHandler, CUURENTPATH, map);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	public void play(String path, int startTime, int axleTime) {
		this.path=path;
		MLog.i(TAG, "播放的视频路径 :" + path);
		try {
			if (path != null) {
				prepare();
				duration=mediaPlayer.getDuration();
				starPlayer();
				// clickTime stamps this play so that only a stop carrying the same value ends it.
				clickTime = System.currentTimeMillis();
				// The seek comes after start. The stop delay is axleTime minus startTime, so an
				// axle time of 5000 from PLAY's start of 0 gives 5000.
				mediaPlayer.seekTo(startTime);
				PlayerStopThread stopThread = new PlayerStopThread(getHandler(),
						clickTime, axleTime - startTime);
				stopThread.start();
				map.clear();
				map.put("path", path);
				sendMsgToHandle(msgHandler, CUURENTPATH, map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releases the player and clears the field under the release_ob lock. With no player it does
	 * nothing, which lets prepare always call it first.
	 */
	public void stopPlayer() {
		
		
		synchronized (release_ob) {
			try {
				if (mediaPlayer != null){
					// stop runs only while playing; reset and release run in both branches.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer.release();
					} else {
						mediaPlayer.reset();
						mediaPlayer.release();
					}
					mediaPlayer = null;
				}
			}
			catch( IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}

	private void starPlayer() {
		mediaPlayer.start();
	}

	/**
	 * 
	 * @param handle
	 * @param iType
	 *            (大于0) PlayerThread.PLAY/PlayerThread.ENDPLAY/PlayerThread.CUURENTPATH/
	 *            PlayerThread.CURRENTPOSTION
	 * 
	 * @param info
	 *            需要传递的数据
	 */
	public void sendMsgToHandle(Handler handle, int iType,
			Map<String, String> info) {
		// Every map entry is copied into the Bundle as a string, so the shared map can be cleared
		// and reused for the next message.
		Message threadMsg = handle.obtainMessage();
		threadMsg.what = iType;

		final Bundle threadbundle = new Bundle();
		threadbundle.clear();
		if (info != null) {
			for (Iterator i = info.keySet().iterator(); i.hasNext();) {
				Object obj = i.next();
				threadbundle.putString(obj.toString(), info.get(obj));

			}
		}

		threadMsg.setData(threadbundle);
		handle.sendMessage(threadMsg);
	}

	@SuppressWarnings("deprecation")
	private void prepare() {

		try {
			stopPlayer();
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopPlayer();
							map.clear();
							map.put("endPlayFlag", "true");
							map.put("path", path);
							sendMsgToHandle(msgHandler, ENDPLAY, map);

						}
					});

			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							stopPlayer();
							// The player is released here, so ENDPLAY is sent from this listener.
							map.clear();
							map.put("endPlayFlag", "true");
							map.put("path", path);
							sendMsgToHandle(msgHandler, ENDPLAY, map);
							// Returning true marks the error as handled, so MediaPlayer does not
							// also call the completion listener.
							return true;
						}

					});

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// path has to be set before prepare, which both play methods do first.
			mediaPlayer.setDataSource(path);
			mediaPlayer.setDisplay(surfaceHolder);
			// The synchronous prepare blocks this thread until the file is ready, so getDuration
			// is valid right after it.
			mediaPlayer.prepare();
		} catch (IOException e) {
			stopPlayer();
			e.printStackTrace();
		}
	}

	/**
	 * 当前是否播放
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

    /**
     * 发送当前播放的位置
     */
	public void setCurrentDuration() {
		// Needs a live player; the position is sent in milliseconds as a string under "postion".
		int current_position = mediaPlayer.getCurrentPosition();
		String position = (Integer.toString(current_position));
		map.clear();
		map.put("postion", position);
		sendMsgToHandle(msgHandler, CURRENTPOSTION, map);
	}
     /**
      * 获取视频总时长
      * @return
      */
	public int getDuration() {
		
		// Holds the value read when the last play started, or 0 before any play.
		return duration;
	}

}
