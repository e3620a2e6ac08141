package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK's UMSsoHandler (not served by any registry): the common part
 * of the single-sign-on and WeChat handlers, which are kept in the shared SocializeConfig.
 */
public abstract class UMSsoHandler {

	/** The platform this handler signs in with or shares to. */
	public abstract SHARE_MEDIA getPlatform();

	/** Adds this handler to the shared configuration. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * Hands on the result of the platform's sign-in screen. The stand-in signs in without such a
	 * screen, so there is nothing to finish here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
