package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Facebook SDK 3's FacebookDialog (not served by any registry): a share dialog shown
 * by the Facebook app. That app is not installed here, so present() starts nothing and its
 * pending call gets no result.
 */
public class FacebookDialog {
	private final int requestCode;
	private final String link;

	private FacebookDialog(int requestCode, String link) {
		this.requestCode = requestCode;
		this.link = link;
	}

	/** Starts the dialog; its result comes back to onActivityResult under the request code. */
	public PendingCall present() {
		Log.w("FacebookDialog", "The Facebook app is not installed; not sharing " + link);
		return new PendingCall(requestCode);
	}

	/** Builds a dialog that shares a link. */
	public static class ShareDialogBuilder {
		private String link;
		private int requestCode;

		public ShareDialogBuilder(Activity activity) {
		}

		/** Shown by the Facebook app only. */
		public ShareDialogBuilder setApplicationName(String applicationName) {
			return this;
		}

		/** Shown by the Facebook app only. */
		public ShareDialogBuilder setPicture(String picture) {
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		/** Shown by the Facebook app only. */
		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public ShareDialogBuilder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(requestCode, link);
		}
	}

	/** A dialog started and waiting for its result. */
	public static class PendingCall {
		private final int requestCode;

		public PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	/** Hears of a dialog's result. */
	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}
}
