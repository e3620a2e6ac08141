/*
 * Plays one video full screen without a title bar, taking its path from the "videoUri" extra and
 * shifting the video view down by the "topOffsize" extra. onCreate reads the extras, initView
 * applies the margin, and initListener wires the callbacks and calls startPlay, which loads the
 * path so that onPrepared starts playback. Most state changes go through the handler and end with
 * a CHANGE_VIEW message, which shows the play icon while the video is not playing. A tap on the
 * video stops it, the play icon plays again, and the back icon, the back key or a touch elsewhere
 * on the root stops playback and finishes.
 */
package com.callavex.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callavex.R;
import com.callavex.common.player.view.MyVideoView;

/**
 *
 * 用于预览草稿的界面
 */
public class PopVideoActivity extends Activity {
    /**
     * Message codes for handler: CHANGE_VIEW only syncs the play icon, while PAUSE, START and
     * SIGNLE_TAP change playback and then post CHANGE_VIEW.
     */
    private static final int CHANGE_VIEW = 0;
    private static final int PAUSE = 1;
    private static final int START = 2;
    private static final int SIGNLE_TAP = 3;
    private MyVideoView myVideoView;
    private ImageView back;
    private String videoUri;
    private ImageView playImg;
    /**
     * True once playback reaches the end and reset by onPrepared; while true, the play icon
     * reloads from the start and onPause saves no position.
     */
    private boolean isComplete = false;
    /**
     * Written by onPause and used by onResume only when it is above zero.
     */
    private int mCurrentPosition = 0;
    private boolean isPaused = false;
    /**
     * Set when a tap stopped playback, so that the next play-icon click sets the path again and
     * seeks to 0 instead of just starting; START clears it.
     */
    private boolean isSignleTap = false;
    private GestureDetector gestureDetector;

    private RelativeLayout root;

    //偏移量
    private int topOffsize=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);

        Intent intent = this.getIntent();
        videoUri = intent.getStringExtra("videoUri");
        topOffsize = intent.getIntExtra("topOffsize",0);
        // A negative offset is clamped, so -20 becomes 0; the result becomes the video view's top
        // margin in initView.
        if(topOffsize<0){
            topOffsize=0;
        }

        initView();
        initListener();
    }

    private void initView() {
        root  = (RelativeLayout)findViewById(R.id.rl_root);
        myVideoView = (MyVideoView) findViewById(R.id.draft_video);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)myVideoView.getLayoutParams();
        // The params object is changed in place during onCreate, before the first layout pass, so
        // the margin is used when the screen is first laid out.
        rlp.topMargin = topOffsize;

        playImg = (ImageView) findViewById(R.id.draft_video_play);
        back = (ImageView) findViewById(R.id.video_back);
    }

    private void initListener() {

        // This listener only gets touches that no child consumes, because the video view's
        // listener returns true and the icons handle clicks; any such touch closes the screen.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (myVideoView != null) {
                    myVideoView.stopPlayback();
                    PopVideoActivity.this.finish();
                }
                return true;
            }
        });

        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each preparation, whether from startPlay or a play-icon reload, starts playback
                // at once and clears the completed flag.
                isComplete = false;
                myVideoView.start();
                if (playImg != null) {
                    playImg.setVisibility(View.GONE);
                }
            }
        });

        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The view is stopped and rewound, so CHANGE_VIEW then finds it not playing and
                // shows the play icon.
                isComplete = true;
                if (myVideoView != null) {
                    myVideoView.stopPlayback();
                }
                myVideoView.seekTo(0);
                handler.sendEmptyMessage(CHANGE_VIEW);
            }
        });

        playImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After completion or a tap-stop the path is set again and rewound before START;
                // after a plain pause, START resumes from the current position.
                if (isComplete || isSignleTap) {
                    myVideoView.setVideoURI(Uri.parse(videoUri));
                    myVideoView.seekTo(0);
                }
                handler.sendEmptyMessage(START);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myVideoView != null) {
                    myVideoView.stopPlayback();
                    PopVideoActivity.this.finish();
                }
            }
        });
        // The video view passes every touch to the detector and consumes it, so single taps reach
        // simpleOnGestureListener and not the root's close-on-touch listener.
        gestureDetector = new GestureDetector(this, simpleOnGestureListener);
        myVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        startPlay();
    }

    /**
     * Shows the play icon until onPrepared hides it, and stops any current playback before setting
     * the path; a null path leaves the view untouched.
     */
    private void startPlay() {
        if (videoUri != null && myVideoView != null) {
            if (playImg != null) {
                playImg.setVisibility(View.VISIBLE);
            }
            myVideoView.stopPlayback();
            myVideoView.setVideoURI(Uri.parse(videoUri));
        }
    }

    @Override
    protected void onResume() {
        // Only rewinds to the saved position and refreshes the icon; playback stays paused until
        // the play icon is clicked.
        if (myVideoView != null && !myVideoView.isPlaying() && mCurrentPosition > 0) {
            myVideoView.seekTo(mCurrentPosition);
            handler.sendEmptyMessage(CHANGE_VIEW);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The position is read before the PAUSE message is handled, so it is the position when the
        // screen is left; after completion nothing is saved because the view was already rewound.
        if (myVideoView != null && !isComplete) {
            mCurrentPosition = myVideoView.getCurrentPosition();
            handler.sendEmptyMessage(PAUSE);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (myVideoView != null) {
            myVideoView.stopPlayback();
            PopVideoActivity.this.finish();
        }
        super.onBackPressed();
    }

    /**
     * Built on the thread creating the activity, so messages run on the main thread after the
     * posting callback returns, and each CHANGE_VIEW runs after the state change that posted it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_VIEW:
                    if (myVideoView != null) {
                        try {
                            // isPlaying is guarded so that an exception from the player only
                            // prints a stack trace and leaves the icon as it was.
                            if (myVideoView.isPlaying()) {
                                playImg.setVisibility(View.GONE);
                            } else {
                                playImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case PAUSE:
                    isPaused = true;
                    myVideoView.pause();
                    handler.sendEmptyMessage(CHANGE_VIEW);
                    break;
                case START:
                    isPaused = false;
                    isSignleTap = false;
                    myVideoView.start();
                    handler.sendEmptyMessage(CHANGE_VIEW);
                    break;
                case SIGNLE_TAP:
                    isSignleTap = true;
                    myVideoView.stopPlayback();
                    handler.sendEmptyMessage(CHANGE_VIEW);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Only a tap while the play icon is hidden, that is after playback has started, stops
            // playback; taps while the icon shows do nothing.
            if (videoUri != null && playImg.getVisibility() == View.GONE) {
                handler.sendEmptyMessage(SIGNLE_TAP);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    };
}
