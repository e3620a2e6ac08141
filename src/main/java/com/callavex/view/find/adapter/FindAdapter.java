/*
 * Binds a list of Find records to the rows of a list view. It inflates listview_item_find only
 * when no row can be recycled, and it caches each row's child views in a ViewHolder stored as the
 * row's tag. getView fills the text fields from the record at that position and passes the cover
 * URL to the shared image loader, using options built once in the constructor. The adapter
 * remembers the ImageView of each inflated row so that cancelAllTasks can reach them, and a static
 * list of URIs already shown limits the fade-in to an image's first display.
 */
package com.callavex.view.find.adapter;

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
import com.callavex.view.find.vo.Find;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FindAdapter extends BaseAdapter {
	private static String TAG = "FindAdapter";
	private BaseActivity mActivity;
	private LayoutInflater inflater;
	private List<Find> dataList;
	/**
	 * Reassigned on every getView call to the holder of the current row; it carries nothing from
	 * one call to the next.
	 */
	private ViewHolder holder;
	/**
	 * Grows by one per inflated row, not per position, because recycled rows keep their ImageView.
	 */
	private final List<ImageView> rowImages = new LinkedList<ImageView>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Static, so every FindAdapter in the process shares it: once a URI is recorded here, no
	 * adapter fades it in again. The synchronized wrapper makes each single contains or add call
	 * atomic.
	 */
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public FindAdapter(Activity mActivity, List<Find> dataList) {
		this.mActivity = (BaseActivity) mActivity;
		this.dataList = dataList;
		inflater = this.mActivity.getLayoutInflater();
		initImageLoader();
	}

	private void initImageLoader() {
		// Shows a stub drawable while loading and an error drawable on failure, caches in memory
		// and on disc, and decodes as RGB_565 at 2 bytes per pixel. The rounded displayer with
		// radius 0 draws square corners.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.imageloader_default)
				.showImageOnFail(R.drawable.imageloader_error)
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A null convertView means no row is available to reuse, so the layout is inflated and its
		// views are looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_find, viewGroup, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv);
			rowImages.add(holder.img);
			holder.upTime_tv = (TextView) convertView.findViewById(R.id.upTime_tv);
			holder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			holder.director = (TextView) convertView.findViewById(R.id.find_video_director);
			holder.title = (TextView) convertView.findViewById(R.id.find_video_title);
			holder.actors = (TextView) convertView.findViewById(R.id.find_video_actors);
			holder.rl_actors = (RelativeLayout) convertView.findViewById(R.id.rl_actors);
			holder.ll_quote = (LinearLayout) convertView.findViewById(R.id.ll_find_video_quote);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置上传的时间
		String upTime = TimeUtil.formatUpTime(Long.parseLong(dataList.get(position).getPublishTime()));
		// publishTime must parse as a long, because Long.parseLong throws NumberFormatException
		// for any other text, including an empty string.
		holder.upTime_tv.setText(upTime);
		// 设置播放的次数
		holder.count_tv.setText(dataList.get(position).getPlayTimes());

		String cover = dataList.get(position).getCoverUrl();

		// An empty author shows the nick with the quote block hidden; otherwise the author is
		// shown with the quote block visible. Both branches set visibility because a recycled row
		// keeps whatever its previous position left.
		if ("".equals(dataList.get(position).getAuthor())) {
			holder.ll_quote.setVisibility(View.GONE);
			holder.director.setText(dataList.get(position).getNick());
		} else {
			holder.ll_quote.setVisibility(View.VISIBLE);
			holder.director.setText(dataList.get(position).getAuthor());
		}

		holder.title.setText(dataList.get(position).getTitle());

		String actors = dataList.get(position).getActors();
		// When StringUtils.isObjNull is true for the actors string, the actor block is hidden.
		if (StringUtils.isObjNull(actors)) {
			holder.rl_actors.setVisibility(View.GONE);
		} else {
			holder.rl_actors.setVisibility(View.VISIBLE);
			holder.actors.setText(actors);
		}
		imageLoader.displayImage(cover, holder.img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					final ImageView imageView = (ImageView) view;
					// This is checked before the URI is added, so only the first load of a URI to
					// complete fades in over 500 ms; later rows that show the same cover appear at
					// once.
					final boolean firstDisplay = !displayedImages.contains(imageUri);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Fade in only the first time an image is shown
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		public ImageView img;
		public TextView upTime_tv;
		public TextView count_tv;
		public TextView director;
		public TextView title;
		public TextView actors;
		public LinearLayout ll_quote;
		public RelativeLayout rl_actors;
	}

	public void cancelAllTasks() {
		// rowImages holds the image view of every row inflated so far.
		if (imageLoader != null) {
			// Cancels the pending display task of every row view this adapter has inflated. The
			// views stay in rowImages.
			for (ImageView img : rowImages) {
				imageLoader.cancelDisplayTask(img);
			}
		}
	}
}
