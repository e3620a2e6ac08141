package com.callavex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListAdapter;

import com.anyTv.www.anyTv;
import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.video.VideoGlipActivity;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.video.local.PlayActivity;
import com.callavex.video.local.SelectVideoActivity2;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.ui.ClipHorizontalListView;
import com.callavex.video.ui.TimeLineView;
import com.callavex.video.videoEditor.MovieMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Trimming a local video on the timeline, with its strip of frames, and cutting it; the
 * video is picked on the recorder's library button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimTest {

    @Test
    public void trimsAVideoAndCutsIt() throws Exception {
        AppHost.server();
        Film.device(400);
        MediaStoreHost.install();
        File video = MediaStoreHost.scan(Film.mp4(new File(Environment.getExternalStorageDirectory(), "DCIM/a.mp4"), 6000), 6000);

        VideoRecorderActivity rec = Film.joinEvent("13800000002", "Summer Film Week");
        rec.findViewById(R.id.guide_film_close_btn_1).performClick();
        rec.findViewById(R.id.guide_film_close_btn_2).performClick();
        Film.tap(rec.findViewById(R.id.imgBtn_rec_lib1), 600);
        SelectVideoActivity2 picker = AppHost.next();
        AppHost.waitFor(() -> picker.getWindow().getDecorView().findViewWithTag(video.getPath()) != null, 20000);
        Film.tap(picker.getWindow().getDecorView().findViewWithTag(video.getPath()), 600);
        PlayActivity play = AppHost.next();
        Film.surfaces(play.getWindow().getDecorView());
        play.findViewById(R.id.tv_sure).performClick();
        VideoGlipActivity trim = AppHost.next();
        Film.surfaces(trim.getWindow().getDecorView());

        // the strip: ten frames from the start to the end of the video, in order
        ClipHorizontalListView strip = (ClipHorizontalListView) trim.findViewById(R.id.hl_video_clip);
        AppHost.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() > 0, 30000);
        ListAdapter frames = strip.getAdapter();
        assertEquals(10, frames.getCount());
        for (int i = 0; i < 10; i++) {
            assertEquals("frame " + i, i * 600 / 1000, second((Bitmap) frames.getItem(i)));
        }
        assertEquals(10, strip.getChildCount());

        // the user keeps about 1.2 s to 4.8 s, a handle taken inwards from each end
        TimeLineView line = (TimeLineView) trim.findViewById(R.id.timeLine);
        Film.drag(trim, line, line.getLineLeft() + 2, line.getLineLeft() + 47);
        Film.drag(trim, line, line.getLineRight() - 2, line.getLineRight() - 47);
        int start = line.getStartAxleTime();
        int end = line.getAxleTime();
        assertTrue(start + "", start > 1000 && start < 1500);
        assertTrue(end + "", end > 4500 && end < 5000);

        Film.tap(trim.findViewById(R.id.tv_video_clip_add), 5100);
        AppHost.waitFor(() -> trim.isFinishing(), 30000);
        MovieMediaItem clip = MovieItemManager.getInstance().getMovieItemList().getLast();
        assertEquals(end - start, clip.getDuration());
        File cut = new File(clip.getmFilename());
        assertNotEquals(video, cut);
        long length = new anyTv().getMediaDuration(cut.getPath());
        // cut without re-encoding, from the key frame (one a second) before the start
        assertEquals(end - 1000, length, 40);

        // back to the recorder, which may go on now
        Intent next = AppHost.nextIntent();
        assertEquals(VideoRecorderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("activity_id"));
        Activity again = AppHost.start(next);
        assertTrue(again.findViewById(R.id.imgBtn_rec_next_disabled).isClickable());
    }

    /** The second of the test video that a frame comes from, told by its red (40 a second). */
    private static int second(Bitmap frame) {
        return Math.round(Color.red(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)) / 40f);
    }
}
