package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's UMediaObject (not served by any registry): what the social
 * service can be given to share (an image or a platform's share content).
 */
public interface UMediaObject {
}
