/*
 * BMDisplay.display forwards started, failed, complete and cancelled events from Universal Image
 * Loader to these methods, which do nothing unless a subclass overrides them.
 */
package com.callavex.common.util.ImageLoader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * ImageLoaderListener的空实现，调用者只覆写需要的方法。
 */
public class ImageLoaderListenerAdapter extends ImageLoaderListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
