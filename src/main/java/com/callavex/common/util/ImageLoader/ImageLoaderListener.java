/*
 * Abstract callbacks for the four outcomes of an image load: start, failure with a Universal Image
 * Loader FailReason, completion with the bitmap, and cancellation.
 */
package com.callavex.common.util.ImageLoader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public abstract class ImageLoaderListener {


    /**
     * These abstract methods have package access, so only subclasses inside this package can
     * implement them.
     */
    abstract void onLoadingStarted(String imageUri, View view);

    abstract void onLoadingFailed(String imageUri, View view, FailReason failReason);

    abstract void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    abstract void onLoadingCancelled(String imageUri, View view);

}
