package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's DoubanShareContent (not served by any registry): the
 * content of a share to Douban, made with its image.
 */
public class DoubanShareContent extends BaseShareContent {

	public DoubanShareContent(UMImage image) {
		setShareImage(image);
	}
}
