package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.view.other.OtherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Comments, the list: pages of ten, newest first, the footer loads the next; a commenter's head
 * opens that commenter's page, after signing in (not the page of another row).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    @Test
    public void commentsPageAndHeadOpensItsCommenter() throws Exception {
        AppHost.server();
        for (int i = 1; i <= 10; i++) {
            AppHost.post("send_comment", "uid", "10003", "vid", "20001", "comment", "Again " + i);
        }
        Walk.main();
        Walk.tapRow(Walk.findList(), "Sunset Walk");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(() -> AppHost.text(player, R.id.comment_title_tv).equals("12"), 10000);
        Walk.tap(player.findViewById(R.id.comment_title_rl));
        LJListView list = player.findViewById(R.id.comment_lv);
        ListView rows = list.getListView();
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10 + 2, 5000);
        Walk.loadMore(list);
        AppHost.waitFor(() -> rows.getAdapter().getCount() == 12 + 2, 5000);
        assertFalse(list.getFooter().getContentView().isShown());

        // the second page's "Great shot" is Callavex's; signed out, its head asks for a sign-in
        Walk.rowWith(rows, "Beautiful!");
        Walk.tap(Walk.rowWith(rows, "Great shot").findViewById(R.id.comment_item_head));
        Walk.logIn(player, "13800000003");
        Intent page = AppHost.nextIntent();
        assertEquals(OtherActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10001", page.getStringExtra("other_uid"));
    }
}
