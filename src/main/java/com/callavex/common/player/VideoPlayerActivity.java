/*
 * Plays one video in an inline player above a three-page pager (comment, like, share) and keeps
 * the counters, the like state and the player controls in step with a server reply. onCreate runs
 * preInit, initView, initImageLoader, setListener and loadData in that order. preInit reads the
 * vid and author_uid extras, which initView then hands to the fragments in a Bundle. loadData
 * posts a detail request; its reply reaches mHandler as GETVIDEO_MESSAGE, which fills the
 * counters, the static video fields and the like flag, then loads the URI into MyVideoView through
 * doSomething and startPlay. The player callbacks, mHandler (start, pause, controller and like
 * replies) and progressHandler (a one-second position poll) all read and write the shared flags
 * isPrepared, isPaused, isBuffering, isOnCompletion, isError and firstBufferOk. Tab taps and page
 * swipes both end in setTitle, and heart taps go through isLogin, then the like or cancel request,
 * then the up or down heart animation.
 */
package com.callavex.common.player;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.MainActivity;
import com.callavex.common.addfriend.MyFragmentPagerAdapter;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.player.view.MyVideoView;
import com.callavex.common.share.Constant;
import com.callavex.common.share.ShareFragment;
import com.callavex.common.util.BroadcastHelper;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ImageLoader.BMDisplayProxy;
import com.callavex.common.util.ImageLoader.ImageLoaderListenerAdapter;
import com.callavex.common.util.MLog;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放页
 */
