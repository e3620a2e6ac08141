package com.callavex.publish;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish2Activity;

/** The two publish screens as a user who has published before reaches them (guides seen). */
final class Publish {

    private Publish() {
    }

    /** The first publish screen, opened by the recorder's Next with the takes; the title typed. */
    static Activity firstScreen(Phone phone, Release recorded, String title) {
        PreferencesUtils.putBoolean(AppHost.app(), "guide_publish_1", false);
        PreferencesUtils.putBoolean(AppHost.app(), "guide_publish_2", false);
        Activity vp1 = phone.start(Clips.next(recorded));
        ((EditText) vp1.findViewById(R.id.et_publish1_title)).setText(title);
        return vp1;
    }

    /** Next on the first screen: the second one, once its five frames show. */
    static VideoPublish2Activity secondScreen(Phone phone, Activity vp1) throws Exception {
        phone.tap(vp1.findViewById(R.id.rl_publish1_advance));
        final VideoPublish2Activity vp2 = (VideoPublish2Activity) phone.top();
        phone.waitFor(() -> frames(vp2).getChildCount() == 5, 30000);
        return vp2;
    }

    /** The row of frames to choose the cover from. */
    static ViewGroup frames(Activity vp2) {
        return (ViewGroup) vp2.findViewById(R.id.hl_video_cover_choice);
    }

    /** A red and a green take of 1 s each, as the recorder leaves them. */
    static Release redAndGreen() throws Exception {
        return Clips.recorded(Clips.take("red", 25, 200, 40, 40), Clips.take("green", 25, 40, 200, 40));
    }
}
