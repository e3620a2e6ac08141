/*
 * Process-wide static counters for shares, likes and comments, plus the WeChat app ID constant.
 */
package com.callavex.common.share;

public class Constant {
	public static int shareCount = 0;
	public static int likeCount = 0;
	public static int commentCount = 0;
	/*在微信开放平台注册的app的appID,通过微信分享需要使用到,去开放平台申请一个就可以了.*/
	public static final String WXAPPID = "YOUR_WX_APP_ID";

}
