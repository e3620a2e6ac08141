package com.callavex.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The way a user walks through the app in these tests: from the launcher to the main screen
 * (the guide swiped through and tapped, as Start does), taps on rows and views by their text.
 */
final class Walk {

    private Walk() {
    }

    /** Starts the app from its launcher and runs it until MainActivity shows the Find list. */
    static MainActivity main() throws Exception {
        Activity activity = AppHost.launch();
        long end = System.currentTimeMillis() + 60000;
        boolean guided = false;
        while (!(activity instanceof MainActivity) && System.currentTimeMillis() < end) {
            AppHost.idleFor(500);
            ViewPager guide = find(activity.getWindow().getDecorView(), ViewPager.class);
            if (!guided && guide != null && guide.isShown()
                    && !activity.findViewById(R.id.splash_launch).isShown()) {
                while (guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
                    guide.setCurrentItem(guide.getCurrentItem() + 1);
                    AppHost.idleFor(1000);
                }
                clickable(guide).performClick();
                AppHost.idle();
                guided = true;
            }
            Activity next = AppHost.next();
            if (next != null) {
                activity = next;
            }
        }
        AppHost.waitFor(() -> UiManager.getInstance().getCurrentFragment() instanceof FindFragment
                && AppHost.texts(UiManager.getInstance().getCurrentFragment().getView()).length() > 40, 20000);
        return (MainActivity) activity;
    }

    /** The Find tab's list of videos. */
    static ListView findList() {
        return ((LJListView) UiManager.getInstance().getCurrentFragment().getView()
                .findViewById(R.id.XListView)).getListView();
    }

    /** Opens the Mine tab (signed in) and waits for the user's page, which shows the nickname. */
    static View mine(MainActivity main, String nick) throws Exception {
        tap(main.findViewById(R.id.btn_mine));
        AppHost.waitFor(() -> AppHost.texts(UiManager.getInstance().getCurrentFragment().getView())
                .contains(nick), 10000);
        return UiManager.getInstance().getCurrentFragment().getView();
    }

    /**
     * Signs in through the LoginActivity that the caller asked for with startActivityForResult,
     * and hands its result back to the caller, as Android does.
     */
    static void logIn(Activity caller, String tel) throws Exception {
        Intent intent = AppHost.nextIntent();
        if (intent == null || !intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            throw new AssertionError("the app asked for no login but for " + intent);
        }
        Activity login = AppHost.start(intent);
        ((TextView) login.findViewById(R.id.phone_et)).setText(tel);
        tap(login.findViewById(R.id.login_btn));
        AppHost.waitFor(() -> login.isFinishing(), 10000);
        AppHost.returnResult(caller, login, intent);
    }

    /**
     * A request to the stand-in server as another client (another user's phone) makes it: a form
     * POST of name=value pairs to app_host + action; the reply's text.
     */
    static String post(String action, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(
                AppHost.app().getString(R.string.app_host) + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The row of a list that shows the text, scrolled into sight as a user does. */
    static View rowWith(ListView list, String text) throws Exception {
        try {
            AppHost.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000);
        } catch (AssertionError e) {
            // told below, with what the list shows
        }
        for (int p = 0; p < list.getCount() && !AppHost.texts(list).contains(text); p++) {
            list.setSelection(p);
            AppHost.idleFor(100);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + ":\n" + AppHost.texts(list));
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(ListView list, String text) throws Exception {
        View row = rowWith(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    /** A finger's tap: only on a shown, enabled, clickable view. */
    static void tap(View v) {
        if (!v.isShown() || !v.isEnabled() || !v.isClickable()) {
            throw new AssertionError("can't tap " + v);
        }
        v.performClick();
        AppHost.idle();
    }

    /** The user scrolls the list of an LJListView to its end and taps the footer: the next page. */
    static void loadMore(LJListView list) {
        ListView rows = list.getListView();
        // the last row goes to the top (the footer itself takes no selection)
        rows.setSelection(rows.getCount() - 1 - rows.getFooterViewsCount());
        AppHost.idleFor(200);
        tap(list.getFooter());
    }

    /** The shown view of the tree whose text is the given one. */
    static View byText(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on a view that takes touches itself (down, then up at its middle). */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** The text of the latest toast, or null. */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown view of the tree that takes a tap. */
    static View clickable(View v) {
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

    static <T extends View> T find(View v, Class<T> cls) {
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
