package com.callavex.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.util.CalendarUtil;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.mine.MineFragment;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

/**
 * What the tests of the Mine tab share: the signed-in start at the Mine tab, drafts as
 * MergePopWindow stores them, the looper run with the services that the app starts, the rows
 * and dialogs shown.
 */
final class MineHost {

    private MineHost() {
    }

    /** MainActivity, as the launcher leads to it, with the Mine tab tapped and its header loaded. */
    static MainActivity openMine() throws Exception {
        MainActivity main = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        main.findViewById(R.id.btn_mine).performClick();
        AppHost.waitFor(() -> UiManager.getInstance().getCurrentFragment() instanceof MineFragment
                && main.findViewById(R.id.mine_name) != null
                && AppHost.texts(main.findViewById(R.id.mine_name)).length() > 0, 10000);
        pump(300);
        return main;
    }

    /** Runs the main looper for the given time while background requests post back to it. */
    static void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            AppHost.idleFor(50);
            AppHost.runServices();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, starting the services that the app asks for. */
    static void until(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pump(50);
        }
    }

    /** A small MP4 of noise frames (about 4 kB each) in the app's files. */
    static File mp4(String name, int frames) throws Exception {
        Random random = new Random(name.hashCode());
        return AppHost.mp4(new File(AppHost.app().getFilesDir(), name + ".mp4"), frames, 64, 48,
                (rgb, i) -> random.nextBytes(rgb));
    }

    /** A draft row as MergePopWindow.doSaveLocal stores it, with its video and cover. */
    static UploadEntry draft(String title, int frames) throws Exception {
        File cover = new File(AppHost.app().getFilesDir(), title + ".jpg");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadEntry e = new UploadEntry();
        e.setTitle(title);
        e.setPath(mp4(title, frames).getAbsolutePath());
        e.setCover(cover.getAbsolutePath());
        e.setTime(CalendarUtil.convertToYYYYMMDD(new Date()));
        e.setVideoTime("2");
        e.setProvince("0100");
        e.setDescription("About " + title);
        e.setProgress(0);
        e.setType("0");
        e.setState("-1");
        if (!UploadManager.getInstance().getUploadDao().insertUploadTask(e)) {
            throw new IllegalStateException("draft not stored");
        }
        return e;
    }

    /** The texts of the shown rows, one row a line, its texts joined by "|". */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String t = AppHost.texts(list.getChildAt(i)).trim().replace('\n', '|');
            if (t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        return sb.toString();
    }

    /** The titles of all items of a video list (shown or not), in order. */
    static java.util.List<String> titles(ListView list) throws Exception {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && !(item instanceof View)) {
                out.add((String) item.getClass().getMethod("getTitle").invoke(item));
            }
        }
        return out;
    }

    /** A showing alert dialog with this message, or null. */
    static AlertDialog shown(String message) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && shadowOf((AlertDialog) d).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
