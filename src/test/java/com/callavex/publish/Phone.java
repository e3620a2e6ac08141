package com.callavex.publish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.View;

import com.callavex.AppHost;
import com.callavex.common.MainActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.manager.FragmentFactory;
import com.callavex.common.util.manager.MineFragmentFactory;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The part of Android that Robolectric leaves to a test: the app's task. Each activity that the
 * app starts is started with its intent as sent across (parcelled) on top of the one that started
 * it, which is paused and then stopped. An activity whose launchMode is singleTask and that is in
 * the task already comes to the front instead: those above it finish, and it gets the intent in
 * onNewIntent. A finished activity's result goes to the one that started it for a result
 * (FLAG_ACTIVITY_FORWARD_RESULT hands that on) when that one comes to the front, before
 * onNewIntent and onResume, in Android 15's order. Services that the app starts are created and
 * started. The phone has a mounted SD card with 2 GB free.
 */
final class Phone {

    /** One activity of the task. */
    private static final class Entry {
        final ActivityController<? extends Activity> c;
        Entry resultTo;
        int requestCode = -1;
        boolean resumed = true;
        boolean stopped;
        final List<Object[]> results = new ArrayList<Object[]>();
        final List<Intent> newIntents = new ArrayList<Intent>();

        Entry(ActivityController<? extends Activity> c) {
            this.c = c;
        }
    }

    private final List<Entry> task = new ArrayList<Entry>();
    private long lastTap;

    Phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        freshProcess();
    }

    /**
     * The tests of a class share one JVM, but each runs in a process of its own: the app's caches
     * of tab fragments start empty.
     */
    private static void freshProcess() {
        FragmentFactory.CACHE_MAP.clear();
        MineFragmentFactory.CACHE_MAP.clear();
    }

    /**
     * Starts the app from the launcher, as a second start does (the guide was seen before), and
     * runs it until the Find tab shows its feed.
     */
    MainActivity launch() throws Exception {
        PreferencesUtils.putBoolean(AppHost.app(), "firstLaunch", false);
        shadowOf(AppHost.app()).clearNextStartedActivities();
        start(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
        AppHost.waitFor(() -> {
            settle();
            return top() instanceof MainActivity
                    && UiManager.getInstance().getCurrentFragment() instanceof FindFragment
                    && UiManager.getInstance().getCurrentFragment().getView() != null;
        }, 30000);
        return (MainActivity) top();
    }

    /** Starts the activity that the intent names on top of the task, as its caller would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) {
        open(null, sent(intent), -1);
        AppHost.idle();
        return (T) top();
    }

    /** The phone's network location: where the phone is (the host's geocoder names the place). */
    void at(double latitude, double longitude) {
        android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) AppHost.app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The activity on top of the task. */
    Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).c.get();
    }

    /** The activities of the task, bottom first. */
    List<Activity> activities() {
        List<Activity> out = new ArrayList<Activity>();
        for (Entry e : task) {
            out.add(e.c.get());
        }
        return out;
    }

    /** A tap on a view, as a user makes it: at least half a second after the last one. */
    void tap(View v) throws Exception {
        press(v);
        settle();
    }

    /** A tap on a view, with nothing more done: the user does something else at once. */
    void press(View v) throws Exception {
        long wait = lastTap + 510 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        v.performClick();
        lastTap = System.currentTimeMillis();
    }

    /** A tap on a row of a list. */
    void tapRow(android.widget.AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The user presses Back. */
    void back() {
        top().onBackPressed();
        settle();
    }

    /** The user presses Home: the top activity is paused and stopped. */
    void home() {
        Entry top = task.get(task.size() - 1);
        top.c.pause().stop();
        top.resumed = false;
        top.stopped = true;
    }

    /**
     * The system ends the app's process: its activities, services and the messages of its handlers
     * are gone, and so is what its threads were doing (they are let finish, and what they post is
     * dropped).
     */
    void kill() throws Exception {
        task.clear();
        AppHost.dropServices();
        long end = System.currentTimeMillis() + 20000;
        while (appThreadsBusy() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Set<Handler> handlers = new HashSet<Handler>();
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith("com.callavex.")) {
                handlers.add(m.getTarget());
            }
        }
        for (Handler h : handlers) {
            h.removeCallbacksAndMessages(null);
        }
        shadowOf(AppHost.app()).clearNextStartedActivities();
        shadowOf(AppHost.app()).clearStartedServices();
        freshProcess();
    }

    /** Whether a thread other than a looper's is running the app's code. */
    private static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            boolean app = false;
            boolean looper = false;
            for (StackTraceElement f : t.getValue()) {
                app |= f.getClassName().startsWith("com.callavex.") || f.getClassName().startsWith("com.anyTv.");
                looper |= f.getClassName().equals("android.os.Looper") && f.getMethodName().startsWith("loop");
            }
            if (app && !looper && t.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the condition holds, following what the app does meanwhile. */
    void waitFor(final Callable<Boolean> condition, long ms) throws Exception {
        AppHost.waitFor(() -> {
            settle();
            return condition.call();
        }, ms);
    }

    /** Follows the app's starts and finishes until the task is still; returns the top activity. */
    Activity settle() {
        for (int round = 0; round < 20; round++) {
            AppHost.idle();
            boolean changed = false;
            Entry source = task.isEmpty() ? null : task.get(task.size() - 1);
            IntentForResult next;
            while (source != null && (next = shadowOf(source.c.get()).getNextStartedActivityForResult()) != null) {
                shadowOf(AppHost.app()).getNextStartedActivity();
                open(source, sent(next.intent), next.requestCode);
                changed = true;
            }
            for (int i = task.size() - 1; i >= 0; i--) {
                Entry e = task.get(i);
                if (e.c.get().isFinishing()) {
                    task.remove(i);
                    if (e.resultTo != null) {
                        Intent data = shadowOf(e.c.get()).getResultIntent();
                        e.resultTo.results.add(new Object[] {e.requestCode,
                                shadowOf(e.c.get()).getResultCode(), data == null ? null : sent(data)});
                    }
                    if (e.resumed) {
                        e.c.pause();
                    }
                    if (!e.stopped) {
                        e.c.stop();
                    }
                    e.c.destroy();
                    changed = true;
                }
            }
            if (!task.isEmpty()) {
                Entry top = task.get(task.size() - 1);
                if (!top.resumed || !top.results.isEmpty() || !top.newIntents.isEmpty()) {
                    if (top.resumed) {
                        top.c.pause();
                    }
                    if (top.stopped) {
                        top.c.restart();
                        top.stopped = false;
                    }
                    for (Object[] r : top.results) {
                        shadowOf(top.c.get()).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
                    }
                    top.results.clear();
                    for (Intent intent : top.newIntents) {
                        top.c.newIntent(intent);
                    }
                    top.newIntents.clear();
                    top.c.resume();
                    top.resumed = true;
                    changed = true;
                }
            }
            changed |= AppHost.runServices();
            if (!changed) {
                break;
            }
        }
        return top();
    }

    private void open(Entry source, Intent intent, int requestCode) {
        try {
            ActivityInfo info = AppHost.app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            Entry resultTo = null;
            int code = -1;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && source != null) {
                resultTo = source.resultTo;
                code = source.requestCode;
                source.resultTo = null;
            } else if (requestCode >= 0) {
                resultTo = source;
                code = requestCode;
            }
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < task.size(); i++) {
                    Entry e = task.get(i);
                    if (e.c.get().getClass().getName().equals(info.name)) {
                        for (int j = task.size() - 1; j > i; j--) {
                            task.get(j).c.get().finish();
                        }
                        if (resultTo != null) {
                            resultTo.results.add(new Object[] {code, Activity.RESULT_CANCELED, null});
                        }
                        e.newIntents.add(intent);
                        return;
                    }
                }
            }
            Entry below = task.isEmpty() ? null : task.get(task.size() - 1);
            if (below != null && below.resumed) {
                below.c.pause();
                below.resumed = false;
            }
            Entry e = new Entry(Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), intent).setup());
            e.resultTo = resultTo;
            e.requestCode = code;
            task.add(e);
            if (below != null && !below.stopped) {
                below.c.stop();
                below.stopped = true;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent as the receiving side gets it from the system: a copy through a Parcel. */
    static Intent sent(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(Phone.class.getClassLoader());
            return copy;
        } finally {
            p.recycle();
        }
    }
}
