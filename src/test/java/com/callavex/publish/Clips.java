package com.callavex.publish;

import android.content.Intent;

import com.callavex.AppHost;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish1Activity;

import java.io.File;

/**
 * Small MP4 clips, as the recorder leaves them: each a MovieMediaItem in MovieItemManager, and
 * the Release that the recorder's Next hands to VideoPublish1Activity.
 */
final class Clips {

    private Clips() {
    }

    /**
     * A take of frames frames (25 a second, 320x240) in a solid colour (r, g, b; b one more each
     * frame), among the app's files.
     */
    static File take(String name, int frames, int r, int g, int b) throws Exception {
        return AppHost.mp4(new File(AppHost.app().getExternalFilesDir("takes"), name + ".mp4"), frames, 320, 240,
                (rgb, i) -> AppHost.fill(rgb, r << 16 | g << 8 | (b + i) % 256));
    }

    /**
     * Records the takes as the recorder does: one MovieMediaItem per file in MovieItemManager,
     * and returns the release of its Next (flag 1, duration in ms, time in s).
     */
    static Release recorded(File... files) {
        MovieItemManager items = MovieItemManager.getInstance();
        items.clearMovieList();
        long total = 0;
        for (int i = 0; i < files.length; i++) {
            long ms = new com.anyTv.www.anyTv().getMediaDuration(files[i].getPath());
            MovieMediaItem item = new MovieMediaItem(String.valueOf(i), files[i].getPath());
            item.setDuration(ms);
            item.setStrTime(total);
            item.setEndTime(total + ms);
            items.addMovieItem(item);
            total += ms;
        }
        Release release = new Release();
        release.setFlag(1);
        release.setDuration(total);
        release.setTime((int) (total / 1000));
        return release;
    }

    /** The recorder's Next: the publish screen with the release. */
    static Intent next(Release release) {
        Intent intent = new Intent(AppHost.app(), VideoPublish1Activity.class);
        intent.putExtra("release", release);
        return intent;
    }
}
