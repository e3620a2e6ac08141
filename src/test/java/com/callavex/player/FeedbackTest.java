/*
 * Signs in, opens feedback from settings, and checks three sends in order. An empty box is refused
 * by the app at once, and a box holding only spaces is refused after a round trip to the server.
 * Real text is stored and closes the screen. The server's per-user message list proves that the
 * two refused sends stored nothing and the last one stored exactly one message.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.setting.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Feedback, from Mine → settings → feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackReachesTheServerAndCloses() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = Walk.main();
        AppHost.signIn("13800000002");
        Walk.tap(Walk.mine(main, "Alice").findViewById(R.id.settings));
        Activity settings = AppHost.next();
        Walk.tap(settings.findViewById(R.id.feedback));
        FeedbackActivity feedback = AppHost.next();
        EditText content = feedback.findViewById(R.id.feedback_content);

        // an empty text is refused by the app, one of spaces only by the server
        Walk.tap(feedback.findViewById(R.id.feedback_send));
        // No wait is needed here, because the empty-box check runs in the app before any request.
        assertEquals("反馈内容不能为空", AppHost.toast());
        // The first toast is cleared so the next wait sees only the server's answer, which carries
        // the same text.
        ShadowToast.reset();
        content.setText("   ");
        Walk.tap(feedback.findViewById(R.id.feedback_send));
        AppHost.waitFor(() -> AppHost.toast() != null, 5000);
        assertEquals("反馈内容不能为空", AppHost.toast());
        // The refused send must leave the screen open.
        assertFalse(feedback.isFinishing());
        assertEquals(0, server.messages("10002").size());

        content.setText("Love the app, 加油!");
        Walk.tap(feedback.findViewById(R.id.feedback_send));
        AppHost.waitFor(feedback::isFinishing, 5000);
        assertEquals("发送成功", AppHost.toast());
        assertEquals(1, server.messages("10002").size());
        // The check uses endsWith rather than equals, so the stored content may carry extra text
        // ahead of what was typed.
        assertTrue(server.messages("10002").get(0).get("content").toString().endsWith("Love the app, 加油!"));
    }
}
