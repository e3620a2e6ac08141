/*
 * Drives camera preview and segmented video recording for a recording screen. Surface callbacks
 * open the back camera and start preview when the surface appears, autofocus when it changes, and
 * release everything when it is destroyed. After start(), run() installs a looper handler that
 * maps the RECORD_* command codes to actions; callers reach it through getHandler(). Each
 * start/stop pair writes one new MP4 file. Stopping reports the file name and duration in
 * milliseconds to the main handler with endType and to the ProgressView, then asks the media
 * scanner to index the file. Camera or release failures post errorType instead.
 */
package com.callavex.video1.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;
import com.callavex.video1.ui.ProgressView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordThread extends Thread {

	/**
	 * Sent as the message code when opening the camera, starting its preview or releasing
	 * resources throws. Such messages carry no data.
	 */
	public static final int errorType = 400;
	private static final String TAG = "RecordThread";

	private Context context;

	private long recordTime;

	private SurfaceView surfaceview;

	private SurfaceHolder surfaceHolder;

	private Handler child_msgHandler;
	private Handler m_msgHandler;

	/**
	 * The index used to reopen the camera while preparing and to step through cameras in
	 * switchCamera. Any value above 0 selects the 480P profile.
	 */
	private int cameraCurrentId = 0;

	// 锁开关
	private Object release_ob = new Object();
	/**
	 * Taken only around MediaRecorder.stop(), and always while release_ob is already held.
	 */
	private Object stop_ob = new Object();

	private MediaRecorder mediarecorder;// 录制视频的类
	private Camera mCamera;
	/**
	 * Long.MIN_VALUE marks "not recorded". stopProcess reports a segment only when both ends are
	 * set.
	 */
	private long startTime = Long.MIN_VALUE, endTime = Long.MIN_VALUE;

	/**
	 * Becomes true once a camera has been opened through surfaceCreated or switchCamera.
	 * prepareVideoRecorder hands the camera to MediaRecorder only when this is set.
	 */
	private boolean initCamera = false;
	private String filePath;

	private int numCamera;
	private int cameraId;

	private int iType;
	/**
	 * tmpTime is the last segment's length in milliseconds. totalTime adds up those lengths over
	 * all segments.
	 */
	long tmpTime = 0, totalTime = 0;
	private ProgressView progressView;

	boolean autoFocusSuccess = false;

	boolean isPreview = false;

	boolean lightflag = false;

	boolean ifRecord = false;

	public SurfaceView getSurfaceview() {
		return surfaceview;
	}

	public void setSurfaceview(SurfaceView surfaceview) {
		this.surfaceview = surfaceview;
	}

	/**
	 * Null until run() has prepared the looper and created the handler.
	 */
	public Handler getHandler() {
		return child_msgHandler;
	}

	public RecordThread(Context context, long recordTime,
			SurfaceView surfaceview, SurfaceHolder surfaceHolder,
			Handler msgHandler, int iType, ProgressView progressView) {
		super();
		this.context = context;
		this.recordTime = recordTime;
		this.surfaceview = surfaceview;
		this.surfaceHolder = surfaceHolder;
		this.m_msgHandler = msgHandler;

		this.iType = iType;
		this.progressView = progressView;

		// Surface callbacks run on the thread that owns the surface, not on this looper, yet share
		// mCamera and mediarecorder with it; the start, stop and release paths lock release_ob.
		initCallBack();
	}

	/**
	 * 摄像机初始化
	 */

	private void initCallBack() {

		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releaseMediaRecorder();
			}

			@TargetApi(9)
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The camera opens only when none is held, so a recreated surface reuses an
				// already open camera.
				if (mCamera == null) {

					numCamera = Camera.getNumberOfCameras();

					Camera.CameraInfo info = new Camera.CameraInfo();
					// Keeps the last back-facing index found. If no camera faces back, cameraId
					// stays 0.
					for (int i = 0; i < numCamera; i++) {
						Camera.getCameraInfo(i, info);
						if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { // 选择后置摄像头
							cameraId = i;
						}
					}
					try {
						mCamera = Camera.open(cameraId);
						initCamera();
						startViewCamera();
					} catch (Exception e) {
						e.printStackTrace();
						sendMsgToHandle(m_msgHandler, errorType, null);
					}
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (holder != null) {
					autoFocus();
				}

			}

		});
	}

	private void autoFocus() {

		if (mCamera != null) {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					MLog.i(TAG, "自动对焦=================" + success);
					autoFocusSuccess = success;
					// The focus lock is cancelled only after a successful focus. A failed attempt
					// leaves the camera in its focusing state.
					if (success) {
						camera.cancelAutoFocus();
					}
				}
			});
		}

	}

	/**
	 * Copies each map entry into the Bundle as a long keyed by the key's string. A null map sends
	 * a message that carries only the code.
	 */
	public void sendMsgToHandle(Handler handle, int iType, Map<String, Long> info) {
		Message threadMsg = handle.obtainMessage();
		threadMsg.what = iType;

		if (info != null) {
			Bundle threadbundle = new Bundle();
			threadbundle.clear();

			Iterator<String> i = info.keySet().iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				threadbundle.putLong(obj.toString(), info.get(obj));
			}
			threadMsg.setData(threadbundle);
		}

		handle.sendMessage(threadMsg);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		Looper.prepare();
		child_msgHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {

				case RECORD_START:

					startRecord();
					break;

				case RECORD_STOP:

					stopRecord();
					break;

				case RECORD_EDIT:

					intoEdit();
					break;

				case RECORD_SWITCH:

					switchCamera();
					break;

				case RECORD_REMOVE:

					progressView.removeProgress();
					break;

				case ONOFF_LIGHT:

					onOffLight();

				case RECORD_CLOSE:

					closeRecord();

					break;

				case CLICK_FOCUS:

					setClickFocus();

					break;
				}
			};
		};
		Looper.loop();
	}

	@SuppressLint("NewApi")
	private void initCamera() {
		try {
			initCamera = true;
		} catch (Exception e) {
			e.printStackTrace();
			initCamera = false;
		}
	}

	private void setClickFocus() {
		autoFocus();
	}

	/**
	 * 开始录制:
	 */
	public void startRecord() {

		MLog.i(TAG, "========RecordThread  =====startRecord=======");

		ifRecord = true;
		// Holding release_ob keeps a surface-destroyed release from tearing down the recorder
		// mid-start. Java monitors are reentrant, so the releaseMediaRecorder calls inside do not
		// deadlock.
		synchronized (release_ob) {
		try {
			if (prepareVideoRecorder()) {

				// Taken just before start(), so the measured segment includes the recorder's
				// start-up time.
				startTime = System.currentTimeMillis();

				mediarecorder.start();

				Message mainThreadMsg = m_msgHandler
						.obtainMessage(startType, 1, 1, filePath);
				m_msgHandler.sendMessage(mainThreadMsg);

				progressView.setCurrentState(ProgressView.State.START);

			} else {

				releaseMediaRecorder();

			}

		} catch (Exception e) {
			e.printStackTrace();

			releaseMediaRecorder();
		}
		}

	}

	private synchronized void closeRecord() {

	}

	private void intoEdit() {

	}

	/**
	 * 停止录制
	 */
	public void stopRecord() {

		MLog.i(TAG, "========RecordThread  =====stopRecord=======");

		synchronized (release_ob) {
		try {

			// With no recorder, endTime stays unset. In that case stopProcess returns without
			// sending endType.
			if (mediarecorder != null) {

				synchronized (stop_ob) {

					endTime = System.currentTimeMillis();

					mediarecorder.stop();

				}

			}

			// Releases only the recorder and keeps the camera open for the next segment.
			stopMediaRecorder();

		}

		catch (IllegalStateException e) {
			e.printStackTrace();

			endTime = System.currentTimeMillis();

			releaseMediaRecorder();
		} catch (Exception e) {
			e.printStackTrace();

			endTime = System.currentTimeMillis();

			releaseMediaRecorder();
		}
		}

		// The scan broadcast lets MediaStore queries, such as the paged video query, find the new
		// file.
		if (filePath != null) {
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + filePath));
			context.sendBroadcast(intent);
		}

	}

	@SuppressLint("NewApi")
	public boolean prepareVideoRecorder() {

		// Each preparation creates a fresh path, so every segment goes to its own file.
		filePath = FileManager.getVideoFileDir() + "/"
				+ FileManager.getFileName() + ".mp4";

		boolean mPrepareVideoRecorder = false;

		if (initCamera) {

			if (mCamera == null) {
				mCamera = Camera.open(cameraCurrentId);
				initCamera();
				startViewCamera();
			}

			// Preview is stopped and the camera unlocked so that MediaRecorder can take it over.
			// releaseMediaRecorder locks it again before release.
			mCamera.stopPreview();
			mCamera.unlock();

		}

		try {

			mediarecorder = new MediaRecorder();

			// Step 2: Set sources
			mediarecorder.setCamera(mCamera);

			mediarecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Step 3: Set a CamcorderProfile

			int cameraINt;

			// For example, after one switch cameraCurrentId is 1 and recording uses 480P. At 0 it
			// uses QUALITY_HIGH.
			if (cameraCurrentId > 0) {
				cameraINt = CamcorderProfile.QUALITY_480P;
			} else {
				cameraINt = CamcorderProfile.QUALITY_HIGH;
			}
			mediarecorder.setProfile(CamcorderProfile.get(cameraINt));

			// Step 4: Set output file
			mediarecorder.setOutputFile(filePath);

			// Step 5: Set the preview output
			mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());

			// Step 6: Prepare configured MediaRecorder

			try {

				mediarecorder.prepare();

				mPrepareVideoRecorder = true;

			} catch (IllegalStateException e) {

				MLog.d("RecordThread",
						"IllegalStateException preparing MediaRecorder: "
								+ e.getMessage());

				// This frees both recorder and camera. The releaseMediaRecorder that startRecord
				// calls next finds both null and does nothing with them.
				releaseMediaRecorder();

				return false;

			} catch (IOException e) {

				MLog.d("RecordThread",
						"IOException preparing MediaRecorder: " + e.getMessage());

				releaseMediaRecorder();

				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			MLog.i(TAG, "E======" + e.toString());
			releaseMediaRecorder();
		}

		return mPrepareVideoRecorder;
	}

	@SuppressLint("NewApi")
	private void switchCamera() {

		ifRecord = true;

		try {

			if (mCamera != null) {

				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				isPreview = false;

			}

			/* Open the next camera */
			mCamera = Camera.open((cameraCurrentId + 1) % numCamera);
			cameraCurrentId = (cameraCurrentId + 1) % numCamera;
			MLog.i(TAG, "是否前置:" + cameraCurrentId);
			initCamera();
			startViewCamera();

			initCamera = true;

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startViewCamera() {

		try {
			mCamera.setPreviewDisplay(surfaceHolder);
			mCamera.startPreview();

		} catch (IOException e) {
			// If the preview surface cannot be attached, the camera is released and mCamera
			// becomes null.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		isPreview = true;
	}

	private void onOffLight() {

		// The torch is toggled from the stored flag rather than from the camera's current flash
		// mode.
		if (!lightflag) {

			turnLightOn(mCamera);

		} else {

			turnLightOff(mCamera);
		}

	}

	private void stopMediaRecorder() {

		try {

			synchronized (release_ob) {

				if (mediarecorder != null) {

					// clear recorder configuration

					MLog.i(TAG,
							"release_currentThread"
									+ Thread.currentThread().getId());

					mediarecorder.reset();
					mediarecorder.release();
					mediarecorder = null;

				}

				stopProcess();

			}

		} catch (Exception e) {
			e.printStackTrace();

			sendMsgToHandle(m_msgHandler, errorType, null);
		}
	}

	private void releaseMediaRecorder() {

		try {
			synchronized (release_ob) {

				if (mediarecorder != null) {
					// clear recorder configuration

					MLog.i(TAG,
							"release_currentThread"
									+ Thread.currentThread().getId());

					mediarecorder.reset();
					mediarecorder.release();
					mediarecorder = null;

				}

				// lock() takes the camera back from MediaRecorder before preview is stopped and
				// the camera released.
				if (mCamera != null) {
					mCamera.lock();
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;

					isPreview = false;
				}

				stopProcess();
			}

		} catch (Exception e) {
			e.printStackTrace();

			sendMsgToHandle(m_msgHandler, errorType, null);
		}
	}

	private void stopProcess() {

		// For example, releasing after a failed start leaves endTime unset, so no endType message
		// is sent.
		if (startTime == Long.MIN_VALUE || endTime == Long.MIN_VALUE)
			return;

		getVedioRecordTime();
		// Both times are reset after use, so a second release in a row does not report the same
		// segment twice.
		startTime = Long.MIN_VALUE;
		endTime = Long.MIN_VALUE;

		progressView.setCurrentState(ProgressView.State.PAUSE);
		// The duration is in milliseconds. For example, a start at 1000 and an end at 4500 gives
		// 3500.
		progressView.putProgressList((int) tmpTime);

		Bundle bundle = new Bundle();
		bundle.putString("mFilename", filePath);
		bundle.putInt("timeLine", (int) tmpTime);

		// The message's obj is the Bundle with the file name and duration, and both args are 1.
		Message mainThreadMsg = m_msgHandler.obtainMessage(endType, 1, 1,
				bundle);
		m_msgHandler.sendMessage(mainThreadMsg);

	}

	public void getVedioRecordTime() {

		if (startTime != Long.MIN_VALUE && endTime != Long.MIN_VALUE)

			tmpTime = endTime - startTime;

		totalTime = totalTime + tmpTime;

	}

	private void turnLightOn(Camera mCamera) {

		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters != null) {
				List<String> flashModes = parameters.getSupportedFlashModes();
				if (flashModes != null) {
					String flashMode = parameters.getFlashMode();
					// Nothing changes when the torch is already on. If the torch is unsupported,
					// the flag stays false and an error is logged.
					if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
						if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							mCamera.setParameters(parameters);
							lightflag = true;
						} else {
							lightflag = false;
							MLog.e(TAG, "FLASH_MODE_OFF not supported");
						}
					}
				}
			}
		}
	}

	private void turnLightOff(Camera mCamera) {

		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters != null) {
				List<String> flashModes = parameters.getSupportedFlashModes();
				String flashMode = parameters.getFlashMode();
				// Acts only when the flash is not already off. The flag is cleared whether or not
				// the off mode is supported.
				if (flashModes != null && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(parameters);
						lightflag = false;
					} else {
						lightflag = false;
						MLog.e(TAG, "FLASH_MODE_OFF not supported");
					}
				}
			}
		}
	}

	public enum RecorderState {

		PRESS(1),

		LOOSEN(2),

		CHANGE(3),

		SUCCESS(4);

		/**
		 * Finds the constant with the matching number and falls back to PRESS. For example, 3
		 * gives CHANGE and 7 gives PRESS.
		 */
		static RecorderState mapIntToValue(final int stateInt) {
			for (RecorderState value : RecorderState.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}
			return PRESS;
		}

		private int mIntValue;

		RecorderState(int intValue) {
			mIntValue = intValue;
		}

		int getIntValue() {
			return mIntValue;
		}
	}

	/**
	 * The RECORD_*, ONOFF_LIGHT and CLICK_FOCUS values are commands for the handler from
	 * getHandler(). startType and endType are codes this thread sends to the main handler.
	 */
	public static final int RECORD_init = 0;

	public static final int RECORD_START = 1;

	public static final int RECORD_STOP = 2;

	public static final int startType = 3;

	public static final int endType = 4;

	public static final int RECORD_SWITCH = 5;

	public static final int RECORD_REMOVE = 6;

	public static final int RECORD_CLOSE = 7;

	public static final int RECORD_EDIT = 8;

	public static final int ONOFF_LIGHT = 9;

	public static final int RECORD_TIME = 10;

	public static final int CLICK_FOCUS = 11;
}
