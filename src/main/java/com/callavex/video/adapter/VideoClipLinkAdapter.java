/*
 * Shows a list of Bitmap thumbnails in rows of the video_cliplink_item layout, and tapping any
 * thumbnail hides the play image passed to setData. setData must run before the list is shown,
 * since getCount and getView read the bitmap list directly.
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
import com.callavex.video.service.ClipThread;

import java.util.ArrayList;

public class VideoClipLinkAdapter extends BaseAdapter {
    private Context mContext;
    private ImageView imgPlay;
    private ArrayList<Bitmap> bitmaps;
    private ClipThread clipThread;

    public VideoClipLinkAdapter(Context context) {
        super();
        this.mContext = context;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setData(ArrayList<Bitmap> bitmaps, ClipThread clipThread,
            ImageView imgPlay) {
        this.bitmaps = bitmaps;
        this.clipThread = clipThread;
        this.imgPlay = imgPlay;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Hold hold;
        // Inflates the row once and keeps its ImageView in a Hold stored as the tag; recycled rows
        // reuse it and only get a new bitmap and listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.video_cliplink_item, null);
            hold = new Hold();
            hold.videoThumb = (ImageView) convertView
                    .findViewById(R.id.iv_video_cliplink_item);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }
        Bitmap bitmap = bitmaps.get(position);
        hold.videoThumb.setImageBitmap(bitmap);
        // A new listener is set on each bind; it only hides imgPlay and does not depend on the
        // position.
        hold.videoThumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                imgPlay.setVisibility(View.INVISIBLE);

            }
        });
        return convertView;
    }

    public class Hold {
        ImageView videoThumb;
    }

}
