package com.callavex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.util.PreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Steps of the start's tests that AppHost doesn't take: the way to the main screen, a login for a result, the server's pages. */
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

    /** Runs the services that the app started, as the host does. */
    static void runServices() {
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ServiceController<? extends android.app.Service> c = Robolectric.buildService(cls, intent).create();
            c.get().onStartCommand(intent, 0, ++id);
        }
    }

    /**
     * The user logs in by phone on the LoginActivity that caller asked for with requested, and
     * the result goes back to caller.
     */
    static Activity loginFor(Activity caller, Intent requested, String tel) throws Exception {
        Activity login = AppHost.start(requested);
        ((TextView) login.findViewById(R.id.phone_et)).setText(tel);
        login.findViewById(R.id.login_btn).performClick();
        AppHost.waitFor(() -> login.isFinishing(), 10000);
        AppHost.returnResult(caller, login, requested);
        return login;
    }

    /** A form POST to the stand-in server, as another client sends it. */
    static JSONObject post(String url, String form) throws Exception {
        return new JSONObject(new String(send(url, form.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    private static byte[] send(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body);
            }
            return c.getInputStream().readAllBytes();
        } finally {
            c.disconnect();
        }
    }

    /** Another user publishes n public videos with a cover, titled "Clip 1".."Clip n". */
    static void publish(StandInServer s, String uid, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            JSONObject v = post(s.base() + "/api/video_upload", "uid=" + uid + "&title=Clip+" + i + "&province=2200");
            send(s.base() + "/up/put?token=" + v.getString("token") + "&key=" + v.getString("filename"), s.file("seed.mp4"));
            String cover = v.getString("vid") + "videoCover.jpg";
            String token = post(s.base() + "/api/get_token", "uid=" + uid + "&fileName=" + cover).getString("token");
            send(s.base() + "/up/put?token=" + token + "&key=" + cover, s.file("20002videoCover.jpg"));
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
