/*
 * Draws a recording progress bar over a translucent background. For each clip in the manager's
 * list it draws a green segment whose width is duration times that clip's per-pixel rate, and it
 * leaves a 4 px gap after each segment. While the state is START, a live segment with a white dot
 * grows from the end of the stored segments by the time elapsed between frames. onDraw ends by
 * invalidating itself, so it redraws every frame. Two calls to removeProgress first mark the last
 * segment red and then remove it during the next draw.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.callavex.R;
import com.callavex.common.util.ListUtils;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 视频录制时间控制条
 *
 */
public class ProgressView extends View {

	private Paint paint;
	private Paint progressPaint;// 拍摄进度条颜色画笔
	private Paint firstPaint;// 进度条白点画笔
	private Paint threePaint;// 三镜头画笔
	private Paint breakPaint;// 分镜头画笔
	private Paint lastPaint;// 最后一段红色画笔

	/**
	 * This is replaced from the manager on every draw, so a list given to updateList is used only
	 * until the next onDraw.
	 */
	private LinkedList<MovieMediaItem> movieItemList;

	// 白色宽度
	private float whiteLeftWidth = 4.0f;
	// 分镜头宽度
	private float breakWidth = 4.0f;
	// 背景框的top
	float prg_bg_top = 0;
	// 背景框的height
	float prg_bg_height = 0;
	// 进度
	float green_bg_top = 0;
	// 进度height
	float green_bg_height = 0;
	// 三镜头top坐标
	float three_bg_top = 0;
	// 三镜头height
	float three_bg_height = 0;
	// 白色点left坐标
	float white_bg_left = 0;
	// 白色点top坐标
	float white_bg_top = 0;
	// 白点图片
	Bitmap bitmapWhite;
	// 源宽度
	private int sourceWidth;
	// 当前状态
	private volatile State currentState = State.PAUSE;
	private boolean isVisible = true;
	/**
	 * View回调删除状态
	 */
	private DeleteCallback deleteCallback;
	private Context mContext;

	// 当前增加的宽
	private float countWidth = 0;
	/**
	 * This is the width in pixels of the live segment; it builds up across frames while the state
	 * is START and is reset to 0 on PAUSE.
	 */
	private float perProgress = 0;
	/**
	 * This holds the time of the previous draw; the next frame measures its elapsed time from
	 * here.
	 */
	private long initTime = 0;
	private float perPixel = 0.00f;
	private float mPixel = 0.00f;
	/**
	 * This is the delete step: 0 means none, 1 paints the last segment red, and 2 removes that
	 * segment on the next draw and resets to 0.
	 */
	private int ifFirst = 0;
	private final String TAG = "ProgressView";

	public ProgressView(Context context) {
		super(context);
		this.mContext = context;
		init(mContext);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		/* 初始化尺寸 */
		init(mContext);

	}

	/**
	 * @param context
	 * @description 初始化控件尺寸
	 */
	private void init(Context context) {

		prg_bg_top = context.getResources().getDimension(R.dimen.progress_bg_top);
		prg_bg_height = context.getResources().getDimension(R.dimen.progress_bg_height);

		green_bg_top = context.getResources().getDimension(R.dimen.progress_green_top);
		green_bg_height = context.getResources().getDimension(R.dimen.progress_green_height);

		three_bg_top = context.getResources().getDimension(R.dimen.progress_three_top);
		three_bg_height = context.getResources().getDimension(R.dimen.progress_three_height);

		white_bg_left = context.getResources().getDimension(R.dimen.progress_white_left);
		white_bg_top = context.getResources().getDimension(R.dimen.progress_white_top);

		bitmapWhite = CreateImage(context, R.drawable.video_recorder_white_point);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		threePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		breakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#80000000"));

		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(Color.parseColor("#00b45a"));

		threePaint.setStyle(Paint.Style.FILL);
		threePaint.setColor(Color.parseColor("#A68F81"));

		breakPaint.setStyle(Paint.Style.FILL);
		breakPaint.setColor(Color.parseColor("#000000"));

		lastPaint.setStyle(Paint.Style.FILL);
		lastPaint.setColor(Color.parseColor("#FF0000"));
	}

