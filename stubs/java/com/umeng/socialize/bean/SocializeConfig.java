package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK's SocializeConfig (not served by any registry): one
 * configuration shared by every service. It holds whether the SDK shows its own toasts and the
 * SSO handlers that were added; the platform list only shaped the SDK's own share board, which
 * the app never opens.
 */
public class SocializeConfig {
	private static final SocializeConfig CONFIG = new SocializeConfig();

	private boolean showToast = true;
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	/** The SDK shows no toast of its own for share results. */
	public void closeToast() {
		showToast = false;
	}

	/** The SDK shows its own toast for share results again. */
	public void openToast() {
		showToast = true;
	}

	public boolean isShowToast() {
		return showToast;
	}

	/** Adds the handler in the place of an earlier one for the same platform. */
	public void setSsoHandler(UMSsoHandler handler) {
		synchronized (ssoHandlers) {
			for (int i = ssoHandlers.size() - 1; i >= 0; i--) {
				if (ssoHandlers.get(i).getPlatform() == handler.getPlatform()) {
					ssoHandlers.remove(i);
				}
			}
			ssoHandlers.add(handler);
		}
	}

	/** The handler added last for platform, or null. */
	public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		synchronized (ssoHandlers) {
			for (int i = ssoHandlers.size() - 1; i >= 0; i--) {
				if (ssoHandlers.get(i).getPlatform() == platform) {
					return ssoHandlers.get(i);
				}
			}
		}
		return null;
	}

	/** Only the share board listed the platforms; nothing else reads them. */
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	/** Only the share board listed the platforms; nothing else reads them. */
	public void supportAppPlatform(Activity activity, SHARE_MEDIA platform, String name, boolean support) {
	}
}
