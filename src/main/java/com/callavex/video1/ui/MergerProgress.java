/*
 * Custom view that draws a pill-shaped outline and a rounded fill whose length follows a 0 to 100
 * progress value. onMeasure lays out the outline, the inner circle, the fill bar and its right cap
 * from the measured width, then reapplies the stored progress. setProgress recomputes the fill
 * length and redraws. Below the width of the inner circle the drawing clips the circle to the
 * progress width instead of lengthening the bar.
 */
package com.callavex.video1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.callavex.R;

/**
 * 圆角进度条，高度固定为 PROGRESSHEIGHT * 2
 */
public class MergerProgress extends View {

    private Paint boundPaint = new Paint();
    private Paint inPaint = new Paint();

    private RectF boundLeft = new RectF();
    private RectF bound3 = new RectF();
    private RectF bound2 = new RectF();

    private RectF fillLine = new RectF();
    private RectF bound4 = new RectF();

    public float progress = 0f;
    private float progressWidth = 0;
    private float space = 5;

    /**
     * Radius of the end caps: the outline is 2 * 16 = 32 pixels high, and the inner circle inset
     * by space on each side is 22 pixels wide.
     */
    private final float PROGRESSHEIGHT = 16f;

    private float centerLineLength = 0;//中间线条的长度
    private float inWidth = 0;
    private float inLineLength = 0;//可填充长度

    private float inRealLineLength = 0;//可填充的实际长度

    public MergerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        boundPaint.setAntiAlias(true);
        boundPaint.setDither(true);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setColor(Color.GRAY);
        boundPaint.setStrokeWidth(2);

        inPaint.setAntiAlias(true);
        inPaint.setDither(true);
        inPaint.setColor(context.getResources().getColor(R.color.video_marge_process));

        //左半圆
        boundLeft = new RectF(0, 0, PROGRESSHEIGHT * 2, PROGRESSHEIGHT * 2);
    }

    /**
     * With a measured width of 300, inWidth is 290 and inLineLength 268; at 50 percent
     * progressWidth is 145, the bar is 145 - 22 = 123 long and ends at 16 + 123 = 139.
     */
    private void internalUpdateProgress(float p) {
        this.progress = p;// current progress
        float per = progress / 100f;// current percentage
        this.progressWidth = inWidth * per;

        float rLength = (progressWidth - bound3.width());// fill Inner Circle void size factor
        //如果内部的进度小于内部正圆的宽度，只需显示正圆那么大就ok了
        if (rLength <=0) {
            inRealLineLength = 0;
        } else {
            inRealLineLength = rLength;// fill Inner Circle
        }

        if (inRealLineLength > inLineLength) {//boundary detection (suer as percentage over 99.8%,we will show 100% | 由于占用百分比重绘问题,使99.x%正好占满除去正圆空间)
            inRealLineLength = inLineLength;
        }
        fillLine.right = fillLine.left + inRealLineLength;//update fillLine Line | 更新中间填充diamond

        // The cap is as wide as the inner circle (22 pixels) and centred on the bar's end, shifted
        // one pixel left.
        bound4.left = fillLine.right - PROGRESSHEIGHT + space - 1;// - (space -1) make rRight bound show select to bound Right Round Shape
        bound4.right = fillLine.right + PROGRESSHEIGHT - space - 1;
    }

    public void setProgress(float p) {
        internalUpdateProgress(p);
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a width of 300 the outline lines end at 284 and the right cap spans 268 to 300,
        // touching the right edge.
        centerLineLength = this.getMeasuredWidth() - PROGRESSHEIGHT;//中间线条的长度

        inWidth = this.getMeasuredWidth() - space - space;
        inLineLength = inWidth - bound3.width();

        //右半圆
        bound2.left = centerLineLength- PROGRESSHEIGHT;
        bound2.top = 0;
        bound2.right = centerLineLength + PROGRESSHEIGHT;
        bound2.bottom =  boundLeft.bottom;

        bound3.left = boundLeft.left + space;
        bound3.top = boundLeft.top + space;
        bound3.right = boundLeft.right - space;
        bound3.bottom = boundLeft.bottom - space;

        fillLine.left = bound3.width() / 2 + space;
        fillLine.top = space + 0;
        fillLine.right = fillLine.left + inRealLineLength;
        fillLine.bottom = bound3.bottom;

        bound4.left = fillLine.right - PROGRESSHEIGHT + space;
        bound4.top = bound3.top;
        bound4.right = fillLine.right + PROGRESSHEIGHT - space;
        bound4.bottom = bound3.bottom;

        // Reapplies any progress set before layout, when inWidth was still 0.
        internalUpdateProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //左半圆
        canvas.drawArc(boundLeft, 90, 180, false, boundPaint);
        //中间线条
        canvas.drawLine(PROGRESSHEIGHT, 0, centerLineLength, 0, boundPaint);
        canvas.drawLine(PROGRESSHEIGHT, PROGRESSHEIGHT * 2, centerLineLength, PROGRESSHEIGHT * 2, boundPaint);
        //右半圆
        canvas.drawArc(bound2, 270, 180, false, boundPaint);

        // save and restore keep the clip to the inner fill, so the outline is never clipped.
        canvas.save();
        //进度未超过内部正圆时按进度宽度裁剪
        if (inRealLineLength == 0) {
            RectF clip = new RectF(bound3.left, bound3.top, bound3.left + progressWidth, bound3.bottom);//精确控制区域进度
            canvas.clipRect(clip);
        }
        //内部正圆
        canvas.drawArc(bound3, 90, 180, false, inPaint);
        //进度右端半圆
        canvas.drawArc(bound4, 270, 180, false, inPaint);
        //填充进度后的间隙
        canvas.drawRect(fillLine, inPaint);

        canvas.restore();//change canvas angle status

        super.onDraw(canvas);
    }
}
