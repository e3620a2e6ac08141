/*
 * Horizontal scroll view that only logs touches. It records the down x, logs the scroll offset on
 * each move, and clears isDraged on cancel or when a secondary pointer lifts. Every event still
 * goes to HorizontalScrollView, so the scrolling itself is the parent's.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ClipHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG ="ClipHorizontalScrollView";
	public ClipHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	float x= 0;
    boolean isDraged=true;
	

	@Override
	public  boolean onTouchEvent(MotionEvent  event){
	int action = event.getActionMasked();

	switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 手指落下
			x = event.getX();
			Log.i(TAG,"点击的x坐标"+x);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			isDraged = false;
			break;
		
		case MotionEvent.ACTION_MOVE:
			float newx = event.getX();
			float newy = event.getY();
			int scrollX = getScrollX();

			Log.i(TAG,"滚动的scrollX距离===="+scrollX);
			break;

	}


	return super.onTouchEvent(event);
	}
	
}
