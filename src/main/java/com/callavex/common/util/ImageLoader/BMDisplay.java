/*
 * Loads a URL into an ImageView through the shared Universal Image Loader with one fixed set of
 * options, and relays each loading stage to an optional listener; the library itself puts the
 * placeholder, error or loaded image into the view.
 */
package com.callavex.common.util.ImageLoader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.callavex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 用Universal Image Loader加载网络图片，并把各阶段转给ImageLoaderListenerAdapter。
 * The listener decides what the view finally shows (callers round the bitmap themselves).
 */
public class BMDisplay implements IBMDisplay {

	/**
	 * Shared by every call: a placeholder while loading, the error image on failure or an empty
	 * URI, memory and disk caching, and RGB_565 decoding, which takes two bytes per pixel instead
	 * of four and drops transparency.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.imageloader_default)
			.showImageOnFail(R.drawable.imageloader_error)
			.showImageForEmptyUri(R.drawable.imageloader_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	public void display(String url, ImageView imgView, final ImageLoaderListenerAdapter listener) {
		// The shared ImageLoader must already be initialised with a configuration, or the library
		// throws; a null listener is allowed because each callback checks it.
		ImageLoader.getInstance().displayImage(url, imgView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (listener != null) {
					listener.onLoadingStarted(imageUri, view);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (listener != null) {
					listener.onLoadingFailed(imageUri, view, failReason);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (listener != null) {
					listener.onLoadingComplete(imageUri, view, loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (listener != null) {
					listener.onLoadingCancelled(imageUri, view);
				}
			}
		});
	}
}
