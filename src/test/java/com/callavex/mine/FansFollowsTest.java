/*
 * Checks following from both sides of the fans and follows page. Dora is named and made to follow
 * the signed-in account through direct server posts before sign-in. The test then taps one row's
 * button on each list and confirms both the row text and the server's is_fans answer from
 * user_get.
 */
package com.callavex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.view.mine.AttentionOrFansActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * My fans and follows, opened from the Mine tab: each row's button says whether I follow back;
 * following a fan from the fans list makes us mutual, unfollowing from the follows list undoes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FansFollowsTest {

    @Test
    public void followAndUnfollow() throws Exception {
        AppHost.server();
        // Set up before sign-in, so the fans list loaded on opening already holds Dora.
        AppHost.post("set_nick", "uid", "10004", "nick", "Dora");
        AppHost.post("attention", "uid", "10004", "follow_uid", "10002");
        AppHost.signIn("13800000002");
        MainActivity main = MineHost.openMine();
        main.findViewById(R.id.RL_mine_fans).performClick();
        Activity page = AppHost.next();
        assertEquals(AttentionOrFansActivity.class, page.getClass());
        ListView fans = ((LJListView) page.findViewById(R.id.fans_lv)).getListView();
        MineHost.until(() -> MineHost.rows(fans).contains("Bob"), 5000);
        // Only Dora shows the plain follow button, because the account does not follow her yet.
        assertEquals("Dora|关注\nCallavex|相互关注\nBob|相互关注\n", MineHost.rows(fans));

        AppHost.row(fans, "Dora").findViewById(R.id.fans_right_btn).performClick();
        MineHost.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(MineHost.rows(fans).startsWith("Dora|相互关注\n"));
        // Checked on the server as well as the row: user_get for uid 10002 about 10004 must now
        // report is_fans 1.
        assertEquals("1", new JSONObject(AppHost.post("user_get", "uid", "10002", "fuid", "10004")).getString("is_fans"));

        // The title switches to the follows list; the pump lets it be built before attention_lv is
        // looked up.
        page.findViewById(R.id.rl_attention_title).performClick();
        MineHost.pump(200);
        ListView follows = ((LJListView) page.findViewById(R.id.attention_lv)).getListView();
        MineHost.until(() -> MineHost.rows(follows).contains("Dora"), 5000);
        // Dora now heads the follows list after the follow above.
        assertEquals("Dora|相互关注\nBob|相互关注\nCallavex|相互关注\n", MineHost.rows(follows));
        AppHost.row(follows, "Bob").findViewById(R.id.attention_right_btn).performClick();
        MineHost.until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Dora|相互关注\nBob|关注\nCallavex|相互关注\n", MineHost.rows(follows));
        // The server must now answer is_fans 0 for fuid 10003.
        assertEquals("0", new JSONObject(AppHost.post("user_get", "uid", "10002", "fuid", "10003")).getString("is_fans"));
    }
}
