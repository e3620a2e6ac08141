/*
 * Binds Trend records to rows of listview_item_mine_trends. Each row shows the other user's
 * avatar, a formatted time, and a sentence chosen by the trend's numeric type. The avatar URL is
 * built from the qiniu_host string resource followed by the other uid and "headImg.jpg", and is
 * loaded through the shared ImageLoader with both caches off. For most types the sentence is the
 * other user's nick wrapped in a coloured font tag, a space, and a string template run through
 * StringUtils.replaceEach with the video title. Html.fromHtml then renders that sentence. The
 * constructor casts the activity to BaseActivity, so that is the type callers must pass.
 */
package com.callavex.view.mine.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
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
import com.callavex.common.BaseActivity;
import com.callavex.common.ui.CircleImageView;
import com.callavex.common.util.CalendarUtil;
import com.callavex.common.util.StringUtils;
import com.callavex.view.mine.vo.Trend;

import java.util.LinkedList;
import java.util.List;

/**
 * 我的动态
 */
public class TrendsAdapter extends BaseAdapter {

	private static String TAG = TrendsAdapter.class.getSimpleName();

	/**
	 * Static and shared by every instance. Because one user's avatar URL is the same for all of
	 * that user's trends, only the first such row to finish loading fades in.
	 */
	public static final List<String> displayedImages = new LinkedList<>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private BaseActivity mActivity;
	private List<Trend> dataList;
	private LayoutInflater inflater;

	static class ViewHolder {
		public CircleImageView portrait;
		public TextView time_tv;
		public TextView content_tv;
	}

	public TrendsAdapter(Activity activity, List<Trend> dataList) {
		// Any Activity that is not a BaseActivity fails here with ClassCastException.
		this.mActivity = (BaseActivity) activity;
		this.dataList = dataList;
		this.inflater = mActivity.getLayoutInflater();
		initImageLoader();
	}

