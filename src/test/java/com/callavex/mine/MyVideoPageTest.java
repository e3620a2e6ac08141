package com.callavex.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.view.mine.MineVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * My video page, opened from my avatar on the Mine tab: my name, the number of all my videos
 * (public or not) and the list, and one video deleted by a long press, which the Mine tab's list
 * drops too.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideoPageTest {

    @Test
    public void deleteOne() throws Exception {
        StandInServer server = AppHost.server();
        String friends = Api.video("10002", "For friends", "type", "1");
        AppHost.signIn("13800000002");
        MainActivity main = MineHost.openMine();
        ListView mine = ((LJListView) main.findViewById(R.id.mine_content).findViewById(R.id.XListView)).getListView();
        MineHost.until(() -> MineHost.titles(mine).size() == 3, 5000);
        main.findViewById(R.id.mine_portrait).performClick();
        Activity page = AppHost.next();
        ReflectionHelpers.callInstanceMethod(main, "onStop");
        assertEquals(MineVideoActivity.class, page.getClass());
        ListView list = ((LJListView) page.findViewById(R.id.mineact_content)).getListView();
        MineHost.until(() -> MineHost.titles(list).size() == 3, 5000);
        assertEquals("[For friends, Just for me, Sunset Walk]", MineHost.titles(list).toString());
        assertEquals("Alice", AppHost.texts(page.findViewById(R.id.mine_name)).trim());
        assertEquals("3", AppHost.texts(page.findViewById(R.id.mine_video_count)).trim());

        AppHost.row(list, "For friends").performLongClick();
        View delete = ((ViewGroup) MineHost.dialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("删除", ((TextView) ((ViewGroup) delete).getChildAt(0)).getText().toString());
        delete.performClick();
        MineHost.until(() -> MineHost.titles(list).size() == 2, 5000);
        assertEquals("[Just for me, Sunset Walk]", MineHost.titles(list).toString());
        assertEquals("2", AppHost.texts(page.findViewById(R.id.mine_video_count)).trim());
        assertEquals("deleted", server.video(friends).get("status"));

        // back on the Mine tab, its videos have lost it too
        ReflectionHelpers.callInstanceMethod(main, "onStart");
        MineHost.until(() -> MineHost.titles(mine).size() == 2, 5000);
    }
}
