/*
 * Forwards each display call to a BMDisplay that is created on the first call and reused for every
 * later call on the same proxy.
 */
package com.callavex.common.util.ImageLoader;

import android.widget.ImageView;

/**
 * BMDisplay的代理，首次显示时才创建BMDisplay
 */
public class BMDisplayProxy implements IBMDisplay {

    private BMDisplay bmDisplay = null;

    public void BMDisplayProxy() {
    }

    @Override
    public void display(String url, ImageView imgView, ImageLoaderListenerAdapter listener) {

        if (bmDisplay == null) {
            bmDisplay = new BMDisplay();
        }
        bmDisplay.display(url, imgView, listener);
    }

}
