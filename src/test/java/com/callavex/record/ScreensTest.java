/*
 * Drives several video screens under Robolectric. Each test starts one screen by intent and
 * follows the intents it fires. setUp runs before every test: it calls AppHost.server(),
 * Film.device(400) and MediaStoreHost.install(), then points dir at the DCIM folder of external
 * storage. Tests write their clips into dir with Film.mp4 and register them with
 * MediaStoreHost.scan. A screen the test goes on using is fetched with AppHost.next(); where only
 * the target class and extras matter, AppHost.nextIntent() is read instead. Background work is
 * awaited with AppHost.waitFor, given a condition and a timeout in milliseconds, or with
 * AppHost.idleFor.
 */
package com.callavex.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.video.VideoEditActivity;
import com.callavex.video.VideoGallery1Activity;
import com.callavex.video.VideoGlipActivity;
import com.callavex.video.VideoGlipLinkActivity;
import com.callavex.video.VideoPublishActivity;
import com.callavex.video.VideoPublishYsszActivity;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.video.VideoTemplateActivity;
import com.callavex.video.local.PlayActivity;
import com.callavex.video.local.SelectVideoActivity;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.ui.HorizontalListView;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;
import com.callavex.video.vo.Template;
import com.callavex.video1.VideoPublish1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The screens that only each other or nothing starts, started by intent as the host can
 * start them, each doing its job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * DCIM folder on external storage, set anew before each test; the pickers list clips written
     * here under the folder name DCIM.
     */
    private File dir;

    /**
     * Runs before every test, so each test starts from the same host setup and a fresh dir.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.server();
        Film.device(400);
        MediaStoreHost.install();
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
    }

    /** The editor's tabs, its store of more templates from the server, and its publish screen. */
    @Test
    public void editorTemplatesAndPublish() throws Exception {
        // The editor is started with no extras. A click on the music tab must show the music panel
        // and hide the template panel.
        VideoEditActivity edit = AppHost.start(new Intent(AppHost.app(), VideoEditActivity.class));
        edit.findViewById(R.id.edit_music).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.music_body).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.formwork_body).getVisibility());
        // Switching to the template tab fills the horizontal template list. The idle below gives
        // it time to lay out, so that its last child, the store tile, exists.
        edit.findViewById(R.id.edit_formwork).performClick();
        HorizontalListView templates = (HorizontalListView) edit.findViewById(R.id.hl_video_template);
        AppHost.idleFor(100);
        // The store tile is taken as the list's last child, and its label is checked before it is
        // used.
        View more = templates.getChildAt(templates.getChildCount() - 1);
        assertEquals("更多模板", ((TextView) more.findViewById(R.id.tv_tmp_down_item)).getText().toString());
        // The click goes to the tile's image view, which opens VideoTemplateActivity.
        more.findViewById(R.id.iv_tmp_down_item).performClick();

        VideoTemplateActivity store = AppHost.next();
        GridView grid = (GridView) store.findViewById(R.id.gv_video_template);
        // The store fills its grid from the server in the background. The wait ends once an
        // adapter is set and two tiles are laid out, or after 10 seconds.
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 10000);
        assertEquals("Classic", ((Template) grid.getAdapter().getItem(0)).getName());
        // The picture URL of each template is expected to be the qiniu_host string resource
        // followed by the file name.
        assertEquals(AppHost.app().getString(R.string.qiniu_host) + "theme2.jpg",
                ((Template) grid.getAdapter().getItem(1)).getPic());
        // The finish button closes the store and starts the editor again.
        store.findViewById(R.id.tv_video_tem_wc).performClick();
        assertTrue(store.isFinishing());
        assertEquals(VideoEditActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());

        edit.findViewById(R.id.edit_advance).performClick();
        VideoPublishActivity publish = AppHost.next();
        // a guest signs in first, and comes back to a new publish screen
        publish.findViewById(R.id.rl_video_publish_yssz).performClick();
        Intent login = AppHost.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login request is answered with a cancelled result. The publish screen then starts a
        // new VideoPublishActivity rather than staying put.
        shadowOf(publish).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(VideoPublishActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        // Once signed in, a freshly started publish screen opens VideoPublishYsszActivity directly
        // from the same button.
        AppHost.signIn("13800000002");
        publish = AppHost.start(new Intent(AppHost.app(), VideoPublishActivity.class));
        publish.findViewById(R.id.rl_video_publish_yssz).performClick();
        assertEquals(VideoPublishYsszActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        // Back works by starting the previous screen: publish goes to the editor, and the editor
        // goes to the recorder.
        publish.onBackPressed();
        assertEquals(VideoEditActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        edit.onBackPressed();
        assertEquals(VideoRecorderActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
    }

    /** Linking clips: each clip on the bar as long as it lasts, a mark between them. */
    @Test
    public void linkShowsTheClips() throws Exception {
        // Two clips of 3 s and 2 s, 5 s in all, are handed to the link screen as the list extra
        // "mMediaItems".
        ArrayList<MovieMediaItem> clips = new ArrayList<MovieMediaItem>();
        clips.add(new MovieMediaItem("a", Film.mp4(new File(dir, "a.mp4"), 3000).getPath(), 3000));
        clips.add(new MovieMediaItem("b", Film.mp4(new File(dir, "b.mp4"), 2000).getPath(), 2000));
        VideoGlipLinkActivity link = AppHost.start(new Intent(AppHost.app(), VideoGlipLinkActivity.class)
                .putExtra("mMediaItems", clips));
        View bar = link.findViewById(R.id.cl_clip_link);
        // along the bar: green while a clip lasts, white for the mark between clips
        int[] before = new int[1];
        // One-element arrays let the waitFor lambda write counts that the asserts read afterwards.
        int[] greens = new int[1];
        int[] whites = new int[1];
        // The bar may draw only after the clips load, so the lambda redraws and rescans it until
        // any green appears.
        AppHost.waitFor(() -> {
            Bitmap b = Film.draw(bar);
            // Counters are reset on each attempt, so that a partial earlier draw adds nothing.
            before[0] = greens[0] = whites[0] = 0;
            for (int x = 0; x < b.getWidth(); x++) {
                // Only the pixel row at y = 14 is sampled, left to right across the full width.
                int c = b.getPixel(x, 14);
                // Near-white pixels belong to the mark between clips. Clearly green, low-red
                // pixels belong to a clip.
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) {
                    whites[0]++;
                } else if (Color.green(c) > 120 && Color.red(c) < 80) {
                    greens[0]++;
                    // Green seen before the first white pixel is counted as the first clip's
                    // length.
                    before[0] += whites[0] == 0 ? 1 : 0;
                }
            }
            return greens[0] > 0;
        }, 10000);
        // 90 seconds fill the width, less the mark
        float perSecond = (bar.getWidth() - 5 * 2) / 90f;
        // Example: a bar 910 px wide gives (910 − 10) / 90 = 10 px a second. The 3 s clip then
        // needs about 30 green px before the mark, 50 green px overall, and a mark about 5 px
        // wide.
        assertEquals(3 * perSecond, before[0], 1.5);
        assertEquals(5 * perSecond, greens[0], 2);
        assertEquals(5, whites[0], 1);
        // The left button leaves to the recorder.
        link.findViewById(R.id.tv_video_cliplink_left).performClick();
        assertEquals(VideoRecorderActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
    }

    /** The first recorder (landscape): a take goes on to publishing, its library to the gallery. */
    @Test
    public void firstRecorderAndGallery() throws Exception {
        // A single 3.5 s video is scanned, so the gallery later lists exactly one item.
        MediaStoreHost.scan(Film.mp4(new File(dir, "a.mp4"), 3500), 3500);
        // the free space that the launcher's splash notes on each start
        PreferencesUtils.putLong(AppHost.app(), "sdSize", FileManager.getSDFreeSize());
        // a clip left by an earlier session that was never published
        MovieItemManager.getInstance().addMovieItem(new MovieMediaItem("old", new File(dir, "old.mp4").getPath()));
        // recorder1 supplies activity_id "1", so every release checked below carries that id.
        com.callavex.video1.VideoRecorderActivity rec = recorder1();
        View record = rec.findViewById(R.id.rl_rec_rec1);
        Film.tap(record, 600);
        TextView seconds = (TextView) rec.findViewById(R.id.tv_rec_second);
        // its counter runs on the wall clock
        AppHost.waitFor(() -> "4".equals(seconds.getText().toString()), 10000);
        Film.tap(record, 600);
        AppHost.waitFor(() -> rec.isFinishing(), 10000);
        Intent next = AppHost.nextIntent();
        assertEquals(VideoPublish1Activity.class.getName(), next.getComponent().getClassName());
        Release release = (Release) next.getSerializableExtra("release");
        // The release records a time of 4 s, matching the counter at the stop.
        assertEquals(4, release.getTime());
        assertEquals("1", release.getActivity_id());
        // the take is the only clip that publishing previews and merges
        assertEquals(1, MovieItemManager.getInstance().getMovieItemList().size());
        MovieMediaItem take = MovieItemManager.getInstance().getMovieItemList().getFirst();
        assertEquals(release.getUrl(), take.getmFilename());
        // The take's duration must fall within 3000–6000 ms, because the tap timing is only
        // approximate.
        assertEquals(4500, take.getDuration(), 1500);

        // A second recorder is used only to reach the gallery through its library button.
        com.callavex.video1.VideoRecorderActivity again = recorder1();
        Film.tap(again.findViewById(R.id.imgBtn_rec_lib1), 600);
        VideoGallery1Activity gallery = AppHost.next();
        HorizontalListView videos = (HorizontalListView) gallery.findViewById(R.id.hl_video_gallery);
        AppHost.waitFor(() -> videos.getAdapter().getCount() == 1, 10000);
        Film.surfaces(gallery.getWindow().getDecorView());
        Film.tap(gallery.findViewById(R.id.tv_video_grallery_right), 600);
        Intent trim = AppHost.nextIntent();
        assertEquals(VideoGlipActivity.class.getName(), trim.getComponent().getClassName());
        // Confirming in the gallery passes the video's path, its 3500 ms duration and a release
        // with the same activity id on to trimming.
        assertEquals(new File(dir, "a.mp4").getPath(), trim.getStringExtra("path"));
        assertEquals(3500, trim.getIntExtra("duration", 0));
        assertEquals("1", ((Release) trim.getSerializableExtra("release")).getActivity_id());
    }

    /** The older local picker: folders of videos over 3 seconds, a tap to preview one. */
    @Test
    public void olderPickerPicksFromFolders() throws Exception {
        // a.mp4 is 3.5 s and b.mp4 is 2 s; only a's row is waited for and tapped.
        File a = MediaStoreHost.scan(Film.mp4(new File(dir, "a.mp4"), 3500), 3500);
        MediaStoreHost.scan(Film.mp4(new File(dir, "b.mp4"), 2000), 2000);
        SelectVideoActivity picker = AppHost.start(new Intent(AppHost.app(), SelectVideoActivity.class));
        // Rows are tagged with the file path, so a row is found by its path once the list has
        // loaded.
        AppHost.waitFor(() -> picker.getWindow().getDecorView().findViewWithTag(a.getPath()) != null, 10000);
        assertTrue(AppHost.texts(picker.getWindow().getDecorView()).contains("DCIM"));
        // Tapping a row opens the PlayActivity preview for that path.
        Film.tap(picker.getWindow().getDecorView().findViewWithTag(a.getPath()), 600);
        Intent preview = AppHost.nextIntent();
        assertEquals(PlayActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(a.getPath(), preview.getStringExtra("path"));
        // Sure then opens trimming with the tapped video's path and its 3500 ms duration.
        picker.findViewById(R.id.tv_sure).performClick();
        Intent trim = AppHost.nextIntent();
        assertEquals(VideoGlipActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(a.getPath(), trim.getStringExtra("path"));
        assertEquals(3500, trim.getIntExtra("duration", 0));
    }

    /** A folder of ten videos is listed whole, and nothing further is offered. */
    @Test
    public void olderPickerListsAFolderOfTenWhole() throws Exception {
        // Ten files, v0 to v9, all copies of one 3.5 s clip, are scanned into the same folder.
        File first = MediaStoreHost.scan(Film.mp4(new File(dir, "v0.mp4"), 3500), 3500);
        File last = first;
        for (int i = 1; i < 10; i++) {
            last = new File(dir, "v" + i + ".mp4");
            Files.copy(first.toPath(), last.toPath());
            MediaStoreHost.scan(last, 3500);
        }
        File newest = last;
        SelectVideoActivity picker = AppHost.start(new Intent(AppHost.app(), SelectVideoActivity.class));
        // The wait is on the row of the last file scanned.
        AppHost.waitFor(() -> picker.getWindow().getDecorView().findViewWithTag(newest.getPath()) != null, 10000);
        // A footer that can't be clicked means no further page is offered.
        assertFalse(((LJListView) picker.findViewById(R.id.lv)).getFooter().isClickable());
    }

    /** With no video to pick, the picker stops waiting, and Sure goes nowhere. */
    @Test
    public void olderPickerWithNothingToPickNeitherWaitsNorGoesOn() throws Exception {
        // No video is scanned, so the picker has nothing to list.
        SelectVideoActivity picker = AppHost.start(new Intent(AppHost.app(), SelectVideoActivity.class));
        AppHost.idleFor(500);
        // Within 500 ms the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        picker.findViewById(R.id.tv_sure).performClick();
        AppHost.idle();
        // With nothing picked, Sure starts no screen.
        assertNull(AppHost.nextIntent());
    }

    /**
     * Starts the landscape recorder with activity_id "1" and clicks guide_film to leave its guide,
     * so that the record and library controls can be used next.
     */
    private static com.callavex.video1.VideoRecorderActivity recorder1() {
        com.callavex.video1.VideoRecorderActivity rec = AppHost.start(new Intent(AppHost.app(),
                com.callavex.video1.VideoRecorderActivity.class).putExtra("activity_id", "1"));
        rec.findViewById(R.id.guide_film).performClick();
        return rec;
    }
}
