package com.callavex.record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.view.topic.TopicFragment;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's side of filming, for the tests of this package: a device with a back and a front
 * camera and a mounted card with room, small MP4 files made as a camera would leave them, and the
 * way the app leads a user to the recorder (the launcher, the Topic tab, an event's page, its
 * join button).
 */
final class Film {

    private Film() {
    }

    /** A back and a front camera that record 480p, and a mounted card with freeMb free. */
    static void device(int freeMb) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        for (int camera = 0; camera < 2; camera++) {
            for (int quality : new int[] {CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P}) {
                ShadowCamcorderProfile.addProfile(camera, quality, ShadowCamcorderProfile.createProfile(
                        30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                        2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // blocks of 4 KB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, freeMb * 256, freeMb * 256);
    }

    /**
     * An MP4 of the given length at 25 frames a second (320x240, video only, a key frame each
     * second); each second has its own red (40 more a second), so frames tell where they come
     * from.
     */
    static File mp4(File file, int ms) throws Exception {
        return AppHost.mp4(file, ms * 25 / 1000, 320, 240,
                (rgb, i) -> AppHost.fill(rgb, (i / 25 * 40) % 256 << 16 | 128 << 8 | 64));
    }

    /**
     * Signs the user in and starts the app from the launcher as a returning user (the guide was
     * seen before), until its main screen shows the Find feed.
     */
    static MainActivity start(String tel) throws Exception {
        AppHost.signIn(tel);
        PreferencesUtils.putBoolean(AppHost.app(), "firstLaunch", false);
        return AppHost.toMain(null);
    }

    /**
     * The way the app leads a user to the recorder: from the main screen, the Topic tab, the
     * event on its page, and the join button of the event's page. Returns the recorder that the
     * app opens.
     */
    static VideoRecorderActivity joinEvent(String tel, String eventName) throws Exception {
        final MainActivity main = start(tel);
        main.findViewById(R.id.btn_topic).performClick();
        AppHost.idle();
        WebView web = TopicFragment.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = shadowOf(web).getLastLoadedUrl();
        load(web, client);
        // the user taps the event on the page that the server serves
        Matcher m = Pattern.compile("href=\"([^\"]*EShowEvent[^\"]*)\"[^>]*>.*?<h3>" + Pattern.quote(eventName))
                .matcher(get(page));
        if (!m.find()) {
            throw new AssertionError("no event " + eventName + " on " + page);
        }
        client.shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&"));
        load(web, client);
        main.findViewById(R.id.join_topic).performClick();
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        return AppHost.next();
    }

    private static long lastTap;

    /**
     * A user's tap on a view, at least gapMs after the previous tap: the app drops taps that
     * follow each other faster, counted on the wall clock.
     */
    static void tap(View v, long gapMs) throws Exception {
        long wait = lastTap + gapMs - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        lastTap = System.currentTimeMillis();
        v.performClick();
        AppHost.idle();
    }

    /** A finger on the screen from x0 to x1 along the view. */
    static void drag(Activity a, View v, float x0, float x1) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * i / 5, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] + x1, y, 0));
        AppHost.idle();
    }

    /** Draws the view as the screen does (its onDraw runs) and gives the picture. */
    static Bitmap draw(View v) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        AppHost.idle();
        return bitmap;
    }

    /**
     * What the window does once it shows an activity's surface views: each surface is made, and
     * those who wait for it are told, with its size.
     */
    static void surfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, PixelFormat.RGB_565, v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
        AppHost.idle();
    }

    /** What a WebView tells its client when it loads the page it was last asked for. */
    private static void load(WebView web, WebViewClient client) {
        String url = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        AppHost.idle();
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
