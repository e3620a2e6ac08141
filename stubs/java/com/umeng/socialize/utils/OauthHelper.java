package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's OauthHelper (not served by any registry): remembers, per
 * platform, the account id and token of the last OAuth sign-in in SharedPreferences, until
 * remove forgets it.
 */
public class OauthHelper {
	private static final String PREFS = "umeng_socialize_oauth";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Kept by the social service when an OAuth sign-in completes. */
	public static void saveAccount(Context context, SHARE_MEDIA platform, String usid, String token) {
		prefs(context).edit()
				.putString(platform.name() + "_usid", usid)
				.putString(platform.name() + "_token", token)
				.commit();
	}

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return getUsid(context, platform) != null;
	}

	/** The account id of the platform, or null when not signed in. */
	public static String getUsid(Context context, SHARE_MEDIA platform) {
		return prefs(context).getString(platform.name() + "_usid", null);
	}

	/** The access token of the platform, or null when not signed in. */
	public static String getAccessToken(Context context, SHARE_MEDIA platform) {
		return prefs(context).getString(platform.name() + "_token", null);
	}

	/** Forgets the sign-in of the platform. */
	public static void remove(Context context, SHARE_MEDIA platform) {
		prefs(context).edit()
				.remove(platform.name() + "_usid")
				.remove(platform.name() + "_token")
				.commit();
	}
}
