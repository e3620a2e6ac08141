/*
 * Pages through the signed-in user's videos on the My videos sub-tab. Twelve clips are added on
 * the server next to the account's two existing videos, so the first page holds ten and a footer
 * tap loads the other four. A further tap brings a no-more toast and hides the footer. Opening a
 * row is checked through the intent sent to the player.
 */
package com.callavex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

/**
 * The My videos sub-tab: the newest ten of my videos, the next page from the list's footer until
 * no more come, and a video opened in the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    @Test
    public void pages() throws Exception {
        AppHost.server();
        // Twelve new clips plus the two existing videos make 14, so a page of 10 leaves 4 for the
        // next one.
        for (int i = 1; i <= 12; i++) {
            Api.video("10002", "Clip " + i);
        }
        AppHost.signIn("13800000002");
        MainActivity main = MineHost.openMine();
        LJListView lj = (LJListView) main.findViewById(R.id.mine_content).findViewById(R.id.XListView);
        ListView list = lj.getListView();
        MineHost.until(() -> MineHost.titles(list).size() == 10, 5000);
        // Index 9 is still a clip, because all twelve clips are newer than the two earlier videos.
        assertTrue(MineHost.titles(list).toString(), MineHost.titles(list).get(9).startsWith("Clip "));
        assertEquals(View.VISIBLE, lj.getFooter().getContentView().getVisibility());

        lj.getFooter().performClick();
        MineHost.until(() -> MineHost.titles(list).size() > 10, 5000);
        List<String> all = MineHost.titles(list);
        assertEquals(14, all.size());
        // The set being as large as the list means the second page repeated no item.
        assertEquals(14, new HashSet<>(all).size());
        assertTrue(all.containsAll(java.util.Arrays.asList("Clip 1", "Clip 12", "Just for me", "Sunset Walk")));
        // Sunset Walk comes last as the oldest video.
        assertEquals("Sunset Walk", all.get(13));

        lj.getFooter().performClick();
        MineHost.until(() -> "无更多视频".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(14, MineHost.titles(list).size());
        // Once an empty page comes back, the footer's content is hidden entirely.
        assertEquals(View.GONE, lj.getFooter().getContentView().getVisibility());

        View row = AppHost.row(list, "Sunset Walk");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent player = AppHost.nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("20001", player.getStringExtra("vid"));
        assertEquals("10002", player.getStringExtra("author_uid"));
    }
}