	/**
	 * 构建Bitmap对象
	 * 
	 * @param context
	 * @param resourcesId
	 * @return
	 */
	public final Bitmap CreateImage(Context context, int resourcesId) {
		Bitmap map = BitmapFactory.decodeResource(context.getResources(),
				resourcesId);
		return map;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This is the spec size, not the final measured width. It also places the fixed divider at
		// sourceWidth / 90, using integer division, times 3.2; for example, 1000 gives 11 × 3.2 =
		// 35.2 px.
		sourceWidth = MeasureSpec.getSize(widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/* 绘制背景 */
		canvas.drawRect(0, prg_bg_top, sourceWidth, prg_bg_height, paint);
		movieItemList = MovieItemManager.getInstance().getMovieItemList();
		long currentTime = System.currentTimeMillis();
		// The width is summed again from the list on each frame, so it starts from zero here.
		countWidth = 0;
		if (!ListUtils.isEmpty(movieItemList)) {
			Iterator<MovieMediaItem> iterator = movieItemList.listIterator();
			while (iterator.hasNext()) {

				MovieMediaItem movieMediaItem = iterator.next();
				/* 当前长度 */
				long duration = movieMediaItem.getDuration();
				/* 当前像素点宽度 */
				perPixel = movieMediaItem.getPerPixel();
				// For example, a clip of 2000 ms at 0.1 px/ms spans 0–200 and its gap runs to 204,
				// where the next clip starts. A red overlay covers both the segment and its gap.
				float leftx = countWidth;
				/* 累加宽度 */
				countWidth += (float) duration * perPixel;
				/* 绘制当前宽度 */
				canvas.drawRect(leftx, green_bg_top, countWidth, getMeasuredHeight()
						- green_bg_height, progressPaint);
				/* 增加分镜头宽度 */
				countWidth += breakWidth;
				// Delete handling applies only to the last item. Removing it through the iterator
				// keeps the loop valid, and the callback fires only when one was supplied;
				// otherwise ifFirst stays at 2.
				if (movieMediaItem == movieItemList.getLast()
						&& ifFirst == 1) {
					/* 最后一个,并且点击了删除按钮 */
					canvas.drawRect(leftx, green_bg_top, countWidth, getMeasuredHeight()
							- green_bg_height, lastPaint);
				} else if (movieMediaItem == movieItemList.getLast()
						&& ifFirst == 2) {
					/* 删除最后一段 */
					if (deleteCallback != null) {
						/* 改变状态 */
						ifFirst = 0;
						/* 从集合中移除当前 */
						iterator.remove();
						/* 并且回调 */
						deleteCallback.onSuccess();
					}
				}

			}
		}

		/* 进度白点随之变化 */
		if (currentState == State.START) {
			// The live segment starts right after the last stored segment's gap.
			float startProgressWidth = countWidth;
			/* 开始拍摄 */
			long lastTime = currentTime - initTime;
			float pixel = MovieItemManager.getInstance().getPerPixel(sourceWidth);
			// For example, 16 ms since the last frame at 0.05 px/ms adds 0.8 px to the live width.
			perProgress = perProgress + (float) lastTime * pixel;
			canvas.drawRect(startProgressWidth, green_bg_top,
					startProgressWidth + perProgress,
					getMeasuredHeight() - green_bg_height, progressPaint);
            /* 画白点 */
			canvas.drawBitmap(bitmapWhite, startProgressWidth + perProgress-1,
					getMeasuredHeight() - bitmapWhite.getHeight()
                            - white_bg_top, firstPaint);
		}

		/* 暂停时清零 */
		if (currentState == State.PAUSE) {
			// Clearing the width on pause makes the next recording segment start empty. initTime
			// is still updated on every frame, so the first START frame measures its time from the
			// previous draw.
			perProgress = 0;
		}

		/* 记录本次绘制时间 */
		initTime = System.currentTimeMillis();

		/* 画三镜头分割线 */
		canvas.drawRect((sourceWidth / 90 * 3.2f), three_bg_top,
				(sourceWidth / 90 * 3.2f) + whiteLeftWidth, prg_bg_height,
				threePaint);

		invalidate();
	}

	/* 设置拍摄状态 */
	public void setCurrentState(State currentState) {
		this.currentState = currentState;
	}

	/**
	 * 回删进度条
	 * 
	 * @param deleteCallback
	 */
	public void removeProgress(DeleteCallback deleteCallback) {
		this.deleteCallback = deleteCallback;
		/* 重绘 */
		if (ifFirst++ == 1) {
			invalidate();
		}
		if (ifFirst == 2) {
			if (deleteCallback != null) {
				invalidate();
			}
		}
	}

	/**
	 * @description 重置进度
	 */
	public void resetProgress() {
		// This clears any pending mark or removal; the next frame draws the last segment green
		// again.
		ifFirst = 0;
	}

	/**
	 ** 获取当前删除状态
	 */
	public int getState() {
		return ifFirst;
	}

	/**
	 * @description 跟新集合
	 */
	public void updateList(@SuppressWarnings("rawtypes") LinkedList list){
		this.movieItemList = list;
	}
	/* 状态枚举 */
	public enum State {

		START(1), PAUSE(2);

		private int mIntValue;

		State(int intValue) {
			mIntValue = intValue;
		}

		int getIntValue() {
			return mIntValue;
		}

		/**
		 * Any unknown value falls back to PAUSE. For example, 1 gives START, and 2 or 3 give
		 * PAUSE.
		 */
		static State mapIntToValue(final int stateInt) {
			for (State value : State.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}
			return PAUSE;
		}
	}

	/* 删除的回调 */
	public interface DeleteCallback {
		/**
		 * This is called from within onDraw, right after the last item has been removed from the
		 * list.
		 */
		public void onSuccess();
	}
}
