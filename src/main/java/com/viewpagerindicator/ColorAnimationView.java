/*
 * A plain View subclass with the three standard constructors, so it can be created from code or
 * inflated from XML with or without a default style. It adds no drawing or behaviour of its own.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorAnimationView extends View {

    public ColorAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorAnimationView(Context context) {
        super(context);
    }

}
