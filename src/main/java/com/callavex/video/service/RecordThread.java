package com.callavex.video.service;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;
import com.callavex.common.util.StringUtils;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.ui.ProgressView;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.io.File;
import java.util.List;

/**
 * 录制线程: owns the camera and the MediaRecorder of VideoRecorderActivity and runs the screen's
 * commands on its own looper (getHandler()):
 * 1 start a take (arg1 = the progress bar's width in pixels), 2 stop it, 5 switch camera,
 * 6 delete the last take (the first 6 marks it red on the progress bar, the second removes it),
 * 9 torch on/off.
 * It answers on the screen's handler: 3 when a take has begun; 12 every second with the take's
 * seconds (an Integer; 90 once the whole video has reached 90 seconds, which makes the screen stop
 * and go on); 4 with the total of all takes in milliseconds (a Long) when a take has ended; 13 when
 * the last take has been removed.
 * Each take is recorded into an mp4 of the video folder and appended to MovieItemManager as a
 * MovieMediaItem. The list and the progress bar are only touched on the screen's thread.
 */
public class RecordThread extends Thread {
    private static final String TAG = "RecordThread";

    private static final int RECORD_START = 1;
    private static final int RECORD_STOP = 2;
    private static final int RECORD_LAYOUT = 3;
    private static final int RECORD_END = 4;
    private static final int RECORD_SWITCH = 5;
    private static final int RECORD_REMOVE = 6;
    private static final int ONOFF_LIGHT = 9;
    private static final int RECORD_TIME = 12;
    private static final int RECORD_REMOVED = 13;

    /** 最长90秒 */
    private static final int MAX_SECONDS = 90;
    private static final long MAX_TOTAL = MAX_SECONDS * 1000L;

    private final Activity activity;
    private final SurfaceHolder surfaceHolder;
    private final Handler mainHandler;
    private final ProgressView progressView;
    private final MovieItemManager movieItemManager = MovieItemManager.getInstance();

    private final Object handlerLock = new Object();
    private Handler handler;

    // Camera and recorder; used under this object's lock
    private Camera camera;
    private int cameraId = -1;
    private MediaRecorder recorder;
    private boolean recorderStarted = false;
    private boolean torchOn = false;

    // The running take
    private volatile boolean recording = false;
    private String filePath;
    /** Start of the take: SystemClock.elapsedRealtime() for its length, wall clock as its stamp. */
    private long startTime;
    private long startStamp;
    private int progressWidth;
    /** Total of the earlier takes, read on the screen's thread when a take begins. */
    private volatile long earlierTotal = 0;

