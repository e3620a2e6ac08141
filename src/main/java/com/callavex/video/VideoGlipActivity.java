/*
 * Trims one video clip within a sequence whose combined length is capped at 90000 ms, and steps to
 * the previous or next clip in that sequence. onCreate runs preInit, initView, initHandler,
 * loadData and setListener in that order. The intent supplies the clip path and length, a
 * ClipThread and a PlayerThread start with the shared Handler, and addItem appends the clip to the
 * MovieItemManager list. TimeLineView reports the chosen start and end times, which drive
 * playback; when they differ from the clip length, a SplitThread asks the anyTv converter to cut a
 * new file off the UI thread. SplitThread posts the result back through the Handler, where
 * replaceItem updates the current entry and then leaves for the recorder or publish screen
 * (dispatch) or loads a neighbouring clip (sectionDispatch).
 */
package com.callavex.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anyTv.www.anyTv;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.Utils;
import com.callavex.video.adapter.VideoClipAdapter;
import com.callavex.video.manager.AnyTvManager;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.vo.Release;
import com.callavex.video.service.ClipThread;
import com.callavex.video.service.PlayerThread;
import com.callavex.video.ui.ClipHorizontalListView;
import com.callavex.video.ui.CoverView;
import com.callavex.video.ui.TimeLineView;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video1.VideoPublish1Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 视频选择编辑
 *
 */
public class VideoGlipActivity extends BaseActivity {

    /**
     * Thumbnail bitmaps from the last handler message 1, handed to clipAdapter for the horizontal
     * strip.
     */
    ArrayList bitmaps;
    /**
     * Handler message codes posted by SplitThread: TWICESPLIT routes the cut result to replaceItem
     * with FORWARD, SPLIT_SECTION to replaceItem with SECTION.
     */
    private static final int TWICESPLIT = 102;
    private static final int TWICESPLIT_SECTION = 104;
    private static final int SPLIT_SECTION = 103;

    /**
     * Direction codes for replaceItem: FORWARD ends in dispatch, SECTION ends in sectionDispatch.
     */
    private static final int FORWARD = 0;
    private static final int SECTION = 1;
    private static final String TAG = "VideoGlipActivity";
    /**
     * Cap on the combined length of all clips, in milliseconds; comparisons use AllVideoTime - 1,
     * so a total of 89999 or more counts as full.
     */
    private final int AllVideoTime = 90000;
    private Context mContext;
    private ImageView videoThumb;
    private Button videoBtn;
    private ClipThread clipThread;
    private MyProgress progress;
    private VideoClipAdapter clipAdapter;
    /**
     * 1-based position of the clip being edited, so list access uses currentIndex - 1. It starts
     * at 0 and initView sets it to size + 1.
     */
    private int currentIndex;
    private LinkedList<MovieMediaItem> movieMediaItems;
    /**
     * List size read once in initView, before addItem appends the current clip; hasNextOrLast and
     * the clamp in sectionDispatch use this value.
     */
    int size;
    anyTv convert;
    private Handler mHandler;

    private ClipHorizontalListView hlv;
    private final static int SPLIT = 101;

