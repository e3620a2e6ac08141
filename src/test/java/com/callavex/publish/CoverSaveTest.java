package com.callavex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.anyTv.www.anyTv;
import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.Utils;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;
import com.callavex.video1.VideoPublish2Activity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * On the second publish screen the cover is chosen among the frames, a description
 * written and sharing toggled; the takes are then joined and saved as a draft.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverSaveTest {

    /**
     * Replaced on each secondScreen call; every later step of a test goes through it.
     */
    private Phone phone;

    /** The second publish screen for a red and a green take, its five frames shown. */
    private VideoPublish2Activity secondScreen(String tel, String title) throws Exception {
        AppHost.server();
        phone = new Phone();
        // A null number leaves the user signed out, which the second test needs to reach the login
        // page.
        if (tel != null) {
            AppHost.signIn(tel);
        }
        phone.launch();
        return Publish.secondScreen(phone, Publish.firstScreen(phone, Publish.redAndGreen(), title));
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, read through its shadow,
     * so a share icon's on or off state can be compared with drawable ids.
     */
    private static int shown(Activity activity, int id) {
        return org.robolectric.Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void coverDescriptionAndSharingGoIntoTheSavedDraft() throws Exception {
        VideoPublish2Activity vp2 = secondScreen("13800000002", "Sea");
        // The fourth of the five frames; the cover that results must read as green.
        phone.tap(Publish.frames(vp2).getChildAt(3));
        Bitmap cover = ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) vp2.findViewById(R.id.iv_video_pusblish_fm)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, dominant(cover));
        phone.tap(vp2.findViewById(R.id.iv_video_pusblish_fm));
        // The popup is read from the activity's covertPop field by reflection.
        PopupWindow preview = (PopupWindow) field(vp2, "covertPop");
        assertTrue(preview.isShowing());
        assertTrue(AppHost.texts(preview.getContentView()).contains("导演：Alice"));
        // Back closes the popup first and leaves the second screen on top.
        phone.back();
        assertFalse(preview.isShowing());
        assertSame(vp2, phone.top());

        // Sina is tapped once and ends on, while douban is tapped twice and ends off; the icons
        // are share1_pre and share3.
        phone.tap(vp2.findViewById(R.id.iv_video_publish_sina));
        phone.tap(vp2.findViewById(R.id.iv_video_publish_douban));
        phone.tap(vp2.findViewById(R.id.iv_video_publish_douban));
        assertEquals(R.drawable.video_publish_share1_pre, shown(vp2, R.id.iv_video_publish_sina));
        assertEquals(R.drawable.video_publish_share3, shown(vp2, R.id.iv_video_publish_douban));
        ((EditText) vp2.findViewById(R.id.et_publish2_description)).setText("Red, then green");

        phone.tap(vp2.findViewById(R.id.btn_video_publish_save));
        // Saving joins the takes before returning to MainActivity, so the wait is 30 s.
        phone.waitFor(() -> phone.top() instanceof MainActivity, 30000);
        assertEquals(vp2.getString(R.string.toast_video_local_success), ShadowToast.getTextOfLatestToast());
        // The main screen shows the new draft by its title.
        phone.waitFor(() -> AppHost.texts(phone.top().getWindow().getDecorView()).contains("Sea"), 10000);

        UploadEntry draft = draft("Sea");
        assertEquals("-1", draft.getState());
        assertEquals("Red, then green", draft.getDescription());
        assertEquals(1, draft.getSina());
        assertEquals(0, draft.getDouban());
        // The joined red and green takes last 2 s: the draft stores "2", and the file measures
        // 2000 ms within 100 ms.
        assertEquals("2", draft.getVideoTime());
        assertEquals(Color.GREEN, dominant(BitmapFactory.decodeFile(draft.getCover())));
        assertTrue(new File(draft.getPath()).isFile());
        assertEquals(2000, new anyTv().getMediaDuration(draft.getPath()), 100);
    }

    @Test
    public void descriptionSharingAndSaveRules() throws Exception {
        VideoPublish2Activity vp2 = secondScreen(null, "Dunes");
        // signed out: saving asks to sign in first
        phone.tap(vp2.findViewById(R.id.btn_video_publish_save));
        final Activity login = phone.top();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000003");
        phone.tap(login.findViewById(R.id.login_btn));
        // Signing in returns to the same second screen and sets the login state.
        phone.waitFor(() -> phone.top() == vp2, 10000);
        assertTrue(Utils.getLoginState());

        EditText description = (EditText) vp2.findViewById(R.id.et_publish2_description);
        // A 66-character description is refused with the size toast.
        description.setText(new String(new char[66]).replace('\0', 'a'));
        phone.tap(vp2.findViewById(R.id.btn_video_publish_save));
        assertEquals(vp2.getString(R.string.tv_publish_des_size), ShadowToast.getTextOfLatestToast());
        // The release button applies the same content check and refuses this text.
        description.setText("这是诈骗");
        phone.tap(vp2.findViewById(R.id.btn_video_publish_release));
        assertEquals("输入内容不合法", ShadowToast.getTextOfLatestToast());
        assertSame(vp2, phone.top());

        // less than 100 MB free: a warning instead of the merge
        description.setText("");
        // Free space is read from the sdSize preference; at 80, Save shows a dialog and writes no
        // draft.
        PreferencesUtils.putLong(AppHost.app(), "sdSize", 80);
        phone.tap(vp2.findViewById(R.id.btn_video_publish_save));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertSame(vp2, phone.top());
        assertEquals(null, draft("Dunes"));

        // a video for followers only is not shared
        phone.back();
        // Going back leaves the first publish screen on top; its privacy setting is changed and a
        // new second screen is opened from it.
        Activity vp1 = phone.top();
        phone.tap(vp1.findViewById(R.id.rl_publish1_yssz));
        phone.tap(phone.top().findViewById(R.id.rl_video_pub_yssz_gzdr));
        phone.tap(phone.top().findViewById(R.id.iv_publish_yssz_wc));
        VideoPublish2Activity followersOnly = Publish.secondScreen(phone, vp1);
        phone.tap(followersOnly.findViewById(R.id.iv_video_publish_sina));
        assertEquals(vp2.getString(R.string.share_not_public), ShadowToast.getTextOfLatestToast());
        // The Sina icon stays on its off drawable after the refusal toast.
        assertEquals(R.drawable.video_publish_share1, shown(followersOnly, R.id.iv_video_publish_sina));

        // signed out, with a Sina account kept: signing in from Save still shares nothing
        AppHost.app().getSharedPreferences("config", 0).edit().putString("uid", "").commit();
        // With the uid emptied and a SINA account saved, signing in from Save is checked not to
        // switch sharing on.
        OauthHelper.saveAccount(AppHost.app(), SHARE_MEDIA.SINA, "sina-1", "t");
        // Raising sdSize to 1000 keeps the free-space dialog from blocking this save.
        PreferencesUtils.putLong(AppHost.app(), "sdSize", 1000);
        phone.tap(followersOnly.findViewById(R.id.btn_video_publish_save));
        final Activity again = phone.top();
        ((EditText) again.findViewById(R.id.phone_et)).setText("13800000003");
        phone.tap(again.findViewById(R.id.login_btn));
        phone.waitFor(() -> phone.top() == followersOnly, 10000);
        assertEquals(R.drawable.video_publish_share1, shown(followersOnly, R.id.iv_video_publish_sina));
    }

    /** The draft of that title in the draft queue's table, or null. */
    private static UploadEntry draft(String title) {
        // Scans every entry and returns the first one with the title, or null when none matches.
        for (UploadEntry e : UploadManager.getInstance().getUploadDao().getAllUploadEntries()) {
            if (title.equals(e.getTitle())) {
                return e;
            }
        }
        return null;
    }

    /** The pure colour nearest to the middle pixel. */
    private static int dominant(Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // The middle pixel counts as GREEN when green is above 150 and red and blue are below 100,
        // e.g. (20, 200, 30), and likewise for RED. Any other pixel is returned raw, so a failed
        // assertion shows the actual colour.
        return g > 150 && r < 100 && b < 100 ? Color.GREEN : r > 150 && g < 100 && b < 100 ? Color.RED : c;
    }

    /**
     * Reads a field declared on the object's own class, whatever its access.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
