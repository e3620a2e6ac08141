/*
 * Custom view that draws a grey ring, a green arc sweeping progress out of MAX, and the integer
 * percentage in the centre; setProgress clamps the value and requests a redraw, and onDraw
 * recomputes every size from the current bounds.
 */
package com.callavex.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按进度画绿色圆弧，中间显示百分比。
 * setProgress may be called from any thread. The music download counter in MusicStoreAdapter
 * counts up to MAX.
 */
public class RoundProgressBar extends View {

	public static final int MAX = 12000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * volatile so a value written on a background thread is seen by onDraw on the UI thread;
	 * postInvalidate may likewise be called off the UI thread.
	 */
	private volatile int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 超出0..MAX的值按边界处理
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For a 100x100 view: stroke 10, radius 40, centre at 50,50, so the ring stays inside the
		// bounds.
		float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#D0D0D0"));
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.parseColor("#008C46"));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at 12 o'clock and sweeps clockwise: progress 3000 gives 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Integer division rounds down, so 11999 shows 99% and only MAX shows 100%.
		String text = (progress * 100 / MAX) + "%";
		canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
