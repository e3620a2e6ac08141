package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.view.other.OtherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The likers list, newest first in pages of ten (the footer loads the next page); a
 * liker's head opens that user's page, after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class LikersTest {

    @Test
    public void likersPageAndOpenALiker() throws Exception {
        AppHost.server();
        // eleven fans like Summer Clip on their phones, Fan01 first
        String fan01 = null;
        for (int i = 1; i <= 11; i++) {
            String uid = new JSONObject(AppHost.post("register", "type", "tel", "tel",
                    String.format("139000000%02d", i))).getString("uid");
            AppHost.post("set_nick", "uid", uid, "nick", String.format("Fan%02d", i));
            AppHost.post("like", "uid", uid, "vid", "20003");
            fan01 = fan01 == null ? uid : fan01;
        }
        Walk.main();
        Walk.tapRow(Walk.findList(), "Summer Clip");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(() -> AppHost.text(player, R.id.like_title_tv).equals("11"), 10000);
        Walk.tap(player.findViewById(R.id.like_title_rl));
        LJListView likers = player.findViewById(R.id.like_lv);
        ListView rows = likers.getListView();
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10 + 2, 5000);
        assertTrue(AppHost.texts(likers).startsWith("刚刚\nFan11\n"));

        Walk.loadMore(likers);
        AppHost.waitFor(() -> rows.getAdapter().getCount() == 11 + 2, 5000);
        View fan = Walk.rowWith(rows, "Fan01");
        assertFalse(likers.getFooter().getContentView().isShown());

        // signed out, Fan01's head asks for a sign-in, then opens Fan01's page
        Walk.tap(fan.findViewById(R.id.like_item_head));
        Walk.logIn(player, "13800000003");
        Intent page = AppHost.nextIntent();
        assertEquals(OtherActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(fan01, page.getStringExtra("other_uid"));
    }
}
