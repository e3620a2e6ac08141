/*
 * Holds two tests of the splash ad's rules. The first stores one downloaded ad whose event has
 * finished and launches the splash. Tapping the ad gives a toast and a MainActivity start with
 * fromSplash set and toTopicDetail false, and the ad is removed from the DAO. The second parses an
 * ad list with AdJsonAnalysis and checks the weighted draw of ProbabilityUtil.checkoutEntry. With
 * weights 0 and 5, only the weighted ad is picked; with both at 0, both are picked.
 */
package com.callavex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.view.topic.ProbabilityUtil;
import com.callavex.view.topic.jsonProvider.AdJsonAnalysis;
import com.callavex.view.topic.manager.AdManager;
import com.callavex.view.topic.vo.AdEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules of the splash ad (an ad whose event has ended, the weights of the pick). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdRulesTest {

    @Test
    public void anAdOfAnEventThatHasEndedIsDroppedAndLeadsToTheEvents() throws Exception {
        AppHost.server();
        // With firstLaunch false, the splash takes the later-start path (the guide seen before).
        PreferencesUtils.putBoolean(AppHost.app(), "firstLaunch", false);
        AdEntry ended = new AdEntry();
        ended.setId("9");
        ended.setType("1");
        ended.setImgUrl("http://127.0.0.1/ad9.jpg");
        // The expiry, in seconds, is one day ahead (now / 1000 + 86400), so the ad is still valid
        // by time; only its finished event can rule it out.
        ended.setExpireTime(String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        ended.setEventId("2");
        ended.setEventName("Spring Snapshot");
        ended.setEventState("0");
        ended.setFinished("true");
        // The ad needs a local image file to be shown, so the bytes of the server's ad1.jpg are
        // copied into the files directory.
        File image = new File(AppHost.app().getFilesDir(), "ad9.jpg");
        Files.write(image.toPath(), AppHost.server().file("ad1.jpg"));
        ended.setFilePath(image.getPath());
        // The DAO is emptied first so this ad is the only stored one the splash can pick.
        AdManager.getInstance().getAdvertisementDao().deleteAll();
        AdManager.getInstance().saveFinishedAd(ended);

        Activity splash = AppHost.launch();
        AppHost.waitFor(() -> splash.findViewById(R.id.rl_ad_default_background).isShown(), 10000);
        splash.findViewById(R.id.rl_ad_default_background).performClick();
        // The splash finishes itself after the tap, so the test waits for that before reading the
        // toast and the intent.
        AppHost.waitFor(() -> splash.isFinishing(), 10000);
        assertEquals("抱歉，活动已经不存在", ShadowToast.getTextOfLatestToast());
        Intent main = AppHost.nextIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromSplash", false));
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(main.getBooleanExtra("toTopicDetail", true));
        // The ended ad has been deleted from storage.
        assertTrue(AdManager.getInstance().getAdvertisementDao().getAllFinishedAd().isEmpty());
    }

    @Test
    public void theAdPickFollowsTheWeightsOfTheList() throws Exception {
        // Each ad's content is a JSON string nested inside the JSON, hence the doubled escapes.
        // Type 1 carries event_id and event_uid, and type 3 carries uid, which the next two lines
        // read back.
        List<AdEntry> list = AdJsonAnalysis.analysis("{\"list\":["
                + "{\"id\":\"1\",\"img\":\"a.jpg\",\"type\":\"1\",\"expire_time\":1,\"weight\":\"0\","
                + "\"content\":\"{\\\"event_id\\\":\\\"1\\\",\\\"event_uid\\\":\\\"-1\\\"}\"},"
                + "{\"id\":\"3\",\"img\":\"b.jpg\",\"type\":\"3\",\"expire_time\":1,\"weight\":\"5\","
                + "\"content\":\"{\\\"uid\\\":\\\"10002\\\"}\"}]}");
        assertEquals("-1", list.get(0).getEventUid());
        assertEquals("10002", list.get(1).getOtherUid());
        // With weights 0 and 5, a weight of 0 gets no share while the other weight is positive, so
        // 30 draws in a row all pick id 3.
        for (int draw = 0; draw < 30; draw++) {
            assertEquals("3", ProbabilityUtil.getInstance().checkoutEntry(list).getId());
        }
        // all weights 0: each ad has an equal share
        list.get(1).setWeight("0");
        Set<String> picked = new HashSet<>();
        // With both weights at 0, each of the two ads has a one-half share. The chance that either
        // id is missed in all 60 draws is 2 × (1/2)^60, so the set almost surely holds both.
        for (int draw = 0; draw < 60; draw++) {
            picked.add(ProbabilityUtil.getInstance().checkoutEntry(list).getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "3")), picked);
    }
}
