/*
 * Surface view for a draggable cut handle above a scale. onMeasure sets the height to the icon
 * height plus 20 and parks the handle at the right edge. A move past a 10 px slop starts a drag;
 * after that, each ACTION_MOVE shifts the handle through computeLeft and repaints the whole
 * surface with draw(). draw() locks the holder's canvas, so it needs a created surface, and
 * sfWidth(int) should be set before it to centre the title. The static fields are shared by every
 * instance.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.callavex.R;

/**
 * Surface that draws the cut title, the handle icon and the full scale when the surface is
 * created and again on each drag step.
 */
public class ClipMarker extends SurfaceView implements SurfaceHolder.Callback{
	public static int r;
	public static int b;
	public static int t;
	private CoverView cv;
	float wid = 0;
	Drawable image;
	int top ;
	int left ;
	int width;
	int height;
	int right ;
	int bottom;
	int leftWidth;
	int rightWidth;

	int disWidth;
	int disHeight;

	/**绘画工具*/
	private Paint cutPaint;
	/**剪切符标标题*/
	private String fonttext;
	/**剪切字体标题*/
	private Paint fontPaint;
	/**布局: 剪切标题位置*/
	private int cutleft;
	private Rect textBound = new Rect();
	/**画布*/
	Canvas canvas;
	/**
	 * Taken in the field initialiser, before the constructor body registers this view as the
	 * holder's callback.
	 */
	public SurfaceHolder sh = getHolder();

	float hei;
	private int sfWidth;

	Bitmap icon;
	/**
	 * Degrees draw() rotates the canvas by; at 0 the rotation has no effect.
	 */
	public static int rot = 0;
	public static int l=0;
	private int preLeft=0;
	/**线左右移动工具*/
	private Paint progressPaint;
	/**焦点*/
	private Rect focusArea = new Rect();
	/** 标志事件是否是移动行为 */
	private boolean isDraged = false;
	private int mTouchSlop = 10;

	/**手指点击的x,y坐标*/
	float x,y;

	private Paint linePaint = new Paint();
	/**刻度线左右移动*/
	int lineLeft;
	/**刻度线宽度*/
	private int lineWidth = 0;
	private int lineHeight = 20;
	private Rect lineRect = new Rect();
	private Context context;

