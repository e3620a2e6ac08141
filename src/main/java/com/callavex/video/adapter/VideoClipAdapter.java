/*
 * Shows a list of bitmaps, one ImageView each, from a list that setData replaces by reference
 * before refreshing.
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

/**
 * 剪辑缩略图: the frames of the clip being trimmed, in time order, one per item.
 */
public class VideoClipAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty, so the adapter shows nothing before setData.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public VideoClipAdapter(Context context) {
        mContext = context;
    }

    /**
     * 装载数据
     */
    public void setData(ArrayList<Bitmap> bitmaps) {
        // The caller's list is kept, not copied; null becomes an empty list.
        this.bitmaps = bitmaps == null ? new ArrayList<Bitmap>() : bitmaps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and only its bitmap changes; the root of video_clip_item
        // must be an ImageView because both paths cast to it.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.video_clip_item, parent, false);
        }
        image.setImageBitmap(bitmaps.get(position));
        return image;
    }
}
