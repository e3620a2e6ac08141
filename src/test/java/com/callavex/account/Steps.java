package com.callavex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.crop.CropImageActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.mine.MineFragment;
import com.callavex.common.util.manager.FragmentFactory;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * What a user does on the account screens, for the tests of this package: the main screen, taps,
 * text, the app's dialogs, pictures from the gallery or the camera, and waiting for the replies
 * of the stand-in server.
 */
final class Steps {

    private Steps() {
    }

    /**
     * The main screen as the splash leaves it.
     * Tests of a class share one process: the tab fragments cached for an earlier test's main
     * screen are dropped, as a new process would not have them.
     */
    static MainActivity main() {
        FragmentFactory.CACHE_MAP.clear();
        return AppHost.start(new Intent(AppHost.app(), MainActivity.class));
    }

    /** Mine tab → login screen, where a user who is not logged in is sent. */
    static LoginActivity login(MainActivity main) {
        main.findViewById(R.id.btn_mine).performClick();
        LoginActivity login = next();
        assertEquals("MineFragment", login.getIntent().getStringExtra("activityFlag"));
        return login;
    }

    /** The login screen is done: the main screen gets its result and shows the Mine tab. */
    static void loggedIn(MainActivity main, LoginActivity login) {
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
        back(main, login);
        assertTrue(UiManager.getInstance().getCurrentFragment() instanceof MineFragment);
        assertTrue(Utils.getLoginState());
    }

    /** Taps the main screen's Mine tab and then, when it is shown, its settings button. */
    static <T extends Activity> T settings(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_mine).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.settings) != null
                && main.findViewById(R.id.settings).isShown(), 10000);
        main.findViewById(R.id.settings).performClick();
        return AppHost.next();
    }

    /** Starts the activity that the app asked for last (it must have asked). */
    static <T extends Activity> T next() {
        T next = AppHost.next();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return next;
    }

    /** Waits until the activity asks for another one, then starts that. */
    static <T extends Activity> T nextWhenAsked(Activity from) throws Exception {
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return next();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    static void back(Activity caller, Activity finished) {
        AppHost.returnResult(caller, finished, finished.getIntent());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a view that takes taps only when enabled, as a finger does. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (!v.isEnabled()) {
            throw new AssertionError(a.getResources().getResourceEntryName(id) + " is not enabled");
        }
        v.performClick();
        AppHost.idle();
    }

    /** A finger's tap on a switch (the app's SeekBars): down and up at its middle. */
    static void flip(Activity a, int id) {
        AppHost.idleFor(100);
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** Taps a row or button of the dialog shown last. */
    static void inDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.getWindow().findViewById(id).performClick();
        AppHost.idle();
    }

    /** Runs the action and waits for the next toast, which it returns. */
    static String toastAfter(Runnable action) throws Exception {
        final int before = ShadowToast.shownToastCount();
        action.run();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > before, 10000);
        return AppHost.toast();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition, 10000);
    }

    /** The app's "config" preferences (uid, nick, tel, flags). */
    static SharedPreferences config() {
        return AppHost.app().getSharedPreferences("config", 0);
    }

    /** A JPEG picture of one colour, as a phone keeps them. */
    static File picture(File file, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** The gallery hands back a picture to the activity that asked to pick one. */
    static void galleryGives(Activity a, int color) throws Exception {
        Intent pick = AppHost.nextIntent();
        if (!Intent.ACTION_PICK.equals(pick.getAction())) {
            throw new AssertionError("not a pick: " + pick);
        }
        File f = picture(new File(AppHost.app().getCacheDir(), "gallery" + color + ".jpg"), color);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        AppHost.idle();
    }

    /** The camera writes its shot where the activity asked and reports success. */
    static void cameraGives(Activity a, int color) throws Exception {
        Intent shoot = AppHost.nextIntent();
        Uri out = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()), color);
        shadowOf(a).receiveResult(shoot, Activity.RESULT_OK, null);
        AppHost.idle();
    }

    /** The crop screen that the activity opened: the user keeps its frame and taps OK. */
    static void cropOk(Activity a) throws Exception {
        CropImageActivity crop = next();
        AppHost.idleFor(300);
        crop.findViewById(R.id.crop_ok).performClick();
        back(a, crop);
    }
}
