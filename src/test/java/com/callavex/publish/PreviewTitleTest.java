/*
 * Each test opens the first publish screen from the recorder's Next intent through a Phone that
 * runs the app's task. The first test checks that the preview view is added only after the guide's
 * close button is tapped, and that a valid title opens VideoPublish2Activity with the title,
 * duration and width in its "release" extra. The second test feeds titles that must be rejected
 * with a toast while the screen stays put, then one that is accepted.
 */
package com.callavex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish1Activity;
import com.callavex.video1.VideoPublish2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The recorded takes play on the publish screen, and the title rules. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTitleTest {

    @Test
    public void previewPlaysAfterTheGuideAndATitleLeadsOn() throws Exception {
        AppHost.server();
        Phone phone = new Phone();
        AppHost.signIn("13800000002");
        phone.launch();
        Release recorded = Clips.recorded(Clips.take("red", 50, 200, 40, 40), Clips.take("blue", 25, 40, 40, 200));
        // start() sends the intent through a Parcel copy, builds the activity on top of
        // MainActivity and idles, so vp1 is already set up here.
        Activity vp1 = phone.start(Clips.next(recorded));

        // the guide waits for a tap; the preview starts after it
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ViewGroup preview = (ViewGroup) vp1.findViewById(R.id.gl_sv);
        // No child yet: the guide is still showing, and the preview has not been added.
        assertEquals(0, preview.getChildCount());
        phone.tap(guide.findViewById(R.id.guide_close_btn_2));
        // waitFor settles on each poll, so work the tap set off can run until the GLSurfaceView is
        // added, or the wait fails after 10 s.
        phone.waitFor(() -> preview.getChildCount() == 1, 10000);
        assertTrue(preview.getChildAt(0) instanceof GLSurfaceView);

        ((EditText) vp1.findViewById(R.id.et_publish1_title)).setText("海边日落");
        phone.tap(vp1.findViewById(R.id.rl_publish1_advance));
        assertTrue(phone.top() instanceof VideoPublish2Activity);
        // The extra is read from the parcelled copy the second screen was started with, so this
        // also checks that Release survives that trip.
        Release release = (Release) phone.top().getIntent().getSerializableExtra("release");
        assertEquals("海边日落", release.getTitle());
        assertEquals(3000, release.getDuration());
        assertEquals(640, release.getWidth());
    }

    @Test
    public void titleRules() throws Exception {
        AppHost.server();
        Phone phone = new Phone();
        AppHost.signIn("13800000002");
        phone.launch();
        Activity vp1 = phone.start(Clips.next(Clips.recorded(Clips.take("red", 25, 200, 40, 40))));
        EditText title = (EditText) vp1.findViewById(R.id.et_publish1_title);
        // Each pair holds the title typed and the toast expected: a blank title, a 17-character
        // title, a rejected word and an emoji given as a surrogate pair.
        String[][] cases = {
            {"  ", vp1.getString(R.string.tv_publish_video_title)},
            {"Sunset by the sea", vp1.getString(R.string.tv_publish_title_size)},
            {"不要赌博", "输入内容不合法"},
            {"Hi \uD83D\uDE00", vp1.getString(R.string.toast_video_title_emoji)},
        };
        for (String[] c : cases) {
            title.setText(c[0]);
            phone.tap(vp1.findViewById(R.id.rl_publish1_advance));
            // The typed title is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(phone.top() instanceof VideoPublish1Activity);
        }
        // Ten characters pass where seventeen did not, so the length limit lies between them.
        title.setText("Ten chars!");
        phone.tap(vp1.findViewById(R.id.rl_publish1_advance));
        assertTrue(phone.top() instanceof VideoPublish2Activity);
    }
}
