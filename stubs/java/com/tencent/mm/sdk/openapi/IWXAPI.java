package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's IWXAPI (not served by any registry): the app's link to WeChat.
 */
public interface IWXAPI {
	/** Registers the app id with WeChat; true when done. */
	boolean registerApp(String appId);

	/**
	 * Hands the answer in intent (see BaseResp for its extras) to handler.onResp; false, and no
	 * call, when intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
