package com.callavex.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中的转圈提示，盖在当前页面上。
 * The second constructor argument is the colour behind the spinner (0 or Color.TRANSPARENT for
 * none). While showing, taps and back are ignored unless isClick(true) was called.
 */
public class MyProgress {

	private Context context;
	private Dialog dialog;

	public MyProgress(Context context) {
		this(context, 0);
	}

	public MyProgress(Context context, int backgroundColor) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout root = new FrameLayout(context);
		ProgressBar bar = new ProgressBar(context);
		root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		dialog.setContentView(root);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示；页面已关闭或已在显示时不做任何事
	 */
	public void start() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (!dialog.isShowing()) {
			try {
				dialog.show();
			} catch (RuntimeException e) {
				// A context without a window (an application context) cannot show a dialog.
				MLog.e("MyProgress", "show failed", e);
			}
		}
	}

	/**
	 * 隐藏
	 */
	public void stop() {
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				MLog.e("MyProgress", "dismiss failed", e);
			}
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * @param click true：可以按返回键或点击外部关闭
	 */
	public void isClick(boolean click) {
		dialog.setCancelable(click);
		dialog.setCanceledOnTouchOutside(click);
	}
}
