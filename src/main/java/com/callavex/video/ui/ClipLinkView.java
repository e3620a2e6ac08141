/*
 * Draws a strip of clip segments whose widths grow with each item's duration, with a white marker
 * after every segment except the last. calculateWidth sets the item list and the pixels per
 * second, and onDraw then lays out segments from x = 0 using those values. init reads the display
 * size through an Activity window, so the context must be an Activity. The one-argument
 * constructor skips init, leaving the paints unset and disWidth at 0.
 */
package com.callavex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.callavex.R;
import com.callavex.common.util.MLog;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.ArrayList;
import java.util.List;

public class ClipLinkView extends View{
	int disWidth;
	float secoundWidth;
	float duandianWidth = 5;
	int disHeight;
	private final String TAG = "ClipLinkView";
	private Paint progressPaint;
	private Paint duandianPaint;
	private Paint progressPaint2;	
	/**
	 * Number of seconds the usable width is divided into by calculateWidth.
	 */
	int dateCount = 90;
	float rectTop = 8;
	float rectBottom = 20;
	float rectTop2 = 40;
	float rectBottom2 = 80;
	private List<MovieMediaItem> listPar = new ArrayList<MovieMediaItem>();
	
	float x,y;
	public ClipLinkView(Context paramContext)
	{
		super(paramContext);
	}
	
	public ClipLinkView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		init(paramContext);
	}
	
	public ClipLinkView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		init(paramContext);
	}

	private void init(Context paramContext) {
		setBackgroundColor(getResources().getColor(R.color.video_gallery_cut));
		duandianPaint = new Paint();
		duandianPaint.setStyle(Paint.Style.FILL); 
		duandianPaint.setColor(getResources().getColor(R.color.white));
		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.FILL); 
		progressPaint.setColor(getResources().getColor(R.color.gallery_text_next));
		progressPaint2 = new Paint();
		progressPaint2.setStyle(Paint.Style.FILL); 
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) paramContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		disWidth = dm.widthPixels;
		disHeight=dm.heightPixels;

		
	}
	
	public void calculateWidth(List<MovieMediaItem> list,int preLeft,int preRight){
		MLog.i(TAG, " calculateWidth  LIST======" + list.size());
		int sfWidth = disWidth - preLeft - preRight;
		// Reserves duandianWidth (5 px) per item and spreads the rest over 90 seconds. Example:
		// disWidth 1080, preLeft and preRight 40, three items gives (1000 - 15) / 90 ≈ 10.94 px
		// per second. Nothing is invalidated here, so the new widths appear on the next draw.
		secoundWidth = (sfWidth - duandianWidth*(list.size()))/dateCount;
		listPar=list;
	}
	private float countWidth = 0;
	@Override
	protected void onDraw(Canvas paramCanvas)
	{
		countWidth=0;
		if (listPar.isEmpty() == false) {
			for (int i = 0; i < listPar.size(); i++) {
				MovieMediaItem item = listPar.get(i);

				// Integer division truncates, so a duration of 2500 counts as 2.
				long time = item.getDuration() / 1000;
				MLog.i(TAG, "===  time 断点时长:" + time);
				float oldwidth = countWidth;
				countWidth = countWidth + time * secoundWidth;
				paramCanvas.drawRect(oldwidth, rectTop, countWidth, rectBottom, progressPaint);
				
					// Each marker is drawn in both the top band (8 to 20) and the lower band (40
					// to 80). The next segment then starts after the marker's 5 px.
					if (i < (listPar.size() - 1)) {
						paramCanvas.drawRect(countWidth, rectTop, countWidth
								+ duandianWidth, rectBottom, duandianPaint);
						paramCanvas.drawRect(countWidth, rectTop2, countWidth
								+ duandianWidth, rectBottom2, duandianPaint);
						countWidth = countWidth + duandianWidth;
					}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent)
		{
	
			// Only a single-pointer ACTION_DOWN is recorded; the event always goes on to
			// View.onTouchEvent.
			if (paramMotionEvent.getPointerCount() == 1) {
				switch (paramMotionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
	
					x = paramMotionEvent.getX();
					y = paramMotionEvent.getY();
					Log.i("MyImage", "  MyImage====== ACTION_DOWN KEYCODE_DPAD_RIGHT" + " x" + x + "y:"+ y);
	
	
	
				}
			}
	
	
			return super.onTouchEvent(paramMotionEvent);
	
	
	
		}
	

}
