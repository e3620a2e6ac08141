package com.callavex.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音频波形: draws the waveform that a Visualizer captures (8-bit unsigned samples, 128 = silence)
 * as a line across the view, silence on the middle line.
 */
public class VisualizerView extends View {

    private byte[] mBytes;
    private float[] mPoints;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(2f);
        mPaint.setColor(Color.rgb(0, 180, 90));
    }

    /**
     * 更新波形: takes one capture and redraws. May be called from the capture thread.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] bytes = mBytes;
        if (bytes == null || bytes.length < 2) {
            return;
        }
        if (mPoints == null || mPoints.length < (bytes.length - 1) * 4) {
            mPoints = new float[(bytes.length - 1) * 4];
        }
        float width = getWidth();
        float half = getHeight() / 2f;
        for (int i = 0; i < bytes.length - 1; i++) {
            mPoints[i * 4] = width * i / (bytes.length - 1);
            mPoints[i * 4 + 1] = half - ((bytes[i] & 0xff) - 128) * half / 128f;
            mPoints[i * 4 + 2] = width * (i + 1) / (bytes.length - 1);
            mPoints[i * 4 + 3] = half - ((bytes[i + 1] & 0xff) - 128) * half / 128f;
        }
        canvas.drawLines(mPoints, 0, (bytes.length - 1) * 4, mPaint);
    }
}
