package com.callavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.ObjIntConsumer;

import standin.StandInServer;

/**
 * The host's part, as Android does it, for the start and the tests: the stand-in server, the
 * launcher activity from the manifest, starting each activity and service that the app asks for,
 * running the main looper while the app's requests run, and pictures and texts of the screens.
 * Also what the tests of several packages do alike: requests of another phone, a login, small
 * MP4 files, looking up views.
 */
public final class AppHost {

    private static StandInServer server;
    private static final Map<String, Service> services = new HashMap<String, Service>();
    private static int startId;

    /** What a walk to the main screen tells of each screen that it passes. */
    public interface Screens {
        void passed(Activity activity, String name) throws Exception;
    }

    private AppHost() {
    }

    /**
     * The stand-in server on the port that strings.xml names, started once, state from its seed;
     * and the device's SD card, mounted (the app keeps its files there, else under /data). Each
     * test is a process of its own: no service of the app runs yet.
     */
    public static synchronized StandInServer server() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dropServices();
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
     * Starts the app from its launcher and runs it until MainActivity shows the Find tab with its
     * feed. On a first start the guide waits for a user: it is swiped to its last page and tapped.
     * screens (or null) is told of each screen passed: "launch", "guide", "ad" and each activity.
     */
    public static MainActivity toMain(Screens screens) throws Exception {
        Activity activity = launch();
        if (screens != null) {
            screens.passed(activity, "launch");
        }
        long end = System.currentTimeMillis() + 60000;
        boolean guided = false;
        while (!(activity instanceof MainActivity) && System.currentTimeMillis() < end) {
            idleFor(500);
            Thread.sleep(50);
            ViewPager guide = find(activity.getWindow().getDecorView(), ViewPager.class);
            if (!guided && guide != null && guide.isShown()
                    && !activity.findViewById(R.id.splash_launch).isShown()) {
                if (screens != null) {
                    screens.passed(activity, "guide");
                }
                while (guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
                    guide.setCurrentItem(guide.getCurrentItem() + 1);
                    idleFor(1000);
                }
                clickable(guide).performClick();
                idle();
                if (screens != null) {
                    screens.passed(activity, "ad");
                }
                guided = true;
            }
            Activity next = next();
            if (next != null) {
                activity = next;
                if (screens != null) {
                    screens.passed(activity, activity.getClass().getSimpleName());
                }
            }
        }
        waitFor(() -> UiManager.getInstance().getCurrentFragment() instanceof FindFragment
                && texts(UiManager.getInstance().getCurrentFragment().getView()).length() > 40, 20000);
        return (MainActivity) activity;
    }

    /**
     * Signs in by phone through LoginActivity, as a user does, and hands back its result to
     * nobody: afterwards the app holds that user's uid and nickname.
     */
    public static void signIn(String tel) throws Exception {
        signIn(null, new Intent(app(), LoginActivity.class), tel);
        nextIntent();
    }

    /**
     * The user logs in by phone on the LoginActivity that caller asked for with requested; its
     * result goes back to caller (when there is one), as Android does.
     */
    public static Activity signIn(Activity caller, Intent requested, String tel) throws Exception {
        Activity login = start(requested);
        ((TextView) login.findViewById(R.id.phone_et)).setText(tel);
        View button = login.findViewById(R.id.login_btn);
        if (!button.isShown() || !button.isEnabled() || !button.isClickable()) {
            throw new AssertionError("can't tap " + button);
        }
        button.performClick();
        idle();
        waitFor(() -> login.isFinishing(), 10000);
        if (caller != null) {
            returnResult(caller, login, requested);
        }
        return login;
    }

    /**
     * Runs the starts of services that the app asked for, as Android does: each service is
     * created once and handed every start. Whether there were any.
     */
    public static boolean runServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                            .create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
            any = true;
        }
        return any;
    }

    /** The app's process ends: the services that it ran are gone (a next start creates them anew). */
    public static void dropServices() {
        services.clear();
        startId = 0;
    }

    /**
     * A request to the stand-in server as another client (another user's phone) makes it: a form
     * POST of name=value pairs to app_host + action; the reply's text.
     */
    public static String post(String action, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        return new String(send(app().getString(R.string.app_host) + action, "application/x-www-form-urlencoded",
                form.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /** Uploads a file's bytes to the stand-in server under key, with the token of a request, as an app does. */
    public static void upload(String token, String key, byte[] data) throws Exception {
        send(app().getString(R.string.app_host).replace("/api/", "/up/put?token=") + token + "&key=" + key,
                null, data);
    }

    private static byte[] send(String url, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            if (type != null) {
                c.setRequestProperty("Content-Type", type);
            }
            try (OutputStream o = c.getOutputStream()) {
                o.write(body);
            }
            return c.getInputStream().readAllBytes();
        } finally {
            c.disconnect();
        }
    }

    /**
     * An MP4 at 25 frames a second, width x height, video only; paint fills each frame's RGB
     * samples (jcodec keeps them signed: value - 128), given the frame's number.
     */
    public static File mp4(File file, int frames, int width, int height, ObjIntConsumer<byte[]> paint)
            throws Exception {
        file.getParentFile().mkdirs();
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(file, 25);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        for (int i = 0; i < frames; i++) {
            paint.accept(picture.getPlaneData(0), i);
            enc.encodeNativeFrame(picture);
        }
        enc.finish();
        return file;
    }

    /** Fills a frame's RGB samples (as {@link #mp4} hands them) with one colour, 0xRRGGBB. */
    public static void fill(byte[] rgb, int colour) {
        for (int p = 0; p < rgb.length; p += 3) {
            rgb[p] = (byte) ((colour >> 16 & 0xff) - 128);
            rgb[p + 1] = (byte) ((colour >> 8 & 0xff) - 128);
            rgb[p + 2] = (byte) ((colour & 0xff) - 128);
        }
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

    /** The text that a TextView of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view of the tree that is a cls, or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view of the tree that takes a tap. */
    private static View clickable(View v) {
        if (v.hasOnClickListeners() && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list whose texts contain text, scrolled to as a user does, or null. */
    public static View row(ListView list, String text) {
        View shown = shownRow(list, text);
        for (int i = 0; shown == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            shown = shownRow(list, text);
        }
        return shown;
    }

    private static View shownRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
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
