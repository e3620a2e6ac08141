package com.callavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part, as Android does it, for the start and the tests: the stand-in server, the
 * launcher activity from the manifest, starting each activity that the app asks for, running the
 * main looper while the app's requests run, and pictures and texts of the screens.
 */
public final class AppHost {

    private static StandInServer server;

    private AppHost() {
    }

    /**
     * The stand-in server on the port that strings.xml names, started once, state from its seed;
     * and the device's SD card, mounted (the app keeps its files there, else under /data).
     */
    public static synchronized StandInServer server() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null) {
            server = StandInServer.start(Uri.parse(app().getString(R.string.app_host)).getPort());
        }
        server.reset();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the activity that the app asked for last, or null. */
    public static Intent nextIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity that the app asked for, or returns null when it asked for none. */
    public static <T extends Activity> T next() {
        Intent intent = nextIntent();
        return intent == null ? null : AppHost.<T>start(intent);
    }

    /** Hands the result of a finished activity back to the one that started it. */
    public static void returnResult(Activity caller, Activity finished, Intent startedBy) {
        shadowOf(caller).receiveResult(startedBy, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Signs in by phone through LoginActivity, as a user does, and hands back its result to
     * nobody: afterwards the app holds that user's uid and nickname.
     */
    public static void signIn(String tel) throws Exception {
        Activity login = start(new Intent(app(), com.callavex.common.login.LoginActivity.class));
        ((TextView) login.findViewById(R.id.phone_et)).setText(tel);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> login.isFinishing(), 10000);
        nextIntent();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idleFor(50);
            Thread.sleep(20);
        }
    }

    /** The texts of the visible text views of a view tree, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    /**
     * A view keeps its ended fill-after animation, which a software canvas draws wrongly (a hidden
     * view still shows, a faded-in one stays blank).
     */
    private static void clearEndedAnimations(View v) {
        if (v.getAnimation() != null && v.getAnimation().hasEnded()) {
            v.clearAnimation();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clearEndedAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(t.toString().trim()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static File screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        clearEndedAnimations(root);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
