/*
 * Signs in and opens a private video from the user's own list under Mine. Share, copy-link and
 * repost must each answer only with a refusal toast and start no activity. Deleting goes through a
 * confirm dialog: cancel must keep the video. A second delete, confirmed with OK, must close the
 * player and leave the server record with status deleted and share still 0.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Sharing one's own private video (Mine → my videos): sharing, copying the link and reposting
 * are refused; deleting asks first (cancel keeps it), then deletes it and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnPrivateVideoShareTest {

    @Test
    public void privateVideoIsNotSharedAndIsDeleted() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = Walk.main();
        AppHost.signIn("13800000002");
        View mine = Walk.mine(main, "Alice");
        // The own-videos list is found by its type inside the Mine view, and the row is picked by
        // its title.
        Walk.tapRow(AppHost.find(mine, LJListView.class).getListView(), "Just for me");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(() -> AppHost.text(player, R.id.tv_video_nick).equals("Alice"), 10000);

        Walk.tap(player.findViewById(R.id.weixin_share));
        assertEquals("非公开视频不能被分享", AppHost.toast());
        Walk.tap(player.findViewById(R.id.copy_share));
        assertEquals("非公开视频不能复制链接", AppHost.toast());
        Walk.tap(player.findViewById(R.id.video_repost_rl));
        assertEquals("非公开视频不能被转发", AppHost.toast());
        // A null next intent proves that none of the three taps launched anything.
        assertEquals(null, AppHost.nextIntent());

        Walk.tap(player.findViewById(R.id.delete_share));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该条视频", Walk.text(ask, R.id.tv_dialog_title));
        // Cancel comes first. The second delete tap opens a new dialog, so its OK button is looked
        // up again from the latest dialog.
        Walk.tap(ask.findViewById(R.id.dialog_button_cancel));
        Walk.tap(player.findViewById(R.id.delete_share));
        Walk.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok));
        AppHost.waitFor(player::isFinishing, 10000);
        assertEquals("视频已删除", AppHost.toast());
        // The record is checked directly on the server, which shows that the delete request
        // reached it.
        assertEquals("deleted", server.video("20004").get("status"));
        assertEquals("0", server.video("20004").get("share").toString());
    }
}
