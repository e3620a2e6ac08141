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

/** Job 10: the about page, from Mine → settings → about. */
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
        assertEquals("http://app.sample-host.example/index1.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the host's web view finishes the page: the progress goes away
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Walk.tap(about.findViewById(R.id.about_title_back));
        assertTrue(about.isFinishing());
    }
}
