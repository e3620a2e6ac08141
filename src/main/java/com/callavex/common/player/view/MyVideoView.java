/*
 * Extends VideoView to report surface creation and destruction, view size changes and buffering
 * progress to listeners the caller sets. init, run from every constructor, adds a SurfaceHolder
 * callback and installs an internal prepared listener through super. The overridden
 * setOnPreparedListener only stores the caller's listener, which the internal one calls after
 * attaching the stored buffering listener to the MediaPlayer.
 */
package com.callavex.common.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

/**
 * 播放控件：在VideoView之上通知画面的创建、销毁和尺寸变化，并可监听缓冲进度。
 */
public class MyVideoView extends VideoView {

	/**
	 * 播放画面（Surface）创建、销毁时回调
	 */
	public interface SurfaceCallback {
		void onSurfaceCreated();

		void onSurfaceDestroyed();
	}

	/**
	 * 控件尺寸变化时回调
	 */
	public interface MySizeChangeListener {
		void doMyThings();
	}

	private SurfaceCallback surfaceCallback;
	private MySizeChangeListener sizeChangeListener;
	/**
	 * Read only inside onPrepared, so a listener set after the player is prepared reaches it only
	 * at the next prepare.
	 */
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnPreparedListener preparedListener;

	public MyVideoView(Context context) {
		super(context);
		init();
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// surfaceChanged is left empty; size changes are reported through onSizeChanged instead.
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (surfaceCallback != null) {
					surfaceCallback.onSurfaceCreated();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (surfaceCallback != null) {
					surfaceCallback.onSurfaceDestroyed();
				}
			}
		});
		// The player is only reachable once prepared, so the buffering listener is attached then.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Passes the stored listener even when it is null, so clearing it before a new
				// prepare also clears it on the new player.
				mp.setOnBufferingUpdateListener(bufferingUpdateListener);
				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
			}
		});
	}

	public void setOnSfCallbackListener(SurfaceCallback callback) {
		this.surfaceCallback = callback;
	}

	public void setMySizeChangeListener(MySizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	/**
	 * 缓冲进度监听，播放器准备好后生效
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		this.bufferingUpdateListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fires on every size change, including the first layout from zero size.
		if (sizeChangeListener != null) {
			sizeChangeListener.doMyThings();
		}
	}
}
