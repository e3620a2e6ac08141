/*
 * Lets the user pick a video from device storage, preview it on a SurfaceView and pass the chosen
 * clip to the next screen. A QueryMediaStore thread loads clips page by page and posts each page
 * to mHandler as message 400. The handler appends the page to videos, refreshes the horizontal
 * list and plays the first path when one is sent. Every play goes through playPlayer, which has
 * setParame release any old MediaPlayer, build and prepare a new one and record its duration;
 * stopPlayer is the shared teardown and sets mPlayer to null. Scrolling to the end asks the thread
 * for the next page through its child handler, and the next button checks stored free space and
 * duration before opening VideoGlipActivity.
 */
package com.callavex.video;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.Utils;
import com.callavex.video.adapter.VideoGalleryAdapter;
import com.callavex.video.ui.HorizontalListView;
import com.callavex.video.vo.Release;
import com.callavex.video.vo.VideoView;
import com.callavex.video1.service.QueryMediaStore;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 视频选择页面
 *
 */
public class VideoGallery1Activity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, SurfaceHolder.Callback {
    private static final String TAG = "VideoGallery1Activity";
    private Intent intent;
    private Release release;
    private HorizontalListView hlv;
    private ImageView imgPlay;
    private SurfaceView sfv;
    private TextView rlLeft, rlRight;
    private RelativeLayout rlNoVideo;
    private LinearLayout llTopCon;
    private VideoGalleryAdapter galleryAdapter;
    private QueryMediaStore mediaThread;
    private MediaPlayer mPlayer;
    private MyProgress progress;
    /**
     * Page counter starting at 1. It is incremented on every page received, so after the first
     * reply it is 2, and loadMore sends the current value to the query thread as arg1.
     */
    private int currentPage = 1;
    private AlertDialog dialog;
    private Handler mHandler;
    private Display currDisplay;
    private SurfaceHolder surfaceHolder;
    private int selectedPosition;
    private ArrayList<VideoView> videos = new ArrayList<>();
    private int minDuration = 3000;
    /**
     * isPlaying becomes true only in the prepared callback and false in stopPlayer. ifOnPause is
     * set by onPause, and loadData starts the query thread only while it is false.
     */
    private boolean isPlaying = false, ifOnPause = false;
    private String filePath = "";
    /**
     * Filled by onGlobalLayout and forwarded as extras in onRight; they stay 0 until a layout pass
     * has run.
     */
    int leftWidth, rightWidth, sfvWidth, sfvHeight;
    /**
     * Length in milliseconds of the last prepared clip. The boxed value unboxes when onRight
     * compares it with minDuration.
     */
    private Integer duration = 0;

