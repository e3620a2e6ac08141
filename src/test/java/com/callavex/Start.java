package com.callavex;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.callavex.common.MainActivity;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in server, then the app under its host from the manifest's launcher
 * activity, run until MainActivity shows the Find tab. Each screen that it passes is written to
 * target/screens/ and its texts are printed. On a first start the guide waits for a user, so the
 * start swipes to its last page and taps it, as a user would; everything else is the app's own.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private int screens;

    @Test
    public void start() throws Exception {
        AppHost.server();
        Activity activity = AppHost.launch();
        show(activity, "launch");
        long end = System.currentTimeMillis() + 60000;
        boolean guided = false;
        while (!(activity instanceof MainActivity) && System.currentTimeMillis() < end) {
            AppHost.idleFor(500);
            Thread.sleep(50);
            ViewPager guide = find(activity.getWindow().getDecorView(), ViewPager.class);
            if (!guided && guide != null && guide.isShown()
                    && !activity.findViewById(R.id.splash_launch).isShown()) {
                show(activity, "guide");
                System.out.println("(user) swipes to the last guide page and taps it");
                while (guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
                    guide.setCurrentItem(guide.getCurrentItem() + 1);
                    AppHost.idleFor(1000);
                }
                clickable(guide).performClick();
                AppHost.idle();
                show(activity, "ad");
                guided = true;
            }
            Activity next = AppHost.next();
            if (next != null) {
                activity = next;
                show(activity, activity.getClass().getSimpleName());
            }
        }
        AppHost.waitFor(() -> UiManager.getInstance().getCurrentFragment() instanceof FindFragment
                && AppHost.texts(UiManager.getInstance().getCurrentFragment().getView()).length() > 40, 20000);
        show(activity, "find");
    }

    private void show(Activity activity, String name) throws Exception {
        String file = String.format("%02d-%s", ++screens, name);
        AppHost.screen(activity, file);
        System.out.println("== screen " + file + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(AppHost.texts(activity.getWindow().getDecorView()));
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

    private static <T extends View> T find(View v, Class<T> cls) {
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
}
