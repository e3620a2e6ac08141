package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's QZoneShareContent (not served by any registry): the content of a
 * share to QZone.
 */
public class QZoneShareContent extends BaseShareContent {
}
