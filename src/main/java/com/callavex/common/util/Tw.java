package com.callavex.common.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Caps input at count length units, with ASCII counting half a unit, and toggles view between
 * visible and gone as text appears or empties.
 */
public class Tw implements TextWatcher {
	private EditText editText;
	private CharSequence currentText;
	private int editStart;
	private int editEnd;
	private int count;
	private boolean flag = true;
	private Context context;
	private String toastContent;
	private View view;

	/**
	 * 
	 * @param editText
	 * @param count
	 * @param context
	 * @param toastContent
	 *            toastContent==null 表示不提示内容过长
	 * @param view
	 *            view==null 表示没有清除文字
	 */
	public Tw(EditText editText, int count, Context context,
			String toastContent, View view) {
		this.editText = editText;
		this.count = count;
		this.context = context;
		this.toastContent = toastContent;
		this.view = view;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editText != null) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// On reaching the limit the character before the cursor is dropped and the cursor kept.
			// The deletion fires this watcher again, so trimming repeats until under count. The toast
			// appears once per watcher, since flag is never reset.
			if (calculateLength(currentText.toString()) >= count) {
				if (flag && toastContent != null) {
					flag = false;
					Toast.makeText(context, toastContent, Toast.LENGTH_LONG)
							.show();
				}
				int end = editStart > 0 ? editStart : s.length();
				s.delete(end - 1, end);
				MLog.d("contentEt.length()",	editText.length() + "");
			}
			
			MLog.d("contentEt.length()", editText.length() + "");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs before afterTextChanged, which reads currentText.
		this.currentText = s;// 保存当前EditText的内容

		if (view != null) {
			if (currentText.length() > 0) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	// ASCII 字符计半个长度，其余字符计一个长度
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}
}
