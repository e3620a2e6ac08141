package com.callavex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.video.VideoGlipActivity;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.video.local.PlayActivity;
import com.callavex.video.local.ScreenObserver;
import com.callavex.video.local.SelectVideoActivity2;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.videoEditor.MovieMediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The rules of picking a local video: the first clip of a video lasts at least 3 seconds (later
 * ones may be shorter), and an empty media store sends the user back to the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class PickRulesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Film.device(400);
        MediaStoreHost.install();
        // a new process starts with no clips
        MovieItemManager.getInstance().clearMovieList();
    }

    @Test
    public void theFirstClipLastsThreeSeconds() throws Exception {
        File clip = MediaStoreHost.scan(Film.mp4(new File(Environment.getExternalStorageDirectory(), "DCIM/c.mp4"), 2500), 2500);
        SelectVideoActivity2 picker = picker();
        // the picker's own confirm takes its first video
        AppHost.waitFor(() -> clip.getPath().equals(SelectVideoActivity2.videoMap.get(0)), 10000);
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals("视频不能少于3秒", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextIntent());

        PlayActivity play = preview(clip);
        play.findViewById(R.id.tv_sure).performClick();
        assertEquals("视频不能少于3秒", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextIntent());

        // after a take, a short clip may follow
        MovieMediaItem take = new MovieMediaItem("take01", clip.getPath(), 4000);
        MovieItemManager.getInstance().addMovieItem(take);
        play.findViewById(R.id.tv_sure).performClick();
        Intent trim = AppHost.nextIntent();
        assertEquals(VideoGlipActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(2500, trim.getIntExtra("duration", 0));
    }

    @Test
    public void withoutVideosThePickerGoesBack() throws Exception {
        SelectVideoActivity2 picker = picker();
        assertEquals("本地没有视频可以选取", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> picker.isFinishing(), 5000);
        Intent back = AppHost.nextIntent();
        assertEquals(VideoRecorderActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("activity_id"));
    }

    /** The picker as the recorder's library button opens it. */
    private static SelectVideoActivity2 picker() {
        return AppHost.start(new Intent(AppHost.app(), SelectVideoActivity2.class).putExtra("activity_id", "1"));
    }

    /** The preview as a tap on a video of the picker opens it, with its surface shown. */
    private static PlayActivity preview(File clip) {
        ScreenObserver.init();
        PlayActivity play = AppHost.start(new Intent(AppHost.app(), PlayActivity.class)
                .putExtra("path", clip.getPath()).putExtra("activity_id", "1"));
        Film.surfaces(play.getWindow().getDecorView());
        return play;
    }
}
