/*
 * Bottom popup with three text items that all report to the one click listener the caller passes
 * in. It fills the width, wraps its height, takes focus, animates with AnimBottom and has a
 * transparent background so touches outside its panel can be caught.
 */
package com.callavex.common.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callavex.R;

@SuppressWarnings("deprecation")
public class SelectPop extends PopupWindow {
	private View popView;
	private TextView selectTake;
	private TextView selectPicture;
	private TextView selectCancel;

	/**
	 * init must run before setListener, which uses the views it finds.
	 */
	public SelectPop(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.select_pop_layout, null);
		// 设置按钮监听
		init(popView);
		setListener(itemsOnClick);
		setContentView(popView);
		setPopupWindow(popView);

	}

	private void init(View popView) {
		selectPicture = (TextView) popView.findViewById(R.id.select_picture);
		selectTake = (TextView) popView.findViewById(R.id.select_take);
		selectCancel = (TextView) popView.findViewById(R.id.select_cancel);
	}

	private void setListener(View.OnClickListener itemsOnClick) {
		selectPicture.setOnClickListener(itemsOnClick);
		selectTake.setOnClickListener(itemsOnClick);
		selectCancel.setOnClickListener(itemsOnClick);
	}

	private void setPopupWindow(final View popView) {
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// The top of the R.id.pop view, in popView coordinates, marks the panel edge: a finger
		// lifted above it closes the popup. Returning true marks each touch that reaches this
		// listener as handled.
		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = popView.findViewById(R.id.pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					// 如果点击位置在控件外部，则销毁
					dismiss();
				}
				return true;
			}
		});
	}

}
