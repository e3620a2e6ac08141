package com.callavex.video.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 定时停止播放: waits the given time, then asks the player thread (message 0x05) to stop the play
 * that was started at clickTime. PlayerThread ignores the request when a newer play has begun.
 */
public class PlayerStopThread extends Thread {

    private final Handler handler;
    private final long clickTime;
    private final int ms;

    /**
     * @param handler   the player thread's handler
     * @param clickTime the start stamp of the play to stop
     * @param ms        how long it may play, in milliseconds
     */
    public PlayerStopThread(Handler handler, long clickTime, int ms) {
        this.handler = handler;
        this.clickTime = clickTime;
        this.ms = ms;
    }

    @Override
    public void run() {
        if (ms > 0) {
            try {
                sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(0x05);
        Bundle bundle = new Bundle();
        bundle.putString("startPlayTime", String.valueOf(clickTime));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
