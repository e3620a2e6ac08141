package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Umeng social SDK's UMImage (not served by any registry): an image to share,
 * given by URL or by a local file, with the link that it leads to.
 */
public class UMImage implements UMediaObject {
	private final String image;
	private String targetUrl;

	public UMImage(Context context, String imageUrl) {
		this.image = imageUrl;
	}

	public UMImage(Context context, File file) {
		this.image = file == null ? null : file.getAbsolutePath();
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	@Override
	public String toString() {
		return "UMImage[" + image + " -> " + targetUrl + "]";
	}
}
