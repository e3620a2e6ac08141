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
 * Job 12: like and unlike a video on its like tab; a user who is not signed in signs in first
 * and the like goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Test
    public void likeAfterSignInThenUnlike() throws Exception {
        AppHost.server();
        Walk.main();
        Walk.tapRow(Walk.findList(), "City Lights");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(() -> AppHost.text(player, R.id.tv_video_nick).equals("Bob"), 10000);
        assertEquals("1", AppHost.text(player, R.id.like_title_tv));

        Walk.tap(player.findViewById(R.id.like_title_rl));
        View likers = player.findViewById(R.id.like_lv);
        assertTrue(AppHost.texts(likers).contains("Alice"));
        Walk.tap(player.findViewById(R.id.praise_red));
        Walk.logIn(player, "13800000003");
        AppHost.waitFor(() -> AppHost.text(player, R.id.like_title_tv).equals("2"), 10000);
        AppHost.waitFor(() -> AppHost.texts(likers).contains("Bob"), 5000);
        assertTrue(AppHost.post("get_video_message", "uid", "10003", "vid", "20002").contains("\"be_like\":1"));

        // the heart takes taps again once its flight is over
        AppHost.idleFor(1000);
        Walk.tap(player.findViewById(R.id.praise));
        AppHost.waitFor(() -> AppHost.text(player, R.id.like_title_tv).equals("1"), 10000);
        AppHost.waitFor(() -> !AppHost.texts(likers).contains("Bob"), 5000);
        assertTrue(AppHost.texts(likers).contains("Alice"));
        assertTrue(AppHost.post("get_video_message", "uid", "10003", "vid", "20002").contains("\"be_like\":0"));

        // meanwhile Bob liked it on his other phone: the server's refusal is shown, the count stays
        AppHost.idleFor(1000);
        AppHost.post("like", "uid", "10003", "vid", "20002");
        Walk.tap(player.findViewById(R.id.praise));
        AppHost.waitFor(() -> "已经喜欢过了".equals(AppHost.toast()), 5000);
        assertEquals("1", AppHost.text(player, R.id.like_title_tv));
        assertFalse(player.isFinishing());
    }
}
