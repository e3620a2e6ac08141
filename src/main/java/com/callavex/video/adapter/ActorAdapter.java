/*
 * Binds a list of Friend records to rows of the video_publish_actors_item layout, showing each
 * friend's nickname and a rounded avatar loaded through the shared Universal Image Loader
 * instance. Call setData after constructing the adapter and before the list asks for rows, because
 * getCount, getItem and getView read that list directly. getView reuses row views through a
 * ViewHolder kept in the row's tag. circleImageView starts the asynchronous avatar load, and its
 * listener fades a picture in only the first time that URI finishes loading.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.callavex.R;
import com.callavex.video.vo.Friend;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActorAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Static, so every ActorAdapter shares it. It holds the URIs whose fade-in has already run,
     * wrapped in a synchronized list so that contains and add calls from different loading
     * listeners do not interleave.
     */
    public final static List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());
    /**
     * Set only through setData; calling getCount before setData throws NullPointerException.
     */
    private List<Friend> list;
    private Context mContext;

    private DisplayImageOptions options;

    /**
     * 构造函数
     * 
     * @param context
     */
    public ActorAdapter(Context context) {

        mContext = context;
        initImageLoader();
    }

    /**
     * 装载数据
     * 
     * @param list
     */
    public void setData(List<Friend> list) {
        this.list = list;
    }

    public int getCount() {
        return list.size();

    }

    public Object getItem(int item) {
        return list.get(item);
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in a ViewHolder stored as the tag. Recycled rows fetch that holder
        // instead of searching the view tree again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.video_publish_actors_item, null);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.tv_publish_actor_icon);
            viewHolder.tv = (TextView) convertView
                    .findViewById(R.id.tv_publish_actor_nick);
            viewHolder.imgLine = (ImageView) convertView
                    .findViewById(R.id.ll_publish_actor_line);

            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.tv_publish_actor_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Hides the separator line under the last row only. With four friends, position 3 gives 3
        // + 1 == 4, so its line turns INVISIBLE. Positions 0 to 2 set it back to VISIBLE, which a
        // recycled row needs because it may still be hidden.
        if ((postion + 1) == list.size()) {
            viewHolder.imgLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.imgLine.setVisibility(View.VISIBLE);
        }
        Friend f = list.get(postion);
        // Stores the friend's follow uid on the nickname view, so code holding that view can tell
        // which friend the row shows.
        viewHolder.tv.setTag(f.getFollowUid());
        circleImageView(f.getIcon(), viewHolder.icon);
        viewHolder.tv.setText(f.getNick());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView tv;
        ImageView imgLine;

        ImageView icon;
    }

    private void initImageLoader() {
        // Shared options for every avatar: an error drawable, a loading stub, memory and disc
        // caching, exact scaling, RGB_565 bitmaps and corners rounded with radius 10.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.imageloader_error)
                .showStubImage(R.drawable.imageloader_default)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    private void circleImageView(final String imgs, final ImageView img) {
        imageLoader.displayImage(imgs, img, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                            Bitmap loadedImage) {
                        // Only a non-null bitmap gets center-crop scaling and the one-time 500 ms
                        // fade. On a miss in displayedImages the URI is recorded, so later rows
                        // showing the same avatar appear without the animation.
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            boolean firstDisplay = !displayedImages
                                    .contains(imageUri);
                            if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(
                                        (ImageView) view, 500);
                                displayedImages.add(imageUri);
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                        failReason.getCause();
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

    }

}
