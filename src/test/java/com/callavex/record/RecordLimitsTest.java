package com.callavex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedList;

/**
 * The rules that recording rests on: a take lasts 3 to 90 seconds in all, and a card with less
 * than 100 MB free records nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordLimitsTest {

    private final LinkedList<MovieMediaItem> takes = MovieItemManager.getInstance().getMovieItemList();

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        // a new process starts with no takes
        takes.clear();
    }

    @Test
    public void aTakeLastsThreeToNinetySeconds() throws Exception {
        Film.device(400);
        Film.start("13800000003");
        VideoRecorderActivity rec = recorder();
        TextView seconds = (TextView) rec.findViewById(R.id.tv_rec_second);
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 2100);
        AppHost.waitFor(() -> seconds.getVisibility() == View.VISIBLE, 5000);
        tick(2);
        // stopping before 3 seconds is refused
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 2100);
        assertEquals("视频不能少于3秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, seconds.getVisibility());
        while (Integer.parseInt(seconds.getText().toString()) < 3) {
            tick(1);
        }
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 2100);
        AppHost.waitFor(() -> takes.size() == 1, 5000);
        long first = takes.getFirst().getDuration();

        // the next take stops by itself where the whole video reaches 90 seconds, and publishing opens
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 1100);
        AppHost.waitFor(() -> seconds.getVisibility() == View.VISIBLE, 5000);
        while (Integer.parseInt(seconds.getText().toString()) < 80) {
            tick(1);
        }
        // the last seconds in small steps, as the recorder's thread and the screen take turns
        for (int i = 0; i < 300 && shadowOf(rec).peekNextStartedActivity() == null; i++) {
            AppHost.idleFor(50);
            Thread.sleep(5);
        }
        assertEquals("最长拍摄90秒", ShadowToast.getTextOfLatestToast());
        assertEquals(90000 - first, takes.getLast().getDuration());
        Release release = (Release) AppHost.nextIntent().getSerializableExtra("release");
        assertEquals(90000, release.getDuration());
        assertEquals(90, release.getTime());
        // nothing more goes in: neither a take nor a local video
        Film.tap(rec.findViewById(R.id.imgBtn_rec_lib1), 600);
        assertEquals("最长拍摄90秒", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextIntent());
    }

    @Test
    public void aFullCardRecordsNothing() throws Exception {
        Film.device(80);
        Film.start("13800000003");
        VideoRecorderActivity rec = recorder();
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 2100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("手机存储空间不足100M"));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        AppHost.idleFor(2000);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, rec.findViewById(R.id.tv_rec_second).getVisibility());
        assertTrue(takes.isEmpty());
    }

    /** The recorder as an event's join button opens it, past its guide. */
    private static VideoRecorderActivity recorder() {
        VideoRecorderActivity rec = AppHost.start(new Intent(AppHost.app(), VideoRecorderActivity.class)
                .putExtra("activity_id", "1").setAction("joinTopic"));
        rec.findViewById(R.id.guide_film_close_btn_1).performClick();
        rec.findViewById(R.id.guide_film_close_btn_2).performClick();
        return rec;
    }

    /** Lets seconds pass while the recorder's thread counts them. */
    private static void tick(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            AppHost.idleFor(1000);
            Thread.sleep(30);
            AppHost.idle();
        }
    }
}
