/*
 * Bottom-anchored share menu popup: the constructor inflates the share_popup_window layout, looks
 * up its share rows and cancel text, routes every one of them to the single click listener the
 * caller supplies, then sizes and styles the window. Because one listener receives all nine views,
 * the caller must tell them apart by view id. Touches released on the area above the pop_view
 * panel close the window.
 */
package com.callavex.common.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.R;

/** 
 *	自定义的popupwindow
 */
public class SharePopupWindow extends PopupWindow {

	private RelativeLayout sina,weixin,copy,tencent,douban,qqFriend,xiCircle,report;
	private TextView cancel;
	private View popView;
	/**
	 * init must run before setListener, since setListener dereferences the fields init fills;
	 * calling them in the other order would throw a NullPointerException.
	 */
	public SharePopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.share_popup_window, null);
		init(popView);
		setListener(itemsOnClick);
		this.setContentView(popView); // 设置弹出窗口的View
		setPopupWindow(popView);
	}

	private void init(View popView){
		this.sina = (RelativeLayout) popView.findViewById(R.id.sina_share);
		this.weixin = (RelativeLayout) popView.findViewById(R.id.weixin_share);
		this.xiCircle = (RelativeLayout) popView.findViewById(R.id.wxcircle_share);
		this.qqFriend = (RelativeLayout) popView.findViewById(R.id.qq_friend_share);
		this.tencent = (RelativeLayout) popView.findViewById(R.id.tencent_share);
		this.douban = (RelativeLayout) popView.findViewById(R.id.douban_share);
		this.copy = (RelativeLayout) popView.findViewById(R.id.copy_share);
		this.report = (RelativeLayout) popView.findViewById(R.id.report_share);
		this.cancel = (TextView) popView.findViewById(R.id.cancel_share);
	}

	/**
	 * 为各分享项设置点击监听
	 * @param itemsOnClick 事件监听
	 */
	private void setListener(View.OnClickListener itemsOnClick){
		sina.setOnClickListener(itemsOnClick);
		weixin.setOnClickListener(itemsOnClick);
		xiCircle.setOnClickListener(itemsOnClick);
		qqFriend.setOnClickListener(itemsOnClick);
		tencent.setOnClickListener(itemsOnClick);
		douban.setOnClickListener(itemsOnClick);
		copy.setOnClickListener(itemsOnClick);
		report.setOnClickListener(itemsOnClick);
		cancel.setOnClickListener(itemsOnClick);
	}

	private void setPopupWindow(final View popView) {
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		this.setBackgroundDrawable(dw);

		// 点击弹出框上方的区域时关闭
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event y is relative to popView, so it is compared with the top of the
				// pop_view child inside it; e.g. with that top at 300 px, releasing at y = 120
				// dismisses while releasing at y = 450 does not.
				int height = popView.findViewById(R.id.pop_view).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				// Returning true consumes every touch on popView, including those that do not
				// dismiss.
				return true;
			}
		});
	}
}
