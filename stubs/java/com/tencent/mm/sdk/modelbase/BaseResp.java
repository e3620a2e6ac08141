package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's BaseResp (not served by any registry): WeChat's answer to a
 * request of the app (e.g. a share), read from the extras of the Intent that delivers it:
 * EXTRA_ERR_CODE (int: 0 done, -2 cancelled by the user, other negatives failed), EXTRA_ERR_STR
 * (String) and EXTRA_TYPE (int, the kind of request answered).
 */
public class BaseResp {
	public static final String EXTRA_ERR_CODE = "errCode";
	public static final String EXTRA_ERR_STR = "errStr";
	public static final String EXTRA_TYPE = "type";

	public int errCode;
	public String errStr;
	private final int type;

	public BaseResp(Bundle extras) {
		errCode = extras.getInt(EXTRA_ERR_CODE);
		errStr = extras.getString(EXTRA_ERR_STR);
		type = extras.getInt(EXTRA_TYPE);
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "BaseResp[type=" + type + ", errCode=" + errCode + ", errStr=" + errStr + "]";
	}
}
