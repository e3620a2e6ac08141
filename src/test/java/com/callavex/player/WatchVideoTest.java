/*
 * Plays a video from a Find row, then goes to full screen and back, carrying the playback position
 * across. Opening the video must raise the server's play count and fill in the page's details.
 * Playback is driven by hand through ShadowVideoView: the test fires the prepared listener and
 * calls seekTo where a media player would move on. Both screens are built with ActivityControllers
 * from the intents the app asked for, so the return from full screen reaches the same player
 * instance through newIntent before it resumes. On mobile data each prepare raises a confirm
 * dialog, and playback starts only after its positive button.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.HVideoPlayerActivity;
import com.callavex.common.player.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

/**
 * Watch a video from a Find row: its details, the play count, full screen and back.
 * Playback is the host's: the test prepares the shadow VideoView and moves its position on, as
 * the media player would.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest {

    private static final String STREAM = "/files/seed.mp4?avthumb/mp4/rotate/auto/stripmeta/1";

    @Test
    public void watchGoFullScreenAndBack() throws Exception {
        StandInServer server = AppHost.server();
        Walk.main();
        Walk.tapRow(Walk.findList(), "Sunset Walk");
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, AppHost.nextIntent()).setup();
        VideoPlayerActivity player = controller.get();
        // The server's play_times has to reach 129, which shows that opening the page reported a
        // play.
        AppHost.waitFor(() -> server.video("20001").get("play_times").toString().equals("129"), 10000);
        AppHost.waitFor(() -> AppHost.text(player, R.id.tv_video_nick).equals("Alice"), 5000);
        assertEquals("An evening by the river.", AppHost.text(player, R.id.tv_video_name));
        // The comment and like counters come from the same details answer as the nickname.
        assertEquals("2", AppHost.text(player, R.id.comment_title_tv));
        assertEquals("1", AppHost.text(player, R.id.like_title_tv));

        VideoView video = player.findViewById(R.id.MyVideoView);
        ShadowVideoView host = shadowOf(video);
        assertTrue(host.getVideoURIString().endsWith(STREAM));
        // prepared on mobile data: the user is asked first
        host.getOnPreparedListener().onPrepared(new MediaPlayer());
        AppHost.idle();
        // After prepare the view stays stopped until the user answers the mobile-data question.
        assertEquals(ShadowVideoView.STOP, host.getCurrentVideoState());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否在非Wifi环境下播放", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());

        // 12 s later the user taps the picture, then full screen
        video.seekTo(12000);
        // The touch brings up the controls; byText finds only shown views, and tap refuses hidden
        // ones, so the full-screen label is found only after this.
        Walk.touch(video);
        Walk.tap(Walk.byText(player.findViewById(R.id.mFrameLayout), "全屏"));
        Intent full = AppHost.nextIntent();
        assertEquals(HVideoPlayerActivity.class.getName(), full.getComponent().getClassName());
        ActivityController<HVideoPlayerActivity> fullController =
                Robolectric.buildActivity(HVideoPlayerActivity.class, full).setup();
        HVideoPlayerActivity fullScreen = fullController.get();
        VideoView fullVideo = fullScreen.findViewById(R.id.MyVideoView);
        ShadowVideoView fullHost = shadowOf(fullVideo);
        assertTrue(fullHost.getVideoURIString().endsWith(STREAM));
        fullHost.getOnPreparedListener().onPrepared(new MediaPlayer());
        AppHost.idle();
        assertEquals(ShadowVideoView.START, fullHost.getCurrentVideoState());
        // The full screen resumes at the position the page had reached, 12000 ms.
        assertEquals(12000, fullVideo.getCurrentPosition());

        // 3 s on, back to the page: singleTask hands it the intent and closes the full screen
        fullVideo.seekTo(15000);
        Walk.touch(fullVideo);
        Walk.tap(Walk.byText(fullScreen.findViewById(R.id.mFrameLayout), "退出全屏"));
        Intent back = AppHost.nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), back.getComponent().getClassName());
        // The page takes the intent before the full screen is torn down, and resumes last,
        // matching a singleTask page that is brought forward while the full screen closes.
        controller.newIntent(back);
        fullController.pause().stop().destroy();
        controller.resume();
        // the page asks for the details again and loads the stream (the buffering view shows)
        AppHost.waitFor(() -> player.findViewById(R.id.RL_buffering).getVisibility() == View.VISIBLE, 10000);
        // The page still uses the same VideoView, so its original shadow gets the new prepare.
        host.getOnPreparedListener().onPrepared(new MediaPlayer());
        AppHost.idle();
        // The mobile-data question comes again on every prepare and must be accepted again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(ShadowVideoView.START, host.getCurrentVideoState());
        // The 15000 ms reached in full screen carries back to the page.
        assertEquals(15000, video.getCurrentPosition());

        Walk.tap(player.findViewById(R.id.video_title_back));
        // The back view finishes the page.
        assertTrue(player.isFinishing());
    }
}
