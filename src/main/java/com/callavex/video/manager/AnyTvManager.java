/*
 * Keeps one shared anyTv object, created on the first getInstance call and returned unchanged by
 * every later call.
 */
package com.callavex.video.manager;

import com.anyTv.www.anyTv;

public class AnyTvManager {
    private final static String TAG = "AnyTvManager";
    private static anyTv uniqueInstance = null;

    private AnyTvManager() {
    }

    public static anyTv getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new anyTv();
        }
        return uniqueInstance;
    }
}