    /**
     * @param activity     the recorder screen
     * @param surfaceView  the preview view, shown through surfaceHolder
     * @param mainHandler  the screen's handler, which gets the replies
     * @param progressView the screen's progress bar
     */
    public RecordThread(Activity activity, SurfaceView surfaceView, SurfaceHolder surfaceHolder,
                        Handler mainHandler, ProgressView progressView) {
        super(TAG);
        this.activity = activity;
        this.surfaceHolder = surfaceHolder;
        this.mainHandler = mainHandler;
        this.progressView = progressView;

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        startPreview();
                        autoFocus();
                    }
                });
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The preview surface goes now, so the camera is let go at once
                closeCamera();
                if (RecordThread.this.activity.isFinishing()) {
                    getHandler().getLooper().quit();
                }
            }
        });
    }

    /**
     * The handler of this thread's looper; waits for the thread to set it up.
     */
    public Handler getHandler() {
        synchronized (handlerLock) {
            while (handler == null) {
                try {
                    handlerLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return handler;
        }
    }

    private void post(Runnable r) {
        Handler h = getHandler();
        if (h != null) {
            h.post(r);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (handlerLock) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case RECORD_START:
                            startTake(msg.arg1);
                            break;
                        case RECORD_STOP:
                            stopTake();
                            break;
                        case RECORD_SWITCH:
                            switchCamera();
                            break;
                        case RECORD_REMOVE:
                            removeLastTake();
                            break;
                        case ONOFF_LIGHT:
                            switchTorch();
                            break;
                        default:
                            break;
                    }
                }
            };
            handlerLock.notifyAll();
        }
        Looper.loop();
        closeCamera();
    }

    /**
     * 点击对焦: asks the camera to focus again.
     */
    public void setClickFocus() {
        post(new Runnable() {
            @Override
            public void run() {
                autoFocus();
            }
        });
    }

    // ---------------------------------------------------------------- camera

    private synchronized void openCamera() {
        if (camera != null) {
            return;
        }
        if (cameraId < 0) {
            // 默认后置摄像头
            cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            MLog.e(TAG, "camera " + cameraId + " can't be opened: " + e);
            camera = null;
            return;
        }
        try {
            camera.setDisplayOrientation(getOrientation(true));
        } catch (RuntimeException e) {
            MLog.e(TAG, "display orientation: " + e);
        }
        startPreview();
    }

    private synchronized void startPreview() {
        if (camera == null || recording) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            MLog.e(TAG, "preview: " + e);
        }
    }

    private synchronized void autoFocus() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    MLog.i(TAG, "自动对焦 " + success);
                    if (success) {
                        c.cancelAutoFocus();
                    }
                }
            });
        } catch (RuntimeException e) {
            MLog.e(TAG, "focus: " + e);
        }
    }

    private synchronized void closeCamera() {
        if (recording) {
            stopTake();
        }
        releaseRecorder();
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                MLog.e(TAG, "camera release: " + e);
            }
            camera = null;
            torchOn = false;
        }
    }

    private synchronized void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (recording || count < 2) {
            return;
        }
        closeCamera();
        cameraId = (cameraId + 1) % count;
        openCamera();
    }

    private synchronized void switchTorch() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
            if (modes == null || !modes.contains(mode)) {
                MLog.e(TAG, "flash mode " + mode + " not supported");
                return;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            torchOn = !torchOn;
        } catch (RuntimeException e) {
            MLog.e(TAG, "torch: " + e);
        }
    }

    /**
     * Degrees to turn the preview (forPreview) or the recorded video by, for the screen's rotation.
     */
    private int getOrientation(boolean forPreview) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            return 0;
        }
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            // the front preview is mirrored
            return forPreview ? (360 - result) % 360 : result;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    // ---------------------------------------------------------------- recording

    private synchronized void startTake(int width) {
        if (recording) {
            return;
        }
        progressWidth = width;
        openCamera();
        filePath = FileManager.getVideoFileDir() + "/" + FileManager.getFileName() + ".mp4";
        recorderStarted = startRecorder();
        startTime = SystemClock.elapsedRealtime();
        startStamp = System.currentTimeMillis();
        recording = true;
        if (!recorderStarted) {
            showFailure();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                earlierTotal = movieItemManager.getMovieTotalTime();
                progressView.setCurrentState(ProgressView.State.START);
                mainHandler.obtainMessage(RECORD_LAYOUT).sendToTarget();
            }
        });
        handler.postDelayed(tick, 1000);
    }

    /**
     * 计时: reports the take's seconds; ends the count at the 90 seconds of the whole video.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            long left = MAX_TOTAL - earlierTotal - elapsed;
            int seconds = left <= 0 ? MAX_SECONDS : (int) (elapsed / 1000);
            mainHandler.obtainMessage(RECORD_TIME, Integer.valueOf(seconds)).sendToTarget();
            if (left > 0) {
                handler.postDelayed(this, Math.min(1000 - elapsed % 1000, left));
            }
        }
    };

    private boolean startRecorder() {
        if (camera == null) {
            return false;
        }
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = getProfile();
            if (profile != null) {
                recorder.setProfile(profile);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOrientationHint(getOrientation(false));
            recorder.setOutputFile(filePath);
            Surface surface = surfaceHolder.getSurface();
            if (surface != null) {
                recorder.setPreviewDisplay(surface);
            }
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "recorder can't start: " + e);
            releaseRecorder();
            new File(filePath).delete();
            return false;
        }
    }

    /**
     * One profile for all takes (480P where the camera has it), so that they can be joined.
     */
    private CamcorderProfile getProfile() {
        int[] qualities = {CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_HIGH};
        for (int quality : qualities) {
            if (CamcorderProfile.hasProfile(cameraId, quality)) {
                return CamcorderProfile.get(cameraId, quality);
            }
        }
        return null;
    }

    private synchronized void stopTake() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(tick);
        final long length = SystemClock.elapsedRealtime() - startTime;
        final long takeStart = startStamp;
        final String path = filePath;
        // A take whose recorder didn't start was reported when it began
        boolean saved = recorderStarted;
        if (recorderStarted) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing usable was recorded
                MLog.e(TAG, "recorder stop: " + e);
                saved = false;
                new File(path).delete();
                showFailure();
            }
        }
        recorderStarted = false;
        releaseRecorder();
        startPreview();

        final boolean keep = saved;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressView.setCurrentState(ProgressView.State.PAUSE);
                if (keep) {
                    // The bar and the lists count at most 90 seconds in all
                    long duration = Math.min(length, MAX_TOTAL - earlierTotal);
                    float width = progressWidth > 0 ? progressWidth : progressView.getWidth();
                    MovieMediaItem item = new MovieMediaItem();
                    item.setId(StringUtils.randomString(6));
                    item.setmFilename(path);
                    item.setDuration(duration);
                    item.setPerPixel(movieItemManager.getPerPixel(width));
                    item.setStrTime(takeStart);
                    item.setEndTime(takeStart + duration);
                    movieItemManager.addMovieItem(item);
                    MLog.i(TAG, "take " + path + " " + duration + " ms");
                }
                mainHandler.obtainMessage(RECORD_END,
                        Long.valueOf(movieItemManager.getMovieTotalTime())).sendToTarget();
            }
        });
    }

    private synchronized void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.reset();
                recorder.release();
            } catch (RuntimeException e) {
                MLog.e(TAG, "recorder release: " + e);
            }
            recorder = null;
        }
        // Take the camera back from the recorder
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                MLog.e(TAG, "camera lock: " + e);
            }
        }
    }

    private void showFailure() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.video_record_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------------------------------------------------------- delete

    /**
     * 回删: the first call marks the last take red, the second removes it. The progress bar, which
     * redraws itself all the time, takes it off the list when it next draws and then calls back.
     */
    private void removeLastTake() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recording || movieItemManager.getMovieItemList().isEmpty()) {
                    return;
                }
                progressView.removeProgress(deleteCallback);
            }
        });
    }

    private final ProgressView.DeleteCallback deleteCallback = new ProgressView.DeleteCallback() {
        @Override
        public void onSuccess() {
            mainHandler.obtainMessage(RECORD_REMOVED).sendToTarget();
        }
    };
}
