package com.callavex.video1.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开的列表: a ListView that shows all its rows at full height, for use inside a ScrollView (the
 * ScrollView does the scrolling).
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
