/*
 * Binds a list of MineVideo records to rows of the listview_item_find layout for a ListView,
 * reusing inflated rows through a ViewHolder kept as the row's tag. Each getView call fills in the
 * publish time, play count, director or uploader nick, title and actors, then asks the shared
 * ImageLoader to fetch the cover into the row's image view. A static list of URIs already shown,
 * shared by every instance, lets a given cover fade in only the first time it loads. Each image
 * view that gets inflated is also kept in rowImages, so cancelAllTasks can stop its pending loads.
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
import com.callavex.common.util.MLog;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.view.mine.vo.MineVideo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @desc :这是我的影库的列表显示adapter
 */

public class MineVideoAdapter extends BaseAdapter {
	private static String TAG = MineVideoAdapter.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance. A URI added here is never removed, so a cover
	 * that has faded in once appears without animation in any later row or adapter. contains is a
	 * linear scan over the whole list.
	 */
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * This is the library's process-wide singleton, so its caches and running tasks are shared
	 * with every other user of the loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private Activity mActivity;
	private List<MineVideo> dataList;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it holds only the most recently bound row.
	 */
	private ViewHolder holder;
	/**
	 * Entries are added only when a row is inflated and are never removed, so the list holds one
	 * image view per inflated row.
	 */
	private final List<ImageView> rowImages = new LinkedList<ImageView>();
	
	static class ViewHolder{
		public ImageView img;
		public TextView upTime_tv;
		public TextView count_tv;
		
		public TextView director; // 导演或上传昵称
		public TextView title;
		public TextView actors; // N位演员
		
		public RelativeLayout rl_actors;
		public LinearLayout ll_quote;
	}
	
	public MineVideoAdapter(Activity activity, List<MineVideo> dataList){
		this.mActivity = activity;
		this.dataList = dataList;
		this.inflater = mActivity.getLayoutInflater();
		initImageLoader();
	}
	
	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory. A
	 * RoundedBitmapDisplayer with radius 0 leaves the corners square.
	 */
	private void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				//url爲null或空 ,加载过程中发生异常
				.showImageOnFail(R.drawable.imageloader_error)
				//加载过程中显示
				.showStubImage(R.drawable.imageloader_default)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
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
		// The id is just the position, so ids do not stay stable when the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view. Its child views are looked up
		// once and stored in the tag, so recycled rows skip findViewById.
		if (convertView == null) {	
			convertView = inflater.inflate(R.layout.listview_item_find,parent, false);
			holder = new ViewHolder();
			
			holder.img = (ImageView) convertView.findViewById(R.id.iv);
			// Recycled rows never reach this line, so each image view is recorded once.
			rowImages.add(holder.img);
			holder.upTime_tv = (TextView) convertView.findViewById(R.id.upTime_tv);
			holder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
			
			holder.director = (TextView) convertView.findViewById(R.id.find_video_director); // 导演或上传昵称
			holder.title = (TextView) convertView.findViewById(R.id.find_video_title);
			holder.actors = (TextView) convertView.findViewById(R.id.find_video_actors); // N位演员
			
			holder.rl_actors = (RelativeLayout) convertView.findViewById(R.id.rl_actors);
			holder.ll_quote = (LinearLayout) convertView.findViewById(R.id.ll_find_video_quote);
	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//上传时间
		String upTime = TimeUtil.formatUpTime(Long.parseLong(dataList.get(position).getPublishTime()));
		// The line above requires getPublishTime to hold a decimal long. A null or non-numeric
		// value throws NumberFormatException.
		holder.upTime_tv.setText(upTime);
		//播放次数
		holder.count_tv.setText(dataList.get(position).getPlayTimes());
		
		//图片显示
		final String cover = dataList.get(position).getCover();
		
		// 导演
		if("".equals(dataList.get(position).getAuthor())){
			// Only the exact empty string counts as having no author. A null author is not equal
			// to "", so it takes the else branch.
			holder.ll_quote.setVisibility(View.GONE);
			// 没有导演，显示上传昵称
			holder.director.setText(dataList.get(position).getNick());
		}else{
			holder.ll_quote.setVisibility(View.VISIBLE);
			holder.director.setText(dataList.get(position).getAuthor());
		}
		
		
		holder.title.setText(dataList.get(position).getTitle());
		String actors = dataList.get(position).getActors();
		if(StringUtils.isObjNull(actors)){
			// Hiding the block leaves the actors text view holding whatever a previously bound row
			// set there, out of sight.
			holder.rl_actors.setVisibility(View.GONE);
		}else{
			holder.rl_actors.setVisibility(View.VISIBLE);
			holder.actors.setText(actors);
		}
		
		// The listener receives the same image view passed here, so the casts to ImageView hold.
		imageLoader.displayImage(cover, holder.img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// CENTER_CROP is applied only once a real bitmap arrives. Only the first completed
				// display of a URI fades in, over 500 ms; later displays, such as scrolling back
				// to a row, appear at once.
				if (loadedImage != null) {
					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(((ImageView) view), 500);
						displayedImages.add(imageUri);
					}
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				Throwable cause = failReason.getCause();
				// String.valueOf turns a null cause into the text "null" rather than throwing.
				MLog.e(TAG, String.valueOf(cause));
			}
		});
		
		return convertView;
	}
	

	/**
	 * @Title: cancelAllTasks
	 * @Description: 取消所有条目图片的加载任务
	 * @return void
	 */
	public void cancelAllTasks(){
		// rowImages holds the image view of every row inflated so far.
		if(imageLoader != null){
			for (ImageView img : rowImages) {
				// Cancels any load still pending for that view; images already displayed stay.
				imageLoader.cancelDisplayTask(img);
			}
		}
	}

}
