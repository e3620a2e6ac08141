package com.callavex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.LinkedList;

/**
 * Recording clips on video.VideoRecorderActivity, reached from an event's join button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {

    private final LinkedList<MovieMediaItem> takes = MovieItemManager.getInstance().getMovieItemList();

    @Test
    public void recordsTakesAndGoesOnToPublish() throws Exception {
        AppHost.server();
        Film.device(400);
        VideoRecorderActivity rec = Film.joinEvent("13800000002", "Summer Film Week");
        assertEquals("1", rec.getIntent().getStringExtra("activity_id"));
        // the first time, the guide covers the screen and a tap on record starts nothing
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 2100);
        AppHost.idleFor(500);
        assertEquals(View.GONE, rec.findViewById(R.id.tv_rec_second).getVisibility());
        rec.findViewById(R.id.guide_film_close_btn_1).performClick();
        rec.findViewById(R.id.guide_film_close_btn_2).performClick();
        assertEquals(View.GONE, rec.findViewById(R.id.guide_film).getVisibility());

        // the host's recorder writes no file: the test leaves the camera's MP4 of the take that
        // goes on to publishing where the recorder was to write it
        MovieMediaItem kept = take(rec, 4);
        Film.mp4(new File(kept.getmFilename()), (int) kept.getDuration());
        Film.tap(rec.findViewById(R.id.imgBtn_rec_switch_camera), 600);
        AppHost.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1, 5000);
        take(rec, 3);
        assertEquals(2, takes.size());
        long first = kept.getDuration();
        assertTrue(first >= 4000);

        // delete: the first tap marks the last take red on the bar, the second takes it away
        View bar = rec.findViewById(R.id.recorder_progress1);
        Film.tap(rec.findViewById(R.id.imgBtn_rec_delete), 600);
        AppHost.waitFor(() -> reds(Film.draw(bar)) > 0, 5000);
        assertEquals(2, takes.size());
        Film.tap(rec.findViewById(R.id.imgBtn_rec_delete), 600);
        AppHost.waitFor(() -> {
            Film.draw(bar);
            return takes.size() == 1;
        }, 5000);
        assertEquals(0, reds(Film.draw(bar)));
        assertTrue(rec.findViewById(R.id.imgBtn_rec_next_disabled).isClickable());

        Film.tap(rec.findViewById(R.id.imgBtn_rec_next_disabled), 600);
        Intent next = AppHost.nextIntent();
        assertEquals(VideoPublish1Activity.class.getName(), next.getComponent().getClassName());
        Release release = (Release) next.getSerializableExtra("release");
        assertEquals("1", release.getActivity_id());
        assertEquals(first, release.getDuration());
        assertEquals((int) (first / 1000), release.getTime());
        Activity publish = AppHost.start(next);
        assertTrue(AppHost.texts(publish.getWindow().getDecorView()).contains("发布视频"));
    }

    /** Records a take of about the given seconds, and gives it as the recorder listed it. */
    private MovieMediaItem take(VideoRecorderActivity rec, int seconds) throws Exception {
        TextView counter = (TextView) rec.findViewById(R.id.tv_rec_second);
        int before = takes.size();
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 1100);
        AppHost.waitFor(() -> counter.getVisibility() == View.VISIBLE, 5000);
        while (Integer.parseInt(counter.getText().toString()) < seconds) {
            tick(1);
        }
        Film.tap(rec.findViewById(R.id.rl_rec_rec1), 2100);
        AppHost.waitFor(() -> takes.size() == before + 1, 5000);
        assertEquals(View.GONE, counter.getVisibility());
        return takes.getLast();
    }

    /** Lets seconds pass while the recorder's thread counts them. */
    private static void tick(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            AppHost.idleFor(1000);
            Thread.sleep(30);
            AppHost.idle();
        }
    }

    private static int reds(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == Color.RED) {
                    n++;
                }
            }
        }
        return n;
    }
}
