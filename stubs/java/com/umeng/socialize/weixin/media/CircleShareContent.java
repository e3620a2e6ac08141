package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng social SDK's CircleShareContent (not served by any registry): the
 * content of a share to WeChat Moments.
 */
public class CircleShareContent extends BaseShareContent {
}
