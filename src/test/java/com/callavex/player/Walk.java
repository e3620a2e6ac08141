package com.callavex.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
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

/**
 * The way a user walks through the app in these tests: from the launcher to the main screen
 * (the guide swiped through and tapped, as Start does), taps on rows and views by their text.
 */
final class Walk {

    private Walk() {
    }

    /** Starts the app from its launcher and runs it until MainActivity shows the Find list. */
    static MainActivity main() throws Exception {
        return AppHost.toMain(null);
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
        AppHost.signIn(caller, intent, tel);
    }

    /** The row of a list that shows the text, scrolled into sight as a user does. */
    static View rowWith(ListView list, String text) throws Exception {
        try {
            AppHost.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000);
        } catch (AssertionError e) {
            // told below, with what the list shows
        }
        View row = AppHost.row(list, text);
        if (row != null) {
            return row;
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

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
