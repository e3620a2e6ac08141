package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social SDK's UMWXHandler (not served by any registry): sharing to a
 * WeChat friend, or to WeChat Moments after setToCircle(true), with the app's WeChat id.
 */
public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;

	/** The WeChat app id only mattered to the WeChat app, which is not here. */
	public UMWXHandler(Context context, String appId) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public SHARE_MEDIA getPlatform() {
		return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}
