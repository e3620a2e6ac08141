/*
 * A vertical letter index for a sorted list. onDraw paints the 27 labels, each in an equal slice
 * of the height. dispatchTouchEvent maps the finger's y to one slice, highlights it, reports its
 * letter to the listener and shows it in the optional hint TextView. choose holds the highlighted
 * slice between touch events and drawing, and the bar resets when the finger lifts.
 */
package com.callavex.common.util.manager.sortListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：A-Z和#竖排，按下或滑过某个字母时回调，并在提示框中显示该字母。
 */
public class SideBar extends View {

	/**
	 * The order here is also the top-to-bottom slot order, so the touch-to-letter mapping and the
	 * drawing both index into this array.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * 触摸的字母改变时回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index into LETTERS of the highlighted slot, or -1 when nothing is touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView textDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 触摸时显示当前字母的提示框，松开后隐藏
	 */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// A zero height happens before layout; without this return the slot height would be zero
		// and the text size zero.
		if (height == 0) {
			return;
		}
		float singleHeight = height / (float) LETTERS.length;
		// Text fills 70% of a slot but never more than 80% of the width: e.g. height 540 gives
		// slots of 20 px and a 14 px text when the width is at least 17.5 px.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#008C46") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// Baseline at 80% down each slot, leaving room below for descenders.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Maps y to a slot: e.g. y 270 on a 540 px bar gives 13.5, truncated to 13, which is "N".
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(Color.parseColor("#20000000"));
			// Fires only when the finger enters a new slot, and ignores y above or below the bar,
			// where c falls outside 0..26.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[c]);
					textDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
			}
		}
		invalidate();
		// Consuming every event keeps the whole gesture on the bar, so ACTION_UP always arrives to
		// reset it.
		return true;
	}
}
