package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): makes the IWXAPI of
 * an app id.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI();
	}

	private static class WXAPI implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			// Only the WeChat app, which is not here, would keep the id.
			return appId != null && appId.length() > 0;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getExtras() == null
					|| !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
				return false;
			}
			handler.onResp(new BaseResp(intent.getExtras()));
			return true;
		}
	}
}
