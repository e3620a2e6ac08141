/*
 * Tests for the privacy screen and the actor and mention picker, each reached from the first
 * publish screen. Every test must call publishScreen first, since it sets phone and vp1, which the
 * other helpers use. picker() checks that the picker is on top and waits until its list has
 * loaded. next() taps the advance button and returns the Release that reaches the second screen.
 * Choices are checked twice: on the screens while the user works, and in the Release that leaves
 * the first screen.
 */
package com.callavex.publish;

import static com.callavex.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.util.Utils;
import com.callavex.video.VideoPublishActorActivity;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Who may see the video, and its actors and the users it mentions, chosen on the
 * publish screen from Alice's friends, follows and fans (Bob and Callavex are all three).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActorsTest {

    /**
     * JUnit makes a new instance for each test, so these fields are never shared between tests.
     */
    private Phone phone;
    private Activity vp1;

    private void publishScreen() throws Exception {
        AppHost.server();
        phone = new Phone();
        AppHost.signIn("13800000002");
        phone.launch();
        // Publish.firstScreen turns off both publish guides first, so no guide dialog covers the
        // buttons tapped here.
        vp1 = Publish.firstScreen(phone, Clips.recorded(Clips.take("red", 25, 200, 40, 40)), "Sea");
    }

    /** The picker on top, once its three lists came. */
    private Activity picker() throws Exception {
        final Activity picker = phone.top();
        assertTrue(picker instanceof VideoPublishActorActivity);
        // Only the fans list is watched; two rows there means Bob and Callavex have come back from
        // the server.
        phone.waitFor(() -> list(picker, R.id.lv_video_publish_fans).getChildCount() == 2, 10000);
        return picker;
    }

    /**
     * The id must name a ListView, or the cast throws.
     */
    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private Release next() throws Exception {
        phone.tap(vp1.findViewById(R.id.rl_publish1_advance));
        assertTrue(phone.top() instanceof VideoPublish2Activity);
        return (Release) phone.top().getIntent().getSerializableExtra("release");
    }

    @Test
    public void privacyFollowersSpecifiedAndOnlyMe() throws Exception {
        publishScreen();
        phone.tap(vp1.findViewById(R.id.rl_publish1_yssz));
        Activity privacy = phone.top();
        // When the privacy screen first opens, the mark is on dg1.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.iv_video_pub_yssz_dg1).getVisibility());
        phone.tap(privacy.findViewById(R.id.rl_video_pub_yssz_gzdr));
        // The finish button closes the privacy screen, and settle puts vp1 back on top.
        phone.tap(privacy.findViewById(R.id.iv_publish_yssz_wc));
        assertSame(vp1, phone.top());
        // With the gzdr choice, the mention row can no longer be tapped.
        assertFalse(vp1.findViewById(R.id.rl_publish1_atwho).isClickable());

        // specified viewers: the picker, back on the privacy screen, then on the publish screen
        phone.tap(vp1.findViewById(R.id.rl_publish1_yssz));
        // On reopening, the earlier gzdr choice shows as the dg2 mark.
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.iv_video_pub_yssz_dg2).getVisibility());
        phone.tap(phone.top().findViewById(R.id.rl_video_pub_yssz_zd));
        Activity picker = picker();
        assertEquals("指定好友可见", text(picker, R.id.iv_publish_actor_title));
        // Row 0 of the fans list is Callavex, as the name shown after going back proves.
        phone.tapRow(list(picker, R.id.lv_video_publish_fans), 0);
        // The picker's result reaches the privacy screen through Phone, which hands it over before
        // that screen resumes.
        phone.tap(picker.findViewById(R.id.iv_publish_actor_back));
        assertEquals("Callavex", text(phone.top(), R.id.iv_video_publish_choice).trim());
        phone.tap(phone.top().findViewById(R.id.iv_publish_yssz_wc));
        assertSame(vp1, phone.top());
        // Only MainActivity and vp1 remain: the picker and the privacy screen have both finished.
        assertEquals(2, phone.activities().size());
        assertEquals("Callavex", text(vp1, R.id.iv_me_infor_allowuser).trim());

        // only me, after that: the picked viewers are dropped
        phone.tap(vp1.findViewById(R.id.rl_publish1_yssz));
        phone.tap(phone.top().findViewById(R.id.rl_video_pub_yssz_zj));
        phone.tap(phone.top().findViewById(R.id.iv_publish_yssz_wc));
        // Choosing zj clears the viewers picked before, both on screen and in the Release.
        assertEquals("", text(vp1, R.id.iv_me_infor_allowuser).trim());
        Release release = next();
        // The last choice decides the Release: type 4, and no allowed users.
        assertEquals(4, release.getType());
        assertNull(release.getAllowUser());
    }

    @Test
    public void actorsAndMentionsWithSearch() throws Exception {
        publishScreen();
        phone.tap(vp1.findViewById(R.id.rl_publish1_actor));
        Activity picker = picker();
        // The xhgz and gzdr lists each hold the same two people.
        assertEquals(2, list(picker, R.id.lv_video_publish_xhgz).getCount());
        assertEquals(2, list(picker, R.id.lv_video_publish_gzdr).getCount());
        phone.tapRow(list(picker, R.id.lv_video_publish_xhgz), 0);
        phone.tapRow(list(picker, R.id.lv_video_publish_fans), 0);
        // One pick from each of two lists gives two chips in the row of choices.
        assertEquals(2, ((android.widget.AdapterView<?>) picker.findViewById(R.id.hl_video_publish_choice)).getAdapter().getCount());

        EditText search = (EditText) picker.findViewById(R.id.et_video_publish_actor_search);
        phone.tap(picker.findViewById(R.id.rl_video_publish_actor_search));
        // The search is run only by the search1 button, not by typing.
        search.setText("Bo");
        phone.tap(picker.findViewById(R.id.tv_video_publish_actor_search1));
        ListView found = list(picker, R.id.lv_video_publish_search);
        assertEquals(View.VISIBLE, found.getVisibility());
        // "Bo" matches one person, Bob.
        assertEquals(1, found.getCount());
        search.setText("Zed");
        phone.tap(picker.findViewById(R.id.tv_video_publish_actor_search1));
        // When nothing matches, the empty-search view replaces the result list.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rl_video_publish_no_search).getVisibility());
        assertEquals(View.GONE, found.getVisibility());

        phone.tap(picker.findViewById(R.id.iv_publish_actor_back));
        assertSame(vp1, phone.top());
        assertEquals(2, phone.activities().size());
        // The names appear in the order they were picked: Bob from xhgz, then Callavex from fans.
        assertEquals("Bob Callavex", text(vp1, R.id.tv_video_publish1_actor).trim());

        phone.tap(vp1.findViewById(R.id.rl_publish1_atwho));
        // The mention picker is the same activity, told apart here only by its title.
        Activity mention = picker();
        assertEquals("@谁看", text(mention, R.id.iv_publish_actor_title));
        // Row 1 of the gzdr list is Callavex.
        phone.tapRow(list(mention, R.id.lv_video_publish_gzdr), 1);
        phone.tap(mention.findViewById(R.id.iv_publish_actor_back));
        assertEquals("Callavex", text(vp1, R.id.tv_video_publish1_atwho).trim());

        Release release = next();
        // Both fields are JSON arrays of uid and nick, in the order picked; Bob is 10003 and
        // Callavex 10001.
        assertEquals("[{\"uid\":\"10003\",\"nick\":\"Bob\"},{\"uid\":\"10001\",\"nick\":\"Callavex\"}]", release.getActor());
        assertEquals("[{\"uid\":\"10001\",\"nick\":\"Callavex\"}]", release.getMarkUser());
    }

    @Test
    public void pickerTakenBackAndSignedInElsewhere() throws Exception {
        publishScreen();
        // an actor chosen and taken off again: no actors, and the next screen opens
        phone.tap(vp1.findViewById(R.id.rl_publish1_actor));
        Activity picker = picker();
        phone.tapRow(list(picker, R.id.lv_video_publish_xhgz), 0);
        // A second tap on the same row takes the pick off again.
        phone.tapRow(list(picker, R.id.lv_video_publish_xhgz), 0);
        phone.tap(picker.findViewById(R.id.iv_publish_actor_back));
        // No trim here: the text must be exactly empty.
        assertEquals("", text(vp1, R.id.tv_video_publish1_actor));
        next();
        // Back finishes the second screen, and settle pops it so vp1 is on top again.
        phone.back();
        assertSame(vp1, phone.top());

        // Alice signs in on another phone: the picker asks her to sign in again
        AppHost.post("login", "tel", "13800000002", "type", "tel", "re_bind", "1", "device_token", "another-phone");
        phone.tap(vp1.findViewById(R.id.rl_publish1_atwho));
        phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号已在其他设备登录", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle follows whatever the dialog's button started or finished; vp1 stays on top, and
        // the signed-in state is dropped.
        phone.settle();
        assertSame(vp1, phone.top());
        assertFalse(Utils.getLoginState());
    }
}
