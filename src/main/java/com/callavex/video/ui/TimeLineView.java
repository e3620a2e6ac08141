/*
 * Draws a trim bar for a video: two handle icons mark a start and an end position on a track
 * spanning the middle 60% of the view's width (20% to 80%), with a highlighted rectangle between
 * them and the start and end seconds printed beside each handle. Horizontal drags move whichever
 * handle lies on the touched side of their midpoint. computeLeft and computeRight keep the handles
 * on the track and at least minLength pixels apart, convert pixel positions to milliseconds of the
 * total duration held in text, and push the new edge to the attached CoverView. When the finger
 * lifts, the start and end times are posted to the handler as a STOPPLAY message. setScreenWidth,
 * setLineRect, setCoverView and setHandler must be called before measuring, drawing or touch
 * handling read the fields they fill.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.callavex.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeLineView extends View {
	private static final String TAG = "TimeLineView";
	private Paint linePaint = new Paint();// 中间线的画笔
	private Paint backLinePaint = new Paint();// 背景线的画笔
	private Rect backLineRect = new Rect();// 背景线
	/**
	 * Extra height below the icon that is reserved for the track; onMeasure adds it to the icon
	 * height.
	 */
	private int lineHeight = 20;// 控件高度
	private int lineWidth = 0;// 控件当前显示宽度
	private int lineRight = 0;// 中间线(结束)的X坐标
	private int lineLeft = 0;// 中间线(开始)的X坐标
	private Paint textPaint = new Paint();// 时间的画笔
	private Paint startTextPaint = new Paint();// 时间的画笔
	/**
	 * Total clip duration in ms; every pixel-to-time conversion scales by it, and 0 makes
	 * countMinLength fall back to a fixed gap.
	 */
	private int text = 0;// 中间线当前所代表视频的播放时长
	private String showTime = "1's";// 第一次显示的时长
	private Rect textBound = new Rect();
	private Bitmap icon;
	private int startAxleTime = 0;// 起始线对应的时间
	private int axleTime = 0;// 中间线满足的总时长
	private Handler mHandler;// 向父控件传值用Handle对象
	private HashMap<String, String> map = new HashMap<String, String>();
	private CoverView cv;
	/**
	 * Selects the minimum trim span: 3500 ms while true, 1900 ms once false; countMinLength and
	 * both time computations read it.
	 */
	private boolean isFirst = true;// 前次细剪是否切割过
	private Rect lineRect;// 中间线
	private Rect focusArea = new Rect();// 焦点区域
	private Rect focusLeftArea = new Rect();// 左边焦点区域
	private Rect focusRightArea = new Rect();// 右边焦点区域
	// 测量出的宽度
	int measuredWidth;
	// 从左向右计算的长度
	int uxl;
	// 最短剪切长度
	int minLength;
	/**
	 * The only width source: onMeasure ignores the measure specs and takes this value, so
	 * setScreenWidth must run before the first layout pass.
	 */
	private int disWidth;// 该控件的宽度
	private float x = 0;
	/**
	 * Replaced in the constructor by the system's scaled touch slop.
	 */
	private int mTouchSlop = 10;// 是否移动的阀值
	private boolean isDraged = false;// 是否移动控件
	public final static int STOPPLAY = 5;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The icon must be loaded before onMeasure, which sizes the view from its height.
		testSetIcon();
		drawLine();
		// 获取自定义View当中，可以处理滑动的距离
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// Being clickable makes super.onTouchEvent return true on ACTION_DOWN, so the view keeps
		// receiving the MOVE and UP events of the gesture.
		setClickable(true);

	}

	public void drawLine() {
		linePaint.setColor(getResources()
				.getColor(R.color.gallery_text_next));
		backLinePaint.setColor(getResources().getColor(
				R.color.video_gallery_cut_font));

		textPaint.setColor(getResources().getColor(
				R.color.video_gallery_cut_font));
		textPaint.setTextSize(25);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);

		startTextPaint.setColor(getResources().getColor(
				R.color.video_gallery_cut_font));
		startTextPaint.setTextSize(25);
		startTextPaint.setAntiAlias(true);
		startTextPaint.setDither(true);

		textPaint.getTextBounds(getAxleTime() / 1000 + "'s", 0,
				(getAxleTime() / 1000 + "'s").length(), textBound);
		// onDraw measures each label again before drawing it.
		startTextPaint.getTextBounds(getStartAxleTime() / 1000 + "'s", 0,
				(getStartAxleTime() / 1000 + "'s").length(), textBound);
	}

	/**
	 * Resets the selection to the whole track for a clip of endTime ms. computeLeft(0) does
	 * nothing, because zero steps are ignored. computeRight, given a step of 80% of the width,
	 * drives the right handle to the right clamp, so computeTime overwrites axleTime from that
	 * position and the CoverView edge is updated. The assignments after it then pin both handles
	 * and lineRect at 20% and 80%. lineRect must already be set.
	 */
	public void redraw(int endTime) {
		drawLine();
		computeLeft(0);
		setStartAxleTime(0);
		setAxleTime(endTime);
		countMinLength();
		computeRight((int) (disWidth * 0.8));
		setLineLeft((int) (disWidth * 0.2));
		setLineRight((int) (disWidth * 0.8));
		lineRect.left = (int) (disWidth * 0.2);
		lineRect.right = (int) (disWidth * 0.8);
		invalidate();
	}

	/**
	 * 发送数据到Handle
	 * 
	 * @param handle
	 * @param info
	 */
	public void sendMsgToHandle(Handler handle, int iType,
			Map<String, String> info) {
		// Copies every map entry into the message Bundle as a string; a null map sends an empty
		// Bundle. handle must not be null, so setHandler has to be called before the first touch
		// release.
		Message threadMsg = handle.obtainMessage();
		threadMsg.what = iType;
		Bundle threadbundle = new Bundle();
		threadbundle.clear();
		if (info != null) {
			Iterator iter = info.keySet().iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				threadbundle.putString(obj.toString(), info.get(obj));
			}
		}
		threadMsg.setData(threadbundle);
		handle.sendMessage(threadMsg);
	}

	/**
	 * 测量控件大小并初始化背景线
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置空间大小
		int height = icon.getHeight() + lineHeight;
		// measuredWidth mirrors disWidth, not the parent's spec; the height leaves lineHeight (20
		// px) under the icon for the track.
		measuredWidth = disWidth;
		lineWidth = measuredWidth;
		setMeasuredDimension(lineWidth, height);
		// The track is 15 px tall, starts 5 px below the icon and spans 20% to 80% of the width,
		// the same range the handles are clamped to.
		backLineRect.set((int) (measuredWidth * 0.2), icon.getHeight() + 5,
				(int) (measuredWidth * 0.8), icon.getHeight() + 20);

		// uxl is the x position of time 0; computeTime and computeStartTime measure from it over a
		// 60%-width span.
		uxl = (int) (measuredWidth * 0.2);
		countMinLength();
	}

	/**
	 * 设置中间线(开始)的X坐标
	 * 
	 * @param lineLeft
	 */
	public void setLineLeft(int lineLeft) {
		this.lineLeft = lineLeft;
	}

	/**
	 * 获取中间线(开始)的X坐标
	 * 
	 * @return lineLeft
	 */
	public int getLineLeft() {
		return this.lineLeft;
	}

	/**
	 * 设置中间线(结束)的X坐标
	 * 
	 * @param lineRight
	 */
	public void setLineRight(int lineRight) {
		this.lineRight = lineRight;
	}

	/**
	 * 获取中间线(结束)的X坐标
	 * 
	 * @return lineRight
	 */
	public int getLineRight() {
		return this.lineRight;
	}

	/**
	 * 中间线
	 * 
	 * @param lineRect
	 */
	public void setLineRect(Rect lineRect) {
		this.lineRect = lineRect;
	}

	/**
	 * 中间线
	 * 
	 * @return lineRect
	 */
	public Rect getLineRect() {
		return this.lineRect;
	}

	/**
	 * 计算最小拖动长度
	 */
	public void countMinLength() {
		// minLength is the pixel gap that matches the minimum trim time: track width × minimum ms
		// ÷ total ms. Example: width 1000 gives a 600 px track; with text 60000 and isFirst set
		// this is 600 × 3500 / 60000 = 35 px, otherwise 600 × 1900 / 60000 = 19 px.
		if (getText() != 0) {
			if (getIsFirst()) {
				minLength = (int) (measuredWidth * 0.6)
						* 3500 / getText();
			} else {
				minLength = (int) (measuredWidth * 0.6)
						* 1900 / getText();
			}
		} else {
			minLength = 12;
		}
		// Keeps the gap between 12 px and the whole track. The upper bound is reached when the
		// clip is shorter than the minimum time, which pins both handles to the track ends.
		if (minLength < 12) {
			minLength = 12;
		}
		if (minLength > (int) (measuredWidth * 0.6)) {
			minLength = (int) (measuredWidth * 0.6);
		}
	}

	/**
	 * 设置该控件的宽度
	 * 
	 * @param disWidth
	 *            屏幕宽度
	 */
	public void setScreenWidth(int disWidth) {
		this.disWidth = disWidth;
	}

	/**
	 * 是否经过切割
	 * 
	 * @return isFirst
	 */
	public boolean getIsFirst() {
		return isFirst;
	}

	/**
	 * 设置是否经过切割
	 */
	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * 设置中间线当前所代表视频的播放时长
	 * 
	 * @param text
	 */
	public void setText(int text) {
		this.text = text;
	}

	/**
	 * 获取中间线当前所代表视频的播放时长
	 * 
	 * @return text
	 */
	public int getText() {
		return this.text;
	}

	/**
	 * 中间线对应的时间
	 * 
	 * @return 中间线对应的时间
	 */
	public int getAxleTime() {
		return axleTime;
	}

	/**
	 * 中间线对应的时间
	 * 
	 * @param axleTime
	 *            中间线对应的时间
	 */
	public void setAxleTime(int axleTime) {
		this.axleTime = axleTime;
	}

	/**
	 * 起始线对应的时间
	 * 
	 * @return 起始线对应的时间
	 */
	public int getStartAxleTime() {
		return startAxleTime;
	}

	/**
	 * 起始线对应的时间
	 * 
	 * @param startAxleTime
	 *            起始线对应的时间
	 */
	public void setStartAxleTime(int startAxleTime) {
		this.startAxleTime = startAxleTime;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 设置遮罩层对象
	 * 
	 * @param coverView
	 */
	public void setCoverView(CoverView coverView) {
		cv = coverView;
	}

	/**
	 * 计算中间线(结束)的X坐标
	 * 
	 * @param dx
	 */
	public void computeRight(float dx) {
		// 拖动右边
		if (dx != 0) {
			// Float.valueOf(...).intValue() truncates toward zero. The handle is first kept
			// minLength px past the left handle; the 80% clamp runs second and wins if both apply.
			setLineRight(Float.valueOf(getLineRight() + dx).intValue());
			if (getLineRight() < getLineLeft() + minLength) {
				setLineRight(getLineLeft() + minLength);
			}
			if (getLineRight() > (int) (measuredWidth * 0.8)) {
				setLineRight((int) (measuredWidth * 0.8));
			}
			computeTime(getLineRight());
			focusLeftArea.left = getLineRight() - 80;
			focusLeftArea.right = getLineRight() + icon.getWidth() + 80;
			// lineRect keeps its own edge: it is shifted by the same step and clamped to the same
			// limits as the handle, not copied from it.
			lineRect.right = Float.valueOf(lineRect.right + dx).intValue();

			if (lineRect.right > (int) (measuredWidth * 0.8)) {
				lineRect.right = (int) (measuredWidth * 0.8);

			}
			if (lineRect.right < getLineLeft() + minLength) {
				lineRect.right = getLineLeft() + minLength;
			}
			// The CoverView receives the clamped bar edge together with minLength.
			cv.updateCoverArea(minLength, lineRect.right);
		}
	}

	/**
	 * 计算中间线(开始)的X坐标
	 * 
	 * @param dx
	 */
	public void computeLeft(float dx) {
		// 拖动左边
		if (dx != 0) {
			// Mirrors computeRight: the left handle is held at or right of 20% of the width and at
			// least minLength px before the right handle, and the second clamp wins.
			setLineLeft(Float.valueOf(getLineLeft() + dx).intValue());
			if (getLineLeft() < (int) (measuredWidth * 0.2)) {
				setLineLeft((int) (measuredWidth * 0.2));
			}
			if (getLineLeft() > getLineRight() - minLength) {
				setLineLeft(getLineRight() - minLength);
			}
			computeStartTime(getLineLeft());
			lineRect.left = Float.valueOf(lineRect.left + dx).intValue();

			if (lineRect.left > getLineRight() - minLength) {
				lineRect.left = getLineRight() - minLength;

			}
			if (lineRect.left < (int) (measuredWidth * 0.2)) {
				lineRect.left = (int) (measuredWidth * 0.2);
			}
			cv.updateStartCoverArea(minLength, lineRect.left);
		}
	}

	/*
	 * 根据坐标移动时间(结束)
	 */
	public void computeTime(int ux) {
		// Maps x linearly onto the duration: with measuredWidth 1000 (uxl 200, span 600) and text
		// 60000, an ux of 500 gives ratio 0.5, so 30000 ms. The result is then held between the
		// minimum trim time and text; a clip shorter than the minimum ends at text, because that
		// clamp runs last.
		float ratio = (float) (ux - uxl)
				/ (int) (measuredWidth * 0.6);
		axleTime = Float.valueOf(getText() * ratio).intValue();
		int minTime = 0;
		if (getIsFirst()) {
			minTime = 3500;
		} else {
			minTime = 1900;
		}
		if (axleTime < minTime) {
			axleTime = minTime;
		}
		if (axleTime > getText()) {
			axleTime = getText();
		}
	}

	/*
	 * 根据坐标移动时间(开始)
	 */
	public void computeStartTime(int ux) {
		float ratio = (float) (ux - uxl)
				/ (int) (measuredWidth * 0.6);
		startAxleTime = Float.valueOf(getText() * ratio).intValue();
		int minTime = 0;
		if (getIsFirst()) {
			minTime = 3500;
		} else {
			minTime = 1900;
		}
		// The upper bound runs first and the lower bound second: with text 60000 and isFirst set,
		// the start can be no later than 56500 ms, and a clip shorter than the minimum ends up at
		// 0.
		if (startAxleTime > getText() - minTime) {
			startAxleTime = getText() - minTime;
		}
		if (startAxleTime < 0) {
			startAxleTime = 0;
		}
	}

	/**
	 * 加载左右切剪的图标
	 * 
	 * @param bitmap
	 */
	public void setIconBitmap(Bitmap bitmap) {
		this.icon = bitmap;
	}

	private void testSetIcon() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				(R.drawable.video_gallery_cut));
		setIconBitmap(bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Each handle icon is centred horizontally on its x position and drawn from the top of the
		// view.
		canvas.drawBitmap(icon, getLineLeft() - (icon.getWidth() / 2), 0,
				linePaint);
		canvas.drawBitmap(icon, getLineRight() - (icon.getWidth() / 2), 0,
				linePaint);
		startTextPaint.getTextBounds(getStartAxleTime() / 1000 + "'s", 0,
				(getStartAxleTime() / 1000 + "'s").length(), textBound);
		// The start label sits just left of the left handle's icon, with its baseline placed so
		// the text is vertically centred on the icon; seconds are whole numbers from integer
		// division.
		canvas.drawText(getStartAxleTime() / 1000 + "'s", getLineLeft()
				- textBound.width() - (icon.getWidth() / 2), icon.getHeight()
				/ 2 + textBound.height() / 2, startTextPaint);
		// The end label never shows less than 1, so any end time below 2000 ms reads 1's, and 3500
		// reads 3's.
		String endLabel = (getAxleTime() / 1000 > 1 ? getAxleTime() / 1000 : 1)
				+ "'s";
		textPaint.getTextBounds(endLabel, 0, endLabel.length(), textBound);
		canvas.drawText(endLabel,
				getLineRight() - textBound.width() - (icon.getWidth() / 2),
				icon.getHeight() / 2 + textBound.height() / 2, textPaint);

		// The track is drawn first so that the selected bar paints over it.
		canvas.drawRect(backLineRect, backLinePaint);

		// 绘制中间线
		canvas.drawRect(lineRect, linePaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getActionMasked strips the pointer index, so secondary-pointer events match the cases
		// below.
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		// Lifting a second finger, or a cancelled gesture, ends the drag without notifying the
		// handler.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			isDraged = false;
			break;
		case MotionEvent.ACTION_UP:
			isDraged = false;
			long firstTime = 0;
			long secondTime = System.currentTimeMillis();
			long interval = 1000;
			// 延迟1秒后发送停止播放的消息
			if (secondTime - firstTime <= interval) {
				Timer delayTimer = new Timer();
				TimerTask delayTimerTask = new TimerTask() {
					public void run() {
						map.clear();
						map.put("alxeTime", getAxleTime() + "");
						map.put("startAxleTime", getStartAxleTime() + "");
						sendMsgToHandle(mHandler, STOPPLAY, map);
					};
				};
				delayTimer.schedule(delayTimerTask, interval);
				break;
			}

			// Posts the current end and start times as decimal ms strings under STOPPLAY; the
			// receiver must read the end time under the key spelled alxeTime.
			map.clear();
			map.put("alxeTime", getAxleTime() + "");
			map.put("startAxleTime", getStartAxleTime() + "");
			sendMsgToHandle(mHandler, STOPPLAY, map);

			break;
		case MotionEvent.ACTION_MOVE:
			float tx = event.getX();
			event.getY();
			event.getRawX();
			// 是否移动
			if (!isDraged) {
				// dx is measured from x, which still holds the down position, so small moves add
				// up until they pass the touch slop; before that no handle moves.
				float dx = tx - x;
				/**
				 * 是否拖动
				 */
				if (Math.abs(dx) > mTouchSlop) {
					isDraged = true;
				}

				// The side is chosen from x against the midpoint between the handles: left of it
				// moves the start, right of it moves the end. Touches outside 20% to 80% of
				// disWidth, or exactly on the midpoint, move nothing.
				if (isDraged) {
					// 在临界区滑动后
					if (x < (getLineLeft() + getLineRight()) / 2
							&& x > disWidth * 0.2) {
						computeLeft(dx);
					}
					if (x > (getLineLeft() + getLineRight()) / 2
							&& x < disWidth * 0.8) {
						computeRight(dx);
					}
					// Resetting x makes each later dx a per-event step rather than the total
					// distance from the down point.
					x = event.getX();
					((View) (View) getParent().getParent()).invalidate();
					invalidate();
				}
			} else {
				// Once dragging, every move applies its step at once, by the same side rule.
				float dx = tx - x;
				if (x < (getLineLeft() + getLineRight()) / 2
						&& x > disWidth * 0.2) {
					computeLeft(dx);
				}
				if (x > (getLineLeft() + getLineRight()) / 2
						&& x < disWidth * 0.8) {
					computeRight(dx);
				}
				x = event.getX();
				((View) (View) getParent().getParent()).invalidate();
				invalidate();
				invalidate(0, 0, 1024, getMeasuredHeight());
			}
			break;

		}

		return super.onTouchEvent(event);

	}

}
