/*
 * Checks the splash screen's first start, its version check and the update dialogs. The
 * PlaceShadow shadow is installed for every test, and placeDevice sets its answer list and the
 * network location. The shared preferences file "config" is read through config() to verify what
 * the splash stores. AppHost.server().setVersion takes the newest version, the minimum and the
 * message; the test comments treat the app's own version as 1.0.0. Steps.toMain and Steps.leave
 * wrap each start of the main screen.
 */
package com.callavex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.SplashActivity;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The first start (guide, location), the version check and its update dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlaceShadow.class)
public class FirstStartTest {

    /**
     * The app's private "config" preferences, where the splash stores the place, the first-launch
     * flag and the day of the last update offer.
     */
    private static SharedPreferences config() {
        return AppHost.app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** The device is in Guangzhou (23.13 N, 113.26 E); the network provider knows it. */
    private static void placeDevice() {
        // The network provider is enabled and given a last known fix at 23.13, 113.26.
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.26);
        // The fix is timestamped now.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("广州市");
        address.setSubLocality("天河区");
        // PlaceShadow.answer is set to a one-address list with province, city and district.
        PlaceShadow.answer = Arrays.asList(address);
    }

    @Test
    public void firstStartShowsTheGuideStoresThePlaceAndReachesFind() throws Exception {
        AppHost.server();
        placeDevice();
        Activity splash = AppHost.launch();
        // The place is stored in the background, so the test waits for the "latitude" key first.
        AppHost.waitFor(() -> config().contains("latitude"), 10000);
        assertEquals("23.13", config().getString("latitude", null));
        assertEquals("113.26", config().getString("longitude", null));
        assertEquals("2200", config().getString("provinceStr", null));
        // locationStr is expected to be the province, city and district joined without separators.
        assertEquals("广东省广州市天河区", config().getString("locationStr", null));

        ViewPager guide = (ViewPager) splash.findViewById(R.id.splash_viewPager);
        CirclePageIndicator indicator = (CirclePageIndicator) splash.findViewById(R.id.indicator);
        // The guide pager and its indicator are expected to be showing after two seconds.
        AppHost.idleFor(2000);
        assertTrue(guide.isShown() && indicator.isShown());
        assertEquals(5, guide.getAdapter().getCount());
        // a tap on a page before the last one does nothing
        assertFalse(((ViewGroup) guide.getChildAt(0)).getChildAt(0).hasOnClickListeners());
        // Paging to each page in turn makes the pager lay out the last one.
        for (int page = 1; page < 5; page++) {
            guide.setCurrentItem(page);
            AppHost.idleFor(500);
        }
        View last = null;
        // The pager holds only some pages as children, so the last page is found as the one child
        // with a click listener.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View page = ((ViewGroup) guide.getChildAt(i)).getChildAt(0);
            if (page.hasOnClickListeners()) last = page;
        }
        // That click hides the guide and stores firstLaunch as false.
        last.performClick();
        AppHost.idle();
        assertFalse(guide.isShown());
        assertFalse(config().getBoolean("firstLaunch", true));

        ActivityController<MainActivity> main = Steps.mainFromSplash();
        AppHost.waitFor(() -> UiManager.getInstance().getCurrentFragment() instanceof FindFragment
                && AppHost.texts(main.get().findViewById(R.id.contentview)).contains("Sunset Walk"), 10000);
        // No version dialog appears on this start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Steps.leave(main);
    }

    @Test
    public void theGuideIsBuiltAgainWhenTheScreenTurns() throws Exception {
        AppHost.server();
        // The splash is built with the package's launch intent and taken to page 3 before being
        // recreated.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName())).setup();
        ViewPager turned = (ViewPager) splash.get().findViewById(R.id.splash_viewPager);
        turned.setCurrentItem(3);
        AppHost.idleFor(500);
        splash.recreate();
        AppHost.idleFor(2000);
        ViewPager guide = (ViewPager) splash.get().findViewById(R.id.splash_viewPager);
        assertTrue(guide.isShown());
        // the last page is rebuilt as the last page: its tap ends the guide
        for (int i = 0; i < guide.getChildCount(); i++) {
            View page = ((ViewGroup) guide.getChildAt(i)).getChildAt(0);
            // Every page that has a click listener is clicked.
            if (page.hasOnClickListeners()) page.performClick();
        }
        AppHost.idle();
        assertFalse(guide.isShown());
        assertFalse(config().getBoolean("firstLaunch", true));
    }

    @Test
    public void aVersionBelowTheMinimumMustUpdateOrLeave() throws Exception {
        // The newest version is 2.1.0 and the minimum is 2.0.0, above the app's own version, so a
        // dialog appears.
        AppHost.server().setVersion("2.1.0", "2.0.0", "Please update.");
        Activity splash = AppHost.launch();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("影客Android客户端 2.1.0版", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update.", shadowOf(dialog).getMessage().toString());

        // The negative button opens the apk_download URL with ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        Intent download = AppHost.nextIntent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(splash.getString(R.string.apk_download), download.getDataString());
        // the splash goes no further while the update is owed
        AppHost.idleFor(7000);
        assertNull(AppHost.nextIntent());

        // The positive button kills the app's own process.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aVersionReplyWithoutAMinimumOrWithLongerPartsForcesNothing() throws Exception {
        // An empty minimum forces no update and shows no dialog.
        AppHost.server().setVersion("1.1.0", "", "No minimum.");
        ActivityController<MainActivity> main = Steps.toMain();
        AppHost.idleFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Steps.leave(main);

        // 1.0.0 is above 0.9.10, though 100 is below 910
        AppHost.server().setVersion("1.0.0", "0.9.10", "Old minimum.");
        ActivityController<MainActivity> later = Steps.toMain();
        AppHost.idleFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Steps.leave(later);
    }

    @Test
    public void findOffersANewerVersionOnlyAboveTheMinimum() throws Exception {
        // the app's version is the minimum: nothing is offered
        AppHost.server().setVersion("1.1.0", "1.0.0", "New filters.");
        ActivityController<MainActivity> main = Steps.toMain();
        AppHost.waitFor(() -> AppHost.texts(main.get().findViewById(R.id.contentview)).contains("Sunset Walk"), 10000);
        AppHost.idleFor(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Steps.leave(main);

        // With the minimum at 0.9.0, the app is above it, so 1.1.0 may be offered.
        AppHost.server().setVersion("1.1.0", "0.9.0", "New filters.");
        // the offer was last made yesterday, so today offers again
        config().edit().putString("nowDay", new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L))).commit();
        ActivityController<MainActivity> later = Steps.toMain();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New filters.", shadowOf(dialog).getMessage().toString());
        // The negative button is the update-now choice; the positive one, clicked next, closes the
        // dialog.
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        Steps.leave(later);

        // "later" was chosen today: the next start today offers nothing
        ActivityController<MainActivity> again = Steps.toMain();
        AppHost.waitFor(() -> AppHost.texts(again.get().findViewById(R.id.contentview)).contains("Sunset Walk"), 10000);
        AppHost.idleFor(1000);
        // The latest dialog is still the earlier one, so the third start today created none.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        Steps.leave(again);
    }
}
