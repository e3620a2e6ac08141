/*
 * Adapts an in-memory list of bitmaps to a list of plain image items, one ImageView per bitmap.
 */
package com.callavex.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.callavex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面候选: frames offered as the video's cover. The publish screen shows its candidates through
 * HBitmapLinearLayout instead, so this list stays empty there.
 */
public class CoverAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Never reassigned, so getCount always reads this same list.
     */
    private final List<Bitmap> covers = new ArrayList<Bitmap>();

    public CoverAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return covers.size();
    }

    @Override
    public Object getItem(int position) {
        return covers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both the recycled view and the inflated layout are cast to ImageView, so the root of
        // video_cover_item must be an ImageView or this throws.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.video_cover_item, parent, false);
        }
        image.setImageBitmap(covers.get(position));
        return image;
    }
}
