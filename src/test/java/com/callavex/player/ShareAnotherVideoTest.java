/*
 * Checks that after the player page moves on to a second video, each share target uses the video
 * shown now and not the first one. The first video is opened from the Find list through an
 * ActivityController, so that the same activity instance can later receive the next video's
 * intent. The test copies the share link, then goes through the author's page to another of their
 * videos. It then checks the copied link, the tencent_share dialog text and the weixin_share count
 * against the second video, while the first video's count ends at 1.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Sharing after the page moved on to another video (the page is singleTask: the author's page
 * opens the next video in it): the share tab shares that video, not the one shown before.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAnotherVideoTest {

    @Test
    public void sharesTheVideoShownNow() throws Exception {
        StandInServer server = AppHost.server();
        // The link prefix for uid 10003; each check appends a video id, e.g. "…/vid/" + "20002".
        String host = "http://127.0.0.1:" + server.port() + "/api/share/uid/10003/vid/";
        Walk.main();
        AppHost.signIn("13800000002");
        Walk.tapRow(Walk.findList(), "City Lights");
        // The activity is built from the intent the Find row asked for, rather than taken with
        // AppHost.next, so that the controller can later hand a new intent to this same instance.
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, AppHost.nextIntent()).setup();
        VideoPlayerActivity player = controller.get();
        // The author's nickname appears only once the video's details have loaded.
        AppHost.waitFor(() -> AppHost.text(player, R.id.tv_video_nick).equals("Bob"), 10000);
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        Walk.tap(player.findViewById(R.id.copy_share));
        assertEquals(host + "20002", clipboard.getText().toString());

        Walk.tap(player.findViewById(R.id.video_head));
        Activity bob = AppHost.next();
        Walk.tapRow(((LJListView) bob.findViewById(R.id.other_content)).getListView(), "Summer Clip");
        Intent next = AppHost.nextIntent();
        // Pause, newIntent and resume come in the order Android uses to deliver an intent to a
        // singleTask activity that is already running.
        controller.pause().newIntent(next).resume();
        // The page has reloaded only when the title view shows the second video's description.
        AppHost.waitFor(() -> "My entry for the summer film week.".equals(AppHost.text(player, R.id.tv_video_name)), 10000);

        Walk.tap(player.findViewById(R.id.copy_share));
        assertEquals(host + "20003", clipboard.getText().toString());
        Walk.tap(player.findViewById(R.id.tencent_share));
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(((EditText) edit.findViewById(R.id.share_et)).getText().toString()
                .startsWith("分享Bob的视频《Summer Clip》"));
        // Cancel closes the edit dialog, so nothing is shared by it.
        Walk.tap(edit.findViewById(R.id.share_cancel_btn));

        Walk.tap(player.findViewById(R.id.weixin_share));
        // Starting the entry activity from the intent that weixin_share left makes the app report
        // the share for 20003.
        Activity entry = AppHost.start(AppHost.nextIntent());
        AppHost.waitFor(() -> "1".equals(server.video("20003").get("share").toString()), 5000);
        assertTrue(entry.isFinishing());
        // The first video's count is still 1, so the report went only to the video shown now.
        assertEquals("1", server.video("20002").get("share").toString());
    }
}