public class VideoPlayerActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "VideoPlayerActivity";
    private Intent intent;

    private ArrayList<Fragment> fragmentsList;

    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    private RelativeLayout titleRl;

    private CommentFragment commentFragment;
    private LikeFragment likeFragment;
    private ShareFragment shareFragment;

    private ImageView commentTitleImage, praise, praiseGray;
    private TextView tvNick;
    private ImageButton ibHead;
    private static final int ONPAUSE = 33;
    private ImageView commentTitleBottomImage;
    private TextView tvCommentCount;

    private View rootComment;
    private ImageView likeTitleImage;
    private ImageView likeTitleBottomImage;
    private TextView tvLikeCount;

    private View rootLike;
    private ImageView shareTitleImage;
    private ImageView shareTitleBottomImage;
    private LinearLayout root;
    private LinearLayout shareLin;
    private TextView share_tv;

    private TextView tvShareCount;

    private View rootShare;
    private ViewPager pager = null;
    private LinearLayout viewRoot;

    private List<View> listViews;
    private MediaPlayer mediaPlayer;

    // 标识符，点的是哪个页面
    private int select = 2;

    /**
     * True while a share is in progress. The share callback and the comment callback's toTrue set
     * it. onStart, toFalse, setCommentCount and setShareCount clear it. onPause reads it to decide
     * whether to start its one-second background thread.
     */
    private boolean isShare = false;
    /**
     * Mirrors whether the like page (index 1) is the selected tab. onPause uses it to hide the red
     * heart whenever another tab is showing.
     */
    private boolean selectFlag = false;

    private DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set while the mobile-data confirmation dialog is open, so that neither onInfo nor the
     * progress poll puts the buffering overlay over the dialog.
     */
    private Boolean showChooseDialog = false;

    private boolean clickFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible, so the screen does not
        // dim during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_player_layout);
        // Registers with AppManager; exit(), deleteCollection and onDestroy all finish this
        // activity through the same manager.
        AppManager.getInstance().addActivity(this);//入栈
        // preInit must run before initView, because initView copies vid and author_uid into the
        // fragments' Bundle. setListener needs the views that initView found, and loadData comes
        // last because its reply writes to those views and fragments.
        preInit();
        initView();
        initImageLoader();
        setListener();
        loadData();
    }

    /**
     * 初始化变量
     */
    @Override
    public void preInit() {
        registerBroadcast();
        bundle = getIntent().getExtras();
        // The "select" extra carries the starting tab index as a string ("0" comment, "1" like,
        // "2" share); if it is absent or empty, the field default 2 is kept.
        String selectStr = bundle.getString("select");
        if (null != selectStr && !selectStr.equals("")) {
            select = Integer.valueOf(selectStr);
        }
        if (select == 1) {
            selectFlag = true;
        } else {
            selectFlag = false;
        }
        // vid and author_uid identify the video and its owner in every request this screen sends:
        // detail, play count, like, cancel like and collection removal.
        vid = bundle.getString("vid");
        author_uid = bundle.getString("author_uid");
        coverUri = bundle.getString("cover");
        // The same suffix is appended to the server's url in the GETVIDEO_MESSAGE branch, so
        // videoUri has one form whether it came from the extras or from the reply.
        videoUri = bundle.getString("uri") + "?avthumb/mp4/rotate/auto/stripmeta/1";
        // A static flag: when it is true, leaving by the back button or the back key also starts
        // MainActivity after this activity is finished.
        fromAd = bundle.getBoolean("fromAd");
    }

    @Override
    protected void onStart() {
        // Clears the share flag each time the activity becomes visible again, for example on
        // return from a share screen, so that the next onPause runs its normal path.
        isShare = false;
        super.onStart();
    }

    /**
     * 更新播放次数
     */
    private void addPlayTimes() {
        // Sends one play-count update for the current vid. doSomething calls this once for each
        // successful detail reply. The reply is only logged, and a missing network shows the
        // shared no-network dialog. The static action string is re-read from resources on each
        // call.
        UPDATAPLAYTIMES = getResources().getString(
                R.string.action_updataPlay_times);
        // paramsParser and params are fields shared with deleteCollection; each call replaces them
        // before executing, so neither request reuses the other's map.
        paramsParser = new Parser();
        params = new HashMap<String, Object>();
        paramsParser.action = UPDATAPLAYTIMES;
        paramsParser.request = "post";
        params.put("vid", vid);
        params.put("author_uid", author_uid);
        paramsParser.map = params;
        paramsParser.context = this;
        asyncHttpClient = AsyncHttpClient.getInstance();
        asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T resultParser,
                                                     int resultCode) {
                super.onSuccess(resultParser, resultCode);
                // Only a result code of 1 is logged; other codes pass through the adapter's
                // default handling.
                if (resultCode == 1) {
                    MLog.e(TAG, "播放次数成功更新");
                }
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser,
                                                       int statusCode) {
                // The dialog is shown before the adapter's own no-network handling runs.
                DialogUtils.showNoNetWork(VideoPlayerActivity.this);
                super.onNoNetWork(paramParser, statusCode);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView() {
        viewRoot = (LinearLayout) findViewById(R.id.ll_video_player_root);
        myVideoView = (MyVideoView) findViewById(R.id.MyVideoView);
        // coverImageViewNo is the image loader's target. The loaded bitmap is then copied as a
        // background onto coverImageView, which covers the player until onPrepared hides it.
        coverImageView = (ImageView) findViewById(R.id.cover_iv);
        coverImageViewNo = (ImageView) findViewById(R.id.cover_nouse);
        //缓冲动画界面
        RLBuffering = (RelativeLayout) findViewById(R.id.RL_buffering);
        //播放按钮的根布局
        controller = (FrameLayout) findViewById(R.id.mFrameLayout);
        //隐藏
        controller.setVisibility(View.GONE);
        // The controller starts hidden, and this flag must match that, because onSingleTapUp
        // decides between show and hide by reading it.
        isControllerShow = false;

        //绑定视频播放的各个按钮对象
        centerPlay = (ImageView) findViewById(R.id.center_play_image);
        play = (ImageView) findViewById(R.id.video_play);
        suspend = (ImageView) findViewById(R.id.video_suspend);
        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        tvVideoDescription = (TextView) findViewById(R.id.tv_video_name);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        titleRl = (RelativeLayout) findViewById(R.id.rl_video_title);
        // 根据进度点图片的宽度设置进度条的边距和滑块偏移
        int thumbWidth = getResources().getDrawable(
                R.drawable.video_progress_point).getMinimumWidth();

        // Pads both ends by half the thumb width plus 4 px, so the thumb is not clipped at 0 or at
        // max. For example, a 20 px thumb gives 14 px padding on each side and a 10 px thumb
        // offset.
        seekBar.setPadding(thumbWidth / 2 + 4, 0, thumbWidth / 2 + 4, 0);

        seekBar.setThumbOffset(thumbWidth / 2);

        // A placeholder range; onPrepared replaces it with the duration plus 500, after which
        // every progress value is a position in milliseconds.
        seekBar.setMax(100);
        seekBar.setSecondaryProgress(0);
        uid = Utils.getUid();
        rp = new RoundPicture();
        bp = new BMDisplayProxy();

        // The order in which fragments are added fixes the page indices: 0 comment, 1 like, 2
        // share. The select values, initTitle and onPageSelected all rely on this order.
        fragmentsList = new ArrayList<Fragment>();
        ivBack = (ImageView) findViewById(R.id.video_title_back);
        ibHead = (ImageButton) findViewById(R.id.video_head);
        tvNick = (TextView) findViewById(R.id.tv_video_nick);

        // 三个pager界面
        pager = (ViewPager) findViewById(R.id.viewpager);
        rootComment = findViewById(R.id.comment_title_rl);
        commentTitleImage = (ImageView) rootComment
                .findViewById(R.id.comment_title_image);
        commentTitleBottomImage = (ImageView) rootComment
                .findViewById(R.id.comment_title_bottom_image);
        tvCommentCount = (TextView) rootComment
                .findViewById(R.id.comment_title_tv);
        rootLike = findViewById(R.id.like_title_rl);
        likeTitleImage = (ImageView) rootLike
                .findViewById(R.id.like_title_image);
        likeTitleBottomImage = (ImageView) rootLike
                .findViewById(R.id.like_title_bottom_image);
        tvLikeCount = (TextView) rootLike.findViewById(R.id.like_title_tv);
        rootShare = findViewById(R.id.share_title_rl);
        shareTitleImage = (ImageView) rootShare
                .findViewById(R.id.share_title_image);
        shareTitleBottomImage = (ImageView) rootShare
                .findViewById(R.id.share_title_bottom_image);
        tvShareCount = (TextView) rootShare.findViewById(R.id.share_title_tv);
        tvShareCount.setText("分享");
        shareLin = (LinearLayout) findViewById(R.id.share_lin);//分享按钮的图标
        share_tv = (TextView) findViewById(R.id.share_title_tv_select);
        root = (LinearLayout) findViewById(R.id.video_root);
        //设置评论回调
        commentFragment = new CommentFragment();
        // The comment page drives the host through these callbacks: it scrolls the layout, pauses
        // playback, toggles isShare, and shows or hides the title bar and description.
        commentFragment.setCommentListener(new CommentFragment.CommentCallBack() {

            @Override
            public void toUpView() {
                if (null != viewRoot) {
                    viewRoot.scrollTo(0, 200);
                }
            }

            @Override
            public void onCall() {
                // Pauses by posting PAUSE to mHandler, so the pause runs the same path as the
                // pause button.
                mHandler.sendEmptyMessage(PAUSE);
            }

            @Override
            public void toFalse() {
                isShare = false;
            }

            @Override
            public void toTrue() {
                isShare = true;
            }

            @Override
            public void toShowView() {
                titleRl.setVisibility(View.VISIBLE);
                // video_description is static and starts as "", so the description view is shown
                // again only after a detail reply has supplied non-empty text.
                if (!video_description.equals("")) {
                    tvVideoDescription.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void toHideView() {
                titleRl.setVisibility(View.GONE);
                if (tvVideoDescription.getVisibility() == View.VISIBLE) {
                    tvVideoDescription.setVisibility(View.GONE);
                }
            }

            @Override
            public void toDownView() {
                if (null != viewRoot) {
                    viewRoot.scrollTo(0, 0);
                }
            }
        });
        likeFragment = new LikeFragment();
        shareFragment = new ShareFragment();
        // A share pauses the player and sets isShare, so the following onPause skips its
        // delayed-thread path.
        shareFragment.setShareCallback(new ShareFragment.ShareCallback() {
            @Override
            public void stopPlayer() {
                mHandler.sendEmptyMessage(PAUSE);
                isShare = true;
            }
        });
        // The pager adapter receives this list; page N shows fragmentsList.get(N).
        fragmentsList.add(commentFragment);
        fragmentsList.add(likeFragment);
        fragmentsList.add(shareFragment);
        // One Bundle instance is given to all three fragments; onNewIntent builds a new one when
        // the vid or author changes.
        Bundle bundle = new Bundle();
        bundle.putString("vid", vid);
        bundle.putString("author_uid", author_uid);
        commentFragment.setBundle(bundle);
        likeFragment.setBundle(bundle);
        shareFragment.setBundle(bundle);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentsList);
        pager.setAdapter(myFragmentPagerAdapter);
        praise = (ImageView) findViewById(R.id.praise_red);  //红爱心

        praiseGray = (ImageView) findViewById(R.id.praise);  //灰爱心

        //初始化，加载底下tab的选中效果
        initTitle(select);

    }

    /**
     * 设置按钮是否可点击
     *
     * @param flag
     */
    private void setButtonClick(boolean flag) {
        // Enables or disables both hearts together. Taps disable them, and they are enabled again
        // when the heart animation ends or when a like request fails or is refused.
        if (null != praise && null != praiseGray) {
            praise.setEnabled(flag);
            praiseGray.setEnabled(flag);
        }
    }

    /**
     * 初始化界面
     *
     * @param select
     */
    private void initTitle(int select) {
        pager.setCurrentItem(select);
        // setTitle expects the selected tab's image, bottom bar and root first in each group of
        // three, which is why each case reorders its arguments.
        switch (select) {
            case 0: // 评论
                setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                        R.drawable.icon_comment_title_selected,
                        getLikeTitleIcon(), R.drawable.icon_share_title,
                        commentTitleBottomImage, likeTitleBottomImage,
                        shareTitleBottomImage, rootComment, rootLike, rootShare, 0);
                break;
            case 1: // 点赞
                setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                        R.drawable.icon_comment_title, getLikeTitleIcon(),
                        R.drawable.icon_share_title, likeTitleBottomImage,
                        commentTitleBottomImage, shareTitleBottomImage,
                        rootLike, rootComment, rootShare, 1);
                break;
            case 2: // 分享
                setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                        R.drawable.icon_comment_title, getLikeTitleIcon(),
                        R.drawable.icon_share_title_select,
                        shareTitleBottomImage, likeTitleBottomImage,
                        commentTitleBottomImage, rootShare, rootLike,
                        rootComment, 2);
                break;
        }
    }

    /**
     * 初始化加载图片插件
     */
    private void initImageLoader() {
        // Cover images use the error and stub drawables, are cached in memory and on disk, are
        // decoded as RGB_565 and are scaled EXACTLY; the rounded displayer has a corner radius of
        // 0.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.imageloader_error)
                .showStubImage(R.drawable.imageloader_default)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public void setListener() {
        // Page swipes reach onPageSelected. Each tab root, both hearts, the avatar and the back
        // button get a UMOnClickListener built with this activity and its own event string, and
        // onClick below switches on those view ids.
        pager.setOnPageChangeListener(this);
        rootComment.setOnClickListener(new UMOnClickListener(this,
                "vediodetail_commenttab_hits"));
        rootLike.setOnClickListener(new UMOnClickListener(this,
                "vediodetail_liketab_hits"));
        rootShare.setOnClickListener(new UMOnClickListener(this,
                "play_sharetab_hits"));
        praise.setOnClickListener(new UMOnClickListener(this,
                "vediodetail_likebutton_hits"));
        praiseGray.setOnClickListener(new UMOnClickListener(this,
                "vediodetail_likebutton_cancels"));
        ibHead.setOnClickListener(new UMOnClickListener(this,
                "play_photos_hits"));
        ivBack.setOnClickListener(new UMOnClickListener(this,
                "play_return_hits"));

        /**
         * 播放控制
         */
        myVideoView.setOnSfCallbackListener(new MyVideoView.SurfaceCallback() {

            @Override
            public void onSurfaceDestroyed() {
                // When the surface goes away, playback is paused first, while the player can still
                // report its position.
                mHandler.sendEmptyMessage(PAUSE);
                // The position is saved into both progress and mCurrentPosition; onSurfaceCreated
                // and onPrepared seek back to it.
                progress = mCurrentPosition = myVideoView.getCurrentPosition();
                isPrepared = false;
                // Resetting to -1 means an error before the next successful prepare shows the
                // error dialog instead of silently reloading the URI.
                firstBufferOk = -1;
            }

            @Override
            public void onSurfaceCreated() {
                cancelDelayHide();
                controller.setVisibility(View.GONE);
                isControllerShow = false;
                // A saved progress above 0 overrides mCurrentPosition; the seek bar and player are
                // then both moved to that position.
                if (progress > 0) {
                    mCurrentPosition = progress;
                }
                seekBar.setProgress(mCurrentPosition);
                myVideoView.seekTo(mCurrentPosition);
                // The cover is shown again over the new surface and reloaded through the image
                // loader; onPrepared hides it.
                coverImageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(coverUri, coverImageViewNo,
                        options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                coverImageView
                                        .setBackgroundDrawable(new BitmapDrawable(
                                                loadedImage));
                                super.onLoadingComplete(imageUri, view,
                                        loadedImage);
                            }
                        });
            }
        });
        /**
         * 准备好加载视频
         */
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                isBuffering = true;
                isOnCompletion = false;
                isError = false;
                firstBufferOk = 0;
                // The seek bar range is the duration plus 500 ms. For example, a 60000 ms video
                // gets max 60500, and the total label reads stringForTime(60500) = "01:00".
                int duration = myVideoView.getDuration() + 500;
                seekBar.setMax(duration);
                totalTime.setText(stringForTime(duration));
                coverImageView.setVisibility(View.GONE);
                // Resumes at progress, which comes from the intent extra in doSomething or from
                // the position saved when the surface was destroyed.
                myVideoView.seekTo(progress);
                // A paused state (from the intent or set by the user) posts PAUSE instead of
                // starting.
                if (!isPaused) {
                    if (NetWorkUtil.isWIFIConnectivity(VideoPlayerActivity.this)) {
                        myVideoView.start();
                        mHandler.sendEmptyMessage(CHANGE_BUTTON);
                    } else if (NetWorkUtil.isMOBILEConnectivity(VideoPlayerActivity.this)) {
                        showChooseDialog = true;
                        if (null != RLBuffering
                                && RLBuffering.getVisibility() == View.VISIBLE) {
                            RLBuffering.setVisibility(View.GONE);
                        }


                        DialogUtils.showGNetDialog(VideoPlayerActivity.this,
                                new DialogUtils.MChoose() {

                                    @Override
                                    public void allowPlay() {
                                        showChooseDialog = false;
                                        myVideoView.start();
                                        mHandler.sendEmptyMessage(CHANGE_BUTTON);
                                    }

                                    @Override
                                    public void forbid() {
                                        showChooseDialog = false;
                                        mHandler.sendEmptyMessage(PAUSE);
                                    }

                                });
                    }
                } else {
                    // Keeps the player paused after prepare, so a paused state from before the
                    // reload holds.
                    mHandler.sendEmptyMessage(PAUSE);
                }
                if (null != RLBuffering
                        && RLBuffering.getVisibility() == View.VISIBLE) {
                    RLBuffering.setVisibility(View.GONE);
                }
                // Restarts the position poll half a second after prepare; removeMessages first
                // keeps a single pending poll.
                progressHandler.removeMessages(PROGRESS_CHANGED);
                progressHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
                // Once the video is ready, any pending cover load for the hidden image view is
                // cancelled.
                imageLoader.cancelDisplayTask(coverImageViewNo);
            }
        });
        /**
         * 视频播放完成
         */
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isOnCompletion = true;
                isBuffering = false;
                RLBuffering.setVisibility(View.GONE);
                if (null != myVideoView) {
                    // Playback is stopped at the end, so a later play tap sees isOnCompletion and
                    // sets the URI again in CenterPlay or play.
                    myVideoView.stopPlayback();
                }
                mCurrentPosition = myVideoView.getCurrentPosition();
                mHandler.sendEmptyMessage(CHANGE_BUTTON);
                showController();
                cancelDelayHide();
                hideControllerDelay();
                // The player is seeked back to 0 so that a replay starts from the beginning.
                myVideoView.seekTo(0);
                isBuffering = false;
                // Marks the state as paused, so setButtonImage shows the play icon and the poll
                // hides the buffering overlay.
                isPaused = true;
            }
        });
        /**
         * 捕获播放错误
         */
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // isError is cleared again in onPrepared. While it is set, the progress poll stops
                // rescheduling itself.
                isError = true;
                errorType = what;



                // isError was set just above, so this hides any buffering overlay whenever
                // RLBuffering exists.
                if (isError && null != RLBuffering) {
                    RLBuffering.setVisibility(View.GONE);
                }
                // firstBufferOk is 0 only after onPrepared has run. An error after that point
                // silently reloads the same URI. An error before a prepare succeeds (-1) checks the
                // network and then shows the error dialog. Returning true marks the error as
                // handled, so MediaPlayer does not go on to call the completion listener.
                if (null != videoUri && firstBufferOk == 0) {
                    firstBufferOk = -1;
                    myVideoView.setVideoURI(Uri.parse(videoUri));
                } else {
                    if (null != videoUri && firstBufferOk == -1) {
                        if (!NetWorkUtil.checkNetWork(VideoPlayerActivity.this)) {
                            ToastUtil.showToastTest(VideoPlayerActivity.this, "请检查网络");
                            myVideoView.stopPlayback();
                            return true;
                        }
                        showErrorDialog(errorType);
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
    /*
     * 捕获播放网络OnInfo，显示缓冲加载信息
     */
        myVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // The overlay appears at buffering start only while no mobile-data dialog
                        // is open; buffering end always hides it. Returning true reports each info
                        // event as handled.
                        if (RLBuffering != null && !showChooseDialog) {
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
        /**
         * 进度变化
         */
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean fromUser) {
                // Only drags by the user seek the player. The poll's own setProgress calls arrive
                // with fromUser false, so they do not trigger seeks back into the player.
                if (fromUser) {
                    myVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This branch runs only when videoUri is null and playback is not paused. It shows
                // the overlay and posts BUFFERING_TAG, which sets isBuffering one second later.
                if (videoUri == null && !isPaused) {
                    isBuffering = false;

                    if (null != RLBuffering) {
                        RLBuffering.setVisibility(View.VISIBLE);
                    }
                    mHandler.sendEmptyMessageDelayed(BUFFERING_TAG, 1000);
                }

                // After a drag, the button icons are refreshed and the controller's hide timer is
                // restarted with the full delay.
                mHandler.sendEmptyMessage(CHANGE_BUTTON);
                cancelDelayHide();
                hideControllerDelay();
            }
        });
        /**
         * 屏幕手势监听
         */
        gestureDetector = new GestureDetector(this, simpleOnGestureListener);
        // Every touch on the video view goes to the gesture detector and is consumed by returning
        // true, so taps toggle the controller rather than reaching views underneath.
        myVideoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // When MyVideoView fires this callback, the window's fullscreen flag is re-applied to
        // match isFullScreen.
        myVideoView.setMySizeChangeListener(new MyVideoView.MySizeChangeListener() {
            @Override
            public void doMyThings() {
                if (isFullScreen) {
                    setVideoScale(SCREEN_FULL);
                } else {
                    setVideoScale(SCREEN_DEFAULT);
                }
            }
        });
    }

    private void registerBroadcast() {

        // Each "com.callavex.share" local broadcast adds one to shareCount. The receiver is
        // unregistered in onDestroy.
        BroadcastHelper.registerLocalReceiver("com.callavex.share", broadcastReceiver);
    }

    /**
     * 设置点的图标
     *
     * @param tabImage1
     * @param tabImage2
     * @param tabImage3
     * @param tabIcon1
     * @param tabIcon2
     * @param tabIcon3
     * @param tabBottomImage1
     * @param tabBottomImage2
     * @param tabBottomImage3
     * @param tabRoot1
     * @param tabRoot2
     * @param tabRoot3
     * @param select
     */
    private void setTitle(ImageView tabImage1, ImageView tabImage2,
                          ImageView tabImage3, int tabIcon1, int tabIcon2, int tabIcon3,
                          ImageView tabBottomImage1, ImageView tabBottomImage2,
                          ImageView tabBottomImage3, View tabRoot1, View tabRoot2,
                          View tabRoot3, int select) {
        // The hearts accept clicks only while the like page (1) is selected, and selectFlag
        // follows the same rule.
        if (select == 1) {
            praiseGray.setClickable(true);
            praise.setClickable(true);
            selectFlag = true;
        } else {
            praiseGray.setClickable(false);
            praise.setClickable(false);
            selectFlag = false;
        }
        // The share page shows the text label in place of the share icon row; the other two pages
        // show the icon row.
        if (select == 2) {
            share_tv.setVisibility(View.VISIBLE);
            shareLin.setVisibility(View.GONE);
        } else {
            shareLin.setVisibility(View.VISIBLE);
            share_tv.setVisibility(View.GONE);
        }

        // Every tab change hides the keyboard and clears the comment page's view, so text being
        // typed does not stay over another page.
        commentFragment.hideSoftInput();
        commentFragment.clearView();
        tabImage1.setImageResource(tabIcon1);
        tabImage2.setImageResource(tabIcon2);
        tabImage3.setImageResource(tabIcon3);
        // The first view of each group is styled as selected (no bottom bar, transparent
        // background); the other two get a visible bottom bar and a gray background.
        tabBottomImage1.setVisibility(View.GONE);
        tabBottomImage2.setVisibility(View.VISIBLE);
        tabBottomImage3.setVisibility(View.VISIBLE);
        tabRoot1.setBackgroundResource(R.color.transparent);
        tabRoot2.setBackgroundResource(R.color.gray);
        tabRoot3.setBackgroundResource(R.color.gray);
    }

    @Override
    public void onClick(View v) {
        // The whole switch runs only when Utils.continuousClick(100) returns false; otherwise the
        // tap is ignored.
        if (!Utils.continuousClick(100)) {
            switch (v.getId()) {
                case R.id.comment_title_rl:
                    // The comment and like tabs show the share count as a number on the share tab,
                    // and the share tab itself shows the word label.
                    tvShareCount.setText("" + Constant.shareCount);
                    pager.setCurrentItem(0);
                    setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                            R.drawable.icon_comment_title_selected,
                            getLikeTitleIcon(), R.drawable.icon_share_title,
                            commentTitleBottomImage, likeTitleBottomImage,
                            shareTitleBottomImage, rootComment, rootLike,
                            rootShare, 0);
                    praiseGray.setVisibility(View.GONE);
                    // flag true means the video is not liked. Clearing the animation drops the
                    // fill-after position left by a heart animation before the red heart is
                    // hidden.
                    if (flag) {
                        praise.clearAnimation();
                    }

                    praise.setVisibility(View.GONE);
                    break;
                case R.id.like_title_rl:
                    pager.setCurrentItem(1);
                    tvShareCount.setText("" + Constant.shareCount);
                    setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                            R.drawable.icon_comment_title, getLikeTitleIcon(),
                            R.drawable.icon_share_title, likeTitleBottomImage,
                            commentTitleBottomImage, shareTitleBottomImage,
                            rootLike, rootComment, rootShare, 1);

                    if (flag) {
                        praise.clearAnimation();
                        praise.setVisibility(View.VISIBLE);
                    } else {
                        praise.setVisibility(View.GONE);
                    }
                    break;
                case R.id.share_title_rl:
                    tvShareCount.setText("分享");
                    pager.setCurrentItem(2);
                    setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                            R.drawable.icon_comment_title, getLikeTitleIcon(),
                            R.drawable.icon_share_title_select,
                            shareTitleBottomImage, likeTitleBottomImage,
                            commentTitleBottomImage, rootShare, rootLike,
                            rootComment, 2);
                    praiseGray.setVisibility(View.GONE);
                    if (flag) {
                        praise.clearAnimation();
                    }
                    praise.setVisibility(View.GONE);
                    break;
                case R.id.video_title_back:
                    // isBack stops the progress poll from rescheduling and from showing the
                    // buffering overlay while the activity finishes.
                    isBack = true;
                    exit();
                    // When this screen was opened with fromAd set, MainActivity is started after
                    // the finish request.
                    if (fromAd) {
                        startActivity(new Intent(VideoPlayerActivity.this, MainActivity.class));
                    }

                    break;
                case R.id.video_head:
                    // Request code 0 stands for the avatar tap: once the user is logged in, the
                    // author's page is opened with Utils.headStart.
                    isLogin(0);
                    break;
                // Both hearts are disabled until the request is answered (after a success, until the
                // animation ends), so a second tap cannot send another request first.
                case R.id.praise:// 灰心
                    MLog.i("-----", "灰心");
                    setButtonClick(false);
                    isLogin(1);

                    break;
                case R.id.praise_red: // 红心
                    MLog.i("-----", "红心");
                    setButtonClick(false);

                    isLogin(1);
                    break;
            }
        }
    }

    /**
     * When logged in, the action runs at once: code 0 opens the author page and code 1 starts the
     * like flow. Otherwise LoginActivity is opened for a result with the same code, and
     * onActivityResult resumes or drops the action.
     */
    private void isLogin(int requestCode) {
        if (Utils.getLoginState()) {
            if (requestCode == 0) {
                Utils.headStart(author_uid, this);
            } else if (requestCode == 1) {
                startAnim();
            }
        } else {
            // The intent is stored in the activity's intent field, which nothing else in this
            // class reads.
            intent = new Intent(this, LoginActivity.class);
            //0是头像，1是喜欢按钮
            startActivityForResult(intent, requestCode);
        }

    }

    private AnimationSet animationSet;

    private void up(float x, float y, ImageView image) {
        // The heart moves from its own spot by (-x, -y), toward the like tab icon, and is scaled
        // from 1 to the player_parise_up_x/y dimension values over 500 ms.
        animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        animationSet.setInterpolator(new AccelerateInterpolator());
        // x and y are the distances from getAnimDistance, so the translation ends where the like
        // tab icon's centre lies relative to the heart's centre.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,
                -x, 0, -y);
        animationSet.addAnimation(translateAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, getResources()
                .getDimension(R.dimen.player_parise_up_x), 1.0f, getResources()
                .getDimension(R.dimen.player_parise_up_y),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animationSet.addAnimation(scaleAnimation);
        // fillAfter keeps the heart drawn at its end position until clearAnimation is called,
        // which the tab handlers do when flag is true.
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        // This second setInterpolator replaces the AccelerateInterpolator set above, so the motion
        // runs at a linear rate.
        animationSet.setInterpolator(new LinearInterpolator());
        image.startAnimation(animationSet);
        setAnimListener(animationSet);

    }

    private void down(float x, float y, ImageView image) {
        // The reverse of up: the heart starts offset by (-x, -y) at 0.784 scale and returns to its
        // own position and full size in 500 ms.
        animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        animationSet.setInterpolator(new AccelerateInterpolator());
        TranslateAnimation translateAnimation = new TranslateAnimation(-x, 0,
                -y, 0);
        animationSet.addAnimation(translateAnimation);
        // The scale pivots on the view's centre (0.5, 0.5 relative to itself), so the heart
        // shrinks and grows in place while it moves.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.784f, 1.0f,
                0.784f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        animationSet.setInterpolator(new LinearInterpolator());
        image.startAnimation(animationSet);
        setAnimListener(animationSet);

    }

    /**
     * The like buttons are disabled when tapped and are enabled again when this animation ends,
     * or at once when the request fails or is refused.
     */
    private void setAnimListener(AnimationSet animationSet) {
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setButtonClick(true);
            }
        });
    }

    private void like() {
        // Without a network, a toast is shown and the hearts are enabled again at once, because no
        // animation will run to enable them.
        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this,
                    getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
            setButtonClick(true);
        } else {
            parser = new Parser();
            map = new HashMap<String, Object>();
            parser.action = getString(R.string.action_like);
            parser.request = "post";
            map.put("uid", Utils.getUid());
            map.put("device_token", DeviceInfo.UUID);
            map.put("vid", vid);
            map.put("author_uid", author_uid);
            parser.map = map;
            parser.context = this;
            asyncHttpClient = AsyncHttpClient.getInstance();
            // The post carries uid, device_token, vid and author_uid. A reply is forwarded as
            // LIKECASE, a login error shows the relogin dialog and a failure re-enables the
            // hearts.
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() { // 调用方法post，向服务器发送数据

                @Override
                public <T extends Parser> void onSuccess(T resultParser,
                                                         int resultCode) {
                    super.onSuccess(resultParser, resultCode);
                    // The raw reply body is put into the message as "data" and handled by
                    // mHandler, which parses it and branches on its success field.
                    Message message = Message.obtain();
                    try {
                        message.what = LIKECASE;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", resultParser.back);
                        message.setData(bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.obj = e;
                    }
                    mHandler.sendMessage(message);
                }

                @Override
                public <T extends Parser> void onErrLogin() {
                    DialogUtils.showReLogin(VideoPlayerActivity.this, 6);
                    setButtonClick(true);
                    super.onErrLogin();
                }

                @Override
                public <T extends Parser> void onFailure(T parserResult, int statusCode) {
                    super.onFailure(parserResult, statusCode);
                    setButtonClick(true);
                }

            });
        }
    }

    private void getVideoMessage() {
        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this,
                    getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Requests the video's details (uid, vid, vuid). A reply is handled only in onSuccess;
            // this adapter overrides no failure or no-network callback.
            parser = new Parser();
            map = new HashMap<String, Object>();
            parser.action = getString(R.string.action_get_video_message);
            parser.request = "post";
            map.put("uid", Utils.getUid());
            map.put("vid", vid);
            map.put("vuid", author_uid);
            parser.map = map;
            parser.context = this;
            asyncHttpClient = AsyncHttpClient.getInstance();
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() { // 调用方法post，向服务器发送数据

                @Override
                public <T extends Parser> void onSuccess(T resultParser,
                                                         int resultCode) {
                    super.onSuccess(resultParser, resultCode);
                    Message message = Message.obtain();
                    try {
                        JSONObject json = new JSONObject(resultParser.back);
                        // When error_code is "30001", the content root is hidden,
                        // GloablParams.isDeleteMineVideo is set and deleteCollection runs, which
                        // finishes the activity; any other reply goes to mHandler as
                        // GETVIDEO_MESSAGE.
                        if ("30001".equals(json.optString("error_code"))) {
                            root.setVisibility(View.GONE);
                            GloablParams.isDeleteMineVideo = true;
                            // No message is sent on this path, so playback never starts for this
                            // vid.
                            deleteCollection();
                        } else {
                            message.what = GETVIDEO_MESSAGE;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", resultParser.back);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.obj = e;
                    }
                }
            });
        }
    }

    /**
     * 取消收藏该视频
     */
    private void deleteCollection() {
        // Posts a collection removal for this vid and then finishes the activity once a reply is
        // parsed. A failure only logs the reply body; no network or a login error shows the
        // matching dialog.
        paramsParser = new Parser();
        params = new HashMap<String, Object>();
        paramsParser.action = getString(R.string.action_collection_destroy);
        paramsParser.request = "post";
        params.put("uid", Utils.getUid());
        params.put("device_token", DeviceInfo.UUID);
        params.put("vid", vid);
        params.put("author_uid", author_uid);
        paramsParser.map = params;
        paramsParser.context = this;
        asyncHttpClient = AsyncHttpClient.getInstance();
        asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T resultParser,
                                                     int resultCode) {
                super.onSuccess(resultParser, resultCode);
                try {
                    JSONObject jsonObject = new JSONObject(resultParser.back);
                    // error_code "70002" is only logged; success "1" sets
                    // GloablParams.isDeleteCollection. Any other reply changes nothing before the
                    // finish below.
                    if ("70002".equals(jsonObject.optString("error_code"))) {
                        MLog.e(TAG, "删除了没有收藏的视频");
                    } else if ("1".equals(jsonObject.optString("success"))) {
                        GloablParams.isDeleteCollection = true;
                    }
                } catch (JSONException e) {
                    return;
                } finally {
                    // The finally block runs after every onSuccess, including the return in the
                    // JSONException catch, so a successful request always ends with a one-second
                    // sleep and the activity being finished.
                    SystemClock.sleep(1000);
                    AppManager.getInstance()
                            .finishActivity(VideoPlayerActivity.this);
                }
            }

            @Override
            public <T extends Parser> void onFailure(T parserResult,
                                                     int statusCode) {
                super.onFailure(parserResult, statusCode);
                MLog.e(TAG, parserResult.back);
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser,
                                                       int statusCode) {
                super.onNoNetWork(paramParser, statusCode);
                DialogUtils.showNoNetWork(VideoPlayerActivity.this);
            }

            @Override
            public <T extends Parser> void onErrLogin() {
                super.onErrLogin();
                DialogUtils.showReLogin(VideoPlayerActivity.this, 2);
            }
        });
    }

    /**
     * 取消喜欢
     */
    private void cancelLike() {
        // Mirrors like(): the same four parameters go to the cancel action, and the reply comes
        // back as CANCELLIKECASE. Without a network the hearts are enabled again at once.
        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this,
                    getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
            setButtonClick(true);
        } else {
            parser = new Parser();
            map = new HashMap<String, Object>();
            parser.action = getString(R.string.action_cancel_like);
            parser.request = "post";
            map.put("uid", Utils.getUid());
            map.put("device_token", DeviceInfo.UUID);
            map.put("vid", vid);
            map.put("author_uid", author_uid);
            parser.map = map;
            parser.context = this;
            asyncHttpClient = AsyncHttpClient.getInstance();
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() { // 调用方法post，向服务器发送数据

                @Override
                public <T extends Parser> void onSuccess(T resultParser,
                                                         int resultCode) {
                    super.onSuccess(resultParser, resultCode);
                    Message message = Message.obtain();
                    try {
                        message.what = CANCELLIKECASE;
                        Bundle bundle = new Bundle();
                        bundle.putString("data", resultParser.back);
                        message.setData(bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.obj = e;
                    }
                    mHandler.sendMessage(message);
                }

                @Override
                public <T extends Parser> void onErrLogin() {
                    DialogUtils.showReLogin(VideoPlayerActivity.this, 6);
                    setButtonClick(true);
                    super.onErrLogin();
                }

                @Override
                public <T extends Parser> void onFailure(T parserResult, int statusCode) {
                    super.onFailure(parserResult, statusCode);
                    setButtonClick(true);
                }
            });
        }
    }

    /**
     * 设置评论数量
     *
     * @param count
     */
    public void setCommentCount(int count) {
        isShare = false;
        // A count of 0 shows the word label in place of a number; any other value, including a
        // negative one, is shown as digits.
        if (count == 0) {
            tvCommentCount.setText("评论");
        } else {
            tvCommentCount.setText("" + count);
        }
    }

    /**
     * 设置分享数量
     *
     * @param count
     */
    public void setShareCount(int count) {
        isShare = false;
        // Called by the share broadcast receiver with the incremented count. For example, a
        // shareCount of 4 becomes 5 and the tab shows "5"; 0 shows the word label.
        if (count == 0) {
            tvShareCount.setText("分享");
        } else {
            tvShareCount.setText("" + count);
        }
    }

    /**
     * 显示错误对话框
     *
     * @param errorType
     */
    private void showErrorDialog(int errorType) {
        // A new builder is made on each call, but a dialog is created only while alertDialog is
        // null, so an error that arrives while one is showing leaves that dialog in place. Each
        // button hides the dialog and nulls it, and the second button also exits.
        alert = new AlertDialog.Builder(this);
        alert.setTitle("提示");
        if (videoUri != null) {
            if (!isOnCompletion) {
                setErrorTyp(errorType);
                alert.setPositiveButton("停在此界面",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                alertDialog.hide();
                                alertDialog = null;
                            }
                        });
                alert.setNegativeButton("返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog.hide();
                                alertDialog = null;
                                exit();
                            }
                        });
            }
        } else {
            setErrorTyp(errorType);
            alert.setPositiveButton("停在此界面",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            alertDialog.hide();
                            alertDialog = null;
                        }
                    });
            alert.setNegativeButton("返回",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.hide();
                            alertDialog = null;
                            exit();
                        }
                    });
        }
        // When videoUri is set and isOnCompletion is true, neither message nor buttons were added
        // above, so only the title is shown.
        if (alertDialog == null) {
            alertDialog = alert.create();
        }
        if (null != alertDialog && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * 设置错误类型
     *
     * @param errorType
     */
    private void setErrorTyp(int errorType) {
        // Chooses the message from MediaPlayer's what code: the three framework error constants,
        // 700 and 800 each have their own text, and any other code gets the default text.
        switch (errorType) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                alert.setMessage("抱歉，暂时无法播放该视频！");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                alert.setMessage("抱歉，播放器出错了！");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                alert.setMessage("抱歉，该视频无法拖动！");
                break;
            // 700 and 800 are matched as plain values beside the framework constants.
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

    private void onVideoSlide(float percent) {
    }

    /**
     * 设置是否全屏
     *
     * @param mode 0为全屏，1为默认
     */
    private void setVideoScale(int mode) {
        // SCREEN_FULL (0) sets the window's fullscreen flag and SCREEN_DEFAULT (1) clears it;
        // isFullScreen records the choice for the size-change callback. Any other mode changes
        // nothing.
        switch (mode) {
            case SCREEN_FULL:// 全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The flag is cleared before it is added, so the window always goes through a
                // change of that flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isFullScreen = true;
                break;
            case SCREEN_DEFAULT: // 默认
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isFullScreen = false;
                break;
        }

    }

    /**
     * 格式化时间字符串
     *
     * @param timeMs
     * @return 返回string格式的时间
     */
    private String stringForTime(int timeMs) {
        // Splits milliseconds into clock fields. For example, 3725000 ms gives 3725 s, hence 1 h,
        // 2 min, 5 s and "1:02:05"; 65000 ms has no hours and gives "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The shared Formatter appends to mFormatBuilder, so the builder is emptied first or each
        // result would include every earlier time string.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : mFormatter.format("%02d:%02d", minutes,
                seconds).toString();
    }

    @Override
    public void loadData() {
        // Starts the detail request; playback begins only once its reply is handled. mFormatter is
        // created here and is needed by stringForTime, which runs from onPrepared and the poll.
        getVideoMessage();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // The avatar URL is the host string plus author_uid plus the file name, with the current
        // time as a query, so every load asks for a URL not seen before.
        getPic(ibHead, getString(R.string.qiniu_host) + author_uid
                + "headImg.jpg?" + System.currentTimeMillis(), 2);
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // stopPlayback before setVideoURI releases the previous stream, so a repeat call reloads
        // from scratch instead of stacking players.
        if (null != videoUri && null != myVideoView) {
            myVideoView.stopPlayback();
            myVideoView.setVideoURI(Uri.parse(videoUri));
        }
        // Starts polling at once; the removal keeps a single PROGRESS_CHANGED message queued.
        progressHandler.removeMessages(PROGRESS_CHANGED);
        progressHandler.sendEmptyMessage(PROGRESS_CHANGED);
    }

    private LocalActivityManager manager = null;

    private int errorType = 0;

    private float y = 0, x = 0;

    /**
     * 窗口焦点发生改变时调用
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Applies the same header state as the matching onClick branches, so a swipe and a tab tap
        // leave the tabs, labels and hearts the same.
        if (position == 0) {  // 评论界面

            tvShareCount.setText("" + Constant.shareCount);
            setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                    R.drawable.icon_comment_title_selected, getLikeTitleIcon(),
                    R.drawable.icon_share_title, commentTitleBottomImage,
                    likeTitleBottomImage, shareTitleBottomImage, rootComment,
                    rootLike, rootShare, 0);
            praiseGray.setVisibility(View.GONE);
            if (flag) {
                praise.clearAnimation();
            }
            praise.setVisibility(View.GONE);
        } else if (position == 1) {  // 喜欢界面

            tvShareCount.setText("" + Constant.shareCount);
            setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                    R.drawable.icon_comment_title, getLikeTitleIcon(),
                    R.drawable.icon_share_title, likeTitleBottomImage,
                    commentTitleBottomImage, shareTitleBottomImage, rootLike,
                    rootComment, rootShare, 1);
            // On the like page the red heart shows when flag is true (not liked) and is hidden
            // otherwise; the gray heart is shown afterwards in both cases.
            praise.setVisibility(View.VISIBLE);
            MLog.e("", "11--" + flag);
            if (flag) {
                praise.clearAnimation();
                praise.setVisibility(View.VISIBLE);
            } else {
                praise.setVisibility(View.GONE);
            }
            praiseGray.setVisibility(View.VISIBLE);
        } else if (position == 2) {  // 分享界面

            tvShareCount.setText("分享");
            setTitle(commentTitleImage, likeTitleImage, shareTitleImage,
                    R.drawable.icon_comment_title, getLikeTitleIcon(),
                    R.drawable.icon_share_title_select, shareTitleBottomImage,
                    likeTitleBottomImage, commentTitleBottomImage, rootShare,
                    rootLike, rootComment, 2);
            praiseGray.setVisibility(View.GONE);
            if (flag) {
                praise.clearAnimation();
            }
            praise.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 中间的播放按钮点击事件
     *
     * @param view
     */
    public void CenterPlay(View view) {

        // Seeks to the live position once prepared, or to the saved progress before that. After
        // the video has ended, the URI is set again and the player seeks to 0, then START is
        // posted.
        if (isPrepared) {
            myVideoView.seekTo(mCurrentPosition);
        } else {
            myVideoView.seekTo(progress);
        }
        commentFragment.hideSoftInput();
        // After completion the player was stopped, so the URI must be loaded again before START
        // can play.
        if (isOnCompletion) {
            myVideoView.setVideoURI(Uri.parse(videoUri));
            myVideoView.seekTo(0);
        }
        mHandler.sendEmptyMessage(START);
    }

    /**
     * 控制面板的播放按钮点击事件
     *
     * @param v
     */
    public void play(View v) {
        if (isPrepared) {
            myVideoView.seekTo(mCurrentPosition);
        } else {
            myVideoView.seekTo(progress);
        }
        commentFragment.hideSoftInput();
        if (isOnCompletion) {
            myVideoView.setVideoURI(Uri.parse(videoUri));
            myVideoView.seekTo(0);
        }
        mHandler.sendEmptyMessage(START);
    }

    /**
     * 控制面板的暂停按钮点击事件
     *
     * @param v
     */
    public void suspend(View v) {

        mHandler.sendEmptyMessage(PAUSE);
    }

    /**
     * 全屏的点击事件
     *
     * @param v
     */
    public void fullScreen(View v) {

        // Hands the current position, cover, URI and paused state to HVideoPlayerActivity.
        // doSomething reads the same "mCurrentPosition" and "isPaused" keys from this activity's
        // own intent.
        mCurrentPosition = myVideoView.getCurrentPosition();
        Intent intent = new Intent(this, HVideoPlayerActivity.class);
        intent.putExtra("mCurrentPosition", mCurrentPosition);
        intent.putExtra("coverUrl", coverUri);
        intent.putExtra("uri", videoUri);
        intent.putExtra("isPaused", isPaused);
        startActivity(intent);
    }

    /**
     * 返回按钮的点击事件
     */
    public void back(View v) {
        isBuffering = false;
        exit();
    }

    @Override
    protected void onPause() {
        mHandler.sendEmptyMessage(PAUSE);
        // The tab choice is reset to 2 (share), which initTitle uses when onNewIntent runs without
        // a "select" extra.
        select = 2;
        if (!isShare) {
            new Thread() {
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        Message message = new Message();
                        message.what = AFTERPAUSE;
                    }
                    super.run();
                }
            }.start();
        }
        // Unless the like page is selected, the red heart is hidden when the activity pauses.
        if (!selectFlag) {
            praise.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The poll is stopped first, so no queued tick touches the player after stopPlayback.
        progressHandler.removeMessages(PROGRESS_CHANGED);
        if (myVideoView != null) {
            myVideoView.stopPlayback();
        }
        //解除注册广播
        BroadcastHelper.unregisterLocalReceiver(broadcastReceiver);
        AppManager.getInstance().finishActivity(this);

        MLog.e("onPause", "11---onDestroy--" + isShare);

        // videoType is static, so it is reset here; the other static video fields keep the last
        // values until the next detail reply.
        videoType = "";
        super.onDestroy();
    }

    /**
     * 显示控制面板
     */

    private void showController() {
        // The panel becomes visible only when prepared and buffering, when completed, or when
        // paused, but isControllerShow is set to true in every case.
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
     * 隐藏控制面板
     */
    private void hideController() {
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
     * 延迟隐藏控制面板
     */
    private void hideControllerDelay() {
        // Hides the panel TIME (4444 ms) from now. Callers cancel any earlier pending hide first,
        // so only one hide is queued at a time.
        mHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    private void cancelDelayHide() {
        mHandler.removeMessages(HIDE_CONTROLER);
    }

    /**
     * Codes for the two Handlers. PROGRESS_CHANGED (0) is used only on progressHandler; the others
     * go to mHandler, where HIDE_CONTROLER, START, PAUSE, BUFFERING_TAG and CHANGE_BUTTON also
     * differ from LIKECASE, CANCELLIKECASE and AFTERPAUSE.
     */
    private static final int HIDE_CONTROLER = 1;
    private static final int START = 2;
    private static final int PAUSE = 3;
    private static final int PROGRESS_CHANGED = 0;
    private static final int BUFFERING_TAG = 7;
    private static final int CHANGE_BUTTON = 9;
    private static final int GETVIDEO_MESSAGE = 16;
    private MyVideoView myVideoView;
    private ImageView centerPlay;
    private ImageView play;

    private ImageView suspend;
    private ImageView coverImageView;

    private ImageView coverImageViewNo;
    private RelativeLayout RLBuffering;
    private FrameLayout controller;
    private TextView currentTime;
    private TextView totalTime;

    private TextView tvVideoDescription;
    private SeekBar seekBar;
    /**
     * Details from the detail reply are kept in static fields, so they outlive this activity and
     * hold the last video's values until the next reply; onDestroy resets only videoType.
     */
    public static String video_icon;
    public static String video_link;
    public static String video_title = "";
    public static String video_description = "";
    public static String author_nick = "";
    public static String videoType = "";
    public static Boolean fromAd = false;

    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    private HashMap<String, Object> map;
    private Parser parser;
    private HashMap<String, Object> params;

    private String author_uid, uid;

    private RoundPicture rp;

    private static String UPDATAPLAYTIMES = null;

    private BMDisplayProxy bp;
    private Bundle bundle;
    /**
     * Polls the player once a second. It updates the seek bar, the buffer bar and the time label,
     * and decides whether the buffering overlay is shown.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED: {
                    if (null == myVideoView) {
                        return;
                    }


                    // With no network, playback is stopped and the method returns before
                    // rescheduling, so polling stops until startPlay or onPrepared posts it again.
                    if (!NetWorkUtil.checkNetWork(VideoPlayerActivity.this)) {
                        ToastUtil.showToastTest(VideoPlayerActivity.this, "请检查网络");
                        myVideoView.stopPlayback();
                        return;
                    }


                    // Progress is judged by how far the position moved since the previous tick,
                    // about one second earlier. For example, 10000 to 10300 ms (less than 500 ms)
                    // shows the overlay; 10000 to 11000 ms hides it.
                    int i = myVideoView.getCurrentPosition();
                    if (null != videoUri && !isBack && isBuffering == true
                            && isPaused == false && isError == false) {
                        // The check runs only while playback is expected to advance: not backing
                        // out, buffering, not paused and no error.
                        if (i - mCurrentPosition < 500) {
                            // 显示正在加载的动画
                            if (null != RLBuffering && !showChooseDialog) {
                                RLBuffering.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // 隐藏正在加载的动画
                            if (null != RLBuffering) {
                                RLBuffering.setVisibility(View.GONE);
                            }
                        }
                    } else if (isPaused == true) {
                        // 隐藏正在加载的动画
                        if (null != RLBuffering) {
                            RLBuffering.setVisibility(View.GONE);
                        }
                    }
                    mCurrentPosition = i;
                    seekBar.setProgress(i);
                    // 根据缓冲百分比设置第二进度
                    int percent = myVideoView.getBufferPercentage();
                    // The buffer percentage is scaled onto the same millisecond range. For
                    // example, max 60500 at 40% gives 24200; the int product stays in range while
                    // max is below about 21.4 million.
                    int secondaryProgress = seekBar.getMax() * percent / 100;
                    seekBar.setSecondaryProgress(secondaryProgress);
                    currentTime.setText(stringForTime(i));
                    // After a back exit or a player error the poll does not reschedule itself;
                    // onPrepared or startPlay must restart it.
                    if (isBack || isError) {
                    } else {
                        progressHandler.removeMessages(PROGRESS_CHANGED);
                        progressHandler.sendEmptyMessageDelayed(
                                PROGRESS_CHANGED, 1000);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The resume position in milliseconds. doSomething sets it from the "mCurrentPosition" intent
     * extra, and onSurfaceDestroyed from the player.
     */
    private int progress = 0; // 播放进度
    /**
     * true means the video is not liked, so a heart tap sends a like; false means it is liked, so
     * a tap sends a cancel. The detail reply sets it from be_like, and each successful animation
     * flips it.
     */
    private boolean flag = true; // 喜欢状态

    private AlertDialog alertDialog = null;
    private AlertDialog.Builder alert = null;
    private GestureDetector gestureDetector;

    /**
     * 手势监听
     */
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Taps within CLICK_INTERVAL (400 ms) of the last accepted one are ignored. An accepted
        // tap shows the panel and schedules its hide, or hides it at once if it was showing.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            long time = System.currentTimeMillis();
            // Both branches return true, so the detector reports every tap as handled.
            if (time - lastTimeOnSingleTapConfirmed >= CLICK_INTERVAL) {
                lastTimeOnSingleTapConfirmed = time;
                if (!isControllerShow) {
                    showController();
                    cancelDelayHide();
                    hideControllerDelay();
                } else {
                    cancelDelayHide();
                    hideController();
                }
                return true;
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            Display display = getWindowManager().getDefaultDisplay();
            int mOldX = (int) e1.getX(), mOldY = (int) e1.getY();
            int x = (int) e1.getRawX();
            int windowWidth = display.getWidth();
            int windowHeight = display.getHeight();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    private long lastTimeOnSingleTapConfirmed; // 记录点击的时间
    private static long CLICK_INTERVAL = 400; // 两次点击的时间差
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;
    private static final int AFTERPAUSE = 100;
    private long lastTimeOnDoubleTap;

    /**
     * Stops playback and asks AppManager to finish this activity. If stopPlayback throws, the
     * finish request is made in the catch and then made again below.
     */
    private void exit() {
        try {
            if (null != myVideoView) {
                myVideoView.stopPlayback();
            }
        } catch (Exception e) {
            AppManager.getInstance().finishActivity(this);
        }

        AppManager.getInstance().finishActivity(this);

    }

    /**
     * 加载图片并转成圆形显示
     */
    private void getPic(ImageView image, String path, final int radius) {
        MLog.i("path--", path);
        // Once the avatar loads, the bitmap is rounded with the given radius and set on the view,
        // and the rounded bitmap, not the original, is passed on to the adapter.
        ImageLoaderListenerAdapter listener = new ImageLoaderListenerAdapter() {

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                Bitmap bitmap = rp.toRoundBitmap(loadedImage, radius);
                ((ImageView) view).setImageBitmap(bitmap);
                super.onLoadingComplete(imageUri, view, bitmap);
            }


        };
        bp.display(path, image, listener);
    }

    private static final int CANCELLIKECASE = 15;
    private static final int LIKECASE = 14;

    private boolean isPrepared = false;//是否已经准备好了播放
    private boolean isOnCompletion = false;//是否播放结束
    private boolean isControllerShow = true;
    private boolean isBuffering = false;
    //进度条
    private int mCurrentPosition = 0;

    private String coverUri = "";//封面
    private String videoUri = "";//影片地址
    private Boolean isBack = false;
    private static final int TIME = 4444;//隐藏播放面板的时间

    private boolean isError = false;//是否播放错误

    private boolean isFullScreen = false;

    private boolean isPaused = false;//是否点击了暂停，是为true

    private int firstBufferOk = -1;//是否最开始的时候缓冲完成，是否第一次缓冲完成

    /**
     * Runs on the main thread, where it was created. When a message carries a "data" string, that
     * string is parsed as JSON first and key takes its success value; other messages keep key 19
     * and a null json.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            try {
                JSONObject json = null;
                // 19 is only the value key keeps for messages without "data"; the LIKECASE and
                // CANCELLIKECASE switches send it to their default branch.
                int key = 19;
                if (null != bundle && null != bundle.getString("data")) {
                    json = new JSONObject(bundle.getString("data"));
                    key = json.optInt("success");
                }
                switch (msg.what) {
                    case GETVIDEO_MESSAGE:
                        // A missing error_code reads as 0 and so takes the success path; any other
                        // value shows the reply's error text.
                        int error = json.optInt("error_code");
                        if (error == 0) {
                            Constant.commentCount = json.optInt("comment");
                            Constant.likeCount = json.optInt("like");
                            Constant.shareCount = json.optInt("share");
                            videoType = json.optString("type");
                            shareFragment.setRepost();
                            video_title = json.optString("title");
                            video_link = json.optString("url");
                            // The URL from the reply replaces videoUri, with the same suffix that
                            // preInit adds to the extra.
                            videoUri = video_link + "?avthumb/mp4/rotate/auto/stripmeta/1";
                            video_icon = json.optString("cover");
                            video_description = json.optString("description");
                            if (!video_description.equals("")) {
                                tvVideoDescription.setVisibility(View.VISIBLE);
                                tvVideoDescription.setText(video_description);
                            } else {
                                tvVideoDescription.setVisibility(View.GONE);
                            }
                            author_nick = json.optString("nick");
                            tvNick.setText(author_nick);
                            beLike = json.optInt("be_like");
                            // be_like 1 means the user already likes the video: flag becomes
                            // false, the red heart is made invisible and the like tab shows its
                            // selected icon.
                            if (1 == beLike) {
                                flag = false;
                                praise.setVisibility(View.INVISIBLE);
                                likeTitleImage
                                        .setImageResource(R.drawable.icon_like_title_selected);
                            } else {
                                flag = true;
                                praise.clearAnimation();
                                likeTitleImage.setImageResource(R.drawable.icon_like_title);
                            }
                            if (Constant.commentCount > 0) {
                                tvCommentCount.setText(String
                                        .valueOf(Constant.commentCount));
                            } else {
                                tvCommentCount.setText("" + 0);
                            }
                            if (Constant.likeCount > 0) {
                                tvLikeCount.setText(String
                                        .valueOf(Constant.likeCount));
                            } else {
                                tvLikeCount.setText("" + 0);
                            }
                            tvShareCount.setText("分享");

                            // doSomething loads the cover, counts a play, calls startPlay and
                            // restores the position and paused state from the intent.
                            doSomething(video_icon, videoUri);
                        } else {
                            Toast.makeText(VideoPlayerActivity.this,
                                    json.optString("error"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // startPlay runs whatever error_code was returned; after an error it plays
                        // the videoUri built in preInit.
                        startPlay();
                        break;

                    case START: //开始
                        // Starting clears isPaused and sets isBuffering, so the next poll ticks
                        // can show or hide the buffering overlay.
                        myVideoView.start();
                        centerPlay.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(CHANGE_BUTTON);
                        cancelDelayHide();
                        hideControllerDelay();
                        isBuffering = true;
                        isPaused = false;
                        break;
                    case BUFFERING_TAG://缓冲
                        isBuffering = true;
                        break;
                    case PAUSE://暂停
                        // The position is read right after pausing, so a later play() or
                        // CenterPlay seeks to where it stopped.
                        myVideoView.pause();
                        centerPlay.setVisibility(View.VISIBLE);
                        mCurrentPosition = myVideoView.getCurrentPosition();
                        mHandler.sendEmptyMessage(CHANGE_BUTTON);
                        cancelDelayHide();
                        showController();
                        hideControllerDelay();
                        isBuffering = false;
                        // isPaused set here also makes the poll hide the overlay and makes
                        // setButtonImage show the play icon.
                        isPaused = true;
                        break;
                    case CHANGE_BUTTON:  // 设置播放按钮的显示
                        setButtonImage();
                        break;
                    case HIDE_CONTROLER:
                        hideController();
                        break;
                    // Shows the red heart without any leftover animation and resets flag to the
                    // not-liked state.
                    case AFTERPAUSE:
                        praise.clearAnimation();
                        praise.setVisibility(View.VISIBLE);
                        flag = true;
                        break;
                    case LIKECASE: { // 喜欢
                        // A success of 1 calls likeFragment.getLike("", 0) and runs the up
                        // animation, whose end enables the hearts again; any other value shows the
                        // server's error text and enables them at once.
                        switch (key) {
                            case 1:
                                likeFragment.getLike("", 0);
                                startAnim2(0);
                                break;
                            default:
                                Toast.makeText(VideoPlayerActivity.this,
                                        json.optString("error"), Toast.LENGTH_LONG)
                                        .show();
                                setButtonClick(true);
                                break;
                        }
                    }
                    break;
                    // The same rule as LIKECASE, with the down animation for a successful cancel.
                    case CANCELLIKECASE:
                        switch (key) {// 取消喜欢
                            case 1:
                                likeFragment.getLike("", 0);
                                startAnim2(1);
                                break;
                            default:
                                Toast.makeText(VideoPlayerActivity.this,
                                        json.optString("error"), Toast.LENGTH_LONG)
                                        .show();
                                setButtonClick(true);
                                break;
                        }

                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    private String vid;
    private Parser paramsParser;
    private AsyncHttpClient asyncHttpClient;
    private int beLike; // 服务器返回是否点赞了
    private ImageView ivBack;

    /**
     * Registered in registerBroadcast; every broadcast it receives counts as one more share.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The shared static count is bumped before display, so the other tabs show the new
            // value when they next print Constant.shareCount.
            Constant.shareCount += 1;
            setShareCount(Constant.shareCount);
        }

    };


    /**
     * 设置封面和视频地址并开始播放
     */
    private void doSomething(String video_icon, String videoUri) {
        // Reads the resume extras from the intent that started this activity, with defaults 0 and
        // false when they are absent.
        Intent intent = getIntent();
        coverUri = video_icon;
        this.videoUri = videoUri;
        coverImageView.setVisibility(View.VISIBLE);
        imageLoader.displayImage(coverUri, coverImageViewNo,
                options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        coverImageView
                                .setBackgroundDrawable(new BitmapDrawable(
                                        loadedImage));
                        super.onLoadingComplete(imageUri, view,
                                loadedImage);
                    }
                });
        addPlayTimes();
        startPlay();
        // progress is set after startPlay, but before onPrepared runs, and onPrepared seeks to it
        // once the reloaded video is ready.
        progress = mCurrentPosition = intent.getIntExtra("mCurrentPosition", 0);
        seekBar.setProgress(progress);
        isPaused = intent.getBooleanExtra("isPaused", false);

        // When paused, the centre play icon is shown and the overlay is hidden; otherwise the
        // overlay is shown until onPrepared or the poll hides it.
        if (isPaused) {
            centerPlay.setVisibility(View.VISIBLE);
            RLBuffering.setVisibility(View.GONE);
        } else {
            centerPlay.setVisibility(View.GONE);
            RLBuffering.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) is handled and consumed; any other key
        // returns false without calling super.
        boolean isFlag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {// 按下的键为back键
            isBack = true;
            exit();
            if (fromAd) {
                startActivity(new Intent(VideoPlayerActivity.this, MainActivity.class));
            }

            isFlag = true;
        }
        return isFlag;
    }

    /**
     * 设置播放按钮的显示
     */
    public void setButtonImage() {
        if (null != myVideoView) {
            try {
                // The play icons show only when the state is paused and the player is not playing;
                // in every other case the pause icon shows. Any exception here is printed and
                // leaves the icons as they were.
                if (isPaused && !myVideoView.isPlaying()) {
                    play.setVisibility(View.VISIBLE);
                    suspend.setVisibility(View.GONE);
                    centerPlay.setVisibility(View.VISIBLE);
                } else {
                    play.setVisibility(View.GONE);
                    suspend.setVisibility(View.VISIBLE);
                    centerPlay.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The like tab icon follows flag: the plain icon when not liked, the selected icon when liked.
     */
    private int getLikeTitleIcon() {
        return flag ? R.drawable.icon_like_title : R.drawable.icon_like_title_selected;
    }

    /**
     * Measures from the like tab icon's centre to the red heart's centre in window coordinates,
     * divided by 0.778. For example, a horizontal gap of 200 px gives x ≈ 257.1.
     */
    private void getAnimDistance() {
        int[] parise_location = new int[2];
        praise.getLocationInWindow(parise_location);
        int[] icon_like_location = new int[2];
        likeTitleImage.getLocationInWindow(icon_like_location);
        // The half-widths are integer divisions, so an odd width loses half a pixel before the
        // float division.
        x = (float) ((parise_location[0] + praise.getWidth() / 2 -
                icon_like_location[0] - likeTitleImage.getWidth() / 2) / 0.778);
        y = (float) ((parise_location[1] + praise.getHeight() / 2 -
                icon_like_location[1] - likeTitleImage.getHeight() / 2) / 0.778);
    }

    /**
     * Distances are measured when the tap is handled, then flag picks the request: like when not
     * liked, cancel when liked.
     */
    private void startAnim() {
        getAnimDistance();
        MLog.i("yyyy>>>>>>", x + "--33---" + y);

        if (flag) {
            like();
        } else {
            cancelLike();
        }
    }

    /**
     * 来回跳动的红心动画的执行
     *
     * @param type
     */
    private void startAnim2(int type) {
        // Type 0 (liked) moves the heart up, sets flag false and adds one to likeCount; type 1
        // (cancelled) shows the heart, moves it back, sets flag true, resets the tab icon and
        // subtracts one.
        if (0 == type) {
            up(x, y, praise);
            flag = false;
            Constant.likeCount += 1;
        } else if (1 == type) {
            // The heart is made visible first because the detail reply hides it (INVISIBLE) for an
            // already-liked video.
            praise.setVisibility(View.VISIBLE);

            down(x, y, praise);
            flag = true;
            likeTitleImage.setImageResource(R.drawable.icon_like_title);
            Constant.likeCount -= 1;
        }
        // The label shows the new count. For example, 1 like cancelled gives 0 and "0"; 4 liked
        // gives 5 and "5".
        if (Constant.likeCount == 0) {
            tvLikeCount.setText("0");
        } else {
            tvLikeCount.setText("" + Constant.likeCount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 1 resumes the action that was waiting for login. Any other result
        // drops it; a dropped like gives the hearts their taps back.
        if (0 == requestCode && 1 == resultCode) {
            Utils.headStart(author_uid, this);
        } else if (1 == requestCode && 1 == resultCode) {
            startAnim();
        } else if (1 == requestCode) {
            setButtonClick(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        MLog.e(TAG, "onNewIntent执行了");
        setIntent(intent);

        // Reuses this instance for a new video: the extras replace the tab choice, vid and author;
        // the comment and like pages are refreshed if visible; the details and avatar are
        // reloaded; and the tabs are reset.
        String selectStr = intent.getExtras().getString("select", "");
        if (null != selectStr && !selectStr.equals("")) {
            select = Integer.valueOf(selectStr);
        }
        if (select == 1) {
            selectFlag = true;
        } else {
            selectFlag = false;
        }
        // A missing extra keeps the current vid or author_uid through the two-argument getString.
        vid = intent.getExtras().getString("vid", vid);
        author_uid = intent.getExtras().getString("author_uid", author_uid);
        // The cover URI is rebuilt from the host string and vid, not read from an extra.
        coverUri = getString(R.string.qiniu_host) + vid + "videoCover.jpg";
        Bundle bundle = new Bundle();
        bundle.putString("vid", vid);
        bundle.putString("author_uid", author_uid);
        commentFragment.setBundle(bundle);
        likeFragment.setBundle(bundle);
        shareFragment.setBundle(bundle);
        // Only a page that is currently visible re-fetches at once with the new Bundle.
        if (commentFragment.isVisible()) {
            commentFragment.getComment("", 0);
        }
        if (likeFragment.isVisible()) {
            likeFragment.getLike("", 0);
        }
        getVideoMessage();
        getPic(ibHead, getString(R.string.qiniu_host) + author_uid
                + "headImg.jpg?" + System.currentTimeMillis(), 2);
        // select is 2 when the new intent has no "select" value, because onPause reset it.
        initTitle(select);
        super.onNewIntent(intent);
    }

}
