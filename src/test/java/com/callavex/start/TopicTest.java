package com.callavex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.view.other.OtherActivity;
import com.callavex.view.topic.FullVideoPlayerActivity;
import com.callavex.view.topic.TopicFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/**
 * The Topic tab's event pages and the link protocol of their links. The host's
 * WebView runs no page: the test reads the server's page and hands a link's address to the
 * fragment's WebViewClient, as the WebView does when it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicTest {

    private static WebView web;

    private static ActivityController<MainActivity> toTopic() throws Exception {
        ActivityController<MainActivity> main = Steps.toMain();
        main.get().findViewById(R.id.btn_topic).performClick();
        AppHost.idle();
        web = TopicFragment.getWebView();
        Steps.pageLoaded(web);
        return main;
    }

    /** The user taps the link: the WebView asks its client, and loads what it is told to. */
    private static void tap(String link) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        AppHost.idle();
    }

    private static String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title_topic_content)).getText().toString();
    }

    /** The uids that a user follows, from the server. */
    private static String follows(String uid) throws Exception {
        JSONArray list = new JSONObject(AppHost.post("get_attention", "uid", uid)).getJSONArray("follow");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.length(); i++) b.append(list.getJSONObject(i).optString("follow_uid")).append(' ');
        return b.toString();
    }

    @Test
    public void theEventPageAndTheLinksOfItsProtocol() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.post("cancel_attention", "uid", "10003", "follow_uid", "10001");
        ActivityController<MainActivity> controller = toTopic();
        MainActivity main = controller.get();
        String mainPage = main.getString(R.string.topic_main_url);
        assertEquals(mainPage, loaded());
        assertEquals("专题", title(main));
        assertFalse(main.findViewById(R.id.join_topic).isShown());

        // event details
        tap(Steps.link(Steps.links(mainPage), "event_id=1"));
        String details = main.getString(R.string.topic_url) + "?c=event&m=details&event_id=1&ver=1.0.0";
        assertEquals(details, loaded());
        Steps.pageLoaded(web);
        assertEquals("Summer Film Week", title(main));
        assertTrue(main.findViewById(R.id.join_topic).isShown() && main.findViewById(R.id.topic_back).isShown());
        List<String> links = Steps.links(details);

        // the event's video in full screen (mobile data: the user is asked first)
        tap(Steps.link(links, "EventVideo"));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否在非Wifi环境下播放", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent full = AppHost.nextIntent();
        assertEquals(FullVideoPlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(server.base() + "/files/seed.mp4", full.getStringExtra("url"));
        assertEquals(server.base() + "/files/event1.jpg", full.getStringExtra("cover"));

        // an entry's video
        tap(Steps.link(links, "EShowVideo"));
        Intent player = AppHost.nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("20003", player.getStringExtra("vid"));
        assertEquals("10003", player.getStringExtra("author_uid"));
        assertEquals(server.base() + "/files/seed.mp4", player.getStringExtra("uri"));

        // follow: log in first, then the organiser is followed and the page comes back signed in
        tap(Steps.link(links, "EFollow"));
        Intent login = AppHost.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        controller.pause();
        AppHost.signIn(main, login, "13800000003");
        controller.resume();
        AppHost.waitFor(() -> follows("10003").contains("10001"), 10000);
        assertTrue(loaded().startsWith(main.getString(R.string.topic_url) + "?c=event&m=details&event_id=1&uid=10003&"));
        links = Steps.links(loaded());

        // a talent's page
        tap(Steps.link(links, "EShowTalentUser?uid=10001"));
        Intent other = AppHost.nextIntent();
        assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("10001", other.getStringExtra("other_uid"));

        // joining the running event: its organiser is followed and the recorder opens for it
        AppHost.post("cancel_attention", "uid", "10003", "follow_uid", "10001");
        tap(Steps.link(links, "EJoinActive"));
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000);
        Intent recorder = AppHost.nextIntent();
        assertEquals(VideoRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("1", recorder.getStringExtra("activity_id"));
        assertEquals("joinTopic", recorder.getAction());
        AppHost.waitFor(() -> follows("10003").contains("10001"), 10000);

        // the back key goes back in the page's history
        shadowOf(web).pushEntryToHistory(mainPage);
        shadowOf(web).pushEntryToHistory(loaded());
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        Steps.leave(controller);
    }

    @Test
    public void offlineNotStartedOrOverEventsAndWifi() throws Exception {
        StandInServer server = AppHost.server();
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ActivityController<MainActivity> controller = toTopic();
        MainActivity main = controller.get();
        String mainPage = main.getString(R.string.topic_main_url);

        // an event that has not started yet (the server links it with uid -1 and state 1)
        tap(server.base() + "/topic/EShowEvent?uid=-1&event_id=3&event_name=Autumn&event_state=1");
        assertEquals("抱歉，活动未开始", ShadowToast.getTextOfLatestToast());
        assertEquals(mainPage, loaded());

        // on Wi-Fi the event's video plays at once
        tap(Steps.link(Steps.links(mainPage), "event_id=1"));
        tap(Steps.link(Steps.links(loaded()), "EventVideo"));
        assertEquals(FullVideoPlayerActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());

        // an event that is over: the title's join asks the server and says it is gone
        AppHost.signIn("13800000002");
        tap(Steps.link(Steps.links(mainPage), "event_id=2"));
        Steps.pageLoaded(web);
        assertEquals("Spring Snapshot", title(main));
        main.findViewById(R.id.join_topic).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        assertEquals("该活动已经不存在", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, AppHost.nextIntent());

        // offline: the bundled page
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(Steps.link(Steps.links(mainPage), "event_id=1"));
        assertEquals("file:///android_asset/404.html", loaded());
        Steps.leave(controller);
    }
}
