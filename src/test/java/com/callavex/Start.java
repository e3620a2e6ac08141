package com.callavex;

import android.app.Activity;

import com.callavex.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in server, then the app under its host from the manifest's launcher
 * activity, run until MainActivity shows the Find tab (AppHost.toMain). Each screen that it passes
 * is written to target/screens/ and its texts are printed. On a first start the guide waits for a
 * user, so the start swipes to its last page and taps it, as a user would; everything else is the
 * app's own.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private int screens;

    @Test
    public void start() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.toMain((activity, name) -> {
            show(activity, name);
            if (name.equals("guide")) {
                System.out.println("(user) swipes to the last guide page and taps it");
            }
        });
        show(main, "find");
    }

    private void show(Activity activity, String name) throws Exception {
        String file = String.format("%02d-%s", ++screens, name);
        AppHost.screen(activity, file);
        System.out.println("== screen " + file + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(AppHost.texts(activity.getWindow().getDecorView()));
    }
}
