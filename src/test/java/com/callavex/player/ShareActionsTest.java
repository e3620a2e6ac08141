/*
 * Opens another user's video while signed out and works through the share tab. Collect asks for a
 * sign-in and then completes; afterwards the collect entry stops taking taps and the user's
 * collection lists the video. Report and repost each answer with a toast, and repost also puts the
 * video in the user's feed. A second repost must bring back the server's refusal.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing, the other entries of the share tab: collecting (signed out: after the sign-in the tap
 * goes on), reporting and reposting, and the server's refusal of a second repost.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionsTest {

    @Test
    public void collectAfterSignInReportAndRepost() throws Exception {
        AppHost.server();
        Walk.main();
        Walk.tapRow(Walk.findList(), "Sunset Walk");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(() -> AppHost.text(player, R.id.tv_video_nick).equals("Alice"), 10000);
        // The delete entry is hidden on a video the viewer does not own.
        assertEquals(View.GONE, player.findViewById(R.id.delete_share).getVisibility());

        Walk.tap(player.findViewById(R.id.store_share));
        Walk.logIn(player, "13800000003");
        AppHost.waitFor(() -> "收藏成功".equals(AppHost.toast()), 5000);
        assertTrue(AppHost.post("collection_get_list", "uid", "10003").contains("\"vid\":\"20001\""));
        // After a collect, the entry turns off its clickable flag.
        assertFalse(player.findViewById(R.id.store_share).isClickable());

        Walk.tap(player.findViewById(R.id.report_share));
        AppHost.waitFor(() -> "举报成功，我们会尽快处理".equals(AppHost.toast()), 5000);

        Walk.tap(player.findViewById(R.id.video_repost_rl));
        AppHost.waitFor(() -> "转发成功".equals(AppHost.toast()), 5000);
        // The feed lookup proves the repost reached the server, not just that a toast appeared.
        assertTrue(AppHost.post("feed_get", "uid", "10003").contains("\"title\":\"Sunset Walk\""));
        Walk.tap(player.findViewById(R.id.video_repost_rl));
        AppHost.waitFor(() -> "已经转发过了".equals(AppHost.toast()), 5000);
    }
}
