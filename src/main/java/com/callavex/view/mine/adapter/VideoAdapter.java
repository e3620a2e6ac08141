/*
 * Binds a list of Video records to rows of the listview_item_find layout, reusing inflated rows
 * through a ViewHolder kept as the row's tag. Each getView call sets the publish time, play count,
 * director or uploader nick, title and actors, then has the shared ImageLoader load the cover into
 * the row image with memory and disk caching. A static list of shown URIs, common to every
 * instance, lets each cover fade in only on its first load. Image views from inflated rows are
 * kept in rowImages so cancelAllTasks can stop their loads. The constructor casts the activity to
 * BaseActivity, so callers must pass one.
 */
package com.callavex.view.mine.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.view.mine.vo.Video;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private static String TAG = VideoAdapter.class.getSimpleName();

    /**
     * Static and shared across instances. URIs are only ever added, so the list keeps growing, and
     * contains scans it linearly.
     */
    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * This is the library singleton, so its caches and tasks are shared with all other loader
     * users.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private BaseActivity mActivity;
    private List<Video> dataList;
    private LayoutInflater inflater;
    /**
     * Package-private and reassigned on every getView call. It tracks only the last bound row.
     */
    ViewHolder holder;
    /**
     * Filled only when a row is inflated and never cleared, so it holds one image view per
     * inflated row.
     */
    private final List<ImageView> rowImages = new LinkedList<ImageView>();

    static class ViewHolder {
        public ImageView img;
        public TextView upTime_tv;
        public TextView count_tv;

        public TextView director; // 导演或上传昵称
        public TextView title;
        public TextView actors; // N位演员

        public RelativeLayout rl_actors;
        public LinearLayout ll_quote;
    }

    public VideoAdapter(Activity activity, List<Video> dataList) {
        // Throws ClassCastException for any Activity that is not a BaseActivity.
        this.mActivity = (BaseActivity) activity;
        this.dataList = dataList;
        this.inflater = mActivity.getLayoutInflater();
        initImageLoader();
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4. A rounding radius of 0 keeps the corners
     * square.
     */
    private void initImageLoader() {
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.imageloader_error)
                .showStubImage(R.drawable.imageloader_default)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Child views are looked up once per inflated row and stored in the tag; recycled rows
        // take them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_find, parent, false);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.iv);
            // Runs only for newly inflated rows, so each image view is recorded once.
            rowImages.add(holder.img);
            holder.upTime_tv = (TextView) convertView
                    .findViewById(R.id.upTime_tv);
            holder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);

            holder.director = (TextView) convertView
                    .findViewById(R.id.find_video_director); // 导演或上传昵称
            holder.title = (TextView) convertView
                    .findViewById(R.id.find_video_title);
            holder.actors = (TextView) convertView
                    .findViewById(R.id.find_video_actors); // N位演员

            holder.rl_actors = (RelativeLayout) convertView
                    .findViewById(R.id.rl_actors);
            holder.ll_quote = (LinearLayout) convertView
                    .findViewById(R.id.ll_find_video_quote);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 上传时间
        String upTime = TimeUtil.formatUpTime(Long.parseLong(dataList.get(position)
                .getPublishTime()));
        // The lines above need getPublishTime to be a decimal long. Null or non-numeric text
        // throws NumberFormatException.
        holder.upTime_tv.setText(upTime);
        // 播放次数
        holder.count_tv.setText(dataList.get(position).getPlayTimes());

        // 图片显示
        final String cover = dataList.get(position).getCover();

        // 导演
        if ("".equals(dataList.get(position).getAuthor())) {
            // Only an author equal to "" hides the quote block and shows the nick. A null author
            // goes to the else branch.
            holder.ll_quote.setVisibility(View.GONE);
            // 没有导演，显示上传昵称
            holder.director.setText(dataList.get(position).getNick());
        } else {
            holder.ll_quote.setVisibility(View.VISIBLE);
            holder.director.setText(dataList.get(position).getAuthor());
        }

        holder.title.setText(dataList.get(position).getTitle());
        String actors = dataList.get(position).getActors();
        if (StringUtils.isObjNull(actors)) {
            // When the block is hidden, the actors text view keeps the text of whichever row last
            // used this view.
            holder.rl_actors.setVisibility(View.GONE);
        } else {
            holder.rl_actors.setVisibility(View.VISIBLE);
            holder.actors.setText(actors);
        }

        // Recycled rows pass the same image view again, so the loader targets whichever row
        // currently owns it.
        imageLoader.displayImage(cover, holder.img, options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A real bitmap switches the view to CENTER_CROP. Only the first completed display
                // of each URI fades in, over 500 ms.
                if (loadedImage != null) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(((ImageView) view),
                                500);
                        displayedImages.add(imageUri);
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // Failures show the imageloader_error drawable from the options and are not logged
                // here.
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
        return convertView;
    }

    /**
     * 取消所有条目图片的加载任务
     */
    public void cancelAllTasks() {
        // rowImages holds the image view of every row inflated so far.
        if (imageLoader != null) {
            for (ImageView img : rowImages) {
                // Stops any load still pending for this view. Images that have already loaded
                // remain shown.
                imageLoader.cancelDisplayTask(img);
            }
        }
    }

}
