package com.callavex.start;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.callavex.AppHost;
import com.callavex.common.MainActivity;
import com.callavex.common.util.PreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Steps of the start's tests that AppHost doesn't take: the way to the main screen, another user's videos, the server's pages. */
final class Steps {

    private Steps() {
    }

    /** A later start (the guide seen before): the splash runs until it starts MainActivity, which is set up. */
    static ActivityController<MainActivity> toMain() throws Exception {
        PreferencesUtils.putBoolean(AppHost.app(), "firstLaunch", false);
        AppHost.launch();
        return mainFromSplash();
    }

    /** Waits for the splash to start MainActivity, and sets it up. */
    static ActivityController<MainActivity> mainFromSplash() throws Exception {
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 20000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.nextIntent()).setup();
        AppHost.idle();
        return main;
    }

    /** The user leaves the main screen for good (back out of the app): it is destroyed. */
    static void leave(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
        AppHost.idle();
    }

    /** Another user publishes n public videos with a cover, titled "Clip 1".."Clip n". */
    static void publish(StandInServer s, String uid, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            JSONObject v = new JSONObject(AppHost.post("video_upload", "uid", uid, "title", "Clip " + i, "province", "2200"));
            AppHost.upload(v.getString("token"), v.getString("filename"), s.file("seed.mp4"));
            String cover = v.getString("vid") + "videoCover.jpg";
            String token = new JSONObject(AppHost.post("get_token", "uid", uid, "fileName", cover)).getString("token");
            AppHost.upload(token, cover, s.file("20002videoCover.jpg"));
        }
    }

    /** The WebView tells its client that the page it was told to load has started and finished. */
    static void pageLoaded(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        AppHost.idle();
    }

    /** The links of a server page, as the WebView hands them to its client when tapped. */
    static List<String> links(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        c.disconnect();
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            out.add(m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return out;
    }

    /** The first link that holds part. */
    static String link(List<String> links, String part) {
        for (String l : links) {
            if (l.contains(part)) {
                return l;
            }
        }
        throw new AssertionError("no link with " + part + " in " + links);
    }
}
