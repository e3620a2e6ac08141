package com.callavex.common.util.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时的进度框，同一时间只显示一个。
 * Only an Activity context can show it; other contexts are ignored.
 */
public class PromptManager {

	private static ProgressDialog dialog;

	private PromptManager() {
	}

	public static void showProgressDialog(Context context) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("请稍候…");
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (RuntimeException e) {
				// The activity that owned the dialog is already gone.
			}
			dialog = null;
		}
	}
}
