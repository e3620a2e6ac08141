/*
 * End-to-end tests of publishing from the second publish screen to a server that the tests query
 * directly. secondScreen sets the shared server and phone fields, so each test calls it before
 * using them. published polls the server's feed until the newest video has the given title and is
 * ready. publishCutOff presses Publish, sends the app Home and kills it without settling, so the
 * next launch must find the publish unfinished. offered looks for the resume question among the
 * dialogs now showing.
 */
package com.callavex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;
import com.callavex.view.mine.MineFragment;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;
import com.callavex.video1.VideoPublish2Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/**
 * Publishing joins the takes and uploads them through the draft queue; a publish
 * that the app's end cut off is offered again on the Find tab at the next start. Alice's phone is
 * in Guangzhou.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishResumeTest {

    /**
     * Set by secondScreen; published and the assertions read the server's records through it.
     */
    private StandInServer server;
    private Phone phone;

    /** Alice on the second publish screen with a red and a green take, Bob as actor or none. */
    private VideoPublish2Activity secondScreen(String title, boolean bobActs) throws Exception {
        server = AppHost.server();
        phone = new Phone();
        AppHost.signIn("13800000002");
        // Alice lets uploads use mobile data
        PreferencesUtils.putBoolean(AppHost.app(), "wifi", false);
        // Guangzhou's coordinates: the first test's geocoder shadow names the place, and the
        // server stores the province code checked later.
        phone.at(23.13, 113.32);
        phone.launch();
        Activity vp1 = Publish.firstScreen(phone, Publish.redAndGreen(), title);
        if (bobActs) {
            phone.tap(vp1.findViewById(R.id.rl_publish1_actor));
            final ListView friends = (ListView) phone.top().findViewById(R.id.lv_video_publish_xhgz);
            phone.waitFor(() -> friends.getChildCount() == 2, 10000);
            // Row 0 of the xhgz list is Bob, uid 10003, whom the first test expects as actor.
            phone.tapRow(friends, 0);
            phone.tap(phone.top().findViewById(R.id.iv_publish_actor_back));
        }
        return Publish.secondScreen(phone, vp1);
    }

    /** The newest public video on the server, as the feed lists it, once it is there. */
    private Map<String, Object> published(final String title) throws Exception {
        // Both must hold at once: the feed's newest entry has this title, and the server has
        // marked that video ready; otherwise the wait fails after 20 s.
        phone.waitFor(() -> title.equals(newest().optString("title"))
                && "ready".equals(server.video(newest().getString("id")).get("status")), 20000);
        return server.video(newest().getString("id"));
    }

    private static JSONObject newest() throws Exception {
        // hot_get asks the server directly, not through the app; entry 0 of its feed is taken as
        // the newest.
        JSONObject feed = new JSONObject(AppHost.post("hot_get", "ver", "1.0.0"));
        return feed.getJSONArray("feed").getJSONObject(0);
    }

    /** Publish is tapped, and the user leaves at once; the system then ends the app. */
    private void publishCutOff(VideoPublish2Activity vp2) throws Exception {
        // press, not tap: nothing is settled, so the app has no chance to move on before Home and
        // kill.
        phone.press(vp2.findViewById(R.id.btn_video_publish_release));
        phone.home();
        // kill empties the task, drops services and the app's pending handler messages, and clears
        // the fragment caches, as a new process would start.
        phone.kill();
    }

    /** Whether the Find tab offers to go on with an unfinished publish. */
    private static boolean offered() {
        // The resume dialog is matched by its text, so any showing dialog that contains it counts.
        String ask = AppHost.app().getString(R.string.toast_video_no_complete);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(ask)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(shadows = GuangzhouGeocoder.class)
    public void publishedThroughTheDraftQueue() throws Exception {
        VideoPublish2Activity vp2 = secondScreen("Dunes", true);
        // Sharing is switched on here; the share count the server keeps must later reach 1.
        phone.tap(vp2.findViewById(R.id.iv_video_publish_sina));
        phone.tap(vp2.findViewById(R.id.btn_video_publish_release));
        // After Publish, the app goes back to MainActivity, shows the upload toast and opens the
        // Mine tab.
        phone.waitFor(() -> phone.top() instanceof MainActivity, 30000);
        assertEquals(vp2.getString(R.string.toast_video_upload), ShadowToast.getTextOfLatestToast());
        assertTrue(UiManager.getInstance().getCurrentFragment() instanceof MineFragment);

        Map<String, Object> video = published("Dunes");
        assertEquals("10002", video.get("uid"));
        assertEquals("2", video.get("time"));
        assertEquals("0", video.get("type"));
        assertEquals("2200", video.get("province"));
        assertTrue(String.valueOf(video.get("actor")).contains("\"uid\":\"10003\""));
        assertTrue(server.file(video.get("vid") + "videoCover.jpg").length > 0);
        // The joined file is copied to disk because getMediaDuration takes a path; its length must
        // be 2000 ms, give or take 100.
        assertEquals(2000, new com.anyTv.www.anyTv().getMediaDuration(
                writeTemp(server.file(String.valueOf(video.get("file"))))), 100);
        boolean toldBob = false;
        for (Map<String, Object> m : server.messages("10003")) {
            // Bob must get a message of type "8" about this video; any one match is enough.
            toldBob |= "8".equals(m.get("type")) && video.get("vid").equals(m.get("video_id"));
        }
        assertTrue(toldBob);
        phone.waitFor(() -> ((Number) server.video(String.valueOf(video.get("vid"))).get("share")).intValue() == 1, 10000);
    }

    @Test
    public void wifiOnlyOnAMobileNetworkKeepsItAsADraft() throws Exception {
        VideoPublish2Activity vp2 = secondScreen("Tide", false);
        // as a new install: only on Wi-Fi
        AppHost.app().getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, 0).edit().remove("wifi").commit();
        phone.tap(vp2.findViewById(R.id.btn_video_publish_release));
        phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "在非WIFI网络下使用影客，会产生一定流量费用".equals(String.valueOf(
                        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
        // The negative button turns down mobile data, so the publish is saved as a local draft.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.waitFor(() -> phone.top() instanceof MainActivity, 20000);
        assertEquals(vp2.getString(R.string.toast_video_local_success), ShadowToast.getTextOfLatestToast());
        UploadEntry draft = null;
        for (UploadEntry e : UploadManager.getInstance().getUploadDao().getAllUploadEntries()) {
            // The last entry titled Tide is kept; if none is found, draft stays null and the next
            // line throws.
            draft = "Tide".equals(e.getTitle()) ? e : draft;
        }
        // State "-1" marks the draft as not uploaded.
        assertEquals("-1", draft.getState());
    }

    @Test
    public void resumedFromTheFindTab() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        publishCutOff(secondScreen("Cliffs", false));
        phone.launch();
        assertTrue(offered());
        // The cancel button resumes the publish, which then finishes from the Mine tab.
        phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel));
        phone.waitFor(() -> UiManager.getInstance().getCurrentFragment() instanceof MineFragment, 30000);
        assertEquals("10002", published("Cliffs").get("uid"));
    }

    @Test
    public void resumeDeletedOrCutOffAgain() throws Exception {
        publishCutOff(secondScreen("Reef", false));
        phone.launch();
        assertTrue(offered());
        // The ok button drops the unfinished publish, so a later start must not offer it again.
        phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok));
        phone.kill();
        phone.launch();
        assertFalse(offered());

        // resumed, but the app ends before the upload starts: the next start goes on normally
        publishCutOff(secondScreen("Reef", false));
        phone.launch();
        // Clicked directly, with no settle, so only the app's own work runs until the upload toast
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        final String published = AppHost.app().getString(R.string.toast_video_upload);
        AppHost.waitFor(() -> published.equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The app is killed once the upload has begun but before it ends; the next start must land
        // on Find with nothing offered.
        phone.kill();
        phone.launch();
        assertTrue(UiManager.getInstance().getCurrentFragment() instanceof FindFragment);
        assertFalse(offered());
    }

    private static String writeTemp(byte[] data) throws Exception {
        // The temp file is deleted when the JVM exits.
        java.io.File f = java.io.File.createTempFile("video", ".mp4");
        java.nio.file.Files.write(f.toPath(), data);
        f.deleteOnExit();
        return f.getPath();
    }
}
