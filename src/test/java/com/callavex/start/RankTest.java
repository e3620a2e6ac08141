/*
 * Opens the Rank tab, waits for its list to load, and checks the order of the ranked titles and
 * the text of their rows. It then opens the province popup from the title bar, picks a province
 * and checks three things: the list is filtered, the title label changes, and the pick is saved
 * under "province" in preferences. The pick is shown to survive leaving and reopening the tab.
 * Choosing the first row, 全国, brings the full list back. The titles helper serves both as the
 * readiness check for waitFor and as the compared value.
 */
package com.callavex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.manager.UiManager;
import com.callavex.common.util.manager.sortListView.SideBar;
import com.callavex.view.rank.vo.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The Rank tab's top list and the province filter of its title bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankTest {

    /**
     * Joins the titles of the adapter's Rank items, each followed by a newline, and skips any item
     * of another type. It returns an empty string while no Rank rows are present, which the waits
     * below read as "not loaded yet".
     */
    private static String titles(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Rank) b.append(((Rank) row).getTitle()).append('\n');
        }
        return b.toString();
    }

    @Test
    public void theTopListFollowsTheProvincePickedInTheTitle() throws Exception {
        AppHost.server();
        ActivityController<MainActivity> controller = Steps.toMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_rank).performClick();
        AppHost.idle();
        // LJListView wraps a ListView; the inner one, taken from the current fragment's view, is
        // the one whose adapter holds the rows.
        ListView list = ((LJListView) UiManager.getInstance().getCurrentFragment().getView()
                .findViewById(R.id.XListView)).getListView();
        // Waits up to 10000 ms for the first rows.
        AppHost.waitFor(() -> titles(list).length() > 0, 10000);
        assertEquals("Sunset Walk\nCity Lights\nSummer Clip\n", titles(list));
        // An extra idle so the row views are bound before their texts are read.
        AppHost.idleFor(500);
        // plays, then the badge with the place
        assertTrue(AppHost.texts(list).contains("128\n1\nAlice\nSunset Walk\n"));
        assertTrue(AppHost.texts(list).contains("64\n2\nBob\nCity Lights\n"));

        // the provinces that have videos, sorted by pinyin under their letters, below 全国
        main.findViewById(R.id.ll_select).performClick();
        AppHost.idleFor(500);
        // The popup is taken from the application shadow's latest popup window.
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView provinces = (ListView) popup.getContentView().findViewById(R.id.area_ListView);
        assertTrue(popup.getContentView().findViewById(R.id.sidrbar) instanceof SideBar);
        // These texts make three rows, not five: the next click at position 2 yields 广东 below.
        // Each letter therefore belongs to the first row of its group, so position 0 is 全国, 1 is
        // 北京 and 2 is 广东.
        assertEquals("全国\nB\n北京\nG\n广东\n", AppHost.texts(provinces));

        provinces.performItemClick(provinces.getChildAt(2), 2, 2);
        // The filtered reload counts as done once Sunset Walk is gone from the titles.
        AppHost.waitFor(() -> !titles(list).contains("Sunset Walk"), 10000);
        assertFalse(popup.isShowing());
        assertEquals("广东", ((TextView) main.findViewById(R.id.selectArea)).getText().toString());
        assertEquals("City Lights\nSummer Clip\n", titles(list));
        // The pick is saved in preferences under "province".
        assertEquals("广东", PreferencesUtils.getString(main, "province"));

        // the pick stays when the tab is left and shown again
        main.findViewById(R.id.btn_find).performClick();
        main.findViewById(R.id.btn_rank).performClick();
        AppHost.idle();
        // After leaving for Find and coming back, the label still reads 广东.
        assertEquals("广东", ((TextView) main.findViewById(R.id.selectArea)).getText().toString());

        // The popup is opened again; the provinces reference from the first opening is reused for
        // the click below.
        main.findViewById(R.id.ll_select).performClick();
        AppHost.idleFor(500);
        // Position 0 is 全国. The full list counts as back once Sunset Walk reappears.
        provinces.performItemClick(provinces.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> titles(list).contains("Sunset Walk"), 10000);
        assertEquals("全国", ((TextView) main.findViewById(R.id.selectArea)).getText().toString());
        Steps.leave(controller);
    }
}
