/*
 * Shades a strip with translucent black: fixed side bands covering the first 20% and the last 20%
 * of the given screen width, plus two caller-supplied rectangles that each have one movable edge.
 * setScreenWidth must run before measuring so the side bands get their sizes, and both rectangles
 * must be set before the first draw. The update methods change the stored Rect objects in place,
 * clamp the moved edge and redraw.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CoverView extends View {

	private Rect leftArea = new Rect();
	private Rect rightArea = new Rect();
	private Rect coverArea;
	private Rect startCoverArea;
	private Paint paint = new Paint();
	private int leftPart = 0;// 保留区左覆盖区宽度
	private int rightPart = 0;// 保留区右覆盖区起点
	int disWidth;

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setAlpha(150);
	}

	// 设置初始覆盖区对象
	public void setStartCoverArea(Rect startCoverArea) {
		this.startCoverArea = startCoverArea;
	}

	public Rect getStartCoverArea() {
		return startCoverArea;
	}

	// 设置结束覆盖区对象
	public void setCoverArea(Rect coverArea) {
		this.coverArea = coverArea;
	}

	// 获取结束覆盖区对象
	public Rect getCoverArea() {
		return coverArea;
	}

	// 设置屏幕宽度
	public void setScreenWidth(int disWidth) {
		this.disWidth = disWidth;
		// 左覆盖区占0.2 右覆盖区从0.8开始
		leftPart = (int) (disWidth * 0.2);
		rightPart = (int) (disWidth * 0.8);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		leftArea.set(0, 0, leftPart, getMeasuredHeight());
		rightArea.set(rightPart, 0, disWidth, getMeasuredHeight());

	}

	/**
	 * 修改结束覆盖区对象
	 * 
	 * @param dx
	 *            结束情况偏移量
	 */
	public void updateCoverArea(int minLeft, int dx) {
		int width = getMeasuredWidth();
		// Only the left edge moves, clamped to the range leftPart + minLeft to rightPart; with
		// width 1080 and minLeft 100, dx 50 becomes 316 and dx 900 becomes 864.
		coverArea.left = dx;
		if (coverArea.left > rightPart) {
			coverArea.left = rightPart;
		}
		if (coverArea.left < leftPart + minLeft) {
			coverArea.left = leftPart + minLeft;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(leftArea, paint);
		canvas.drawRect(rightArea, paint);
		canvas.drawRect(coverArea, paint);
		canvas.drawRect(startCoverArea, paint);
	}

	/**
	 * 修改起始覆盖区对象
	 * 
	 * @param dx
	 *            起始位置偏移量
	 */
	public void updateStartCoverArea(int minLeft, int dx) {
		int width = getMeasuredWidth();
		// Only the right edge moves, clamped to the range leftPart to rightPart - minLeft; with
		// width 1080 and minLeft 100, dx 800 becomes 764.
		startCoverArea.right = dx;
		if (startCoverArea.right > rightPart - minLeft) {
			startCoverArea.right = rightPart - minLeft;
		}
		if (startCoverArea.right < leftPart) {
			startCoverArea.right = leftPart;
		}
		invalidate();
	}

}
