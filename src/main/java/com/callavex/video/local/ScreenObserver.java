package com.callavex.video.local;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.callavex.common.util.MLog;

/**
 * 屏幕开关监听: tells the local preview when the screen goes on or off, and keeps the preview's
 * play state across those changes in static fields:
 * activity - playing may start (cleared when the screen goes off or the player is stopped);
 * activity2 - false after a save of the instance state, so its restore reads the stored position;
 * activity3 - the first screen-on report after the preview opened has passed;
 * position - where to resume, in milliseconds.
 */
public class ScreenObserver {
    private static final String TAG = "ScreenObserver";

    public static boolean activity = true;
    public static boolean activity2 = true;
    public static boolean activity3 = false;
    public static int position = 0;

    private final Activity mActivity;
    private ScreenStateListener mListener;
    private ScreenReceiver mReceiver;

    /**
     * 屏幕状态回调
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    public ScreenObserver(Activity activity) {
        mActivity = activity;
    }

    /**
     * 重置: a fresh preview plays from the start.
     */
    public static void init() {
        activity = true;
        activity2 = true;
        activity3 = false;
        position = 0;
    }

    /**
     * 开始监听: reports the present screen state at once, then every change until
     * stopScreenStateUpdate().
     */
    @SuppressWarnings("deprecation")
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mListener = listener;
        if (mReceiver == null) {
            mReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mActivity.registerReceiver(mReceiver, filter);
        }
        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isScreenOn()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    /**
     * 停止监听
     */
    public void stopScreenStateUpdate() {
        if (mReceiver != null) {
            try {
                mActivity.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                MLog.e(TAG, "receiver already gone");
            }
            mReceiver = null;
        }
        mListener = null;
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mListener.onScreenOff();
            }
        }
    }
}
