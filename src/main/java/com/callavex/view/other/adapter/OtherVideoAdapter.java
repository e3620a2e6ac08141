/*
 * ListView adapter that shows OtherVideo items in rows inflated from listview_item_find. Recycled
 * rows are reused through a ViewHolder kept in each row's tag. getView fills in the publish time,
 * play count, director or nick, title and actors, then starts an asynchronous cover image load. A
 * static, synchronized set of shown URIs, shared by all instances, makes the fade-in play only on
 * a URI's first load. The image view of every inflated row is remembered so that cancelAllTasks
 * can stop pending loads.
 */
package com.callavex.view.other.adapter;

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
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.view.other.vo.OtherVideo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OtherVideoAdapter extends BaseAdapter{
	/**
	 * Static, so a URI seen by one adapter instance also skips the fade in the others. Entries are
	 * only added, one per distinct URI. The synchronized wrapper makes each single contains or add
	 * call atomic.
	 */
	public static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity mActivity;
	private DisplayImageOptions options;// ImageLoader配置
	private List<OtherVideo> dataList;
	/**
	 * Points at the holder from the most recent getView call.
	 */
	private ViewHolder holder;
	/**
	 * One entry per newly inflated row; recycled rows are not added again, and the list is never
	 * cleared here.
	 */
	private final List<ImageView> rowImages = new LinkedList<ImageView>();
	private LayoutInflater inflater;
	private static String TAG = "otherVideooAdapter";
	
	public OtherVideoAdapter(Activity activity,List<OtherVideo> dataList) {
		this.mActivity = activity;
		// The caller's list is kept by reference, so getCount and getView always read its current
		// contents.
		this.dataList = dataList;
		inflater = this.mActivity.getLayoutInflater();
		initImageLoader();
	}

	private void initImageLoader() {
		// Shows a stub while loading and an error drawable on failure, caches in memory and on
		// disk, and scales exactly to the view. RGB_565 uses 2 bytes per pixel instead of 4, and a
		// corner radius of 0 leaves corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.imageloader_error).showStubImage(R.drawable.imageloader_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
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
		// Ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the parent's layout params but lets
			// the ListView attach the row itself.
			convertView = inflater.inflate(R.layout.listview_item_find, parent,false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv);
			rowImages.add(holder.img);
			holder.upTime_tv = (TextView) convertView.findViewById(R.id.upTime_tv);
			holder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			holder.director = (TextView) convertView.findViewById(R.id.find_video_director);
			holder.title = (TextView) convertView.findViewById(R.id.find_video_title);
			holder.actors = (TextView) convertView.findViewById(R.id.find_video_actors);
			holder.rlActors = (RelativeLayout) convertView.findViewById(R.id.rl_actors);
			holder.ll_quote = (LinearLayout) convertView.findViewById(R.id.ll_find_video_quote);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// getPublishTime must be a decimal long string, such as "1500000000000"; otherwise
		// Long.parseLong throws NumberFormatException.
		String upTime = TimeUtil.formatUpTime(Long.parseLong(dataList.get(position).getPublishTime()));
		holder.upTime_tv.setText(upTime);
		holder.count_tv.setText(dataList.get(position).getPlayTimes());
		String cover = dataList.get(position).getCoverUrl();
		// Each branch sets visibility explicitly because rows are recycled: a quote area hidden
		// for one item would otherwise stay hidden for the next. An empty author shows the nick
		// with no quote; otherwise the author is shown with the quote.
		if ("".equals(dataList.get(position).getAuthor())) {
			holder.ll_quote.setVisibility(View.GONE);
			holder.director.setText(dataList.get(position).getNick());
		} else {
			holder.ll_quote.setVisibility(View.VISIBLE);
			holder.director.setText(dataList.get(position).getAuthor());
		}
		holder.title.setText(dataList.get(position).getTitle());
		String actors = dataList.get(position).getActors();
		// Same recycling rule: the actors row is reset to VISIBLE whenever actors exist.
		if (StringUtils.isObjNull(actors)) {//判断演员字段是否为空
			holder.rlActors.setVisibility(View.GONE);
		}else {
			holder.rlActors.setVisibility(View.VISIBLE);
			holder.actors.setText(actors);
		}
		
		imageLoader.displayImage(cover, holder.img, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Scale type changes only after a real bitmap arrives, so stub and error
						// drawables keep the layout's scale type.
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// The first successful load of a URI fades in over 500 ms; scrolling
							// back to it later shows the cached image at once.
							boolean firstDisplay = !displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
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

	/**
	 * Static, so it holds no reference to the adapter. It caches the row's child views so recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder{
		public TextView count_tv;
		public TextView director;
		public TextView title;
		public LinearLayout ll_quote;
		public TextView actors;
		public RelativeLayout rlActors;
		public ImageView img;
		public TextView upTime_tv;
	}
	
	/**
	 * 取消所有条目的图片显示任务
	 */
	public void cancelAllTasks() {
		// rowImages holds the image view of every row inflated so far.
		if (imageLoader != null) {
			// Cancels the display task bound to each remembered view, whether or not its row is
			// still on screen.
			for (ImageView img : rowImages) {
				imageLoader.cancelDisplayTask(img);
			}
		}
	}
}