    /**
     * onCreate 方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.i(TAG, "...onCreate...");
        // Order matters: preInit sets the content view before initView looks up views, and
        // loadData needs the adapter that initView creates.
        preInit();
        initView();
        loadData();
        setListener();
    }

    /**
     * onPuase方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player whenever the screen leaves the foreground.
        stopPlayer();
        ifOnPause = true;
        MLog.i(TAG, "...onPause...");
    }

    /**
     * onDestroy方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ifOnPause = false;
        MLog.i(TAG, "...onDestroy...");
    }


    /**
     * 接受子线程的handle，返回数据
     */
    private void initHandler() {
        // A Handler built without a Looper binds to the calling thread's looper. It is built from
        // onCreate, so replies from the query thread are handled on the main thread and may touch
        // views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MLog.i(TAG, "子线程返回的消息:" + msg.getData() + "msg what====" + msg.what);
                switch (msg.what) {
                    // 子线程返回的视频列表
                    case 400:
                        // Incremented before the empty check, so the first reply is the one seen
                        // with currentPage == 2.
                        currentPage++;
                        progress.stop();
                        MLog.i(TAG, "===receive data ========currentPage===" + currentPage);
                        Bundle b = msg.getData();
                        showClick(true);
                        ArrayList<VideoView> temp = b
                                .getParcelableArrayList("list");
                        // 如果第一页就没有数据,显示无视频提示
                        if (currentPage == 2 && temp.size() <= 0) {
                            rlNoVideo.setVisibility(View.VISIBLE);
                            llTopCon.setVisibility(View.GONE);
                            hlv.setVisibility(View.GONE);
                            break;
                        }
                        if (temp.size() > 0) {
                            rlNoVideo.setVisibility(View.GONE);
                            llTopCon.setVisibility(View.VISIBLE);
                            hlv.setVisibility(View.VISIBLE);
                            selectedPosition += temp.size();
                            videos.addAll(temp);
                            galleryAdapter.notifyDataSetChanged();
                            hlv.stopLoadMore();
                            // The items were already added to videos, so clearing the query
                            // class's static list does not empty the gallery.
                            QueryMediaStore.list.clear();
                            if (b.getString("firstPath") != null) {
                                // Making the SurfaceView visible lets its surface be created, and
                                // surfaceCreated then calls playPlayer as well.
                                sfv.setVisibility(View.VISIBLE);
                                filePath = b.getString("firstPath");
                                playPlayer();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 设置输入流
     */
    private void playPlayer() {
        // setParame replaces mPlayer; it is null afterwards if preparing failed.
        setParame();
        // 准备失败时播放器已被释放
        if (mPlayer == null) {
            return;
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Start happens only in the prepared callback, and that is also the only place
                // isPlaying turns true.
                mPlayer.start();
                isPlaying = true;
            }
        });
    }




    /**
     * 调整比例
     */
    private void setSfRatio() {
        // 获得视频的大小
        int vWidth = mPlayer.getVideoWidth();
        int vHeight = mPlayer.getVideoHeight();
        // Resizes only when the video is larger than the view in either dimension.
        if (vWidth > this.sfv.getWidth() || vHeight > this.sfv.getHeight()) {
            MLog.i(TAG, " ...currDisplay.getWidth()...");
            float wRatio = (float) vWidth / (float) this.sfv.getWidth();
            float hRatio = (float) vHeight / (float) this.sfv.getHeight();
            float ratio = Math.max(wRatio, hRatio);
            vWidth = (int) Math.ceil((float) vWidth / ratio);
            vHeight = (int) Math.ceil((float) vHeight / ratio);
            int heightNew = mPlayer.getVideoHeight();
            int widthNew = mPlayer.getVideoWidth();
            int vHeightNew = this.sfv.getHeight();
            float covrt = 1.0F * heightNew / widthNew;
            // This works out to the view height divided by the height-to-width ratio, the width
            // that keeps the video's aspect. Example: a 1920x1080 video and a 720-high view give
            // covrt 0.5625 and 1920 - 360 / 0.5625 = 1280.
            int vWidthNew = (int) (widthNew - (heightNew - vHeightNew) / covrt);
            if (vWidthNew < 0) {
                vWidthNew *= -1;
            }
            this.sfv.setLayoutParams(new LinearLayout.LayoutParams(vWidthNew, vHeightNew));
        }
    }

    //--------------------------------------UIstart------------------------------------------------------
    @Override
    public void preInit() {
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_gallery);
        // The progress indicator stays up until the handler gets the first page and stops it.
        progress = new MyProgress(this, 0);
        progress.start();
        progress.isClick(true);
        intent = getIntent();
        // The Release object comes from the caller; onRight sets its flag to 2 and forwards it.
        release = (Release) intent.getSerializableExtra("release");
    }

    @Override
    public void initView() {
        rlLeft = (TextView) findViewById(R.id.tv_video_grallery_left);
        rlRight = (TextView) findViewById(R.id.tv_video_grallery_right);
        imgPlay = (ImageView) findViewById(R.id.sf_video_gallery_play);
        hlv = (HorizontalListView) findViewById(R.id.hl_video_gallery);
        hlv.setOnScrollListener(new IItemVis());
        galleryAdapter = new VideoGalleryAdapter(this, hlv);
        sfv = (SurfaceView) findViewById(R.id.sf_video_gallery);
        //设置不可视直至未初始化完成
        surfaceHolder = sfv.getHolder();
        sfv.setVisibility(View.INVISIBLE);
        // With the callback registered, surfaceCreated starts playback once the surface exists,
        // since setDisplay needs a live surface.
        surfaceHolder.addCallback(this);
        llTopCon = (LinearLayout) findViewById(R.id.ll_gallery_top_sf);
        rlNoVideo = (RelativeLayout) findViewById(R.id.rl_gallery_no_content);
        currDisplay = getWindowManager().getDefaultDisplay();
        // The back and next buttons stay disabled until the first page arrives and the handler
        // re-enables them.
        showClick(false);
    }
    //--------------------------------------UIEND------------------------------------------------------

    /**
     * Callback method invoked when the root view of the layout is given a chance to layout itself.
     */
    public void onGlobalLayout() {
        // Runs after each layout pass, so these sizes hold the latest measured values rather than
        // 0.
        leftWidth = rlLeft.getWidth();
        rightWidth = rlRight.getWidth();
        sfvWidth = sfv.getWidth();
        sfvHeight = sfv.getHeight();
    }

    /**
     * 控制图标点击事件  按钮控制
     *
     * @param flag
     */
    private void showClick(boolean flag) {
        rlLeft.setClickable(flag);
        rlLeft.setFocusable(flag);
        rlRight.setClickable(flag);
        rlRight.setFocusable(flag);
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        // The handler must exist before the query thread is given it.
        initHandler();
        if (!ifOnPause) {
            //启动一个线程 读取视频
            mediaThread = new QueryMediaStore(this, mHandler,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            mediaThread.start();
        }
        // Newly received pages reach the list through the handler, which adds to videos and calls
        // notifyDataSetChanged.
        galleryAdapter.setData(videos, imgPlay);
        hlv.setAdapter(galleryAdapter);
    }

    @Override
    public void setListener() {
        // Both views register the same listener; onGlobalLayout reads all four sizes whichever
        // view triggers it.
        rlLeft.getViewTreeObserver().addOnGlobalLayoutListener(this);
        rlRight.getViewTreeObserver().addOnGlobalLayoutListener(this);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int postion,
                                    long lg) {
                if (!Utils.continuousClick()) {
                    //播放视频
                    VideoView video = (VideoView) parent.getAdapter().getItem(postion);
                    // filePath is set before playPlayer because setParame reads it as the data
                    // source.
                    filePath = video.getFilePath();
                    playPlayer();
                    MLog.i(TAG, "点击事件========hlv duration:" + String.valueOf(duration) + "   filePath:" + filePath);
                }
            }

        });
        // 播放
        sfv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracing a tap while playing: it seeks to 0 and starts, isPlaying() then reports
                // true, so stopPlayer releases the player. The next tap takes the else branch and
                // rebuilds the player from filePath.
                if (isPlaying) {
                    mPlayer.seekTo(0);
                    mPlayer.start();
                    if (mPlayer.isPlaying()) {
                        stopPlayer();
                    }
                } else {
                    // 设置输入流
                    playPlayer();
                }
            }
        });
    }

    /**
     * 返回按钮控制
     * @param view
     */
    public void onGalleryEvent(View view) {
        if (!Utils.continuousClick()) {
            switch (view.getId()) {
                case R.id.tv_video_grallery_left:// 返回
                    // Back opens the recorder screen and finishes this one.
                    intent = new Intent(this, VideoRecorderActivity.class);
                    startActivity(intent);
                    ifOnPause = false;
                    finish();
                    break;
                case R.id.tv_video_grallery_right:// 下一步
                    // valSize returns true when stored free space is low; only then is the warning
                    // dialog shown instead of moving on.
                    if (!valSize()) {
                        onRight();
                    } else {
                        // 提示空间不足
                        sdMiniSize();
                    }
                    break;
            }
        }
    }

    boolean miniSize = false;

    /**
     * 标志位
     *
     * @return
     */
    private boolean valSize() {
        boolean flag = false;
        long fileSize = PreferencesUtils.getLong(this, "sdSize");
        // The value saved under "sdSize" counts as low when it is below 100.
        if (fileSize < 100) {
            MLog.i(TAG, "空间不足" + fileSize);
            flag = true;
        }
        return flag;
    }

    /**
     * 弹出对话框
     */
    private void sdMiniSize() {
        Bundle b = new Bundle();
        b.putString("title", getString(R.string.toast_video_sdmini_size));
        // The dialog is kept in a field so its button listener can dismiss it. Both buttons
        // dismiss it, and OK also sets miniSize.
        dialog = DialogUtils.creatDialog(this, 1,
                b, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_button_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_button_ok:
                                dialog.dismiss();
                                miniSize = true;
                                break;
                        }
                    }
                });
    }

    /**
     * 下一步按钮
     */
    private void onRight() {
        // Both analytics events are logged on every press, before the duration check.
        MobclickAgent.onEvent(this, "shooting_shootingtimes");
        MobclickAgent.onEvent(this, "shooting_next_hits");
        // minDuration is 3000 ms, so clips shorter than 3 s are refused. duration belongs to the
        // last player that was prepared and is 0 if none was or the last prepare failed.
        if (duration < minDuration) {
            //弹出提示toast
            Toast.makeText(this, getString(R.string.toast_video_three), Toast.LENGTH_SHORT).show();
        } else {
            ifOnPause = false;
            intent = new Intent(this, VideoGlipActivity.class);
            release.setFlag(2);
            intent.putExtra("path", filePath);
            // These sizes come from the last onGlobalLayout pass.
            intent.putExtra("sfvWidth", sfvWidth);
            intent.putExtra("sfvHeight", sfvHeight);
            intent.putExtra("release", release);
            intent.putExtra("leftWidth", leftWidth);
            intent.putExtra("rightWidth", rightWidth);
            intent.putExtra("duration", duration);
            startActivity(intent);

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The try also catches runtime exceptions that setParame does not handle, since it catches
        // only IOException and IllegalArgumentException.
        try {
            //启动播放
            playPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 设置播放参数
     */
    private void setParame() {
        try {
            // The previous player is released first, so only one MediaPlayer is held at a time.
            if (mPlayer != null) {
                //关闭前一个播放器
                stopPlayer();
            }
            mPlayer = new MediaPlayer();
            // 播放完成以后
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    //关闭播放器
                    stopPlayer();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    //关闭播放器
                    stopPlayer();
                    // Returning false makes MediaPlayer also call the completion listener; by then
                    // mPlayer is null and stopPlayer does nothing.
                    return false;
                }
            });
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(filePath);
            mPlayer.setDisplay(surfaceHolder);
            // prepare blocks until the source is ready, which is why getDuration can be read right
            // after it.
            mPlayer.prepare();
            duration = mPlayer.getDuration();
        } catch (IOException | IllegalArgumentException e) {
            // On a bad path or source, or a surface not yet made, the player is released and
            // mPlayer becomes null. playPlayer checks for that null.
            stopPlayer();
            duration = 0;
            e.printStackTrace();
        }
    }

    /**
     * 关闭播放器
     */
    private void stopPlayer() {
        try {
            if (mPlayer != null) {
                // stop is called only while playing; both branches then reset and release.
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.reset();
                    mPlayer.release();
                } else {
                    mPlayer.reset();
                    mPlayer.release();
                }
                // A null mPlayer means no player is held; setParame and playPlayer test for it.
                mPlayer = null;
                isPlaying = false;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list calls loadMore when it needs more items; the reply comes back to mHandler as
     * message 400.
     */
    class IItemVis implements HorizontalListView.IItemVisibleListener {
        @Override
        public void loadMore() {
            //设置显示加载数据
            progress.start();
            //向子线程发送消息
            Message msg = mediaThread.getChildHandler().obtainMessage(
                    1, currentPage, 0, null);
            mediaThread.getChildHandler().sendMessage(msg);
        }
    }
}
