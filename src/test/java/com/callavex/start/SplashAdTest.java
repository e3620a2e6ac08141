/*
 * Checks the splash ad from fetch to tap. A first later start queues a service, which the test
 * runs; it then waits until three ads are stored, each with a file under the app's data directory
 * whose bytes match the server's image. For each type, restore keeps only the fetched ad of that
 * type, and tapAd launches the splash again and taps the shown ad. Type 2 starts
 * VideoPlayerActivity, type 1 opens the event page in the Topic tab, and type 3 first asks for a
 * login and then opens OtherActivity. The helpers and the app share the DAO of the AdManager
 * singleton.
 */
package com.callavex.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.other.OtherActivity;
import com.callavex.view.topic.TopicFragment;
import com.callavex.view.topic.dao.AdvertisementDao;
import com.callavex.view.topic.manager.AdManager;
import com.callavex.view.topic.vo.AdEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

/** The splash ad, fetched and downloaded on one start and shown and tapped on a later one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdTest {

    /**
     * The DAO of the AdManager singleton, so the test reads and writes the same store the app
     * uses.
     */
    private static AdvertisementDao ads() {
        return AdManager.getInstance().getAdvertisementDao();
    }

    /** Only the ad of this type, taken from the ads fetched before, is stored. */
    private static void restore(List<AdEntry> fetched, String type) {
        // Emptied first so the splash has exactly one candidate. Ads are saved again from the list
        // fetched earlier, not fetched anew. The comparison is type.equals(ad.getType()), so an ad
        // with a null type never matches.
        ads().deleteAll();
        for (AdEntry ad : fetched) {
            if (type.equals(ad.getType())) AdManager.getInstance().saveFinishedAd(ad);
        }
    }

    /** A later start: the splash shows the stored ad, and the user taps it. */
    private static Activity tapAd() throws Exception {
        Activity splash = AppHost.launch();
        AppHost.waitFor(() -> splash.findViewById(R.id.rl_ad_default_background).isShown(), 10000);
        ImageView image = (ImageView) splash.findViewById(R.id.splash_advertisement_iv);
        // The ad image is set as the ImageView's background, not as its source, so the width is
        // read from getBackground.
        assertEquals(360, ((BitmapDrawable) image.getBackground()).getBitmap().getWidth());
        splash.findViewById(R.id.rl_ad_default_background).performClick();
        // Idling lets the tap's navigation run before the caller reads the next intent.
        AppHost.idle();
        return splash;
    }

    @Test
    public void adsAreFetchedThenALaterStartShowsOneThatLeadsByItsType() throws Exception {
        StandInServer server = AppHost.server();
        // With firstLaunch false, this is a later start (the guide seen before).
        PreferencesUtils.putBoolean(AppHost.app(), "firstLaunch", false);
        AppHost.launch();
        // The ads are fetched in a service that the splash starts. The test waits until one is
        // queued, then runs it through AppHost.runServices.
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedService() != null, 10000);
        AppHost.runServices();
        // Three ads are expected, one for each of types 1, 2 and 3 used below.
        AppHost.waitFor(() -> ads().getAllFinishedAd().size() == 3, 10000);
        String dataDir = AppHost.app().getApplicationInfo().dataDir;
        for (AdEntry ad : ads().getAllFinishedAd()) {
            assertTrue(ad.getFilePath().startsWith(dataDir));
            // Each stored file has to be byte-equal to the server's "ad" + id + ".jpg".
            assertArrayEquals(server.file("ad" + ad.getId() + ".jpg"), Files.readAllBytes(new File(ad.getFilePath()).toPath()));
        }
        List<AdEntry> all = ads().getAllFinishedAd();
        // The first start is carried on to the main screen and then left, so each later launch
        // begins afresh.
        Steps.leave(Steps.mainFromSplash());

        // a video
        restore(all, "2");
        Activity videoSplash = tapAd();
        Intent player = AppHost.nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("20001", player.getStringExtra("vid"));
        assertEquals("10002", player.getStringExtra("author_uid"));
        // After starting the player, the splash finishes itself.
        assertTrue(videoSplash.isFinishing());

        // an event: its page in the Topic tab
        restore(all, "1");
        Activity eventSplash = tapAd();
        // On the event path the splash finishes later, so the test waits for it.
        AppHost.waitFor(() -> eventSplash.isFinishing(), 10000);
        // MainActivity is built from the splash's own intent, so it receives the extras that lead
        // to the event.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppHost.nextIntent()).setup();
        AppHost.idle();
        assertTrue(UiManager.getInstance().getCurrentFragment() instanceof TopicFragment);
        // The Topic tab loads topic_url with the details query for event_id 1.
        assertEquals(main.get().getString(R.string.topic_url) + "?c=event&m=details&event_id=1&ver=1.0.0",
                shadowOf(TopicFragment.getWebView()).getLastLoadedUrl());
        // Firing the client's page callbacks lets the title bar take the event's name.
        Steps.pageLoaded(TopicFragment.getWebView());
        assertEquals("Summer Film Week", ((TextView) main.get().findViewById(R.id.title_topic_content)).getText().toString());
        Steps.leave(main);

        // a user's page: log in first
        restore(all, "3");
        Activity splash = tapAd();
        Intent login = AppHost.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is completed with the splash as the caller. Only after that does the splash
        // start OtherActivity for the ad's uid, with fromAd set.
        AppHost.signIn(splash, login, "13800000003");
        Intent other = AppHost.nextIntent();
        assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("10002", other.getStringExtra("other_uid"));
        assertTrue(other.getBooleanExtra("fromAd", false));
    }

}