	/**
	 * 构造
	 * @param context
	 * @param attrs
	 */
	public ClipMarker(Context context, AttributeSet attrs) {
		super(context, attrs);
		sh.addCallback(this);
		this.context = context;
		// Decoded once here; onMeasure, computeLeft and draw all read the icon's size.
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.video_gallery_cut);
	}


	public void sfWidth(int sfWidth)
	{
		this.sfWidth = sfWidth;
	}


	public void setCoverView(CoverView c){
		cv=c;
	}

    /**
     * 绘制剪切标题、控制线图标与刻度
     */
	public void draw() {
		cutPaint = new Paint();
		cutPaint.setStyle(Paint.Style.FILL);   
		cutPaint.setColor(getResources().getColor(R.color.video_gallery_cut));

		fonttext = getResources().getString(R.string.tv_video_clip_canvans);
		fontPaint = new Paint();   
		fontPaint.setStyle(Paint.Style.FILL);     
		fontPaint.setTextSize(25);
		fontPaint.setColor(getResources().getColor(R.color.video_gallery_cut_font));   

		Rect rect = new Rect(); 
		fontPaint.getTextBounds(fonttext, 0, fonttext.length(), rect); 
		int width = rect.width() ;  
		// Centres the title within sfWidth; preLeft is never changed from 0 in this class, so its
		// offset adds nothing.
		cutleft = (sfWidth-width)/2; 

		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.FILL); 
		progressPaint.setColor(getResources().getColor(R.color.gallery_text_next));

		// Called from surfaceCreated and from drags, while the surface is valid to lock.
		canvas = sh.lockCanvas();     
		canvas.drawPaint(cutPaint);

		canvas.save();
		// The pivot's x uses the local text width declared above, not the width field.
		canvas.rotate(rot,left+width/2,top+height/2);
		canvas.drawText(fonttext, preLeft+cutleft, 35, fontPaint);
		canvas.drawBitmap(icon, lineLeft, 0, progressPaint);
		canvas.drawBitmap(icon, lineLeft, 0, progressPaint);
		// The label is right-aligned to end at lineLeft and centred on the icon's vertical middle.
		textPaint.getTextBounds(text, 0, text.length(), textBound);
		canvas.drawText(text, lineLeft-textBound.width(),
				icon.getHeight()/2+textBound.height()/2, textPaint);

		//绘制完整的刻度
		canvas.drawRect(preLeft, icon.getHeight()+2, sfWidth+(preLeft), icon.getHeight()+12, progressPaint);

		canvas.restore();             //转回来  

		sh.unlockCanvasAndPost(canvas); 


	}

	/**
	 * 绘画控制线移动
	 * @param width X方向的移动距离
	 */
	public void computeLeft(float  width ){
		
		// A zero step leaves every position unchanged. The handle is clamped so the icon's centre
		// stays between 0 and the measured width; with width 1080 and a 40 px icon, lineLeft stays
		// within -20..1060.
		if (width != 0) {
			//控制线距离原点坐标进行移动
			lineLeft +=width;
			 //控制线左侧边界不能超出屏幕
			if (lineLeft < -icon.getWidth()/2) {
				lineLeft = -icon.getWidth()/2;
			}
			 //控制线右侧边界不能超出屏幕
			if (lineLeft > getMeasuredWidth()-icon.getWidth()/2) {
				lineLeft =  getMeasuredWidth()-icon.getWidth()/2;
			}
			// The touch focus rectangle follows the icon with 30 px to spare on each side.
			focusArea.left =  lineLeft-30;
			focusArea.right =lineLeft +icon.getWidth()+30;
			//刻度长度
			lineRect.right += width;
			if (lineRect.right> lineWidth)
			{
				lineRect.right = lineWidth;
			}
			if (lineRect.right< 0)
			{
				lineRect.right = 0;
			}

		}
	}

	private String text = "90's";
	private Paint textPaint = new Paint();


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 设置制定的画笔指定参数（线条）
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(getResources().getColor(R.color.gallery_text_next));

		// 计算线所在的高度（图标高度+刻度高度）
		int height = icon.getHeight() + lineHeight;
		lineWidth  = getMeasuredWidth();
		// 设置视图测量的宽高
		setMeasuredDimension(lineWidth, height);
		// Every measure pass resets the handle to the right edge and the scale rectangle to the
		// full width, undoing any earlier drag.
		lineRect.set(0, icon.getHeight()+5, lineWidth, icon.getHeight() + 20);

		lineLeft = getMeasuredWidth()-icon.getWidth()/2;

		focusArea.set(lineLeft-30, 0, lineLeft+icon.getWidth()+30, icon.getHeight());
	}

	/**
	 * 监听触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent  event){

		int action = event.getActionMasked();

		switch (action) {

		// 手指落下
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
			
			// 手指放开事件 
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			isDraged = false;
			
			break;
			// 移动事件
		case MotionEvent.ACTION_MOVE:
			float newx = event.getX();
			 float dx =0 ;
			 // Before the slop is passed, x stays at the down point, so dx is measured from there
			 // and the first move past 10 px applies its whole distance. Example: down at 100, a
			 // move to 105 gives dx 5 and no drag; a move to 112 gives dx 12, which starts the
			 // drag and shifts lineLeft by 12.
			 if(!isDraged) {
					dx = newx - x ;
					// 检查是否达到最小移动距离
					if(Math.abs(dx)> mTouchSlop) {
						isDraged = true;
					}
					if(isDraged) {
					
					// After shifting the handle, x is reset so the next move is measured from
					// here. The parent's parent is then cast to View and invalidated, so this view
					// needs a View grandparent.
					computeLeft(dx);
					x =event.getX();
					
					((View)getParent().getParent()).invalidate();
					invalidate();
					draw();
					}
				}else {
					// 移动
					 dx = newx - x ;

					computeLeft(dx);
					x =event.getX();

					((View)getParent().getParent()).invalidate();
					invalidate();
					invalidate(0,0,1024,getMeasuredHeight());
					draw();
				}

			break;

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The first paint happens here, once the surface exists and lockCanvas can hand out a
		// canvas.
		draw();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
