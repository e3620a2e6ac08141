package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Watching a video, its error path: a video that its author deleted after the list was loaded answers
 * 30001; the page hides its content and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGoneTest {

    @Test
    public void deletedVideoClosesThePage() throws Exception {
        AppHost.server();
        Walk.main();
        // Alice deletes it on her phone
        AppHost.post("delete_video", "uid", "10002", "vid", "20001");
        Walk.tapRow(Walk.findList(), "Sunset Walk");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(player::isFinishing, 10000);
        assertEquals(View.GONE, player.findViewById(R.id.video_root).getVisibility());
        assertTrue(AppHost.text(player, R.id.tv_video_nick).isEmpty());
    }
}
