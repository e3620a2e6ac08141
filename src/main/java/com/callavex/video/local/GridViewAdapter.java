/*
 * Shows one row of video thumbnails. State is shared with other rows through
 * SelectVideoActivity2's static fields: selectMap's "select" entry holds the chosen row and
 * column, tvList holds every marker TextView, and videoMap holds the chosen path. getView shows
 * the marker only on the cell matching that selection. A click checks that the file exists and
 * plays for at least 2 seconds, then moves the marker, records the path and opens PlayActivity.
 */
package com.callavex.video.local;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * GridView的适配器
 *
 */
public class GridViewAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, VideoSelectObj>> mList;
	private Activity activity;
	/**
	 * The row index of this adapter, compared against the row stored in the shared selection.
	 */
	private int pos;// 里面兼容类的位置
	private String activityId;

	public GridViewAdapter(int pos, Activity activity,
			ArrayList<HashMap<String, VideoSelectObj>> mList, String activityId) {
		this.pos = pos;
		this.activity = activity;
		this.mList = mList;
		this.activityId = activityId;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_gridview_item, null, false);
			holder.image = (ImageView) convertView
					.findViewById(R.id.gridview_item_image);
			holder.tv = (TextView) convertView
					.findViewById(R.id.gridview_item_tv);
			// Markers are registered only when a cell is inflated, so recycled views are not added
			// twice. A click can then hide the markers of all rows at once.
			SelectVideoActivity2.tvList.add(holder.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// selectMap must already hold a "select" entry before the grid draws.
		SelectFlag sf = SelectVideoActivity2.selectMap.get("select");
		int row = sf.getRow();
		int column = sf.getColumn();
		// With a selection at row 1 and column 3, only the adapter whose pos is 1 shows the
		// marker, and only at position 3.
		if (pos == row && position == column) {
			holder.tv.setVisibility(View.VISIBLE);
		} else {
			holder.tv.setVisibility(View.GONE);
		}
		final TextView tv = holder.tv;

		if (mList == null) {
			return convertView;
		}
		final HashMap<String, VideoSelectObj> hashMap = mList.get(position);
		if (holder.image == null) {
			return convertView;
		}
		// Each item map is read under the key "content", whose name is the video file path.
		holder.image.setImageBitmap(hashMap.get("content").getBitmap());
		holder.image.setTag(hashMap.get("content").getName());
		final ImageView image = holder.image;
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止快速点击
				if (Utils.continuousClick()) {
					return;
				}
				String path = hashMap.get("content").getName();
				File f = new File(path);
				if (!f.exists()) {
					Toast.makeText(activity, R.string.video_delete,
							Toast.LENGTH_SHORT).show();
					return;
				}
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(path);
					player.prepare();
					int mmmm = player.getDuration();
					MLog.e("", "mmmm---" + mmmm);
					// getDuration is in milliseconds, so 2000 is the 2-second minimum. A file that
					// cannot be prepared gets the same toast.
					if (player.getDuration() < 2000) { // 限制视频时间长度必须大于2秒
						Toast.makeText(activity, R.string.toast_video_one,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.toast_video_one,
							Toast.LENGTH_SHORT).show();
					return;
				} finally {
					// Runs on every path, including the early returns, so each probe player is
					// released.
					player.release();
				}
				SelectFlag sf = new SelectFlag(pos, position);
				SelectVideoActivity2.selectMap.put("select", sf);
				// Hides the markers of every row before showing the clicked one, so only one cell
				// is marked.
				for (int i = 0; i < SelectVideoActivity2.tvList.size(); i++) {
					SelectVideoActivity2.tvList.get(i).setVisibility(View.GONE);
				}
				tv.setVisibility(View.VISIBLE);
				if (null != SelectVideoActivity2.videoMap) {
					SelectVideoActivity2.videoMap.clear();
					// The chosen path is kept as the only entry, under key 0.
					SelectVideoActivity2.videoMap.put(0, path);
				}
				ScreenObserver.init();
				Intent intent = new Intent(activity, PlayActivity.class);
				intent.putExtra("path", path);
				intent.putExtra("activity_id", activityId);
				// Starts PlayActivity with request code 0, passing the path and the activity id.
				activity.startActivityForResult(intent, 0);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView image;
		TextView tv;
	}
}
