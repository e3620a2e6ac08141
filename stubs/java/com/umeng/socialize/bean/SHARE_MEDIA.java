package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (not served by any registry): the platforms
 * that the app shares to and signs in with.
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, DOUBAN, RENREN, FACEBOOK, TWITTER
}
