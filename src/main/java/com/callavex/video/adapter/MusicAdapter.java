/*
 * Shows each music choice as an image and a name. setData replaces the list by reference and
 * refreshes, while getView reuses rows through a Holder kept in the row's tag and fills them from
 * the item at that position.
 */
package com.callavex.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.video.vo.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 配乐列表: the music choices of the edit screen, each as picture and name.
 */
public class MusicAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty, so getCount is 0 until setData.
     */
    private List<Music> list = new ArrayList<Music>();

    public MusicAdapter(Context context) {
        mContext = context;
    }

    /**
     * 装载数据
     */
    public void setData(List<Music> list) {
        // A null list becomes an empty one, so the list is never null.
        this.list = list == null ? new ArrayList<Music>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_music_item, parent, false);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_video_music_item);
            holder.name = (TextView) convertView.findViewById(R.id.tv_video_music_item);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its Holder, so no findViewById is needed.
            holder = (Holder) convertView.getTag();
        }
        Music music = list.get(position);
        // The picture is a drawable already held by the item; nothing is loaded here.
        holder.image.setImageDrawable(music.getLocalDra());
        holder.name.setText(music.getName());
        return convertView;
    }

    private static class Holder {
        ImageView image;
        TextView name;
    }
}
