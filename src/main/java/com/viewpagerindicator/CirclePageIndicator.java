/*
 * The pager drives this view through onPageScrolled, which stores the page and its fractional
 * offset. Those two values place the filled dot in onDraw and choose the two colours blended into
 * the background view. setViewPager must be called first to supply the page count, the colours and
 * the view to tint; until then count is 0 and nothing is drawn.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页的圆点指示器：每页一个圆点，当前页的实心圆随滑动移动；
 * 同时按滑动进度把背景ColorAnimationView的颜色从当前页的颜色渐变到下一页的颜色。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	private ColorAnimationView colorView;
	private int count;
	private int[] colors;
	private int currentPage;
	private float pageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4dp, so at density 2 it is 8px, with a 2px ring and dot centres 32px
		// apart.
		radius = 4 * getResources().getDisplayMetrics().density;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 4);
		strokePaint.setColor(Color.WHITE);
	}

	/**
	 * @param colorView 随翻页变色的背景
	 * @param viewPager 引导页
	 * @param count     页数
	 * @param colors    每页的背景色，长度不小于count
	 */
	public void setViewPager(ColorAnimationView colorView, ViewPager viewPager, int count, int[] colors) {
		this.colorView = colorView;
		this.count = count;
		this.colors = colors;
		// This listener replaces any other one already set on the pager.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		pageOffset = 0;
		updateColor();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		updateColor();
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// A selection that arrives mid-drag is ignored so the dot does not jump ahead; the
		// onPageScrolled calls that follow keep the position in step.
		if (pageOffset == 0) {
			currentPage = position;
			updateColor();
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 当前页与下一页颜色按偏移量混合
	 */
	private void updateColor() {
		if (colorView == null || colors == null || colors.length == 0) {
			return;
		}
		// Clamping makes the last page blend with itself: with three colours on page 2, from and
		// to are both colors[2].
		int from = colors[Math.min(currentPage, colors.length - 1)];
		int to = colors[Math.min(currentPage + 1, colors.length - 1)];
		colorView.setBackgroundColor(blend(from, to, pageOffset));
	}

	private static int blend(int from, int to, float fraction) {
		// Each channel moves linearly and is truncated: halfway from black to white gives 127 per
		// colour channel.
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
		return Color.argb(a, r, g, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes four radii of width, so three pages at an 8px radius need 96px plus
		// padding.
		int width = (int) (count * radius * 4 + getPaddingLeft() + getPaddingRight());
		int height = (int) (radius * 2 + strokePaint.getStrokeWidth() * 2 + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count == 0) {
			return;
		}
		float spacing = radius * 4;
		// This centres the row: with a width of 96 and three dots, left is 16 and the centres sit
		// at 16, 48 and 80. Halfway from page 0 puts the filled dot at 32.
		float left = getWidth() / 2f - spacing * (count - 1) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, strokePaint);
		}
		canvas.drawCircle(left + (currentPage + pageOffset) * spacing, cy, radius, fillPaint);
	}
}
