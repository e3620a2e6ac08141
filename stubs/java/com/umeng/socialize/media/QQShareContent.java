package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's QQShareContent (not served by any registry): the content of a
 * share to QQ.
 */
public class QQShareContent extends BaseShareContent {
}
