package com.callavex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.MainActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.mine.jsonProvider.TrendsParser;
import com.callavex.view.topic.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Messages: fetched when the Mine tab opens and stored on the phone, listed on the Messages
 * sub-tab with the text of each type, opened by their type (a like in the player, an event that
 * is over on the Topic tab) and deleted by a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void messages() throws Exception {
        StandInServer server = AppHost.server();
        Api.video("10002", "Spring Day", "activity_id", "2");
        AppHost.post("like", "uid", "10001", "vid", "20001");
        AppHost.post("send_comment", "uid", "10003", "vid", "20001", "comment", "Lovely");
        AppHost.post("attention", "uid", "10004", "follow_uid", "10002");
        AppHost.post("feedback", "uid", "10002", "suggestion", "More filters please");
        AppHost.signIn("13800000002");
        MainActivity main = MineHost.openMine();
        MineHost.until(() -> TrendsParser.getInstance().getTrendMsgDao().getAllTrendsByUid().size() == 5, 5000);
        assertTrue(server.messages("10002").isEmpty());

        main.findViewById(R.id.mine_trends).performClick();
        MineHost.pump(200);
        ListView list = ((LJListView) main.findViewById(R.id.mine_content).findViewById(R.id.XListView)).getListView();
        MineHost.until(() -> "5".equals(count(main)), 5000);
        assertTrue(AppHost.row(list, "Callavex 喜欢了你的作品《Sunset Walk》") != null);
        assertTrue(AppHost.row(list, "Bob 评论了你的作品《Sunset Walk》") != null);
        assertTrue(AppHost.row(list, "关注了你") != null);
        assertTrue(AppHost.row(list, "感谢您的反馈，我们已经收到：More filters please") != null);
        assertTrue(AppHost.row(list, "你参加的活动《Spring Snapshot》开奖了，快去看看吧") != null);

        // a like opens the liked video in the player, and is read
        View like = AppHost.row(list, "喜欢了");
        list.performItemClick(like, list.getPositionForView(like), 0);
        Intent player = AppHost.nextIntent();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("20001", player.getStringExtra("vid"));
        assertEquals("10002", player.getStringExtra("author_uid"));
        assertEquals("1", player.getStringExtra("select"));
        MineHost.pump(200);
        assertEquals("4", count(main));
        assertNull(AppHost.row(list, "喜欢了"));

        // a long press asks first; cancelled it keeps the message, confirmed it deletes it
        AppHost.row(list, "评论了").performLongClick();
        MineHost.dialog().getWindow().findViewById(R.id.dialog_button_cancel).performClick();
        assertEquals("4", count(main));
        AppHost.row(list, "评论了").performLongClick();
        MineHost.dialog().getWindow().findViewById(R.id.dialog_button_ok).performClick();
        MineHost.pump(200);
        assertEquals("3", count(main));
        assertNull(AppHost.row(list, "评论了"));
        assertEquals(3, TrendsParser.getInstance().getTrendMsgDao().getAllTrendsByUid().size());

        // an event that is over opens its page on the Topic tab
        Thread.sleep(2000);
        View event = AppHost.row(list, "开奖了");
        list.performItemClick(event, list.getPositionForView(event), 0);
        MineHost.pump(300);
        BaseFragment topic = UiManager.getInstance().getCurrentFragment();
        assertTrue(topic instanceof TopicFragment);
        assertEquals("2", topic.getArguments().getString("eventId"));
        assertTrue(topic.getArguments().getString("advertisementUrl"),
                topic.getArguments().getString("advertisementUrl").contains("/topic/index?c=event&m=details&event_id=2&uid=10002"));
        assertEquals(2, TrendsParser.getInstance().getTrendMsgDao().getAllTrendsByUid().size());
    }

    private static String count(MainActivity main) {
        return AppHost.texts(main.findViewById(R.id.mine_trends_count)).trim();
    }
}
