package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's UMQQSsoHandler (not served by any registry): QQ single
 * sign-on and sharing with the app's QQ id and key.
 */
public class UMQQSsoHandler extends UMSsoHandler {
	/** The QQ id and key only mattered to the QQ app, which is not here. */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.QQ;
	}
}
