/*
 * Shows VideoView thumbnails in a HorizontalListView and keeps one highlighted selection. The
 * selected position is stored under the key "current" in curSelectedMap, and the highlighted view
 * also carries the tag "selected". A tap clears the previous highlight, marks the tapped view,
 * stores its position and calls notifyDataSetChanged so that getView recolors every row. setData
 * supplies both the rows and the play image that a tap hides.
 */
package com.callavex.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.callavex.R;
import com.callavex.video.ui.HorizontalListView;
import com.callavex.video.vo.VideoView;

import java.util.HashMap;
import java.util.List;

public class VideoGalleryAdapter extends BaseAdapter {

    /**
     * 日志标签
     */
    private static final String TAG = "VideoGalleryAdapter";

    private ImageView imgPlay;
    private List<VideoView> videoRows;

    private Context mContext;
    private HorizontalListView listView;
    /**
     * Holds at most one entry, "current", which is the adapter position of the selected thumbnail;
     * if it is absent, nothing is selected.
     */
    private HashMap<String, Integer> curSelectedMap = new HashMap<String, Integer>();
    /**
     * Static, so the last selected view looked up is shared across all instances.
     */
    private static View selectedView = null;

    public VideoGalleryAdapter(Context context, HorizontalListView listView) {
        super();
        this.mContext = context;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return videoRows.size();
    }

    @Override
    public Object getItem(int position) {
        return videoRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<VideoView> videoRows, ImageView imgPlay) {
        this.videoRows = videoRows;
        this.imgPlay = imgPlay;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Hold hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.video_gallery_item, null);
            hold = new Hold();
            hold.videoThumb = (ImageView) convertView
                    .findViewById(R.id.iv_video_gallery_item);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }
        VideoView rowItem = videoRows.get(position);
        hold.videoThumb.setImageBitmap(rowItem.getThumbitMap());
        // Recolors on every bind. For example, after a tap on position 2 the map holds 2, so row 2
        // gets the gallery_text_next color and every other row, recycled ones included, is reset
        // to opaque black 0xff000000.
        if (curSelectedMap.get("current") != null
                && curSelectedMap.get("current") == position) {
            hold.videoThumb.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.gallery_text_next));
        } else {
            hold.videoThumb.setBackgroundColor(0xff000000);
        }

        hold.videoThumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imgPlay.setVisibility(View.INVISIBLE);
                // First tries the view still tagged "selected"; if found, its highlight and tag
                // are cleared and the stored position is removed.
                selectedView = listView.findViewWithTag("selected");
                if (selectedView != null) {
                    selectedView.setBackgroundColor(0xff000000);
                    selectedView.setTag("");
                    curSelectedMap.remove("current");
                } else if (selectedView == null
                        && curSelectedMap.get("current") != null) {
                    // If no view carries the tag but a position is stored, that number is passed
                    // to getChildAt, and the first child of the returned group, if any, is reset
                    // to black.
                    ViewGroup group = (ViewGroup) listView
                            .getChildAt(curSelectedMap.get("current"));
                    if (group != null)
                        group.getChildAt(0).setBackgroundColor(0xff000000);
                }
                v.setBackgroundColor(mContext.getResources().getColor(
                        R.color.gallery_text_next));
                v.setTag("selected");// 重新给当前选项设置标记
                curSelectedMap.put("current", position);
                // Triggers a rebind so getView applies the colors from the updated map.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class Hold {
        ImageView videoThumb;
    }

}
