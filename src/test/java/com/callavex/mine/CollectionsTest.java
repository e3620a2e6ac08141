/*
 * Adds a collected video for user 10002 through the API, signs in, and checks the Collections
 * sub-tab of the Mine screen through the MineHost helpers. It checks the count, the order of
 * titles, a cancelled and then a confirmed long-press delete, and finally the server's own
 * collection list.
 */
package com.callavex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.ui.LJListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Collections sub-tab: the videos I collected, newest first, and one removed by a long press
 * (after a long press that is cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Test
    public void removeOne() throws Exception {
        AppHost.server();
        // Collecting 20003 brings the count to 2, so one collected video is already there; the
        // newest, Summer Clip, is listed first.
        AppHost.post("store", "uid", "10002", "vid", "20003");
        AppHost.signIn("13800000002");
        MainActivity main = MineHost.openMine();
        assertEquals("2", AppHost.texts(main.findViewById(R.id.mine_collect_count)).trim());
        main.findViewById(R.id.mine_collect).performClick();
        MineHost.pump(200);
        ListView list = ((LJListView) main.findViewById(R.id.mine_content).findViewById(R.id.XListView)).getListView();
        MineHost.until(() -> MineHost.titles(list).size() == 2, 5000);
        assertEquals("[Summer Clip, City Lights]", MineHost.titles(list).toString());
        assertTrue(MineHost.rows(list), MineHost.rows(list).contains("Bob|Summer Clip"));

        AppHost.row(list, "Summer Clip").performLongClick();
        // Cancelling the dialog must leave both rows in place.
        MineHost.dialog().getWindow().findViewById(R.id.dialog_button_cancel).performClick();
        MineHost.pump(300);
        assertEquals(2, MineHost.titles(list).size());

        AppHost.row(list, "Summer Clip").performLongClick();
        assertEquals("确认删除该条视频？", ((TextView) MineHost.dialog().getWindow().findViewById(R.id.tv_dialog_title)).getText().toString());
        MineHost.dialog().getWindow().findViewById(R.id.dialog_button_ok).performClick();
        // After OK the toast marks the delete; the list, the count and the server then all hold
        // only 20002, City Lights.
        MineHost.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("[City Lights]", MineHost.titles(list).toString());
        assertEquals("1", AppHost.texts(main.findViewById(R.id.mine_collect_count)).trim());
        JSONObject held = new JSONObject(AppHost.post("collection_get_list", "uid", "10002"));
        assertEquals(1, held.getJSONArray("collection_list").length());
        assertEquals("20002", held.getJSONArray("collection_list").getJSONObject(0).getString("vid"));
    }
}
