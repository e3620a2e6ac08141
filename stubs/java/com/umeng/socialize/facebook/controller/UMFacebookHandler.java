package com.umeng.socialize.facebook.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's UMFacebookHandler (not served by any registry): sharing to
 * Facebook as the given post type.
 */
public class UMFacebookHandler extends UMSsoHandler {

	/** How the share is posted. */
	public enum PostType {
		PHOTO
	}

	public UMFacebookHandler(Activity activity, PostType postType) {
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.FACEBOOK;
	}
}
