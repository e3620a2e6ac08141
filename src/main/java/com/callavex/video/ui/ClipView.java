package com.callavex.video.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.callavex.R;
import com.callavex.common.util.MLog;

/**
 * Draws a caption centred over a bar of width sf that starts at x = left, with the cut marker
 * drawable above the bar.
 */
public class ClipView extends View{

	private Paint cutbg;
	private Paint cut;
	private Paint font;
	private Drawable cutDrawable;
	
	private int sf;
	private final String TAG = "ClipView";
	private int fontTop = 50;
	/**
	 * The bar sits 40 px below the caption baseline and is drawn 10 px tall.
	 */
	private int preTop = fontTop+40;
	private int cutTop = 24;
	
	private int left;
	private int cutRight;
	/** How far the marker is dragged right of left. */
	private int moveX;
	
	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint(){
		cutbg = new Paint();
		cutbg.setColor(getResources().getColor(R.color.video_gallery_cut));
		cutbg.setStrokeWidth(5f);
		
		cut = new Paint();
		cut.setColor(getResources().getColor(R.color.gallery_text_next));
		cutbg.setStrokeWidth(5f);
		
		font = new Paint();
		font.setColor(getResources().getColor(R.color.video_gallery_cut_font));
		font.setStrokeWidth(2f);
		font.setTextSize(30f);
		
		cutDrawable = getResources().getDrawable(R.drawable.video_gallery_cut);
		cutRight = left+cutDrawable.getIntrinsicWidth();
		
	}
	
	/**
	 * Stores the bar's left edge and width, and the marker's right edge from it, without
	 * requesting a redraw, so the next draw picks them up.
	 */
	public void proWidth(int left,int sf){
		this.left = left;
		this.sf = sf;
		cutRight = left+cutDrawable.getIntrinsicWidth();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		String writ = getResources().getString(R.string.tv_video_clip_canvans);
		Rect rect = new Rect();
		font.getTextBounds(writ, 0, writ.length(), rect);
		int len = rect.width();
		// Centres the caption over the bar. For example, sf 300 and text 120 wide give an offset
		// of 90. A caption wider than sf gives a negative offset.
		int cutleft = (sf-len)/2;
		MLog.i(TAG, "clipVIEW======"+len+"   left:"+left+"   sf:"+sf);
		canvas.drawText(writ,left+cutleft , fontTop, font);
		cutDrawable.setBounds(left+moveX, cutTop,cutRight+moveX , cutTop+cutDrawable.getIntrinsicHeight());
		cutDrawable.draw(canvas);
		canvas.drawRect(left, preTop, left+sf, preTop+10, cutbg);
		// Uses the same rectangle as the cutbg fill, so only cut's colour shows where it is
		// opaque.
		canvas.drawRect(left, preTop, left+sf, preTop+10, cut);
	}
	
	float x;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only single-finger gestures move the marker.
		if(event.getPointerCount()==1){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				x = event.getX();
				move((int)x);
				break;
			default:
				break;
			}
		}
		super.onTouchEvent(event);
		// The down is taken, so that the moves after it come here too.
		return true;
	}
	
	/**
	 * Shifts the marker x px right of left, keeps its intrinsic width, and redraws it there.
	 */
	public void move(int x){
		moveX = x;
		int r  = left+cutDrawable.getIntrinsicWidth()+x;
		cutDrawable.setBounds(left+x, cutTop,r , cutTop+cutDrawable.getIntrinsicHeight());
		invalidate();
	}
	
	
}
