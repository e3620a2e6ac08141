/*
 * Drives one user from an event's join button through the picker and preview to trimming, on the
 * device of Film with five scanned files. The recorder's library button opens
 * SelectVideoActivity2, whose grid is polled until every shown image cell holds a frame; cells are
 * then matched to files by the path in their tag, and tapping one opens PlayActivity, whose
 * confirm starts VideoGlipActivity. The helpers only read the picker's view tree, so the poll must
 * gather cells afresh each time.
 */
package com.callavex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.video.VideoGlipActivity;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.video.local.PlayActivity;
import com.callavex.video.local.SelectVideoActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking a local video from the media store on the recorder's library button, its
 * preview, and on to trimming.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickTest {

    @Test
    public void picksAVideoPreviewsItAndGoesOnToTrim() throws Exception {
        AppHost.server();
        Film.device(400);
        // The provider must be registered before any scan, since scan inserts through the content
        // resolver.
        MediaStoreHost.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // At 3500 ms this one clears the 2-second floor that b, at 1500 ms, fails.
        File a = MediaStoreHost.scan(Film.mp4(new File(camera, "a.mp4"), 3500), 3500);
        // some cameras name their files in capitals
        File upper = MediaStoreHost.scan(Film.mp4(new File(camera, "VID_0001.MP4"), 2000), 2000);
        File b = MediaStoreHost.scan(Film.mp4(new File(camera, "b.mp4"), 1500), 1500);
        // A file under Download gets its own bucket, named from its parent folder, so the grid
        // shows two folders.
        File c = MediaStoreHost.scan(Film.mp4(new File(Environment.getExternalStorageDirectory(), "Download/c.mp4"), 2500), 2500);
        // the newest video of Camera is not an mp4: it is left out, and the folder's mp4s still show
        MediaStoreHost.scan(Film.mp4(new File(camera, "d.m4v"), 3000), 3000);

        // The recorder opens with its guide on top, so both close buttons go first.
        VideoRecorderActivity rec = Film.joinEvent("13800000002", "Summer Film Week");
        rec.findViewById(R.id.guide_film_close_btn_1).performClick();
        rec.findViewById(R.id.guide_film_close_btn_2).performClick();
        // The 600 ms gap keeps this tap from being dropped as too close to an earlier one.
        Film.tap(rec.findViewById(R.id.imgBtn_rec_lib1), 600);
        assertTrue(rec.isFinishing());
        SelectVideoActivity2 picker = AppHost.next();

        // each folder with its videos, each with a frame of it
        List<ImageView> cells = new ArrayList<ImageView>();
        AppHost.waitFor(() -> {
            cells.clear();
            cells(picker.getWindow().getDecorView(), cells);
            // Four cells means a, upper, b and c, without d.m4v; each also needs a loaded frame.
            return cells.size() == 4 && framed(cells);
        }, 30000);
        String texts = AppHost.texts(picker.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Camera") && texts.contains("Download"));
        for (File f : new File[] {a, upper, b, c}) {
            // The cell's tag holds the file's path, so a missing cell comes back null and fails
            // here with the file's name.
            assertNotNull(f.getName(), cell(cells, f));
        }

        // a video under 2 seconds can't be chosen
        Film.tap(cell(cells, b), 600);
        assertEquals("请选择2秒以上的视频", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextIntent());

        Film.tap(cell(cells, a), 600);
        PlayActivity play = AppHost.next();
        Film.surfaces(play.getWindow().getDecorView());
        AppHost.idleFor(1000);
        // 3500 ms shows as 00:03, so the shown time drops the part of a second.
        assertEquals("00:03", ((TextView) play.findViewById(R.id.tv_all_time)).getText().toString());
        play.findViewById(R.id.tv_sure).performClick();
        AppHost.idle();
        assertTrue(play.isFinishing());
        Intent trim = AppHost.nextIntent();
        assertEquals(VideoGlipActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(a.getPath(), trim.getStringExtra("path"));
        // The trimmer gets the full 3500 ms, not the rounded seconds on screen.
        assertEquals(3500, trim.getIntExtra("duration", 0));
        assertEquals("1", trim.getStringExtra("activity_id"));
    }

    private static void cells(View v, List<ImageView> out) {
        // Only cells on screen count, so views that are not shown don't add to the four.
        if (v.getId() == R.id.gridview_item_image && v.isShown()) {
            out.add((ImageView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cells(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static boolean framed(List<ImageView> cells) {
        for (ImageView cell : cells) {
            // A cell without a bitmap, or with a null one, has no frame yet, and the poll goes on.
            if (!(cell.getDrawable() instanceof BitmapDrawable)
                    || ((BitmapDrawable) cell.getDrawable()).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    private static ImageView cell(List<ImageView> cells, File file) {
        for (ImageView cell : cells) {
            if (file.getPath().equals(cell.getTag())) {
                return cell;
            }
        }
        return null;
    }
}
