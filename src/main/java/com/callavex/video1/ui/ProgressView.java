package com.callavex.video1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄进度条: the bar of the landscape recorder, its full width standing for the 90 seconds a video
 * may last. Finished takes are drawn one after another with a gap between them; while recording the
 * running take grows from their end. The record thread may call in from its own thread.
 */
public class ProgressView extends View {

    /** Longest video, in seconds. */
    private static final int MAX_SECONDS = 90;
    /** Shortest take, in seconds; marked on the bar. */
    private static final int MIN_SECONDS = 3;
    private static final float BREAK_WIDTH = 2f;

    /** 拍摄状态 */
    public enum State {
        START, PAUSE
    }

    private final Paint bgPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint breakPaint = new Paint();
    private final Paint minPaint = new Paint();

    /** Lengths of the finished takes, in milliseconds. */
    private final List<Integer> progressList = new ArrayList<Integer>();
    private volatile State currentState = State.PAUSE;
    private volatile long startTime = 0;
    /** Pixels per second; 0 until the width is known. */
    private volatile float perSecProgress = 0;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.parseColor("#80000000"));
        progressPaint.setColor(Color.parseColor("#00b45a"));
        breakPaint.setColor(Color.BLACK);
        minPaint.setColor(Color.parseColor("#A68F81"));
    }

    /**
     * 设置拍摄状态: START begins a running take, PAUSE ends it.
     */
    public void setCurrentState(State state) {
        if (state == State.START && currentState != State.START) {
            startTime = System.currentTimeMillis();
        }
        currentState = state;
        postInvalidate();
    }

    /**
     * 设置宽度: the bar's width in pixels, spread over the 90 seconds.
     */
    public void setPerSecProgress(int width) {
        perSecProgress = (float) width / MAX_SECONDS;
        postInvalidate();
    }

    /**
     * 添加一段: a finished take of the given length in milliseconds.
     */
    public void putProgressList(int time) {
        synchronized (progressList) {
            progressList.add(time);
        }
        postInvalidate();
    }

    /**
     * 回删: removes the last finished take.
     */
    public void removeProgress() {
        synchronized (progressList) {
            if (!progressList.isEmpty()) {
                progressList.remove(progressList.size() - 1);
            }
        }
        postInvalidate();
    }

    /**
     * 清空: removes all takes and stops the running one.
     */
    public void clearProgress() {
        synchronized (progressList) {
            progressList.clear();
        }
        currentState = State.PAUSE;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, bgPaint);

        float perMs = perSecProgress / 1000f;
        float x = 0;
        synchronized (progressList) {
            for (Integer time : progressList) {
                float right = Math.min(width, x + time * perMs);
                canvas.drawRect(x, 0, right, height, progressPaint);
                canvas.drawRect(right, 0, Math.min(width, right + BREAK_WIDTH), height, breakPaint);
                x = right + BREAK_WIDTH;
            }
        }
        if (currentState == State.START) {
            float right = Math.min(width, x + (System.currentTimeMillis() - startTime) * perMs);
            canvas.drawRect(x, 0, right, height, progressPaint);
            // keep growing while recording
            postInvalidate();
        }

        float min = perSecProgress * MIN_SECONDS;
        canvas.drawRect(min, 0, min + BREAK_WIDTH, height, minPaint);
    }
}
