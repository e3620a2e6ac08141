package com.callavex.video1.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callavex.R;

/**
 * 封面选择条: a row of frame thumbnails. Tapping one makes it the cover: the cover ImageView given to
 * setFocus shows it and carries its index as an Integer tag (-1 until a frame is tapped).
 */
public class HBitmapLinearLayout extends LinearLayout {

    private ImageView mCover;
    private int mSelected = -1;

    public HBitmapLinearLayout(Context context) {
        super(context);
    }

    public HBitmapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置封面控件: the view that shows the chosen frame; it is tagged -1, no frame chosen.
     */
    public void setFocus(ImageView cover) {
        mCover = cover;
        mCover.setTag(Integer.valueOf(-1));
    }

    /**
     * 添加缩略图: appends a frame the user may tap to choose it as the cover.
     */
    public void addView(final Bitmap bitmap) {
        final int index = getChildCount();
        ImageView thumb = new ImageView(getContext());
        thumb.setAdjustViewBounds(true);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pad = (int) (2 * getResources().getDisplayMetrics().density);
        thumb.setPadding(pad, pad, pad, pad);
        thumb.setImageBitmap(bitmap);
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index, bitmap);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = pad;
        addView(thumb, params);
    }

    private void select(int index, Bitmap bitmap) {
        if (mSelected >= 0 && mSelected < getChildCount()) {
            getChildAt(mSelected).setBackgroundColor(0);
        }
        mSelected = index;
        getChildAt(index).setBackgroundColor(getResources().getColor(R.color.gallery_text_next));
        if (mCover != null) {
            mCover.setTag(Integer.valueOf(index));
            mCover.setImageBitmap(bitmap);
        }
    }
}
