/*
 * Follows a signed-in user from the Mine tab through settings to the about screen and checks its
 * web view. The loaded URL must equal the about_url string, and the page behind that URL is
 * fetched over the network and must contain the expected text. A progress dialog must show until
 * the web view client reports the page finished. Tapping the title's back control must then finish
 * the activity.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.setting.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The about page, from Mine → settings → about. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutPageLoadsWithProgressAndGoesBack() throws Exception {
        AppHost.server();
        MainActivity main = Walk.main();
        AppHost.signIn("13800000003");
        Walk.tap(Walk.mine(main, "Bob").findViewById(R.id.settings));
        Activity settings = AppHost.next();
        Walk.tap(settings.findViewById(R.id.about_us));
        AboutUsActivity about = AppHost.next();

        WebView page = about.findViewById(R.id.wv_about);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(about.getString(R.string.about_url), url);
        // what the page shows comes from this machine's server
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Callavex"));
        }
        // The dialog must be showing before the finish callback runs, so the later assert proves
        // that this callback dismissed it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the host's web view finishes the page: the progress goes away
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Walk.tap(about.findViewById(R.id.about_title_back));
        assertTrue(about.isFinishing());
    }
}
