/*
 * A Handler-driven runnable steps through the drawables. Each step advances the image index, flips
 * which of the two ImageViews is active, raises that view, fades it in and starts a random
 * zoom-and-pan on it. setKBBackground resets the state and starts the run, while attaching and
 * detaching cancel and reschedule the runnable.
 */
package com.callavex.view.other.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * 个人主页的背景：依次显示给定的图片，每张缓慢地放大、平移，换图时淡入淡出，播完最后一张后停在那张上。
 * Two stacked ImageViews take turns; the one coming in fades in on top of the other. The run is
 * finite: after the last picture the view stays still.
 */
public class KenBurnsView extends FrameLayout {

	private static final int SWAP_MS = 8000;// 每张图显示的时间
	private static final int FADE_MS = 1000;// 淡入淡出的时间
	private static final float MAX_SCALE = 1.3f;

	private final Handler handler = new Handler();
	private final Random random = new Random();
	private ImageView[] imageViews;
	private Drawable[] drawables;
	private int activeView = -1;// 正在显示的 ImageView，-1 为尚未显示
	private int drawableIndex = -1;// 正在显示的图片

	private final Runnable swapRunnable = new Runnable() {
		@Override
		public void run() {
			swapImage();
			// Reposts only while images remain: with three drawables the run shows indices 0, 1
			// and 2, then stops; a single drawable is shown once with no repost.
			if (drawableIndex < drawables.length - 1) {
				handler.postDelayed(this, SWAP_MS);
			}
		}
	};

	public KenBurnsView(Context context) {
		this(context, null);
	}

	public KenBurnsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		imageViews = new ImageView[2];
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i] = new ImageView(context);
			imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(imageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 设置背景图并从第一张开始播放。
	 */
	public void setKBBackground(Drawable[] drawables) {
		// Cancelling first keeps a pending step from running against the new array; the -1 resets
		// make the next step show drawable 0 in ImageView 0.
		handler.removeCallbacks(swapRunnable);
		this.drawables = drawables;
		activeView = -1;
		drawableIndex = -1;
		if (drawables != null && drawables.length > 0) {
			handler.post(swapRunnable);
		}
	}

	/**
	 * 以资源 id 设置背景图。
	 */
	public void setKBBackground(int[] resIds) {
		Drawable[] drawables = new Drawable[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			drawables[i] = getResources().getDrawable(resIds[i]);
		}
		setKBBackground(drawables);
	}

	private void swapImage() {
		drawableIndex = (drawableIndex + 1) % drawables.length;
		// Starting from -1 this yields 0, then alternates 1, 0, 1.
		activeView = activeView == 0 ? 1 : 0;
		ImageView in = imageViews[activeView];
		in.setImageDrawable(drawables[drawableIndex]);
		// Moves the incoming view above the outgoing one, which keeps its image at full alpha
		// underneath while the fade runs.
		in.bringToFront();
		ObjectAnimator.ofFloat(in, "alpha", 0f, 1f).setDuration(FADE_MS).start();
		animateKenBurns(in);
	}

	/**
	 * 从原大小缓慢放大并向随机方向平移，平移不超过放大后多出的边缘，画面始终铺满。
	 */
	private void animateKenBurns(ImageView view) {
		float scale = 1f + random.nextFloat() * (MAX_SCALE - 1f);
		// Panning at most width*(scale-1)/2 each way keeps the image, scaled about its centre,
		// over the edges: width 1000 and scale 1.2 allow dx up to ±100. Before layout, getWidth()
		// is 0, so only the zoom moves.
		float dx = (random.nextFloat() * 2f - 1f) * getWidth() * (scale - 1f) / 2f;
		float dy = (random.nextFloat() * 2f - 1f) * getHeight() * (scale - 1f) / 2f;
		// Each view is reused every other step, so its earlier animation is cancelled and its
		// transform reset before the new one starts.
		view.animate().cancel();
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.setTranslationX(0f);
		view.setTranslationY(0f);
		// Lasting SWAP_MS + FADE_MS, the motion continues through the whole fade of the next
		// image.
		view.animate().scaleX(scale).scaleY(scale).translationX(dx).translationY(dy)
				.setDuration(SWAP_MS + FADE_MS).setInterpolator(new LinearInterpolator()).start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (drawables != null && drawableIndex < drawables.length - 1) {
			handler.removeCallbacks(swapRunnable);
			// Reattaching restarts the interval: immediately if nothing has been shown yet,
			// otherwise after a full SWAP_MS, not the time that was left.
			handler.postDelayed(swapRunnable, activeView == -1 ? 0 : SWAP_MS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(swapRunnable);
		super.onDetachedFromWindow();
	}
}
