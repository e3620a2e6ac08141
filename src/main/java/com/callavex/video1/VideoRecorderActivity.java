/*
 * Records one video take on a landscape, fullscreen screen, kept awake by a wake lock, and hands
 * the result to the publish screen. A RecordThread built in initView does the capture work, and
 * the activity drives it by sending numbered messages to that thread's handler: what=1 to start, 2
 * to stop, 5 to switch camera, 7 on close, 9 for the light and 11 for preview or tips taps.
 * Replies come back through mHandler: what=3 carries the output path, what=4 a Bundle describing
 * the finished take, and a separate one-second timer thread posts what=10 ticks that count recLen.
 * The fields isRecording, start, recLen and timerGen are shared between these paths. A stop reply
 * for a take longer than three seconds replaces MovieItemManager's list with that clip, opens
 * VideoPublish1Activity and finishes this screen.
 */
package com.callavex.video1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.video.VideoGallery1Activity;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;
import com.callavex.video1.service.RecordThread;
import com.callavex.video1.ui.ProgressView;

/**
 * 录制视频类，项目中关键核心的类（自定义surfaceview的使用）
 */

public class VideoRecorderActivity extends BaseActivity implements
        ViewTreeObserver.OnGlobalLayoutListener {
    private final String TAG = VideoRecorderActivity.class.getSimpleName();
    /**
     * Tag for the screen-bright wake lock taken in both onCreate and onResume.
     */
    private static final String CLASS_LABEL = "RecordActivity";

    private ImageButton imgBtnClose;// 关闭
    private ImageButton imgBtnSwitchCamerae;// 切换摄像头
    private ImageButton imgBtnRecTips;// 一键开拍
    private ImageButton imgBtnLight; // 灯光
    private ImageButton imgBtnLib; // 相册
    private RelativeLayout rlRec;
    private TextView tvRecorSecond;
    private RelativeLayout sfContent;
    private ImageView guideFilm;// 首次开拍引导

    private SurfaceHolder mSurfaceHolder;
    private PowerManager.WakeLock mWakeLock;
    private SurfaceView mSurfaceView;

    private ProgressView progressView;

    /**
     * Chooses between start and stop in recdord, and is polled by the timer thread to know when to
     * exit.
     */
    private boolean isRecording = false; // MediaRecorder状态
    /**
     * Filled by the what=3 reply from the record thread and copied into release as its URL.
     */
    private String filePath = ""; // 录制好,待发布的视频路径
    /**
     * Built in preInit with the activity id; later gets URL, length in seconds and flag 1 before
     * going to the publish or gallery screen.
     */
    private Release release;
    private Handler mHandler;

    /**
     * Holds the launch intent after preInit, then is overwritten by each outgoing intent.
     */
    private Intent intent;
    String activity_id = "";
    private AlertDialog dialog;
    private Context mContext;
    /**
     * Close-confirmation dialog, read by itemsOnClick to dismiss itself.
     */
    AlertDialog dlg;
    /**
     * Created and started in initView; every camera command from this screen goes through its
     * getHandler().
     */
    RecordThread recordTrhead;
    /**
     * Only read when constructing RecordThread and never assigned in this class, so the thread
     * receives 0.
     */
    private long recordTime; // 新建线程时，用于记录的已录时长

    /**
     * 录制结束dialog确定取消监听
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // OK dismisses and calls onBackPressed, which leaves only once the guide is dismissed and
        // recLen is 0; cancel just dismisses.
        public void onClick(View v) {
            switch (v.getId()) {
                // 确定
                case R.id.dialog_button_ok:
                    dlg.dismiss();
                    onBackPressed();
                    break;
                // 取消
                case R.id.dialog_button_cancel:
                    dlg.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        // Releases the wake lock, resets the counter and progress, and stops any take, leaving the
        // screen idle for onResume.
        super.onPause();
        MLog.i(TAG, "...onPause...");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        // Zeroing recLen before the stop is sent means the later what=4 reply fails its recLen > 3
        // test, so a take cut short by pausing is not published; a trailing tick can raise it to 1
        // at most.
        recLen = 0;
        progressView.clearProgress();

        endVideoThread();
        progressView.setCurrentState(ProgressView.State.PAUSE);
        isRecording = false;
    }

    @Override
    protected void onResume() {
        // On the first start the lock from onCreate is still held, so it is only reacquired after
        // onPause released it.
        MLog.i(TAG, "...onResume...");
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    CLASS_LABEL);
            mWakeLock.acquire();
        }

        progressView.clearProgress();
        // Restores the idle controls and resets recLen to 0 and the seconds label.
        visibleGone(true);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MLog.i(TAG, "...onDestroy...");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the guide preference is still true (default true); after that it
        // works only when nothing is being counted, e.g. recLen 5 keeps the user here.
        if (PreferencesUtils.getBoolean(this, "guide_film",	true)) {
        } else {
            if (recLen == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the title feature is requested before setContentView, and initHandler
        // runs before initView so RecordThread is given a non-null mHandler; setListener comes
        // last because it needs the views and the thread.
        super.onCreate(savedInstanceState);
        // 设置全屏、无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置屏幕方向为横向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.video_recorder1);

        // 隐藏状态栏
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        // Lets the window lay out past the system decorations for a true fullscreen preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // 获取wake lock，保持屏幕常亮
        final PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Acquired here for the first start; onResume skips it because the field is then non-null.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CLASS_LABEL);
        mWakeLock.acquire();

        // activity_id may be null if the launching intent has no such extra; it is copied as is
        // into Release.
        preInit();
        initHandler();
        initView();
        setListener();
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public void preInit() {
        intent = getIntent();
        // 活动ID
        activity_id = intent.getStringExtra("activity_id");

        release = new Release();
        release.setActivity_id(activity_id);
        // 上下文
        mContext = context;
    }

    @Override
    public void loadData() {

    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // Created on the main thread in onCreate, so messages from the record and timer threads
        // are handled on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // 时间累加
                    case 10:

                        // Each tick adds one second; the label shows values up to 90 and at
                        // exactly 90 the take is stopped with a toast.
                        recLen++;

                        if (recLen <= 90) {
                            tvRecorSecond.setText("" + recLen);
                        }
                        if (recLen == 90) {
                            ToastUtil.showToast(mContext, getString(R.string.toast_video_nineth));
                            endVideoThread();
                        }
                        // 超过90s,录制结束
                        // The record thread's stop message (case 4) adds and publishes the take,
                        // so this tick only keeps the length at 90.
                        if (recLen > 90 && start > 0){
                            // Example: tick 90 shows "90" and sends stop; the one trailing tick
                            // makes 91 and is pulled back to 90 while start is still 1.
                            recLen = 90;
                        }
                        break;
                    // 录制中界面
                    case 3:
                        // The record thread reports that capture began, with the file path in
                        // msg.obj.
                        recorderIngView(msg);
                        break;
                    // 正在录制判断 < 3s，> 3s
                    case 4:
                        // Needs a start issued and not yet consumed plus more than three ticks;
                        // e.g. a stop reply at recLen 3 does nothing, while recLen 4 publishes.
                        if (start > 0 && recLen > 3) {
                            // The take (file and length in ms) is the only clip that publishing
                            // previews and merges.
                            MovieItemManager.getInstance().clearMovieList();
                            Bundle take = (Bundle) msg.obj;
                            // The clip gets a random six-character id and the file name from the
                            // reply bundle.
                            MovieMediaItem item = new MovieMediaItem(StringUtils.randomString(6),
                                    take.getString("mFilename"));
                            item.setDuration(take.getInt("timeLine"));
                            MovieItemManager.getInstance().addMovieItem(item);
                            getStopData();
                            // Clearing start keeps a duplicate stop reply from publishing the take
                            // twice.
                            start = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 正常录制结束回传
     */
    private void getStopData() {
        //录制结束打点
        MobclickAgent.onEvent(mContext, "shooting_next_hits");
        if (filePath != null) {
            //录制后，更新系统媒体库
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
        }
        release.setTime(recLen);
        intent = new Intent(this, VideoPublish1Activity.class);
        release.setFlag(1);// 拍摄状态
        intent.putExtra("release", release);
        startActivity(intent);
        finish();
    }

    @Override
    public void initView() {
        guideFilm = (ImageView) this.findViewById(R.id.guide_film);
        if(PreferencesUtils.getBoolean(this, "guide_film", true)){
            guideFilm.setVisibility(View.VISIBLE);
        }
        sfContent = (RelativeLayout) this.findViewById(R.id.fl_video_sf_content);
        // 刻度进度条
        progressView = (ProgressView) this.findViewById(R.id.recorder_progress1);

        imgBtnClose = (ImageButton) this.findViewById(R.id.imgBtn_rec_close1);
        imgBtnSwitchCamerae = (ImageButton) this.findViewById(R.id.imgBtn_rec_switch_camera1);
        imgBtnRecTips = (ImageButton) this.findViewById(R.id.imgBtn_rec_tips1);
        rlRec = (RelativeLayout) this.findViewById(R.id.rl_rec_rec1);
        tvRecorSecond = (TextView) this.findViewById(R.id.tv_rec_second);
        imgBtnLib = (ImageButton) this.findViewById(R.id.imgBtn_rec_lib1);
        imgBtnLight = (ImageButton) this.findViewById(R.id.imgBtn_rec_light1);
        mSurfaceView = (SurfaceView) this.findViewById(R.id.sf_recorder1);
        mSurfaceHolder = mSurfaceView.getHolder();

        // 初始化录制线程
        recordTrhead = new RecordThread(this, recordTime, mSurfaceView, mSurfaceHolder, mHandler, 0, progressView);
        recordTrhead.start();
    }

    @Override
    public void setListener() {
        // 首次开拍引导
        guideFilm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                PreferencesUtils.putBoolean(VideoRecorderActivity.this, "guide_film", false);
            }
        });
        // 刻度进度条--监听进度条宽
        progressView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // 预览区域点击
        sfContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Obtaining the message from the thread's handler targets it at the record
                // thread's queue.
                Message mainThreadMsg = recordTrhead.getHandler().obtainMessage(11);
                recordTrhead.getHandler().sendMessage(mainThreadMsg);
            }
        });
        // 一键开拍
        imgBtnRecTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message mainThreadMsg = recordTrhead.getHandler().obtainMessage(11);
                recordTrhead.getHandler().sendMessage(mainThreadMsg);
            }
        });
    }

    /**
     * 点击事件
     *
     * @param view
     */
    public void imgBtnOnClick(View view) {
        // 连续点击时忽略
        if (Utils.continuousClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.imgBtn_rec_close1:// 关闭
                close();
                break;
            case R.id.rl_rec_rec1:// 开始开拍 or 停止开拍
                recdord();
                break;
            case R.id.imgBtn_rec_lib1:// 相册
                lib();
                break;
            case R.id.imgBtn_rec_switch_camera1:// 切换摄像头
                switchCamera();
                break;
            case R.id.imgBtn_rec_light1:// 灯光
                light();
                break;
            default:
                break;
        }
    }

    /**
     * 判断sdcard空间大小
     * @return true:小于100M;false:大于100M
     */
    private boolean valSize() {
        // Returns true when the stored "sdSize" value is below 100, which blocks recording in
        // recdord and shows sdMiniSize instead.
        boolean flag = false;
        long fileSize = 0;
        fileSize = PreferencesUtils.getLong(this, "sdSize");
        if( fileSize < 100L) {
            MLog.i(TAG, "空间不足" + fileSize);
            flag = true;
        }
        return flag;
    }

    /**
     * 关闭
     */
    private void close() {
        // 关闭页面打点
        MobclickAgent.onEvent(mContext, "imgBtn_rec_close1");
        if (recordTrhead != null) {
            // Sends what=7 to the record thread before closing or asking to confirm.
            Message mainThreadMsg = recordTrhead.getHandler().obtainMessage(7);
            recordTrhead.getHandler().sendMessage(mainThreadMsg);

        }
        // recCount is never reset in this class, so once a take has been started every later close
        // asks for confirmation.
        if (recCount > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.tv_video_dialog_title));
            dlg = DialogUtils.creatDialog(VideoRecorderActivity.this,
                    1, bundle, itemsOnClick);
        } else {
            finish();
        }
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {

        // Sends what=5 with both arguments 1 to the record thread.
        Message mainThreadMsg = recordTrhead.getHandler().obtainMessage(5, 1,
                1, null);
        recordTrhead.getHandler().sendMessage(mainThreadMsg);
    }

    /**
     * 开始/停止拍摄
     */
    private void recdord() {

        // Start hides the controls, bumps both counters and starts capture and timer; stop is
        // refused at recLen 3 or less, e.g. 3 shows a toast and keeps recording while 4 stops.
        if (!valSize()) {//大于100M
            if (!isRecording) {// 开始录制
                visibleGone(false);
                recCount++;
                shootCount++;
                startVedioThread();
            } else {// 结束录制
                // 小于3秒提示
                if (recLen <= 3) {
                    ToastUtil.showToast(mContext, getString(R.string.toast_video_three));
                    return;
                }
                // Disabling the record button stops a second tap from sending another stop while
                // the reply is pending.
                rlRec.setFocusable(false);
                rlRec.setClickable(false);
                endVideoThread();

            }
            // 开始录制打点
            MobclickAgent.onEvent(mContext, "shooting_startshooting_hits");

        } else {
            sdMiniSize();
        }
    }

    /**
     * 小于100M弹框
     */
    private void sdMiniSize() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.toast_video_sdmini_size));
        // The dialog is kept in a field so its own listener can dismiss it; OK also sets miniSize.
        dialog = DialogUtils.creatDialog(VideoRecorderActivity.this, 1, bundle, new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    // 确定
                    case R.id.dialog_button_ok:
                        dialog.dismiss();
                        miniSize = true;
                        break;
                    // 取消
                    case R.id.dialog_button_cancel:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 灯光
     */
    private void light() {

        // Sends what=9 with both arguments 1 to the record thread.
        Message mainThreadMsg = recordTrhead.getHandler().obtainMessage(9, 1, 1,
                null);
        recordTrhead.getHandler().sendMessage(mainThreadMsg);
    }

    /**
     * 相册
     */
    private void lib() {
        // Opens the gallery with the same activity id and release; this screen is not finished.
        intent = new Intent(this, VideoGallery1Activity.class);
        intent.putExtra("activity_id", activity_id);
        intent.putExtra("release", release);
        startActivity(intent);

        // 相册打点
        MobclickAgent.onEvent(mContext, "shooting_localuploads_hits");
    }

    /**
     * 判断录制状态或停止状态 flag: true:停止;false:录制
     *
     */
    private void visibleGone(boolean flag) {
        // true gives the idle state: all five controls visible, idle button image, recLen 0 and
        // the counter hidden; false gives the recording state.
        int visibleGone;
        if (flag) {
            visibleGone = View.VISIBLE;
            rlRec.setBackgroundResource(R.drawable.btn_rec_rec);
            recLen = 0;
            tvRecorSecond.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the layout positions of the hidden controls.
            visibleGone = View.INVISIBLE;
            rlRec.setBackgroundResource(R.drawable.btn_recording);
            tvRecorSecond.setVisibility(View.VISIBLE);
        }
        imgBtnRecTips.setVisibility(visibleGone);
        imgBtnClose.setVisibility(visibleGone);
        imgBtnSwitchCamerae.setVisibility(visibleGone);
        imgBtnLib.setVisibility(visibleGone);
        imgBtnLight.setVisibility(visibleGone);
    }

    /**
     * 录制中界面操作
     *
     * @param msg
     */
    private void recorderIngView(Message msg) {
        // The path from the what=3 reply is stored both here and in release for publishing.
        filePath = (String) msg.obj;
        release.setUrl(filePath);
        rlRec.setBackgroundResource(R.drawable.btn_recording);
        tvRecorSecond.setVisibility(View.VISIBLE);
    }

    // 开始拍摄
    int recCount = 0;
    // 计数是否有拍摄
    int shootCount = 0;
    // 磁盘空间过小
    boolean miniSize = false;

    /**
     * 1 from startVedioThread until a published what=4 reply sets it back to 0; it gates
     * publishing and the 90-second clamp.
     */
    int start = 0;
    // 已拍摄时长(录制时长)
    int recLen = 0;
    // 当前一秒定时器的编号
    volatile int timerGen = 0;

    /**
     * 点击一键开拍,启动录制线程
     */
    private void startVedioThread() {

        // start is set even when already recording, but only a non-recording call sends what=1 and
        // spawns a timer.
        start = 1;
        if (!isRecording) {
            isRecording = true;

            Message mainThreadMsg = recordTrhead.getHandler().obtainMessage(1, 1, 1,
                    null);
            recordTrhead.getHandler().sendMessage(mainThreadMsg);
            // 设置1秒的定时器
            final int gen = ++timerGen;
            new Thread() {
                @Override
                public void run() {
                    // The loop sends a tick before checking isRecording, so one more tick usually
                    // arrives after recording stops. Case 10 holds the length at 90 for the tick
                    // after 90. A timer replaced by a newer one stops without sending.
                    while (true) {
                        try {
                            Message message = new Message();
                            // Sleeping before sending makes the first tick arrive about a second
                            // after start.
                            Thread.sleep(1000);
                            if (gen != timerGen) {
                                break;
                            }
                            message.what = 10;
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!isRecording) {
                            // Break alone ends the loop; the thread then finishes.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                };

            }.start();

        }

    }

    /**
     * 停止录制,停止录制该段视频
     */
    private void endVideoThread() {
        // mHandler is set in onCreate, so this runs once setup has finished; the take is published
        // later, only when the thread replies with what=4.
        if (mHandler != null) {
            Message mainThreadMsg = recordTrhead.getHandler().obtainMessage(2, 1, 1,
                    null);
            recordTrhead.getHandler().sendMessage(mainThreadMsg);
            isRecording = false;
        }

    }

    /**
     * Last measured pixel width of the progress view.
     */
    int proWidth = 0;
    @Override
    public void onGlobalLayout() {

        // Runs on every layout pass because the listener is never removed, so the progress view
        // always gets its current full width.
        proWidth = progressView.getWidth();
        progressView.setPerSecProgress(proWidth);
    }
}
