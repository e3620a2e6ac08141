/*
 * Fills rows of a favourites list from Collect items and reuses each row's views through a holder
 * kept in the row's tag. getView writes the publish time, the author or nick, the title and the
 * actors, then asks the shared ImageLoader to load the cover with options built once in the
 * constructor. A cover fades in only the first time its URI is shown in the process, which the
 * static displayedImages list tracks. Holders are also collected so that cancelAllTasks can stop
 * pending image loads for the rows.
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
import com.callavex.common.util.MLog;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.TimeUtil;
import com.callavex.view.mine.vo.Collect;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的收藏 listview adapter
 */
public class CollectAdapter extends BaseAdapter {
	private static String TAG = "CollectAdapter";
	private BaseActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * Kept as given and read directly by getCount and getView, so changes show only after
	 * notifyDataSetChanged.
	 */
	private List<Collect> dataList;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static and synchronized, so it is shared by every instance and gains one entry per distinct
	 * URI first shown; contains is a linear scan.
	 */
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private DisplayImageOptions options;



	public CollectAdapter(Activity activity, List<Collect> dataList) {
		super();
		// The activity must be a BaseActivity, otherwise the cast throws ClassCastException.
		this.mActivity = (BaseActivity)activity;
		this.dataList = dataList;
		this.inflater = mActivity.getLayoutInflater();
		initImageLoader();
	}
	private void initImageLoader() {
		// Shows a stub drawable while loading and an error drawable on failure, caches in memory
		// and on disc, and decodes as RGB_565 at two bytes per pixel; a corner radius of 0 keeps
		// corners square.
		options = new DisplayImageOptions.Builder()
				 .showImageOnFail(R.drawable.imageloader_error)
				 .showStubImage(R.drawable.imageloader_default)
				 .resetViewBeforeLoading(false)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build(); // 创建配置过得DisplayImageOption对象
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
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}
    /**
     * Holds only the holder of the row bound most recently.
     */
    ViewHolder holder;
    /**
     * Every holder created by this adapter. cancelAllTasks relies on this.
     */
    private final List<ViewHolder> holders = new LinkedList<ViewHolder>();
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_mine_collect, parent, false);
			holder = new ViewHolder();
			holders.add(holder);
			holder.img = (ImageView)convertView.findViewById(R.id.iv);
			holder.upTime_tv = (TextView)convertView.findViewById(R.id.upTime_tv); //更新时间
			holder.director = (TextView)convertView.findViewById(R.id.find_video_director);//editer
			holder.title = (TextView)convertView.findViewById(R.id.find_video_title);//视频标题
			holder.actors = (TextView)convertView.findViewById(R.id.find_video_actors);//主演
			holder.rl_actors = (RelativeLayout) convertView.findViewById(R.id.rl_actors);//主演布局
			holder.ll_quote = (LinearLayout) convertView.findViewById(R.id.ll_find_video_quote);//editer
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//更新时间
		String upTime = TimeUtil.formatUpTime(Long.parseLong(dataList.get(position).getPublishTime()));
		// The value comes from Long.parseLong, so a null or non-numeric publish time throws
		// NumberFormatException before the row is filled.
		holder.upTime_tv.setText(upTime);
		String cover = dataList.get(position).getCover();
		// Only an empty author hides the quote block and shows the nick instead; a null author
		// takes the else branch.
		if("".equals(dataList.get(position).getAuthor())){
			holder.ll_quote.setVisibility(View.GONE);
			holder.director.setText(dataList.get(position).getNick());
		}else{
			holder.ll_quote.setVisibility(View.VISIBLE);
			holder.director.setText(dataList.get(position).getAuthor());
		}
		holder.title.setText(dataList.get(position).getTitle());
		String actors = dataList.get(position).getActors();
		// The actors block is hidden when isObjNull reports the value, and shown with the text
		// otherwise.
		if(StringUtils.isObjNull(actors)){
			holder.rl_actors.setVisibility(View.GONE);
		}else{
			holder.rl_actors.setVisibility(View.VISIBLE);
			holder.actors.setText(actors);
		}
		
		//设置图片
		imageLoader.displayImage(cover, holder.img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// A loaded bitmap switches the view to CENTER_CROP, and the 500 ms fade runs only
				// when the URI is not yet in displayedImages, so repeat displays appear at once.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500); // 设置图片显示的渐入动画
						displayedImages.add(imageUri);
					}
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// getCause may be null, which String.valueOf logs as the text null.
				Throwable cause = failReason.getCause();
				MLog.e(TAG, String.valueOf(cause));
			}
		});
		
		return convertView;
	}
	/**
	 * 取消所有 holder 上的图片加载任务
	 */
	public void  cancelAllTasks(){
		// Cancels the tasks of every row created by this adapter.
		if(imageLoader!=null){
			// Recycled rows reuse their holder, so each row's ImageView appears once in the list.
			for (ViewHolder h : holders) {
				imageLoader.cancelDisplayTask(h.img);
			}
		}
	}
	/**
	 * Static, so it holds no reference to the adapter; there is one per inflated row.
	 */
	static class ViewHolder{
		public ImageView img;
		public TextView upTime_tv;
		public TextView director;
		public TextView title;
		public TextView actors;
		public RelativeLayout rl_actors;
		public LinearLayout ll_quote;
	}

}
