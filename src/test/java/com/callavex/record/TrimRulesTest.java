package com.callavex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.video.VideoGlipActivity;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.vo.Release;
import com.callavex.video.ui.ClipHorizontalListView;
import com.callavex.video.ui.TimeLineView;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video1.VideoPublish1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.LinkedList;

/**
 * The rules of the timeline: a first clip keeps at least 3.5 seconds and a later one 1.9; the
 * clips of a video stop at 90 seconds; back drops the clip, and the previous clip can be trimmed
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimRulesTest {

    private final LinkedList<MovieMediaItem> clips = MovieItemManager.getInstance().getMovieItemList();
    private File take;
    private File clip;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Film.device(400);
        MediaStoreHost.install();
        // a new process starts with no clips
        clips.clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        take = MediaStoreHost.scan(Film.mp4(new File(dir, "take.mp4"), 4000), 4000);
        clip = MediaStoreHost.scan(Film.mp4(new File(dir, "clip.mp4"), 2500), 2500);
    }

    @Test
    public void clipsKeepTheirShortestLength() throws Exception {
        // a first clip under 3.5 seconds can't be cut: it starts at its beginning
        File brief = MediaStoreHost.scan(Film.mp4(new File(take.getParentFile(), "brief.mp4"), 3200), 3200);
        VideoGlipActivity whole = trim(brief, 3200);
        TimeLineView wholeLine = (TimeLineView) whole.findViewById(R.id.timeLine);
        Film.drag(whole, wholeLine, wholeLine.getLineLeft() + 2, wholeLine.getLineRight());
        assertEquals(0, wholeLine.getStartAxleTime());
        whole.findViewById(R.id.tv_video_clip_left).performClick();

        VideoGlipActivity trim = trim(take, 4000);
        TimeLineView line = (TimeLineView) trim.findViewById(R.id.timeLine);
        Film.drag(trim, line, line.getLineLeft() + 2, line.getLineRight());
        assertEquals(4000 - 3500, line.getStartAxleTime());
        assertEquals(4000, line.getAxleTime());
        // back drops the clip that this screen added
        assertEquals(1, clips.size());
        trim.findViewById(R.id.tv_video_clip_left).performClick();
        assertTrue(trim.isFinishing());
        assertTrue(clips.isEmpty());

        // after a first clip, a later one may be as short as 1.9 seconds
        clips.add(new MovieMediaItem("take01", take.getPath(), 4000));
        VideoGlipActivity later = trim(clip, 2500);
        TimeLineView laterLine = (TimeLineView) later.findViewById(R.id.timeLine);
        Film.drag(later, laterLine, laterLine.getLineRight() - 2, laterLine.getLineLeft());
        assertEquals(0, laterLine.getStartAxleTime());
        assertEquals(1900, laterLine.getAxleTime());

        // the previous clip: this one is cut as it stands, and the first comes back on the timeline
        Film.tap(later.findViewById(R.id.tv_video_clip_back), 3100);
        AppHost.waitFor(() -> clips.getLast().getDuration() == 1900, 20000);
        assertFalse(clip.getPath().equals(clips.getLast().getmFilename()));
        AppHost.waitFor(() -> laterLine.getText() == 4000, 20000);
        assertEquals(View.VISIBLE, later.findViewById(R.id.tv_video_clip_next).getVisibility());
        assertEquals(View.INVISIBLE, later.findViewById(R.id.tv_video_clip_back).getVisibility());
    }

    @Test
    public void aVideoEndsAtNinetySeconds() throws Exception {
        clips.add(new MovieMediaItem("take01", take.getPath(), 88000));
        VideoGlipActivity trim = trim(take, 4000);
        TimeLineView line = (TimeLineView) trim.findViewById(R.id.timeLine);
        // only what fits is kept, and the add button finishes the video
        assertEquals(2000, line.getAxleTime());
        assertEquals("完成", ((TextView) trim.findViewById(R.id.tv_video_clip_add)).getText().toString());
        Film.tap(trim.findViewById(R.id.tv_video_clip_add), 5100);
        AppHost.waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null, 20000);
        Intent next = AppHost.nextIntent();
        assertEquals(VideoPublish1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("activity_id"));
        assertEquals(90000, MovieItemManager.getInstance().getMovieTotalTime());
        assertEquals(90000, ((Release) next.getSerializableExtra("release")).getDuration());
    }

    /** The trimming screen as the preview's confirm opens it, once its strip has shown. */
    private static VideoGlipActivity trim(File video, int ms) throws Exception {
        VideoGlipActivity trim = AppHost.start(new Intent(AppHost.app(), VideoGlipActivity.class)
                .putExtra("path", video.getPath()).putExtra("duration", ms).putExtra("activity_id", "1"));
        Film.surfaces(trim.getWindow().getDecorView());
        ClipHorizontalListView strip = (ClipHorizontalListView) trim.findViewById(R.id.hl_video_clip);
        AppHost.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() > 0, 30000);
        return trim;
    }
}
