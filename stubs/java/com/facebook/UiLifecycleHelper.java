package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for Facebook SDK 3's UiLifecycleHelper (not served by any registry): follows an
 * Activity's life for Facebook. It makes sure there is an active Session, and hands the result of
 * a tracked dialog call to a FacebookDialog.Callback (RESULT_OK: onComplete, else onError).
 */
public class UiLifecycleHelper {
	private static final String PENDING_REQUEST_CODE = "com.facebook.UiLifecycleHelper.pendingRequestCode";

	private final Activity activity;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(PENDING_REQUEST_CODE)) {
			pendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(PENDING_REQUEST_CODE));
		}
	}

	/** The session changes only through openActiveSession, whose own callback hears of it. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (pendingCall != null) {
			outState.putInt(PENDING_REQUEST_CODE, pendingCall.getRequestCode());
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || call.getRequestCode() != requestCode) {
			return;
		}
		pendingCall = null;
		Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (callback == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, extras);
		} else {
			callback.onError(call, new Exception("Facebook dialog ended with result " + resultCode), extras);
		}
	}
}
