package com.callavex.video.service;

import android.content.Context;

/**
 * The YUV renderer of the clip-link screen; it draws exactly like the preview's
 * {@link com.callavex.video.ui.GLRender}.
 */
public class GLRender extends com.callavex.video.ui.GLRender {

    public GLRender(Context context) {
        super(context);
    }
}
