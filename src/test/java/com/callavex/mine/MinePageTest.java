package com.callavex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.addfriend.AddFriendActivity;
import com.callavex.common.setting.SettingMainActivity;
import com.callavex.view.mine.MineUiManager;
import com.callavex.view.mine.fragment.CollectFragment;
import com.callavex.view.mine.fragment.TrendsFragment;
import com.callavex.view.mine.fragment.VideoFragment;
import com.callavex.view.mine.fragment.draft.DraftFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My page on the Mine tab: name and counts from the server and the drafts, the four sub-tabs,
 * the ways to settings and to add friends, the dot on the tab bar while messages are unread, and
 * the prompt to sign in again once the account has signed in on another device.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    @Test
    public void minePage() throws Exception {
        AppHost.server();
        AppHost.post("attention", "uid", "10004", "follow_uid", "10002");
        AppHost.signIn("13800000002");
        MineHost.draft("Harbour", 5);
        MainActivity main = MineHost.openMine();
        assertEquals("Alice", text(main, R.id.mine_name));
        assertEquals("3", text(main, R.id.mine_fans_count));
        assertEquals("2", text(main, R.id.mine_attention_count));
        assertEquals("1", text(main, R.id.mine_draft_count));
        assertEquals("1", text(main, R.id.mine_collect_count));
        assertEquals("0", text(main, R.id.mine_trends_count));
        assertEquals("btn_tabbar_5_pressed", mineTab(main));

        tab(main, R.id.mine_draft, R.id.draft_selected, DraftFragment.class);
        tab(main, R.id.mine_collect, R.id.collect_selected, CollectFragment.class);
        // the new fan's message: the count and a dot on the tab bar until it is read
        tab(main, R.id.mine_trends, R.id.trends_selected, TrendsFragment.class);
        MineHost.until(() -> "1".equals(text(main, R.id.mine_trends_count)), 5000);
        assertEquals("btn_tabbar_5_point_pressed", mineTab(main));
        tab(main, R.id.mine_video, R.id.video_selected, VideoFragment.class);

        Thread.sleep(450);
        main.findViewById(R.id.settings).performClick();
        assertEquals(SettingMainActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        Thread.sleep(450);
        main.findViewById(R.id.addFriends).performClick();
        assertEquals(AddFriendActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());

        main.findViewById(R.id.btn_find).performClick();
        MineHost.pump(200);
        assertEquals("btn_tabbar_5_point", mineTab(main));

        // the account signs in on another phone: back on the Mine tab the app asks to sign in again
        AppHost.post("login", "type", "tel", "tel", "13800000002", "device_token", "another-phone", "re_bind", "1");
        main.findViewById(R.id.btn_mine).performClick();
        MineHost.until(() -> MineHost.shown("账号已在其他设备登录") != null, 5000);
    }

    private static String text(MainActivity main, int id) {
        return AppHost.texts(main.findViewById(id)).trim();
    }

    /** Taps a sub-tab: its fragment fills the page and its marker shows. */
    private static void tab(MainActivity main, int tab, int marker, Class<?> fragment) throws Exception {
        Thread.sleep(450);
        main.findViewById(tab).performClick();
        MineHost.pump(200);
        assertEquals(fragment, MineUiManager.getInstance().getCurrentFragment().getClass());
        assertTrue(MineUiManager.getInstance().getCurrentFragment().isResumed());
        for (int id : new int[]{R.id.video_selected, R.id.draft_selected, R.id.collect_selected, R.id.trends_selected}) {
            assertEquals(id == marker ? View.VISIBLE : View.INVISIBLE, main.findViewById(id).getVisibility());
        }
    }

    /** The image on the tab bar's Mine button. */
    private static String mineTab(MainActivity main) {
        Object shown = main.findViewById(R.id.btn_mine).getBackground().getConstantState();
        for (int id : new int[]{R.drawable.btn_tabbar_5, R.drawable.btn_tabbar_5_point,
                R.drawable.btn_tabbar_5_pressed, R.drawable.btn_tabbar_5_point_pressed}) {
            if (main.getResources().getDrawable(id).getConstantState() == shown) {
                return main.getResources().getResourceEntryName(id);
            }
        }
        return "?";
    }
}
