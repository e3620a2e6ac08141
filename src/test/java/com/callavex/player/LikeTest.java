package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Like and unlike a video on its like tab; a user who is not signed in signs in first
 * and the like goes on (or, the sign-in left, is dropped); a refused or failed like leaves the heart tappable.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @Test
    public void likeAfterSignInThenUnlike() throws Exception {
        StandInServer server = AppHost.server();
        Walk.main();
        Walk.tapRow(Walk.findList(), "City Lights");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(() -> AppHost.text(player, R.id.tv_video_nick).equals("Bob"), 10000);
        assertEquals("1", AppHost.text(player, R.id.like_title_tv));

        Walk.tap(player.findViewById(R.id.like_title_rl));
        View likers = player.findViewById(R.id.like_lv);
        assertTrue(AppHost.texts(likers).contains("Alice"));
        // the sign-in is left with its back arrow: the like is dropped, the heart takes taps again
        Walk.tap(player.findViewById(R.id.praise_red));
        Intent asked = AppHost.nextIntent();
        Activity login = AppHost.start(asked);
        Walk.tap(login.findViewById(R.id.login_title_back));
        AppHost.returnResult(player, login, asked);
        assertEquals("1", AppHost.text(player, R.id.like_title_tv));
        Thread.sleep(200);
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

        // the heart takes taps again (a finger's next tap, past the double-tap guard): once Bob's
        // other like is gone, this one counts
        Thread.sleep(200);
        AppHost.post("cancel_like", "uid", "10003", "vid", "20002");
        Walk.tap(player.findViewById(R.id.praise));
        AppHost.waitFor(() -> AppHost.text(player, R.id.like_title_tv).equals("2"), 10000);

        // and after a request that failed
        AppHost.idleFor(1000);
        Thread.sleep(200);
        server.stop();
        Walk.tap(player.findViewById(R.id.praise));
        AppHost.waitFor(() -> player.findViewById(R.id.praise).isEnabled(), 10000);
        assertEquals("2", AppHost.text(player, R.id.like_title_tv));
    }
}
