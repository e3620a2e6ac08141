/*
 * Opens a video from the find list and works its comment tab as a user who starts signed out. A
 * comment typed while signed out is held through the sign-in and then sent. Sending an empty box
 * must bring back the server's refusal. Tapping a row sets a reply target, shown in the box's
 * hint, and leaves an open keyboard open. The emoji panel, launched as its own activity, types
 * into the same box and sends with its own key. Each successful send raises the title count by
 * one, from 2 up to 5, and the last block reads the list back from the server.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.EmojiconFragment;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Comments on the comment tab: sending (signing in first), an empty one refused,
 * replying to a row, and the emoji panel with its send key.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void commentReplyAndEmoji() throws Exception {
        AppHost.server();
        Walk.main();
        Walk.tapRow(Walk.findList(), "Sunset Walk");
        VideoPlayerActivity player = AppHost.next();
        // The title count starts at 2, and each later send expects it one higher.
        AppHost.waitFor(() -> AppHost.text(player, R.id.comment_title_tv).equals("2"), 10000);
        Walk.tap(player.findViewById(R.id.comment_title_rl));
        LJListView list = player.findViewById(R.id.comment_lv);
        AppHost.waitFor(() -> AppHost.texts(list).contains("Beautiful!"), 5000);
        assertTrue(AppHost.texts(list).contains("Callavex\n回复Bob: Great shot"));
        EditText box = player.findViewById(R.id.comment_et);

        // signed out: the comment waits for the sign-in, then goes
        Walk.tap(box);
        box.setText("Lovely colours");
        Walk.tap(player.findViewById(R.id.comment_send));
        // logIn completes the sign-in that the send tap asked for. The queued comment then goes
        // out without another tap.
        Walk.logIn(player, "13800000002");
        AppHost.waitFor(() -> "评论提交成功".equals(AppHost.toast()), 5000);
        assertEquals("3", AppHost.text(player, R.id.comment_title_tv));
        assertTrue(AppHost.texts(list).startsWith("刚刚\nAlice\nLovely colours\n"));

        // nothing typed: the server's refusal
        Walk.tap(box);
        Walk.tap(player.findViewById(R.id.comment_send));
        // The refusal comes back from a request, so the toast is polled rather than read at once.
        AppHost.waitFor(() -> "评论内容不能为空".equals(AppHost.toast()), 5000);

        // a reply to Bob's row, with the keyboard already open: it stays open
        InputMethodManager imm = (InputMethodManager) player.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown by hand before the row tap, so the assert after it can check that
        // the tap did not hide it.
        imm.showSoftInput(box, 0);
        Walk.tapRow(list.getListView(), "Beautiful!");
        assertEquals("回复：Bob", box.getHint().toString());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        box.setText("Thanks Bob");
        Walk.tap(player.findViewById(R.id.comment_send));
        AppHost.waitFor(() -> AppHost.texts(list).contains("Alice\n回复Bob: Thanks Bob"), 5000);
        assertEquals("4", AppHost.text(player, R.id.comment_title_tv));

        // the emoji panel types into the box; its send key sends
        Walk.tap(box);
        Walk.tap(player.findViewById(R.id.emojicon));
        Intent panelIntent = AppHost.nextIntent();
        // Robolectric does not launch activities by itself, so the panel is started by hand from
        // the captured intent.
        Activity panel = AppHost.start(panelIntent);
        assertTrue(panel instanceof EmojiconFragment);
        AppHost.idleFor(500);
        GridView grid = AppHost.find(panel.getWindow().getDecorView(), GridView.class);
        // Two grid cells are clicked by position, 2 and then 21, and their emoji land in the box
        // in tap order.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        grid.performItemClick(grid.getChildAt(21), 21, grid.getItemIdAtPosition(21));
        assertEquals("\uD83D\uDE02\uD83D\uDC4D", box.getText().toString());
        Walk.tap(panel.findViewById(R.id.send));
        // The send only counts in the player once the panel's result has been delivered back to
        // it.
        AppHost.returnResult(player, panel, panelIntent);
        AppHost.waitFor(() -> "5".equals(AppHost.text(player, R.id.comment_title_tv)), 5000);

        JSONArray comments = new JSONObject(AppHost.post("get_comment_list", "vid", "20001"))
                .getJSONArray("comment");
        // Index 0 is the newest comment: the emoji one, with no reply target. Index 1 is the reply
        // to uid 10003, and index 2 is the first comment, sent by uid 10002.
        assertEquals("\uD83D\uDE02\uD83D\uDC4D", comments.getJSONObject(0).getString("content"));
        assertEquals("", comments.getJSONObject(0).getString("reply_uid"));
        assertEquals("10003", comments.getJSONObject(1).getString("reply_uid"));
        assertEquals("10002", comments.getJSONObject(2).getString("uid"));
    }
}
