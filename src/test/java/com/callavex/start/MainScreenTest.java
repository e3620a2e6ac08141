/*
 * Drives MainActivity's bottom tab bar and checks, after each tap, which fragment UiManager
 * reports as current and which title bar is visible. The one test sets the static main field, and
 * the tap and title helpers read it, so it has to be set before either is called. A logged-out tap
 * on Mine leaves the tab unchanged and queues a LoginActivity start. Signing in from there
 * switches to Mine and shows its guide dialog once, counted through ShadowDialog. The test ends
 * with the two-press back exit.
 */
package com.callavex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;
import com.callavex.view.mine.MineFragment;
import com.callavex.view.rank.RankFragment;
import com.callavex.view.topic.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tab bar, titles, the Mine tab's login and guide, and the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Shared with the helpers below; the test assigns it from the controller before the first tap
     * or title call.
     */
    private static MainActivity main;

    /**
     * Clicks the button, idles 500 ms so the switch can settle, and returns whatever UiManager
     * holds as current. A tap that does not switch therefore returns the previous tab's class; the
     * first Mine tap below relies on this.
     */
    private static Class<?> tap(int button) {
        main.findViewById(button).performClick();
        AppHost.idleFor(500);
        return UiManager.getInstance().getCurrentFragment().getClass();
    }

    /** Which title bar shows: find, rank or topic (none for Mine). */
    private static String title() {
        // Checked in the order find, rank, topic, and the first visible bar wins; "none" means
        // none of the three is shown, as on the Mine tab.
        return main.findViewById(R.id.title_find).isShown() ? "find"
                : main.findViewById(R.id.title_rank).isShown() ? "rank"
                : main.findViewById(R.id.title_topic).isShown() ? "topic" : "none";
    }

    /** How many guide overlays were shown. */
    private static int guides() {
        int n = 0;
        // getShownDialogs also keeps dialogs that were dismissed later, so the count is
        // cumulative: a guide shown a second time would make it 2 even after the first was closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.guide_imageView) != null) n++;
        }
        return n;
    }

    @Test
    public void theTabBarSwitchesTabsAndMineAsksALoggedOutUserToLogIn() throws Exception {
        // The server is set up before the app starts.
        AppHost.server();
        ActivityController<MainActivity> controller = Steps.toMain();
        main = controller.get();
        // The main screen opens on the Find tab with its own title bar.
        assertEquals(FindFragment.class, UiManager.getInstance().getCurrentFragment().getClass());
        assertEquals("find", title());
        assertEquals(RankFragment.class, tap(R.id.btn_rank));
        assertEquals("rank", title());
        assertEquals("全国", ((TextView) main.findViewById(R.id.selectArea)).getText().toString());
        assertEquals(TopicFragment.class, tap(R.id.btn_topic));
        assertEquals("topic", title());
        assertEquals("专题", ((TextView) main.findViewById(R.id.title_topic_content)).getText().toString());

        // logged out: Mine asks for a login; given up, the tab stays
        assertEquals(TopicFragment.class, tap(R.id.btn_mine));
        Intent login = AppHost.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity loginScreen = AppHost.start(login);
        loginScreen.findViewById(R.id.login_title_back).performClick();
        // The login screen was left through its back button, and its result is handed back to
        // main; the Topic tab stays current.
        AppHost.returnResult(main, loginScreen, login);
        assertEquals(TopicFragment.class, UiManager.getInstance().getCurrentFragment().getClass());

        // logged in there: the Mine tab, its guide once
        assertEquals(TopicFragment.class, tap(R.id.btn_mine));
        login = AppHost.nextIntent();
        // This time the queued login is completed, and the extra 1000 ms idle lets the switch to
        // Mine finish before the fragment is read.
        AppHost.signIn(main, login, "13800000002");
        AppHost.idleFor(1000);
        assertEquals(MineFragment.class, UiManager.getInstance().getCurrentFragment().getClass());
        assertEquals("none", title());
        // Reaching Mine shows exactly one guide overlay.
        assertEquals(1, guides());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The close button dismisses the overlay, as the next assertion checks.
        guide.findViewById(R.id.guide_close_btn_1).performClick();
        assertFalse(guide.isShowing());
        assertEquals(FindFragment.class, tap(R.id.btn_find));
        // Coming back to Mine after Find leaves the cumulative count at 1, so the guide is not
        // shown again.
        assertEquals(MineFragment.class, tap(R.id.btn_mine));
        assertEquals(1, guides());

        // back: a hint first, then the app closes
        main.onBackPressed();
        // The first back press only shows the exit hint toast, and the activity keeps running.
        assertEquals(main.getString(R.string.ui_main_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back press finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Pauses, stops and destroys the activity so that no main screen is left running.
        Steps.leave(controller);
    }
}
