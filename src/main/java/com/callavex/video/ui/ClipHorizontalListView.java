package com.callavex.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 剪辑缩略图条: the thumbnail strip under the trim timeline. Its items share its width evenly, so
 * item i covers the i-th equal part of the clip and the strip never scrolls.
 */
public class ClipHorizontalListView extends HorizontalListView {

    public ClipHorizontalListView(Context context) {
        super(context);
    }

    public ClipHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getChildWidthSpec(View child, int availableWidth) {
        int count = getChildCount();
        // Rounded so that the widths together fill the strip exactly
        int index = indexOfChild(child);
        int width = availableWidth * (index + 1) / count - availableWidth * index / count;
        return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    }
}
