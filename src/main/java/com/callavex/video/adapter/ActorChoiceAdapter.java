/*
 * Lists chosen friends as rows of a rounded avatar and a nickname. setData swaps in the caller's
 * list and refreshes. getView reuses recycled rows through a Holder stored in the row's tag, then
 * sets the nickname and hands the avatar URL and the shared display options to the Universal Image
 * Loader singleton, which loads asynchronously into the row's ImageView.
 */
package com.callavex.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.callavex.R;
import com.callavex.video.vo.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选人员: the people chosen in the actor picker, each as avatar and nickname, in the order they
 * were chosen.
 */
public class ActorChoiceAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts empty, so getCount works before setData.
     */
    private List<Friend> list = new ArrayList<Friend>();
    private final DisplayImageOptions options;

    public ActorChoiceAdapter(Context context) {
        mContext = context;
        // Built once and shared by all rows: stub and error drawables, memory and disk caching,
        // exact scaling, RGB_565 (2 bytes a pixel instead of 4 for ARGB_8888) and corners rounded
        // by 10 px.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.imageloader_error)
                .showStubImage(R.drawable.imageloader_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    /**
     * 装载数据: the list is shown as it is, not copied.
     */
    public void setData(List<Friend> list) {
        // Null is turned into an empty list so getCount and getView never hit a null.
        this.list = list == null ? new ArrayList<Friend>() : list;
        notifyDataSetChanged();
    }

    public List<Friend> getData() {
        // Returns the adapter's own list; changes made through it show only after
        // notifyDataSetChanged.
        return list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_actor_choice_item, parent, false);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_video_actor_choice_icon);
            holder.nick = (TextView) convertView.findViewById(R.id.tv_video_actor_choice_nick);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its Holder in the tag, sparing the findViewById lookups.
            holder = (Holder) convertView.getTag();
        }
        Friend friend = list.get(position);
        holder.nick.setText(friend.getNick());
        // The loader is given the same ImageView for a recycled row, so the row ends up showing
        // this friend's icon.
        ImageLoader.getInstance().displayImage(friend.getIcon(), holder.icon, options);
        return convertView;
    }

    private static class Holder {
        ImageView icon;
        TextView nick;
    }
}
