/*
 * Reports each release of the back key that reaches this text field ahead of the input method to
 * one replaceable listener, then passes the key on to the default handling whether or not a
 * listener is set.
 */
package com.callavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 能得知输入结束（软键盘被返回键收起）的输入框，页面借此把为键盘上移的布局移回原位。
 */
public class MyEditext extends EditText {

	/**
	 * 输入结束的回调
	 */
	public interface MyFinishComposingListener {
		void finishComposing();
	}

	private MyFinishComposingListener listener;

	public MyEditext(Context context) {
		super(context);
	}

	public MyEditext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMyFinishComposingListener(MyFinishComposingListener listener) {
		this.listener = listener;
	}

	/**
	 * 软键盘显示时按返回键，先收到这里
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release is reported, so one press of back gives one callback, not one for the
		// down event and another for the up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& listener != null) {
			listener.finishComposing();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
