package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook SDK 3's Session (not served by any registry): a Facebook sign-in. The
 * Facebook app, which signs in, is not installed here, so opening a session fails
 * (CLOSED_LOGIN_FAILED) and isOpened stays false.
 */
public class Session {
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	/** The session in use, or null before one is made. */
	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new active session and opens it; callback hears of the result on the main thread.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			final StatusCallback callback) {
		final Session session = new Session(activity);
		setActiveSession(session);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.state = SessionState.CLOSED_LOGIN_FAILED;
				if (callback != null) {
					callback.call(session, session.state,
							new IllegalStateException("The Facebook app is not installed"));
				}
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/**
	 * Hands on the result of the sign-in screen; true when it was this session's. No sign-in
	 * screen is ever started here, so none is.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Hears of changes of a session's state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
