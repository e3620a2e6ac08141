/*
 * Keeps one shared Toast so repeated messages replace the one showing instead of queuing. Before
 * reuse, reflection reads the toast's private mContext field. The same context updates its text;
 * any other context cancels it and creates a new one. Both overloads follow this path.
 */
package com.callavex.common.util;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtil {
	/**
	 * Constant true, so showToastTest always forwards.
	 */
	private static final boolean isShow = true;

	/**
	 * The most recently created toast, shared by all callers.
	 */
	private static Toast toast = null;

	/**
	 * Show toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		if (toast != null) {

			try {
				Field declaredFields = Toast.class
						.getDeclaredField("mContext");
				declaredFields.setAccessible(true);
				Object mContext = declaredFields.get(toast);
				// context.equals means the caller's context must not be null.
				if (mContext != null && context.equals(mContext)) {
					toast.setText(msg);
					toast.show();
				} else {
					toast.cancel();
					toast = Toast.makeText(context, msg,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (Exception e) {
				
				// If reading mContext fails, the stack trace is printed and no toast is shown.
				e.printStackTrace();
			}
		} else {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Show toast
	 * 
	 * @param context
	 * @param msgResId
	 */
	public static void showToast(Context context, int msgResId) {
		if (toast != null) {
			try {
				Field declaredFields = Toast.class
						.getDeclaredField("mContext");
				declaredFields.setAccessible(true);
				Object mContext = declaredFields.get(toast);
				if (mContext != null && context.equals(mContext)) {
					toast.setText(msgResId);
					toast.show();
				} else {
					toast.cancel();
					toast = Toast.makeText(context, msgResId,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		} else {
			toast = Toast.makeText(context, msgResId, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	
	public static void showToastTest(Context context, String msg) {
		if (isShow) {
			showToast(context, msg);
		}
	}


}
