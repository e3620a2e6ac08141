/*
 * Binds Template records to rows of the video_template_item layout in one of two modes, fixed by
 * the target passed to the constructor. With target 1, each row shows the template's local
 * drawable and name, and only the last row opens VideoTemplateActivity when its image is tapped.
 * With any other target, the image is loaded from the template's pic URI through Universal Image
 * Loader, and the row shows its button instead of the name. setData must be called before the list
 * asks for rows.
 */
package com.callavex.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.callavex.common.util.MLog;
import com.callavex.video.VideoTemplateActivity;
import com.callavex.video.vo.Template;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TemplateAdapter extends BaseAdapter {
	private String TAG = "TemplateAdapter";
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Static and shared by every TemplateAdapter; it records the URIs that have already faded in,
	 * so each URI animates only on its first completed load.
	 */
	public final static List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	private List<Template> list;
	/**
	 * Set once in the constructor, so a recycled row is always rebound in the same mode it was
	 * first shown in.
	 */
	private int target;
	private Context mContext;

	private DisplayImageOptions options;

	/**
	 * 构造函数
	 * @param context
	 */
	public TemplateAdapter(Context context, int target) {

		mContext = context;
		this.target = target;
		initImageLoader();
	}

	/**
	 * 装载数据
	 * @param list
	 */
	public void setData(List<Template> list) {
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
		// Inflates the row and caches its three views on first use; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.video_template_item, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_tmp_down_item);
			viewHolder.btn = (Button) convertView
					.findViewById(R.id.btn_tmp_down_item);
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.tv_tmp_down_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Template t = list.get(postion);
		
		MLog.i(TAG, "postion: " + postion + "   LIST: " + list.size());

		// 1: templates already stored locally
		if (target == 1) {

			Drawable d = t.getLocalDra();
			
			viewHolder.imageView.setImageDrawable(d);
			
			viewHolder.btn.setVisibility(View.GONE);
			viewHolder.tv.setText(t.getName());
			
			// Only the last position gets the launcher listener. For example, with five templates
			// position 4 opens VideoTemplateActivity, while positions 0 to 3 set the listener to
			// null so a recycled former last row stops launching it.
			if ((postion+1) == list.size()) {
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,VideoTemplateActivity.class);
						mContext.startActivity(intent);
					}
				});
			} else {
				viewHolder.imageView.setOnClickListener(null);
			}
			
		} else {
			// The load is asynchronous. On success the listener switches to center crop and plays
			// a 500 ms fade only if the URI is not yet in displayedImages, then adds the URI. On
			// failure it logs the cause under TAG.
			imageLoader.displayImage(t.getPic(), viewHolder.imageView, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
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
							Throwable throwable = failReason.getCause();
							MLog.e(TAG, String.valueOf(throwable));
						}
					});
			// Remote rows show the button and hide the name text, the reverse of the local branch.
			viewHolder.tv.setVisibility(View.GONE);
			viewHolder.btn.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		Button btn;
		TextView tv;
	}

	private void initImageLoader() {
		// The same image options as the actor list: error and stub drawables, memory and disc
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

}