	/**
	 * With both caches disabled, every bind downloads the avatar again, including rows scrolled
	 * back into view. displayedImages still stops the fade-in from repeating.
	 */
	private void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.error_portrait)
				.showStubImage(R.drawable.default_portrait)
				.resetViewBeforeLoading(false).cacheInMemory(false)
				.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is local, so nothing about the last bound row outlives this call.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_mine_trends,
					parent, false);
			holder = new ViewHolder();

			holder.portrait = (CircleImageView) convertView
					.findViewById(R.id.trends_portrait);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.trends_time);
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.trends_content);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 加载网络头像
		 */
		String otherUid = dataList.get(position).getOtherUid();
		// No separator is inserted. For example, uid "1001" gives the qiniu_host value followed
		// directly by "1001headImg.jpg". A null uid concatenates as "null".
		String headImgUrl = mActivity.getString(R.string.qiniu_host)
				+ otherUid + "headImg.jpg";

		imageLoader.displayImage(headImgUrl, holder.portrait, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Scale type changes to CENTER_CROP only for a real bitmap. A URI already
						// in displayedImages shows without the 500 ms fade.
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
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure the error_portrait drawable from the options is shown;
						// nothing is logged here.
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});

		/**
		 * 设置动态内容
		 */
		Trend trend = dataList.get(position);

		// The type must be a numeric string, or parseInt throws. Types with no case, such as 2 or
		// 7, clear both text views.
		switch (Integer.parseInt(trend.getType())) {
		// 喜欢
		case 1:
			// For example, nick "Ann" becomes <font color='#191e2d'>Ann</font>, which fromHtml
			// renders as coloured text.
			String likeStr = "<font color='#191e2d'>" + trend.getOtherNick()
					+ "</font>";

			String likeText = mActivity.getString(R.string.trends_like);
			// The template from trends_like goes through replaceEach with "title" as the only
			// search string and the video title as its replacement. It is then joined to the nick
			// by one space.
			likeText = StringUtils.replaceEach(likeText,
					new String[] { "title" },
					new String[] { trend.getVideoTitle() }, false, 0);

			holder.content_tv.setText(Html.fromHtml(likeStr + " " + likeText));
			// getAddTime must hold a decimal long, or parseLong throws.
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 提到
		case 3:
			String atStr = "<font color='#191e2d'>" + trend.getOtherNick()
					+ "</font>";

			String atText = mActivity.getString(R.string.trends_at);
			atText = StringUtils.replaceEach(atText,
					new String[] { "title" },
					new String[] { trend.getVideoTitle() }, false, 0);

			holder.content_tv.setText(Html.fromHtml(atStr + " " + atText));
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 关粉丝
		case 4:
			String fansStr = "<font color='#191e2d'>" + trend.getOtherNick()
					+ "</font>";
			// Follow and mutual-follow rows use their template as it is, with no title
			// replacement.
			String fansText = mActivity.getString(R.string.trends_fans);

			holder.content_tv.setText(Html.fromHtml(fansStr + " " + fansText));
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 评论
		case 5:
			String commentStr = "<font color='#191e2d'>" + trend.getOtherNick()
					+ "</font>";

			String commentText = mActivity.getString(R.string.trends_comment);
			commentText = StringUtils.replaceEach(commentText,
					new String[] { "title" },
					new String[] { trend.getVideoTitle() }, false, 0);

			holder.content_tv.setText(Html.fromHtml(commentStr + " "
					+ commentText));
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 分享
		case 6:
			String shareStr = "<font color='#191e2d'>" + trend.getOtherNick()
					+ "</font>";

			String shareText = mActivity.getString(R.string.trends_share);
			shareText = StringUtils.replaceEach(shareText,
					new String[] { "title" },
					new String[] { trend.getVideoTitle() }, false, 0);

			holder.content_tv.setText(Html.fromHtml(shareStr + " " + shareText));
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 设置为演员
		case 8:
			String actorStr = "<font color='#191e2d'>" + trend.getOtherNick()
					+ "</font>";

			String actorText = mActivity.getString(R.string.trends_actor);
			actorText = StringUtils.replaceEach(actorText,
					new String[] { "title" },
					new String[] { trend.getVideoTitle() }, false, 0);

			holder.content_tv.setText(Html.fromHtml(actorStr + " " + actorText));
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 设置为导演
		case 9:
			String assignStr = "<font color='#191e2d'>" + trend.getOtherNick()
					+ "</font>";

			String assignText = mActivity.getString(R.string.trends_assign);
			assignText = StringUtils.replaceEach(assignText,
					new String[] { "title" },
					new String[] { trend.getVideoTitle() }, false, 0);

			holder.content_tv.setText(Html.fromHtml(assignStr + " "
					+ assignText));
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 互相关注
		case 10:
			String friendStr = "<font color='#191e2d'>"
					+ trend.getOtherNick() + "</font>";
			// Same shape as type 4, with the trends_friends template instead.
			String friendText = mActivity.getString(R.string.trends_friends);

			holder.content_tv.setText(Html.fromHtml(friendStr + " " + friendText));
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));
			break;

		// 公告
		case 11:
			// Announcements show the trend's own content as plain text, with no nick and no HTML.
			holder.content_tv.setText(trend.getContent());
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		// 摇奖
		case 12:
			// Lottery rows substitute the event name rather than a video title and set plain text,
			// so no HTML markup is rendered.
			String lotteryText = mActivity.getString(R.string.trends_lottery);
			lotteryText = StringUtils.replaceEach(lotteryText,
					new String[] { "title" },
					new String[] { trend.getEventName() }, false, 0);

			holder.content_tv.setText(lotteryText);
			holder.time_tv.setText(CalendarUtil.getStandardDate(Long
					.parseLong(trend.getAddTime())));

			break;

		default:
			// Clearing both views stops a recycled row from showing the previous trend's text. The
			// avatar above is still loaded for such rows.
			holder.content_tv.setText("");
			holder.time_tv.setText("");
			break;
		}

		return convertView;
	}

}
