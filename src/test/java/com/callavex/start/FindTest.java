/*
 * Checks the Find feed on the main screen against the server from AppHost.server(): the first
 * page, loading more from the footer, pull-to-refresh and opening the player, plus the play-count
 * formatter. Steps.publish puts ten clips by user 10003 on the server before Steps.toMain brings
 * up MainActivity. titles reads the feed's inner ListView, and pullDown drives it with touch
 * events.
 */
package com.callavex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.Utils;
import com.callavex.view.find.vo.Find;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The Find feed refreshes, loads more and opens the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindTest {

    /** The titles of the feed's rows, one a line. */
    private static String titles(ListView list) {
        // Only rows that are Find items are counted, so the header and footer rows add nothing.
        // Each title ends in a newline, so split("\n") gives the row count; ten titles give ten
        // parts, because the trailing empty part is dropped.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Find) b.append(((Find) row).getTitle()).append('\n');
        }
        return b.toString();
    }

    /** The user drags the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        // All events share one timestamp. Starting at y = 100, 30 moves in 20 px steps reach y =
        // 700, where the finger is lifted: a drag of 600 px.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void theFeedRefreshesLoadsMoreAndARowOpensThePlayer() throws Exception {
        StandInServer server = AppHost.server();
        Steps.publish(server, "10003", 10);
        ActivityController<MainActivity> main = Steps.toMain();
        LJListView feed = (LJListView) main.get().findViewById(R.id.XListView);
        ListView list = feed.getListView();
        AppHost.waitFor(() -> titles(list).length() > 0, 10000);
        // the newest page: the ten new clips, no seed video
        assertEquals(10, titles(list).split("\n").length);
        // Counting the splits on "Clip " shows that every one of the ten rows is a newly published
        // clip.
        assertEquals(10, titles(list).split("Clip ").length - 1);

        // the footer loads the next page, then finds no more
        feed.getFooter().performClick();
        // The next page adds three rows, making 13, and "Sunset Walk" is among them.
        AppHost.waitFor(() -> titles(list).contains("Sunset Walk"), 10000);
        assertEquals(13, titles(list).split("\n").length);
        // Loading that page raised no toast; only the empty page below does.
        assertNull(ShadowToast.getTextOfLatestToast());
        feed.getFooter().performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // An empty page shows the no-more toast and turns the footer off.
        assertEquals("无更多视频", ShadowToast.getTextOfLatestToast());
        assertFalse(feed.getFooter().isClickable());

        // a pull from the top: the first page again, and more can be loaded
        list.setSelection(0);
        AppHost.idle();
        pullDown(list);
        AppHost.waitFor(() -> titles(list).split("\n").length == 10, 10000);
        assertFalse(titles(list).contains("Sunset Walk"));
        // The footer is checked only after a second of idling, once the refresh has finished.
        AppHost.idleFor(1000);
        assertTrue(feed.getFooter().isClickable());

        // a row opens the player; a second tap at once is ignored
        Find row = (Find) list.getAdapter().getItem(2);
        // Row 2's click must send the row's id, its author, the file and cover URLs under
        // server.base() + "/files/", and the position as "select".
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        Intent player = AppHost.nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(row.getId(), player.getStringExtra("vid"));
        assertEquals("10003", player.getStringExtra("author_uid"));
        assertEquals(server.base() + "/files/" + row.getId() + ".mp4", player.getStringExtra("uri"));
        assertEquals(server.base() + "/files/" + row.getId() + "videoCover.jpg", player.getStringExtra("cover"));
        assertEquals("2", player.getStringExtra("select"));
        // A second click straight after the first starts nothing.
        list.performItemClick(list.getChildAt(3), 3, list.getAdapter().getItemId(3));
        assertNull(AppHost.nextIntent());
        Steps.leave(main);
    }

    @Test
    public void playCountsKeepAllTheirLeadingDigits() {
        // Example traces: 1234 becomes "1.2k", 12345 becomes "1.2w", and 123456 keeps both leading
        // digits as "12.3w".
        assertEquals("128", Utils.playCount("128"));
        assertEquals("1.2k", Utils.playCount("1234"));
        assertEquals("1.2w", Utils.playCount("12345"));
        assertEquals("12.3w", Utils.playCount("123456"));
    }
}
