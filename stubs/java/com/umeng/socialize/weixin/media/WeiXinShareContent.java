package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng social SDK's WeiXinShareContent (not served by any registry): the
 * content of a share to a WeChat friend.
 */
public class WeiXinShareContent extends BaseShareContent {
}
