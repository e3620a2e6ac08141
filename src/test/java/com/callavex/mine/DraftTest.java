/*
 * Drives the draft flow end to end under Robolectric. Two drafts are stored through MineHost, the
 * Mine tab is opened, and the test checks the draft list, the preview activity, the mobile-data
 * prompt and the upload queue through the views, dialogs and toasts the app produces. An upload
 * observer on the UploadManager singleton records Harbour's percentages and its row text as
 * progress arrives, so the later checks can cover both the numbers and what was drawn. It ends on
 * the server's stored videos and cover, the My videos list, and the upload DAO no longer holding
 * Harbour's path.
 */
package com.callavex.mine;

import static com.callavex.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.player.view.MyVideoView;
import com.callavex.common.ui.LJListView;
import com.callavex.view.mine.PopVideoActivity;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.callback.SimpleUploadStatusListener;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Drafts: the list on the Mine tab, a draft's preview, the Wi-Fi-only prompt, uploading two
 * drafts one after the other (working, waiting, progress) through the upload stand-in, and the
 * finished uploads among my videos and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void uploadDrafts() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.signIn("13800000002");
        // Harbour has 60 frames at about 4 kB each, roughly 240 kB, so its upload reports several
        // progress steps. Market has only 10 frames; only Harbour's entry is kept, because its
        // path and date are checked later.
        UploadEntry harbour = MineHost.draft("Harbour", 60);
        MineHost.draft("Market", 10);
        MainActivity main = MineHost.openMine();
        assertEquals("2", AppHost.texts(main.findViewById(R.id.mine_draft_count)).trim());

        main.findViewById(R.id.mine_draft).performClick();
        MineHost.pump(200);
        ListView list = ((LJListView) main.findViewById(R.id.listView)).getListView();
        MineHost.until(() -> MineHost.rows(list).contains("Harbour"), 5000);
        // Market is listed above Harbour although it was stored second. (?s) lets the middle
        // field, the date, match anything, and each row ends on its publish button.
        assertTrue(MineHost.rows(list), MineHost.rows(list).matches("(?s)Market\\|.*\\|发布\nHarbour\\|.*\\|发布\n"));

        // the cover opens the preview of the draft's own file, which plays once prepared
        row(list, "Harbour").findViewById(R.id.cover_iv).performClick();
        // A click does not launch the activity here, so the started intent is read back and the
        // activity is started by hand.
        Intent preview = AppHost.nextIntent();
        assertEquals(PopVideoActivity.class.getName(), preview.getComponent().getClassName());
        Activity pop = AppHost.start(preview);
        MyVideoView video = (MyVideoView) pop.findViewById(R.id.draft_video);
        assertEquals(harbour.getPath(), shadowOf(video).getVideoURIString());
        // The video view never prepares by itself under Robolectric, so the prepared listener is
        // fired with a bare MediaPlayer. The play overlay must then be hidden.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(pop.findViewById(R.id.draft_video_play).isShown());
        pop.findViewById(R.id.video_back).performClick();
        assertTrue(pop.isFinishing());

        // only on Wi-Fi, as a new install is set: on mobile data the app asks first; cancelling
        // leaves the draft
        row(list, "Market").findViewById(R.id.upload).performClick();
        AlertDialog ask = MineHost.dialog();
        assertEquals("在非WIFI网络下使用影客，会产生一定流量费用", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Harbour's date stands in for Market's, because both drafts were dated on the same day
        // through the same conversion.
        assertTrue(MineHost.rows(list).contains("Market|" + harbour.getTime() + "|发布"));

        List<Integer> progress = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        // Registered before any upload starts, so no progress event is missed; events for other
        // entries are ignored.
        UploadManager.getInstance().registerUploadObserver(new SimpleUploadStatusListener() {
            @Override
            public void onProgress(UploadEntry entry, long current, long total) {
                if ("Harbour".equals(entry.getTitle())) {
                    // Multiplying before dividing keeps the percentage: current 120000 of total
                    // 240000 gives 50. Dividing first would give 0 for every event but the last.
                    progress.add((int) (current * 100 / total));
                    shown.add(AppHost.texts(row(list, "Harbour")));
                }
            }
        });
        row(list, "Market").findViewById(R.id.upload).performClick();
        MineHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Harbour is tapped while Market is still uploading, so it queues behind Market.
        row(list, "Harbour").findViewById(R.id.upload).performClick();
        AppHost.idle();
        // Market is working at 0% and Harbour is waiting.
        assertTrue(MineHost.rows(list), MineHost.rows(list).matches("(?s)Market\\|.*\\|上传中\\|0%\nHarbour\\|.*\\|等待中\n"));

        // Harbour's success toast marks the end because it uploads second; the long timeout covers
        // both uploads.
        MineHost.until(() -> "《 Harbour 》 上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        MineHost.pump(300);
        assertEquals("", MineHost.rows(list));
        assertEquals("0", AppHost.texts(main.findViewById(R.id.mine_draft_count)).trim());
        // Harbour is some 200 kB: its progress came in steps, shown on its row
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) < 100);
        // The last event has current equal to total, so it gives exactly 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains("100 %"));

        // Server ids follow upload order, so Market, confirmed first, gets 50011 and Harbour
        // 50012.
        Map<String, Object> market = server.video("50011");
        assertEquals("Market", market.get("title"));
        assertEquals("ready", market.get("status"));
        assertEquals("Harbour", server.video("50012").get("title"));
        assertEquals("ready", server.video("50012").get("status"));
        assertTrue(server.file("50012videoCover.jpg").length > 0);

        main.findViewById(R.id.mine_video).performClick();
        MineHost.pump(200);
        ListView videos = ((LJListView) main.findViewById(R.id.mine_content).findViewById(R.id.XListView)).getListView();
        MineHost.until(() -> MineHost.titles(videos).contains("Harbour"), 5000);
        // both came up within the same second, so either may be listed first
        assertEquals(new HashSet<>(Arrays.asList("Harbour", "Market", "Just for me", "Sunset Walk")),
                new HashSet<>(MineHost.titles(videos)));
        // The draft record is removed once uploaded, so a lookup by its path finds nothing.
        assertNull(UploadManager.getInstance().getUploadDao().getUploadEntry(harbour.getPath()));
    }
}
