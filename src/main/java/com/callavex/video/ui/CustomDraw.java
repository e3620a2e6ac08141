/*
 * Paints a fixed yellow 4 px bar at x 75–79, then a black 4 px bar at each x position in the list
 * passed to the constructor, all 200 px tall from the top.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * 绘制分镜头图片
 */
public class CustomDraw extends View {

	private List<Float> list;

	// 每镜头宽度
	private final int BREAKWIDTH = 4;
	// 单镜头绘制高度
	private final int DRAWHEIGHT = 200;
	private int count;

	public CustomDraw(Context context, List<Float> locationList) {
		super(context);
		this.list = locationList;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		int color = Color.YELLOW;
		paint.setColor(color);
		RectF oval = new RectF(75, 0, 79, DRAWHEIGHT);
		canvas.drawRect(oval, paint);

		Paint paintS = new Paint();
		int colorS = Color.BLACK;
		paintS.setColor(colorS);

		// 边框风格
		paintS.setStrokeJoin(Paint.Join.ROUND); // 折点设置为圆形
		paintS.setStrokeCap(Paint.Cap.ROUND); // 圆形笔触
		// 边框粗细
		paintS.setStrokeWidth(3.0f);

		for(int i=0;i<list.size();i++) {
				// Each value is a bar's left edge in pixels; the list is read on every draw, so
				// changes the caller makes to it appear on the next redraw.
				RectF ovalS = new RectF(list.get(i).floatValue(), 0, list.get(i).floatValue() + BREAKWIDTH, DRAWHEIGHT);
				canvas.drawRect(ovalS, paintS);
				invalidate();
		}
		
	}

}
