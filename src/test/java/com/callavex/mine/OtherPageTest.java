/*
 * Drives a signed-in user from the Mine tab to their follows list, then into one followed user's
 * page, and checks that page's header counts and video titles against what the server holds. The
 * follow button is then turned off and on again. Each tap must change which of the three button
 * views is visible, move the fans count, and change the is_fans flag the server reports. Last,
 * tapping a video row must fire a player intent that carries that video's id and its author's uid.
 * Every step reuses the same activity and list references, so the order matters: later asserts
 * depend on the follow state that earlier taps left.
 */
package com.callavex.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.view.other.OtherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Another user's page, opened from a face in my follows list: their name, counts and videos, and
 * the follow button in its three states (mutual, follow, back to mutual).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherPageTest {

    @Test
    public void unfollowAndFollow() throws Exception {
        AppHost.server();
        AppHost.signIn("13800000002");
        MainActivity main = MineHost.openMine();
        main.findViewById(R.id.RL_mine_attention).performClick();
        Activity follows = AppHost.next();
        ListView list = ((LJListView) follows.findViewById(R.id.attention_lv)).getListView();
        // The follows list fills asynchronously, so the row is polled for up to 5000 ms before its
        // head view is tapped.
        MineHost.until(() -> AppHost.row(list, "Bob") != null, 5000);
        AppHost.row(list, "Bob").findViewById(R.id.attention_head).performClick();
        Activity bob = AppHost.next();
        assertEquals(OtherActivity.class, bob.getClass());
        ListView videos = ((LJListView) bob.findViewById(R.id.other_content)).getListView();
        // The list is awaited until it holds exactly two titles before their order is compared,
        // and the header texts are read only after that wait.
        MineHost.until(() -> MineHost.titles(videos).size() == 2, 5000);
        assertEquals("[Summer Clip, City Lights]", MineHost.titles(videos).toString());
        assertEquals("Bob", text(bob, R.id.other_name));
        assertEquals("1", text(bob, R.id.other_fans_count));
        assertEquals("2", text(bob, R.id.other_attention_count));
        assertEquals("2", text(bob, R.id.other_video_count));
        // button() joins the entry names of every visible follow button, so this also proves the
        // other two are hidden. If two were visible, the joined name would not match.
        assertEquals("together_attention_iv", button(bob));

        bob.findViewById(R.id.together_attention_iv).performClick();
        // The unfollow is confirmed by polling the fans count down from 1 to 0. The server side is
        // then checked separately through isFans.
        MineHost.until(() -> "0".equals(text(bob, R.id.other_fans_count)), 5000);
        assertEquals("attention_iv", button(bob));
        assertEquals("0", isFans("10003"));

        // The half-second pause separates the follow tap from the earlier unfollow tap.
        Thread.sleep(500);
        bob.findViewById(R.id.attention_iv).performClick();
        MineHost.until(() -> "1".equals(text(bob, R.id.other_fans_count)), 5000);
        assertEquals("together_attention_iv", button(bob));
        assertEquals("1", isFans("10003"));

        Thread.sleep(500);
        View clip = AppHost.row(videos, "City Lights");
        // performItemClick needs the row's adapter position. It is taken from the row view itself,
        // so the lookup follows whatever order the list holds.
        videos.performItemClick(clip, videos.getPositionForView(clip), 0);
        Intent player = AppHost.nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("20002", player.getStringExtra("vid"));
        assertEquals("10003", player.getStringExtra("author_uid"));
    }

    /**
     * Gathers all text under the view and trims it, so counts compare as bare digits such as "1".
     */
    private static String text(Activity a, int id) {
        return AppHost.texts(a.findViewById(id)).trim();
    }

    /** The one follow button that shows. */
    private static String button(Activity a) {
        String shown = "";
        // Checks the three ids in a fixed order and appends the resource entry name of each
        // visible one. For example, if only the mutual button shows, the result is just
        // "together_attention_iv".
        for (int id : new int[]{R.id.attention_iv, R.id.cancel_attention_iv, R.id.together_attention_iv}) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) {
                shown += a.getResources().getResourceEntryName(id);
            }
        }
        return shown;
    }

    /** Whether Alice follows uid, as the server holds it. */
    private static String isFans(String uid) throws Exception {
        // Asks the server how user 10002 relates to uid. is_fans comes back as a string, and in
        // this test it is "1" or "0".
        return new JSONObject(AppHost.post("user_get", "uid", "10002", "fuid", uid)).getString("is_fans");
    }
}
