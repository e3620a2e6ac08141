/*
 * Records a video as a series of segments over a camera preview, with a progress bar and a seconds
 * counter. Capture runs in a RecordThread: this screen sends it numbered messages through its
 * handler (1 starts and carries the progress width, 2 stops, 5 and 6 come from the camera-switch,
 * delete and dustbin buttons). The thread reports back through mHandler with elapsed seconds (12),
 * the recording layout (3) and totals (4, 13). Recorded segments live in the MovieItemManager
 * singleton, and its total length gates the next, delete and library buttons. Two first-run guide
 * overlays, stored as preferences, block every button until both are closed.
 */
package com.callavex.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.MainActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.video.local.SelectVideoActivity2;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.service.RecordThread;
import com.callavex.video.ui.ProgressView;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish1Activity;

/**
 * Implements OnGlobalLayoutListener so it can measure the progress bar once layout has run, and
 * again on every later layout pass.
 */
public class VideoRecorderActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    private final String TAG = "VideoRecorderActivity";
    private static final String CLASS_LABEL = "RecordActivity";

    /**
     * record() ignores a tap that comes within 2000 ms of the last accepted one. After a stop, the
     * accepted time is moved back 1000 ms, so the next start needs only 1000 ms.
     */
    private static final long CLICK_INTERVAL = 2000;
    private long lastTimeClick = 0;
    /**
     * RECORD_LAYOUT is a message code from the recording thread. MIN_SIZE is in seconds and is
     * compared against milliseconds as MIN_SIZE * 1000 = 3000.
     */
    private static final int RECORD_LAYOUT = 3;
    private static final int MIN_SIZE = 3;
    /**
     * The cap is compared as RECORD_SECOND * 1000 = 90000 ms of total recorded length.
     */
    private static final int RECORD_SECOND = 90;// 视频拍摄最大时间（秒）
    /**
     * The message with this code carries the elapsed seconds as an Integer in obj.
     */
    private static final int RECORD_VIDEO = 12;

    /**
     * Set before the start message is sent and cleared before the stop message. This means
     * repeated start or stop calls send only one message per change.
     */
    private boolean isRecording = false;
    /**
     * The last second count received from the thread. record() refuses to stop while it is below
     * 3.
     */
    private int recLen = 0;
    // 进度条宽度，录制时传给录制线程
    int progressWidth = 0;

    private ImageButton imgBtnClose;
    private ImageButton imgBtnNext;
    private ImageButton imgBtnLib;
    private ImageButton imgBtnDelete;
    private ImageButton imgBtnDustbin;
    private ImageButton imgBtnSwitchCamerae;
    private ImageButton imgBtnRecTips;
    private RelativeLayout rlRec;
    private TextView tvRecordSecond;
    private ProgressView progressView;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView guideImageView;
    private Button closeBtn1;
    private Button closeBtn2;
    boolean miniSize = false;
    private PowerManager.WakeLock mWakeLock;

    private Intent intent;

    /**
     * Created in preInit with the activity id, then filled with duration and time in next().
     */
    private Release release;
    private RecordThread recordThread;
    private MovieItemManager movieItemManager;
    private AlertDialog dialog;
    /**
     * Replaced by the intent extra in preInit, which yields null when the extra is absent.
     */
    private String activity_id = "";

    private Context mContext;
    private RelativeLayout sfContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing and then adding FLAG_FULLSCREEN leaves the window fullscreen.
        // FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.video_camera);
        // Order matters: loadData uses the buttons from initView and the manager from preInit, and
        // setListener needs the views from initView.
        preInit();
        initView();
        loadData();
        setListener();

        // Registering with AppManager is what lets the later AppManager.finishActivity(this) calls
        // close this screen.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MLog.e("VideoGlipActivity","拍摄界面");
        // Runs on every return to the foreground. If segments exist but total under 3000 ms, all
        // of them are discarded. For example, a 2500 ms total is cleared and a 3000 ms total is
        // kept.
        if (movieItemManager.getMovieItemList().size() > 0 && movieItemManager.getMovieTotalTime() < MIN_SIZE * 1000) {
            Toast.makeText(this, "该段视频被取消", Toast.LENGTH_LONG).show();
            movieItemManager.clearMovieList();
        }
    }

    @Override
    public void preInit() {
        intent = getIntent();
        activity_id = intent.getStringExtra("activity_id");
        release = new Release();
        release.setActivity_id(activity_id);
        this.mContext = context;

        // A shared singleton, so segments outlive this activity. That is why onStart re-checks the
        // total.
        movieItemManager = MovieItemManager.getInstance();
    }

    @Override
    public void loadData() {
        movieTotalTime = movieItemManager.getMovieTotalTime();
        // The test is strictly greater than 3000 ms, so a total of exactly 3000 ms leaves next and
        // delete disabled.
        if (movieItemManager.getMovieItemList().size() > 0 && movieTotalTime > MIN_SIZE * 1000) {
            imgBtnNext.setClickable(true);
            imgBtnNext.setBackgroundResource(R.drawable.btn_rec_next);
            imgBtnDelete.setClickable(true);
            imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete);

        } else {
            imgBtnNext.setClickable(false);
            imgBtnNext.setBackgroundResource(R.drawable.btn_rec_next_disabled);
            imgBtnDelete.setClickable(false);
            imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete_pressed);
        }
    }

    private void startVideoThread() {
        if (!isRecording) {
            isRecording = true;
            // arg1 carries the progress width measured in onGlobalLayout. It is still 0 if no
            // layout pass has happened yet.
            Message mainThreadMsg = recordThread.getHandler().obtainMessage(1, progressWidth, 0, null);
            recordThread.getHandler().sendMessage(mainThreadMsg);
        }
    }

    private void stopVideoThread() {
        if (isRecording) {
            isRecording = false;
            Message mainThreadMsg = recordThread.getHandler().obtainMessage(2);
            recordThread.getHandler().sendMessage(mainThreadMsg);
        }
    }

    @Override
    public void initView() {
        guideImageView = (ImageView) findViewById(R.id.guide_film);

        closeBtn1 = (Button) findViewById(R.id.guide_film_close_btn_1);
        closeBtn2 = (Button) findViewById(R.id.guide_film_close_btn_2);
        // Each flag defaults to true, so on first run the overturn guide shows first. The film
        // guide shows only once the overturn flag is false, and neither shows when both are false.
        if (PreferencesUtils.getBoolean(this, "guide_overturn", true)) {
            closeBtn1.setVisibility(View.VISIBLE);
            guideImageView.setVisibility(View.VISIBLE);
            guideImageView.setBackgroundResource(R.drawable.guide_overturn);
        } else if (PreferencesUtils.getBoolean(this, "guide_film", true)) {
            closeBtn2.setVisibility(View.VISIBLE);
            guideImageView.setVisibility(View.VISIBLE);
            guideImageView.setBackgroundResource(R.drawable.guide_film);
        }

        sfContent = (RelativeLayout) findViewById(R.id.fl_video_sf_content);
        progressView = (ProgressView) findViewById(R.id.recorder_progress1);
        imgBtnClose = (ImageButton) findViewById(R.id.imgBtn_rec_close1);
        imgBtnSwitchCamerae = (ImageButton) findViewById(R.id.imgBtn_rec_switch_camera);
        imgBtnRecTips = (ImageButton) findViewById(R.id.imgBtn_rec_tips1);
        imgBtnRecTips.setVisibility(View.VISIBLE);
        imgBtnNext = (ImageButton) findViewById(R.id.imgBtn_rec_next_disabled);
        // loadData runs right after this and sets clickability again from the recorded total.
        imgBtnNext.setClickable(true);
        rlRec = (RelativeLayout) findViewById(R.id.rl_rec_rec1);
        tvRecordSecond = (TextView) findViewById(R.id.tv_rec_second);
        imgBtnLib = (ImageButton) findViewById(R.id.imgBtn_rec_lib1);
        mSurfaceView = (SurfaceView) findViewById(R.id.sf_recorder1);
        mSurfaceHolder = mSurfaceView.getHolder();
        imgBtnDelete = (ImageButton) findViewById(R.id.imgBtn_rec_delete);
        imgBtnDustbin = (ImageButton) findViewById(R.id.imgBtn_rec_dustbin);
        // The thread gets mHandler so it can report back to this screen. It is started here
        // because every later button sends to its handler.
        recordThread = new RecordThread(this, mSurfaceView, mSurfaceHolder, mHandler, progressView);
        recordThread.start();
    }

    @Override
    public void setListener() {
        // Closing the first guide switches the overlay to the film guide and persists the overturn
        // flag. The second close button then hides the overlay and persists the film flag.
        closeBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                closeBtn2.setVisibility(View.VISIBLE);
                closeBtn2.setFocusable(true);
                guideImageView.setBackgroundResource(R.drawable.guide_film);
                PreferencesUtils.putBoolean(VideoRecorderActivity.this, "guide_overturn", false);
            }
        });

        closeBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                guideImageView.setVisibility(View.GONE);
                PreferencesUtils.putBoolean(VideoRecorderActivity.this, "guide_film", false);
            }
        });


        // The listener is never removed, so progressWidth is refreshed on every layout of the
        // tree.
        progressView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Tapping the preview area and tapping the tips button both ask the thread to focus.
        sfContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                recordThread.setClickFocus();
            }
        });

        imgBtnRecTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                recordThread.setClickFocus();
            }

        });
    }

    /**
     * Cached total length in ms. It is set by loadData, by message 4 (a Long in obj) and by
     * message 13, and next() reads it.
     */
    private long movieTotalTime = 0;

    public void imgBtnOnClick(View view) {
        // First drops rapid repeat taps, then ignores everything while either guide flag is still
        // true, and only then dispatches on the view id.
        if (Utils.continuousClick()) {
            return;
        }

        if (PreferencesUtils.getBoolean(this, "guide_overturn", true)
                || PreferencesUtils.getBoolean(this, "guide_film", true)) {
            return;
        }
        switch (view.getId()) {
            case R.id.imgBtn_rec_close1: // 关闭
                close();
                break;
            case R.id.imgBtn_rec_next_disabled: // 下一步
                next();
                break;
            case R.id.imgBtn_rec_switch_camera: // 摄像头切换
                switchCamera();
                break;
            case R.id.rl_rec_rec1:// 录制
                record();
                break;
            case R.id.imgBtn_rec_delete:// 删除
                delete();
                break;
            case R.id.imgBtn_rec_dustbin:// 垃圾箱
                dustbin();
                break;
            case R.id.imgBtn_rec_lib1: // 本地视频素材
                // At or above 90000 ms total, only a toast is shown instead of opening the local
                // picker.
                if (movieItemManager.getMovieTotalTime() >= RECORD_SECOND * 1000) {
                    ToastUtil.showToast(this, "最长拍摄90秒");
                } else {
                    selectLocal();
                }
                break;
            default:
                break;

        }
    }

    private void delete() {
        // Sends code 6 only when at least one segment exists. dustbin() sends the same message
        // with no check.
        if (movieItemManager.getMovieItemList().size() > 0) {
            imgBtnDelete.setClickable(true);
            imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete_rubbish);
            Message mainThreadMsg = recordThread.getHandler().obtainMessage(6, 1, 1, null);
            recordThread.getHandler().sendMessage(mainThreadMsg);
        }
    }

    private void dustbin() {
        Message mainThreadMsg = recordThread.getHandler().obtainMessage(6, 1, 1, null);
        recordThread.getHandler().sendMessage(mainThreadMsg);
    }

    private void next() {
        // When the progress view reports state 1, it is reset and the buttons follow whether any
        // segment remains. Either way the publish screen is opened afterwards.
        if (progressView.getState() == 1) {
            progressView.resetProgress();
            if (movieItemManager.getMovieItemList().size() > 0) {
                imgBtnDelete.setClickable(true);
                imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete);
                imgBtnNext.setClickable(true);
                imgBtnNext.setBackgroundResource(R.drawable.btn_rec_next);

            } else {
                imgBtnDelete.setClickable(false);
                imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete_pressed);
                imgBtnNext.setClickable(false);
                imgBtnNext.setBackgroundResource(R.drawable.btn_rec_next_disabled);
            }

        }

        // Reassigns the intent field, so it no longer refers to the launching intent.
        intent = new Intent(this, VideoPublish1Activity.class);
        // Duration is in milliseconds and time in whole seconds, truncated: 45600 ms gives 45.
        // movieTotalTime is the value last set by loadData or message 4 or 13, not reread here.
        release.setFlag(1);
        release.setDuration(movieTotalTime);
        release.setTime(new Long(movieTotalTime / 1000).intValue());
        intent.putExtra("release", release);
        startActivity(intent);
    }

    private void selectLocal() {
        intent = new Intent(this, SelectVideoActivity2.class);
        intent.putExtra("activity_id", activity_id);
        startActivity(intent);
        // Passes the activity id on, then closes this screen through AppManager, so the picker
        // replaces the recorder.
        AppManager.getInstance().finishActivity(this);
    }

    private boolean haveAvailMemory() {
        // Reads the stored "sdSize" value and returns true when it is under 100. record() treats
        // true as the low-space case: for example, 50 opens the sdMiniSize dialog and 500 lets
        // recording proceed.
        long sdcAvailSize = PreferencesUtils.getLong(this, "sdSize");
        long sdcAvailableSize = sdcAvailSize;
        boolean flag = false;
        if (sdcAvailableSize < 100) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    private void close() {
        // With segments recorded, a confirm dialog asks first. OK clears the segments, finishes
        // this screen and opens MainActivity with "nothing" = true, while cancel only dismisses.
        // With no segments, it does the same exit at once.
        MobclickAgent.onEvent(mContext, "imgBtn_rec_close1");
        if (movieItemManager.getMovieItemList().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.tv_video_dialog_title));
            bundle.putString("ok", getString(R.string.is_positive));
            bundle.putString("cancel", getString(R.string.dialog_cancel));
            // The dialog is kept in a field so the click listener can dismiss it.
            dialog = DialogUtils.creatDialog(this, 1, bundle, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_button_cancel: // 取消
                            dialog.dismiss();
                            break;
                        case R.id.dialog_button_ok: // 确定
                            movieItemManager.clearMovieList();
                            dialog.dismiss();
                            AppManager.getInstance().finishActivity(VideoRecorderActivity.this);
                            Intent i = new Intent(VideoRecorderActivity.this, MainActivity.class);
                            i.putExtra("nothing", true);
                            startActivity(i);
                            break;
                    }
                }
            });

        } else {
            AppManager.getInstance().finishActivity(this);
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("nothing", true);
            startActivity(i);
        }
    }

    private void switchCamera() {
        Message mainThreadMsg = recordThread.getHandler().obtainMessage(5, 1, 1, null);
        recordThread.getHandler().sendMessage(mainThreadMsg);
    }


    private void record() {
        //防止重复点击事件
        long time = System.currentTimeMillis();
        // Example: an accepted tap at t=0 starts recording and a tap at 1500 ms is ignored. A tap
        // at 5000 ms with recLen >= 3 stops recording and moves lastTimeClick to 4000, so the next
        // start is accepted from 6000 ms.
        if (time - lastTimeClick < CLICK_INTERVAL) {
            return;
        }
        lastTimeClick = time;

        //判断总时长是否超过 90 秒
        if (movieItemManager.getMovieTotalTime() >= RECORD_SECOND * 1000) {
            ToastUtil.showToast(this, "最长拍摄90秒");
        } else {
            if (!haveAvailMemory()) {
                // The delete button is hidden while the recording layout shows. So not-recording
                // plus a visible delete button means idle, and any other state falls to the stop
                // branch.
                if (!isRecording && imgBtnDelete.getVisibility() == View.VISIBLE) {
                    startVideoThread();
                } else {
                    // Example: recLen 2 shows a toast and keeps recording. lastTimeClick is
                    // already updated, so the next tap still needs 2000 ms.
                    if (recLen < 3) {
                        ToastUtil.showToast(this, getString(R.string.toast_video_three));
                        return;
                    }
                    stopVideoThread();
                    lastTimeClick = lastTimeClick - 1000;
                }
                // The analytics event is sent for both a start and a stop.
                MobclickAgent.onEvent(mContext, "shooting_startshooting_hits");
            } else {
                sdMiniSize();
            }
        }
    }

    private void sdMiniSize() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.toast_video_sdmini_size));
        // The dialog has only a title. OK sets miniSize and cancel just dismisses.
        dialog = DialogUtils.creatDialog(this, 1, bundle, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_button_cancel: // 取消
                        dialog.dismiss();
                        break;
                    case R.id.dialog_button_ok: // 确定
                        dialog.dismiss();
                        miniSize = true;
                        break;
                }
            }
        });
    }

    private void light() {
        Message mainThreadMsg = recordThread.getHandler().obtainMessage(9, 1, 1, null);
        recordThread.getHandler().sendMessage(mainThreadMsg);
    }


    //设置顶部按钮组和录制视频时长按钮
    private void setViewVisibility(boolean showTime) {
        // 按钮组和数字的切换
        if (showTime && tvRecordSecond.getVisibility() != View.GONE) {
            rlRec.setBackgroundResource(R.drawable.btn_rec_rec);
            tvRecordSecond.setVisibility(View.GONE);
            // One Animation instance is shared by all five buttons, so they move together.
            Animation animatorSet = AnimationUtils.loadAnimation(this, R.anim.gotop_btn_enter);
            imgBtnNext.startAnimation(animatorSet);
            imgBtnNext.setVisibility(View.VISIBLE);

            imgBtnLib.startAnimation(animatorSet);
            imgBtnLib.setVisibility(View.VISIBLE);

            imgBtnClose.startAnimation(animatorSet);
            imgBtnClose.setVisibility(View.VISIBLE);

            imgBtnSwitchCamerae.startAnimation(animatorSet);
            imgBtnSwitchCamerae.setVisibility(View.VISIBLE);

            imgBtnDelete.startAnimation(animatorSet);
            imgBtnDelete.setVisibility(View.VISIBLE);

        } else if (!showTime && tvRecordSecond.getVisibility() != View.VISIBLE) {
            rlRec.setBackgroundResource(R.drawable.btn_recording);
            tvRecordSecond.setVisibility(View.VISIBLE);
            Animation animatorSet = AnimationUtils.loadAnimation(this, R.anim.gotop_btn_exit);
            imgBtnNext.startAnimation(animatorSet);
            imgBtnNext.setVisibility(View.INVISIBLE);//隐藏组件，但是保留空间

            imgBtnLib.startAnimation(animatorSet);
            imgBtnLib.setVisibility(View.INVISIBLE);

            imgBtnClose.startAnimation(animatorSet);
            imgBtnClose.setVisibility(View.INVISIBLE);

            imgBtnSwitchCamerae.startAnimation(animatorSet);
            imgBtnSwitchCamerae.setVisibility(View.INVISIBLE);

            imgBtnDelete.startAnimation(animatorSet);
            imgBtnDelete.setVisibility(View.INVISIBLE);

        }

        //设置底部按钮垃圾桶.删除按钮的显示
        if (movieItemManager.getMovieItemList().size() > 0
                && movieItemManager.getMovieTotalTime() > MIN_SIZE * 1000) {
            imgBtnDelete.setClickable(true);
            imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete);
            imgBtnNext.setClickable(true);
            imgBtnNext.setBackgroundResource(R.drawable.btn_rec_next);
        }
    }

    private void showRecordLayout() {
        setViewVisibility(false);
    }

    /**
     * Built with the no-argument constructor during field setup, so it handles messages on the UI
     * thread, where the views can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case RECORD_VIDEO:
                    recLen = (Integer) msg.obj;
                    // At 90 s it shows 90 and stops at once, then after 400 ms calls stop again
                    // and moves on to next(). The second stop sends nothing unless recording
                    // restarted in between. The return skips the usual counter update.
                    if (recLen >= 90) {
                        ToastUtil.showToast(VideoRecorderActivity.this, "最长拍摄90秒");
                        tvRecordSecond.setText(String.valueOf(recLen));

                        stopVideoThread();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                stopVideoThread();
                                next();
                            }
                        }, 400);

                        return;
                    }
                    tvRecordSecond.setText(String.valueOf(recLen));
                    break;
                case RECORD_LAYOUT:
                    // The thread signals that recording began: the tips are hidden and the
                    // controls are swapped for the counter.
                    imgBtnRecTips.setVisibility(View.INVISIBLE);
                    showRecordLayout();
                    break;
                case 4:
                    // obj must be a Long holding the new total in ms. The controls and the record
                    // background are restored.
                    movieTotalTime = (Long) msg.obj;
                    setViewVisibility(true);
                    break;
                case 13:
                    // Rereads the total and hides the dustbin. Buttons follow only whether any
                    // segment remains, not the 3000 ms threshold.
                    movieTotalTime = movieItemManager.getMovieTotalTime();
                    imgBtnDustbin.setVisibility(View.GONE);
                    if (movieItemManager.getMovieItemList().size() > 0) {
                        imgBtnDelete.setClickable(true);
                        imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete);
                        imgBtnNext.setClickable(true);
                        imgBtnNext.setBackgroundResource(R.drawable.btn_rec_next);
                    } else {
                        imgBtnDelete.setClickable(false);
                        imgBtnDelete.setBackgroundResource(R.drawable.btn_rec_delete_pressed);
                        imgBtnNext.setClickable(false);
                        imgBtnNext.setBackgroundResource(R.drawable.btn_rec_next_disabled);
                    }
                    break;

            }
        }
    };

    // 动态获取progress的宽度
    @Override
    public void onGlobalLayout() {
        progressWidth = progressView.getWidth();
        // Also stored as a float preference under "progressWidth".
        PreferencesUtils.putFloat(this, "progressWidth", progressWidth);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any recording in progress. The call sends nothing when idle.
        stopVideoThread();
    }

    @Override
    protected void onDestroy() {
        MLog.i(TAG, "...onDestroy...");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the film guide is pending or the counter is visible during
        // recording. Checking guide_film alone covers both guides, since it stays true until the
        // second guide is closed. Otherwise back behaves like the close button.
        if (PreferencesUtils.getBoolean(this, "guide_film", true)
                || tvRecordSecond.getVisibility() == View.VISIBLE) {
            return;
        }
        close();
    }

}
