package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK's BaseShareContent (not served by any registry): the text,
 * title, image and link of a share to one platform.
 */
public abstract class BaseShareContent implements UMediaObject {
	private String content;
	private String title;
	private String targetUrl;
	private UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + title + ": " + content + " " + targetUrl + " "
				+ image + "]";
	}
}
