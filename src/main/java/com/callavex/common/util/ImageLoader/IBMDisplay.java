/*
 * Declares the single image display operation that BMDisplayProxy forwards to BMDisplay.
 */
package com.callavex.common.util.ImageLoader;

import android.widget.ImageView;

public interface IBMDisplay {


    public void display(String url, ImageView imgView, ImageLoaderListenerAdapter listener);

}