    private SurfaceView sfv;
    private SurfaceHolder surfaceHolder;
    private PlayerThread playerThread;
    private Intent intent;
    int sfvHeight;
    int sfvWidth;
    int iconHeigth;
    TimeLineView timeLine;
    /**
     * File of the clip in view; it is re-read from the current list entry before each play or cut.
     */
    private String path = "";
    private Rect lineRect;
    public CoverView coverView;
    private Rect coverArea;
    private Rect startCoverArea;
    /**
     * Start and end of the timeline range from handler message 5, in milliseconds.
     */
    int startAlxeTime;
    int alxeTime;
    TextView rlLeft, rlAdd, rlRight;
    TextView clipBack, clipNext;
    LinearLayout clipLayout;
    LinearLayout hlLayout;
    String splitUrl;
    private RelativeLayout rl;
    private MovieItemManager movieItemManager;
    long totalTime;
    private float vx;
    private float vy;
    private String activity_id = "";
    int disWidth;
    boolean isExist = true;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int duration = 0;
    private long originalDuration = 0;
    boolean isFirst = false;
    private boolean isClick = false;
    private AlertDialog dialog;
    int disHeight;
    int clipAreaHeight;
    int timeLineHeight;
    int uxl;
    int marginTop = 10;
    int marginBottom = 10;
    /**
     * Last playback position from message 4; it is kept across instance state and handed back to
     * the player in onRestart.
     */
    int currentpostion = 0;
    private Rect focusArea = new Rect();
    private boolean isDraged = false;
    boolean isUsed = false;
    /**
     * Result of convert.splitMedia; each new SplitThread resets it to -1.
     */
    int ifSuccess = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs first because later steps use its views and its clamped duration;
        // initHandler must precede loadData, which hands mHandler to ClipThread, TimeLineView and
        // PlayerThread.
        super.onCreate(savedInstanceState);
        preInit();
        initView();
        initHandler();
        loadData();
        setListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", currentpostion);  //currentpostion为播放的进度
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        currentpostion = savedInstanceState.getInt("position");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // With a player alive, playback resumes at the saved position; otherwise only the clip's
        // first frame is redrawn.
        if (playerThread != null) {
            playerThread.setCurrentpostion(currentpostion);
        } else {
            videoThumbnail(path);
        }
    }

    @Override
    public void preInit() {
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_clip);
        movieItemManager = MovieItemManager.getInstance();
        movieMediaItems = movieItemManager.getMovieItemList();
        //初始化当前
        totalTime = movieItemManager.getMovieTotalTime();
        intent = getIntent();
        // path, activity_id, duration (ms, 0 when absent) and isClick come from the launching
        // intent; isClick marks a clip that is already counted in the total.
        path = intent.getStringExtra("path");
        activity_id = intent.getStringExtra("activity_id");
        duration = this.getIntent().getIntExtra("duration", 0);
        isClick = intent.getBooleanExtra("isClick", false);
        mContext = context;

    }

    @Override
    public void initView() {
        clipLayout = (LinearLayout) findViewById(R.id.tv_video_clip_layout);
        rlLeft = (TextView) findViewById(R.id.tv_video_clip_left);
        rlAdd = (TextView) findViewById(R.id.tv_video_clip_add);
        clipBack = (TextView) findViewById(R.id.tv_video_clip_back);
        clipNext = (TextView) findViewById(R.id.tv_video_clip_next);
        Drawable scissor = getResources().getDrawable(R.drawable.video_gallery_cut);
        // Both section buttons start clickable; handler message 1 and sectionDispatch enable them
        // again.
        sectionBtnClick(true);
        iconHeigth = scissor.getIntrinsicHeight();
        //如果点击的是片段队列的按钮　现时总时间要减去重复的　避免点击　循环编辑按钮　超过时间的问题路
        if (isClick) {
            // Example: totalTime 40000 with a re-opened 10000 ms clip gives 30000, so that clip is
            // not counted twice.
            totalTime = totalTime - duration;
        }
        showBtn(duration);
        size = movieMediaItems.size();
        // currentIndex is still 0 on first entry, so the edited clip takes position size + 1, the
        // slot addItem fills in loadData. With two clips already listed, currentIndex is 3 and the
        // new entry lands at list index 2.
        if (currentIndex == 0) {
            currentIndex = size + 1;
        }
        hasNextOrLast(currentIndex);
        // A first clip shorter than 3000 ms opens a dialog whose buttons both close this screen.
        isFirst = isFirst();
        if (isFirst && duration < 3000) {
            showTipDialog();
        }
        hlv = (ClipHorizontalListView) findViewById(R.id.hl_video_clip);
        clipAdapter = new VideoClipAdapter(this);
        sfv = (SurfaceView) findViewById(R.id.sf_video_clip);
        surfaceHolder = sfv.getHolder();
        rl = (RelativeLayout) findViewById(R.id.rl_video_clip);
        videoThumb = (ImageView) findViewById(R.id.video_thumb_iv_id);
        videoBtn = (Button) findViewById(R.id.video_thumb_btn_id);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        disWidth = metrics.widthPixels;
        disHeight = metrics.heightPixels;
        MLog.i(TAG, "当前屏幕的宽度" + disWidth);
        // One fifth of the screen width, the same offset the timeline bar starts at.
        uxl = (int) (disWidth * 0.2);
        hlvMargin();
        videoLayout();
        timeLine = (TimeLineView) findViewById(R.id.timeLine);
        coverView = (CoverView) findViewById(R.id.coverView);
        if (!isClick) {
            // For a new clip the working length is trimmed so the sequence fits the cap: totalTime
            // 80000 with duration 15000 gives 95000, above 89999, so duration becomes 10000.
            // showBtn above ran with the unclamped value.
            if (totalTime + duration > AllVideoTime - 1) {
                duration = (int) Math.abs(AllVideoTime - totalTime);
            }
        }
        progress = null;
        // The progress stays up until message 1 delivers the thumbnails and stops it.
        startProgress();
        initTimeLineView(duration);

    }

    public void hlvMargin() {
        // Screens wider than 1600 px get 45 px margins, wider than 800 px get 30 px, and anything
        // else keeps 10.
        if (disWidth > 1600) {
            marginTop = 45;
            marginBottom = 45;
        } else if (disWidth > 800) {
            marginTop = 30;
            marginBottom = 30;
        }
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(hlv.getLayoutParams());
        // The left margin lines the strip up with the timeline start at 20% of the width, plus 3
        // px; the right margin adds 20% of the width to the width in the existing layout params.
        margin.setMargins((int) (disWidth * 0.2) + 3, marginTop, (int) (disWidth * 0.2) + margin.width, marginBottom);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        hlv.setLayoutParams(layoutParams);
    }

    public void videoLayout() {
        // The surface, thumbnail and play button share one params object sized to 60% of each
        // screen dimension, so they overlap exactly.
        sfvWidth = (int) ((disWidth) * 0.6);
        sfvHeight = (int) ((disHeight) * 0.6);
        ViewGroup.LayoutParams para;
        para = videoThumb.getLayoutParams();
        para.height = sfvHeight;
        para.width = sfvWidth;
        videoThumb.setLayoutParams(para);
        videoBtn.setLayoutParams(para);
        sfv.setLayoutParams(para);
    }

    public void startProgress() {
        progress = new MyProgress(this, 1);
        progress.start();
        progress.isClick(true);
    }

    //判断当前片段是不是集合中的第一个
    public boolean isFirst() {
        if (currentIndex == 1) {
            return true;
        } else return false;
    }

    //剪切时
    public void initClipThread(String cPath, long cDuration) {
        // A new ClipThread is built for each clip, with the shared handler and a thumbnail width
        // of a tenth of the surface width, e.g. 64 px for a 640 px surface.
        clipThread = new ClipThread(mHandler, cPath, cDuration);
        clipThread.setImageWidth(sfvWidth / 10);
        clipThread.start();
    }

    //设置分段按钮是否可点击
    public void sectionBtnClick(boolean isClickable) {
        clipNext.setClickable(isClickable);
        clipBack.setClickable(isClickable);
    }

    public void showTipDialog() {
        // The loading progress is stopped first so it does not stay over the dialog.
        if (progress != null && progress.isShowing()) {
            progress.stop();
        }
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", VideoGlipActivity.this.getString(R.string.tv_video_clip_dialog_title));
        bundle1.putString("ok", getString(R.string.is_positive));
        bundle1.putString("cancel", getString(R.string.dialog_cancel));
        dialog = DialogUtils.creatDialog(VideoGlipActivity.this, 1, bundle1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_button_cancel:
                        dialog.dismiss();
                        finish();
                        break;
                    case R.id.dialog_button_ok:
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
        });
    }

    //判断当前是否有上一个或者下一个
    public void hasNextOrLast(int hIndex) {
        // hIndex is 1-based: back shows for any position after the first, and next for any
        // position before size + 1, so a newly added clip shows no next button.
        if (hIndex > 1) {
            clipBack.setVisibility(View.VISIBLE);
        } else {
            clipBack.setVisibility(View.INVISIBLE);
        }
        if (hIndex < size + 1) {
            clipNext.setVisibility(View.VISIBLE);
        } else {
            clipNext.setVisibility(View.INVISIBLE);
        }
    }

    //先有按钮变化
    public void showBtn(int vTime) {
        // Switches the add button between add and finish: with totalTime 85000, a 5000 ms range
        // gives 90000, above 89999, so it reads finish.
        if (totalTime + vTime > AllVideoTime - 1) {
            rlAdd.setText(getString(R.string.tv_video_gallery_finish));
            rlAdd.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_gallery_right, 0, 0);
        } else {
            rlAdd.setText(getString(R.string.tv_video_gallery_add));
            rlAdd.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.iv_video_clip_add, 0, 0);
        }
    }

    public void initTimeLineView(int totalTime) {
        timeLine.setScreenWidth(disWidth);
        timeLine.setText(totalTime);
        timeLine.setAxleTime(totalTime);
        lineRect = new Rect();
        // The bar spans 20% to 80% of the screen width, e.g. 216 to 864 px on a 1080 px screen, in
        // a 15 px band just below the scissor icon.
        lineRect.set((int) (disWidth * 0.2), iconHeigth + 5, (int) (disWidth * 0.8), iconHeigth + 20);
        coverArea = new Rect();
        startCoverArea = new Rect();
        // Both cover areas start with zero width, at the bar's right end and at the screen's left
        // edge, so nothing is covered until the range changes.
        coverArea.set((int) (disWidth * 0.8), 0, (int) (disWidth * 0.8), disHeight);
        startCoverArea.set(0, 0, 0, disHeight);
        coverView.setCoverArea(coverArea);

        coverView.setScreenWidth(disWidth);
        coverView.setStartCoverArea(startCoverArea);
        timeLine.setLineLeft((int) (disWidth * 0.2));
        timeLine.setLineRight((int) (disWidth * 0.8));

        timeLine.setLineRect(lineRect);
        timeLine.setCoverView(coverView);
        timeLineHeight = iconHeigth + 20;
        // The strip gets the lower 40% of the screen height minus the timeline band.
        clipAreaHeight = (int) (disHeight * 0.4) - timeLineHeight;
        focusArea.set((int) (disWidth * 0.2), 0, (int) (disWidth * 0.8), disHeight);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOK = false;
        // TimeLineView sees every key first. Back then drops the last list entry and finishes;
        // menu is swallowed by returning false without the superclass.
        timeLine.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {//这里用了系统方法监听返回键
            backToRecorder();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            isOK = super.onKeyDown(keyCode, event);
        }
        return isOK;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the timeline, which moves the range and reports it through message 5.
        timeLine.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void loadData() {
        // The same converter instance is used later by SplitThread for cutting.
        convert = AnyTvManager.getInstance();
        initClipThread(path, duration);
        timeLine.setHandler(mHandler);
        timeLine.setIsFirst(isFirst());
        playerThread = new PlayerThread(sfv, surfaceHolder, mHandler);
        playerThread.setTimeLine(timeLine);
        playerThread.start();
        videoThumbnail(path);
        // The clip is appended with the timeline's current range, which is why initView had
        // already set currentIndex to size + 1.
        addItem();
    }

    //通过视频的路径画出第一帧
    private void videoThumbnail(String tPath) {
        // createVideoThumbnail returns null when no frame can be read; the previous image then
        // stays.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(tPath, 1);
        if (bitmap != null) {
            videoThumb.setMaxWidth(sfvWidth);
            videoThumb.setMaxHeight((int) (sfvWidth * 0.6));
            videoThumb.setImageBitmap(bitmap);
        }

    }

    @Override
    public void setListener() {
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each strip thumbnail stands for a tenth of the clip: duration 15000 and position
                // 3 start playback at 4500 ms, and playback stops at the timeline's end time.
                int secend = (int) (duration / 10) * position;
                int axleTime = timeLine.getAxleTime();
                videoThumb.setVisibility(View.INVISIBLE);
                path = movieMediaItems.get(currentIndex - 1).getmFilename();
                playerThread.play(path, secend, axleTime);
            }
        });
    }

    private void initHandler() {
        // The no-argument Handler binds to the thread running onCreate, so updates from the worker
        // threads reach the views and the list on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Message 1 carries the thumbnail list under the key bitmaps; the progress
                        // is dropped and the strip is filled.
                        if (progress != null) {
                            progress.stop();
                            progress = null;
                        }
                        Bundle bundle = msg.getData();
                        bitmaps = bundle.getParcelableArrayList("bitmaps");
                        clipAdapter.setData(bitmaps);
                        sectionBtnClick(true);
                        hlv.setAdapter(clipAdapter);
                        break;
                    case 4:
                        // Message 4 carries the playback position as a decimal string under the
                        // key postion.
                        String mPosition = msg.getData().getString("postion");
                        currentpostion = Integer.parseInt(mPosition);
                        MLog.i(TAG, "当前播放的时间======" + currentpostion);
                        break;
                    case 5:
                        // Message 5 carries a new timeline range as strings; the range plays at
                        // once and the add button is updated for its length.
                        videoThumb.setVisibility(View.INVISIBLE);
                        Bundle bundle1 = msg.getData();
                        String alxeTime1 = bundle1.getString("alxeTime");
                        String startAxleTime1 = bundle1.getString("startAxleTime");
                        alxeTime = Integer.parseInt(alxeTime1);
                        startAlxeTime = Integer.parseInt(startAxleTime1);
                        // The file is taken from the current entry, since replaceItem may have
                        // pointed it at a cut file.
                        if (movieMediaItems.size() > 0) {
                            path = movieMediaItems.get(currentIndex - 1).getmFilename();
                        }
                        playerThread.play(path, startAlxeTime, alxeTime);
                        showBtn(alxeTime - startAlxeTime);
                        break;
                    case SPLIT:
                        addItem();
                        break;
                    case TWICESPLIT:
                        // The cut result in msg.obj replaces the current entry, and the flow
                        // continues to dispatch or sectionDispatch.
                        replaceItem(msg.obj, FORWARD);
                        break;
                    case SPLIT_SECTION:
                        replaceItem(msg.obj, SECTION);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 1 asks sectionDispatch for the previous clip, 2 for the next.
     */
    private int nextStep;

    public void onGalleryEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_video_clip_left:
                backToRecorder();
                break;

            case R.id.video_thumb_btn_id:
                videoThumb.setVisibility(View.INVISIBLE);
                // Plays the timeline range only when nothing is playing, so repeated taps do not
                // restart it.
                if (!playerThread.isPlaying()) {
                    int axleTime = timeLine.getAxleTime();
                    int startAxleTime = timeLine.getStartAxleTime();
                    path = movieMediaItems.get(currentIndex - 1).getmFilename();
                    playerThread.play(path, startAxleTime, axleTime);
                }
                break;

            case R.id.tv_video_clip_add:
                // forward runs only when Utils.continuousClick(5000) returns false; the section
                // buttons pass 3000.
                if (!Utils.continuousClick(5000)) {
                    forward();
                }
                break;

            case R.id.tv_video_clip_back:
                if (!Utils.continuousClick(3000)) {
                    nextStep = 1;
                    toSection();
                    break;
                }

            case R.id.tv_video_clip_next:
                if (!Utils.continuousClick(3000)) {
                    nextStep = 2;
                    toSection();
                }
                break;
            default:
                break;
        }
    }


    public void backToRecorder() {
        // Drops the last entry in the manager's list, which on a first visit is the one addItem
        // appended, then leaves.
        MovieItemManager movieItemManager = MovieItemManager.getInstance();
        LinkedList<MovieMediaItem> movieItemList = movieItemManager.getMovieItemList();
        if (movieItemList.size() > 0) {
            movieItemList.removeLast();
        }
        finish();
    }

    public void toSection() {
        // The progress stays up until the neighbour loads; isClick marks the next clip as already
        // counted.
        progress = null;
        startProgress();
        isClick = true;
        long axleTime = Long.valueOf(timeLine.getAxleTime());
        long startAxleTime = Long.valueOf(timeLine.getStartAxleTime());//获取时间轴上的时间值
        //时间轴之间的距离与原长不相等
        if (duration != axleTime - startAxleTime) {
            new SplitThread(mHandler, SPLIT_SECTION).start();
        } else {
            sectionDispatch();
        }
    }


    //继续添加视频跳转
    private void forward() {
        long axleTime = Long.valueOf(timeLine.getAxleTime());
        long startAxleTime = Long.valueOf(timeLine.getStartAxleTime());
        //时间轴之间的距离与原长相等
        if (axleTime - startAxleTime == duration) {
            dispatch(axleTime - startAxleTime);
        } else {
            //经过了截取操作TWICESPLIT
            new SplitThread(mHandler, TWICESPLIT).start();
        }
    }

    //为新生成的片段填值加入集合
    public void addItem() {

        long axleTime = timeLine.getAxleTime();
        long startAxleTime = timeLine.getStartAxleTime();
        MovieMediaItem item = new MovieMediaItem();
        // Example: start 2000 and end 12000 give a 10000 ms entry whose end time is the current
        // wall-clock time plus 10000.
        item.setDuration(axleTime - startAxleTime);
        long startTime = System.currentTimeMillis();
        String id = StringUtils.randomString(6);
        float progressWidth = PreferencesUtils.getFloat(mContext, "progressWidth");
        // The pixel scale comes from the stored progressWidth preference, converted by the
        // manager.
        float perPixel = movieItemManager.getPerPixel(progressWidth);
        item.setId(id);
        item.setPerPixel(perPixel);
        item.setStrTime(startTime);
        item.setEndTime(axleTime - startAxleTime + startTime);
        item.setmFilename(String.valueOf(path));
        movieMediaItems.add(item);
    }

    //为视频重新裁取后的片段替换本来的片段信息
    private void replaceItem(Object url, int direction) {
        // The current entry is overwritten in place, so the list length does not change.
        MovieMediaItem currentitem = movieMediaItems.get(currentIndex - 1);
        long axleTime = Long.valueOf(timeLine.getAxleTime());
        long startAxleTime = Long.valueOf(timeLine.getStartAxleTime());
        currentitem.setDuration(axleTime - startAxleTime);
        long startTime = System.currentTimeMillis();
        String id = StringUtils.randomString(6);
        float progressWidth = PreferencesUtils.getFloat(mContext, "progressWidth");
        float perPixel = movieItemManager.getPerPixel(progressWidth);
        currentitem.setId(id);
        currentitem.setPerPixel(perPixel);
        currentitem.setStrTime(startTime);
        currentitem.setEndTime(axleTime - startAxleTime + startTime);
        // url is the cut file, or the original path when no cut was needed, the output was under
        // 5000 bytes, or the cut threw.
        currentitem.setmFilename(String.valueOf(url));
        if (direction == FORWARD) {
            dispatch(axleTime - startAxleTime);
        } else if (direction == SECTION) {
            sectionDispatch();
        }
    }

    private int sectionIndex = 2;

    public void sectionDispatch() {
        if (nextStep == 1) {
            // Previous clip: its 0-based index is currentIndex - 2. The next clip's 0-based index
            // equals currentIndex. When editing position 3, back loads index 1 and next loads
            // index 3.
            sectionIndex = currentIndex - 2;//当前项的上一个项
        }
        if (nextStep == 2) {

            sectionIndex = currentIndex;
        }
        // Out-of-range indexes are clamped to 0 below and to size above.
        if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        if (sectionIndex > movieMediaItems.size()) {
            sectionIndex = size;
        }
        MovieMediaItem mediaItem = movieMediaItems.get(sectionIndex);
        String fileNameTest = mediaItem.getmFilename();
        int sectionDuration = (int) mediaItem.getDuration();
        // The neighbour's stored length becomes the working duration, and a new ClipThread
        // rebuilds the strip for its file.
        duration = sectionDuration;
        initClipThread(fileNameTest, sectionDuration);
        // Plays the first 200 ms as a preview.
        playerThread.play(fileNameTest, 0, 200);
        isClick = true;
        isUsed = false;
        // Converts back to 1-based before the timeline, arrows and buttons are rebuilt for the new
        // clip.
        currentIndex = sectionIndex + 1;
        timeLine.setIsFirst(isFirst());
        initTimeLineView(sectionDuration);
        timeLine.redraw(sectionDuration);
        hasNextOrLast(currentIndex);
        sectionBtnClick(true);
    }

    /*
        程序的跳转
     */
    public void dispatch(long currentLength) {
        Intent intent;
        Class cl;
        // totalTime 70000 plus a 15000 ms clip gives 85000, under 89999, so the recorder opens and
        // this screen finishes. 75000 plus 15000 goes to publish instead, and this screen is not
        // finished.
        if ((int) (totalTime + currentLength) < AllVideoTime - 1) {
            cl = VideoRecorderActivity.class;
            intent = new Intent(this, cl);
            intent.putExtra("activity_id", activity_id);
            startActivity(intent);
            finish();
        } else {
            cl = VideoPublish1Activity.class;
            intent = new Intent(this, cl);
            intent.putExtra("activity_id", activity_id);
            // As the recorder's Next does, the video's length goes with it.
            Release release = new Release();
            release.setFlag(1);
            release.setDuration(movieItemManager.getMovieTotalTime());
            // Integer division turns the millisecond total into whole seconds, e.g. 89500 becomes
            // 89.
            release.setTime((int) (movieItemManager.getMovieTotalTime() / 1000));
            intent.putExtra("release", release);
            startActivity(intent);
        }
        isClick = true;
    }

    class SplitThread extends Thread {
        Handler mHandler;
        int what;

        public SplitThread(Handler mHandler, int what) {
            // Set on the constructing thread before run starts, so ifSuccess reads -1 while a cut
            // is pending.
            ifSuccess = -1;
            this.mHandler = mHandler;
            this.what = what;
        }

        @Override
        public void run() {
            super.run();
            if (convert == null) {
                convert = AnyTvManager.getInstance();
            }
            try {
                if (movieMediaItems.size() > 0) {
                    // The source is always the current entry's file, which may itself be an
                    // earlier cut.
                    path = movieMediaItems.get(currentIndex - 1).getmFilename();
                }
                // Each run writes to a fresh file name in the video directory.
                splitUrl = FileManager.getVideoFileDir() + "/" + FileManager.getFileName() + ".mp4";
                //开始分离秒
                long splitStartTime = timeLine.getStartAxleTime();
                long splitEndTime = timeLine.getAxleTime();
                originalDuration = convert.getMediaDuration(path);
                if (originalDuration == 0) {
                    // When the converter reports 0, the working duration stands in for the file
                    // length.
                    originalDuration = duration;
                }
                splitStartTime = splitStartTime < 0 ? 0 : splitStartTime;
                // Example: originalDuration 20000 with a range of -100 to 25000 becomes 0 to
                // 20000, which spans the whole file, so the original path is posted without
                // cutting.
                splitEndTime = splitEndTime > originalDuration ? originalDuration : splitEndTime;
                Message message = mHandler.obtainMessage();

                if (originalDuration == splitEndTime - splitStartTime) {
                    message.obj = path;
                } else {
                    //生成临时文件
                    ifSuccess = convert.splitMedia(path, splitUrl, splitStartTime, splitEndTime);
                    //控制小于5Ｋ的就使用原本的
                    File f = new File(splitUrl);
                    long fileSize = 0;
                    if (f.exists() && f.isFile()) {
                        fileSize = f.length();
                    }
                    // An output under 5000 bytes, or no output at all, counts as a failed cut, and
                    // the original file is used.
                    if (fileSize < 5000) {
                        //使用原本的文件
                        message.obj = path;
                    } else {
                        //使用截取后的文件
                        message.obj = splitUrl;
                    }
                }
                // what selects the handler case and so whether replaceItem goes on to dispatch or
                // sectionDispatch.
                message.what = what;
                mHandler.sendMessage(message);
            } catch (Exception e) {
                // On an exception the original file is posted, as for a failed cut, so
                // replaceItem and the dispatch that follows it still run.
                e.printStackTrace();
                Message message = mHandler.obtainMessage(what, path);
                mHandler.sendMessage(message);
            }
        }
    }
}
