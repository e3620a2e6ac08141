/*
 * Subclasses GestureDetector without changing any behaviour; the constructor only forwards the
 * context and listener.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.view.GestureDetector;

public class ClipGestureDetector   extends GestureDetector{

	public ClipGestureDetector(Context context, OnGestureListener listener) {
		super(context, listener);
	}

}
