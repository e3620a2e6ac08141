/*
 * Supplies the rows of a ranked list of Rank items to a list view. getView reuses or inflates a
 * row, fills the rank badge, publish time, play count, nick, title and actors from the Rank at
 * that position, then asks the shared ImageLoader to load the cover into the row's image view.
 * Each inflated row's image view is kept in rowImages so cancelAllTasks can stop its pending
 * loads. The static displayedImages list, shared by every adapter instance, records cover URLs
 * already shown so the fade-in plays only the first time.
 */
package com.callavex.view.rank.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.callavex.view.rank.vo.Rank;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RankAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List<Rank> dataList;

	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Gets an entry only when a row is inflated, not when one is recycled, so its size equals the
	 * number of rows created.
	 */
	private final List<ImageView> rowImages = new LinkedList<ImageView>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public RankAdapter(Activity activity, List<Rank> dataList) {
		// The cast throws ClassCastException unless the caller passes a BaseActivity.
		this.mActivity = (BaseActivity) activity;
		this.dataList = dataList;
		this.inflater = mActivity.getLayoutInflater();
		initImageLoader();
	}

	private void initImageLoader() {
		// Shows a stub while loading and an error drawable on failure, caches in memory and on
		// disc, and uses RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888); a corner radius
		// of 0 draws square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.imageloader_error)
				.showStubImage(R.drawable.imageloader_default)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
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
		// The id is the position itself, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// views are looked up once and stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_rank, parent,
					false);
			holder = new ViewHolder();
			holder.display_iv = (ImageView) convertView.findViewById(R.id.iv);
			rowImages.add(holder.display_iv);
			holder.upTime_tv = (TextView) convertView
					.findViewById(R.id.upTime_tv);
			holder.count_tv = (TextView) convertView
					.findViewById(R.id.count_tv);
			holder.rank_iv = (ImageView) convertView
					.findViewById(R.id.rank_iv);
			holder.rank_tv = (TextView) convertView
					.findViewById(R.id.rank_tv);
			holder.director = (TextView) convertView.findViewById(R.id.find_video_director);
			holder.title = (TextView) convertView.findViewById(R.id.find_video_title);
			holder.actors = (TextView) convertView.findViewById(R.id.find_video_actors);
			holder.rl_actors = (RelativeLayout) convertView.findViewById(R.id.rl_actors);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//设置前三名样式
		if(position==0){
			holder.rank_tv.setText("1");
			holder.rank_iv.setBackgroundResource(R.drawable.rank_first);
		}else if(position==1){
			holder.rank_tv.setText("2");
			holder.rank_iv.setBackgroundResource(R.drawable.rank_second);
		}else if(position==2){
			holder.rank_tv.setText("3");
			holder.rank_iv.setBackgroundResource(R.drawable.rank_third);
		}else{
			// Position is zero-based, so position 3 shows "4" and position 9 shows "10", both with
			// the generic badge.
			holder.rank_tv.setText(String.valueOf(position+1));
			holder.rank_iv.setBackgroundResource(R.drawable.rank_fourth);
		}
		holder.rank_tv.setGravity(Gravity.TOP);
		
		// add_time is kept as a string and parsed here, so an empty or non-numeric value throws
		// NumberFormatException.
		String upTime = TimeUtil.formatUpTime(Long.parseLong(dataList.get(position).getPublishTime()));
		holder.upTime_tv.setText(upTime);
		// Shows the play count as JsonAnalysis stored it after passing it through Utils.playCount.
		holder.count_tv.setText(dataList.get(position).getPlayTimes());
		String cover = dataList.get(position).getCoverUrl();
		holder.director.setText(dataList.get(position).getNick());
		holder.title.setText(dataList.get(position).getTitle());
		String actors = dataList.get(position).getActors();
		// Both branches set visibility because a recycled row may still carry the previous item's
		// hidden or shown state.
		if(StringUtils.isObjNull(actors)){
			holder.rl_actors.setVisibility(View.GONE);
		}else{
			holder.rl_actors.setVisibility(View.VISIBLE);
			holder.actors.setText(actors);
		}
		imageLoader.displayImage(cover, holder.display_iv, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (loadedImage != null) {
							((ImageView) view)
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// Because displayedImages is static, a cover faded in on one list does
							// not fade again in another adapter instance.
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
						super.onLoadingFailed(imageUri, view, failReason);
						failReason.getCause();
					}

				});

		return convertView;
	}

	static class ViewHolder {
		public ImageView rank_iv;
		public TextView rank_tv;
		public TextView director;//导演
		public TextView title;//标题
		public TextView actors;//演员列表
		public RelativeLayout rl_actors;//演员行布局
		public ImageView display_iv;
		public TextView upTime_tv;
		public TextView count_tv;
	}

	/**
	 * Wrapped with Collections.synchronizedList so individual add and contains calls are
	 * synchronized; entries are only ever added in the code here.
	 */
	public static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	/**
	 * rowImages holds the image view of every row inflated so far, so this cancels every row's
	 * pending image task.
	 */
	public void cancelAllTasks() {
		// rowImages can include views that have been recycled to other positions, so a cancel may
		// stop the current load of a still-visible row.
		if (this.imageLoader != null) {
			for (ImageView img : rowImages) {
				this.imageLoader.cancelDisplayTask(img);
			}
		}
	}
}
