/*
 * Lists folders that hold mp4 videos, and shows each folder's videos as a grid of thumbnails
 * inside a load-more list. The folder query runs on a background thread and fills nameList and
 * idList. prepare then loads the folder at position and sends the handler a message code. Code 0
 * builds the adapter, code 1 refreshes it and code 2 turns off further loading. Folders with more
 * than 14 videos load 14 at a time. Smaller folders are added whole until 20 videos are reached.
 * Selections live in static maps shared with SelectVideoActivity2, and confirming sends the video
 * under key 0 of videoMap to VideoGlipActivity.
 */
package com.callavex.video.local;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.MyProgress;
import com.callavex.video.VideoGlipActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectVideoActivity extends Activity implements View.OnClickListener,
		LJListView.IXListViewListener {

	private LJListView listView;

	private TextView tvBack, tvSure;
	/**
	 * Created when message 0 arrives; later pages only notify it.
	 */
	private VideoSelectAdapter VedioSelectAdapter;
	/**
	 * Grid list of the large folder that is being paged.
	 */
	private ArrayList<HashMap<String, VideoSelectObj>> gridViewList;

	/**
	 * Static and shared across classes; init replaces all three each time the activity is created,
	 * as the same maps and list as SelectVideoActivity2's, which the grid cells (GridViewAdapter)
	 * use.
	 */
	public static Map<String, SelectFlag> selectMap;
	public static Map<Integer, String> videoMap;
	public static List<TextView> tvList;

	/**
	 * nameList and idList hold one entry per folder in query order. outList holds one grid list
	 * per loaded folder.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<VideoSelectObj> folderList = new ArrayList<VideoSelectObj>();
	private List<VideoSelectObj> idList = new ArrayList<VideoSelectObj>();
	private ArrayList<ArrayList<HashMap<String, VideoSelectObj>>> outList = new ArrayList<ArrayList<HashMap<String, VideoSelectObj>>>();

	private MyProgress mp;
	/**
	 * pageCount is the page size for large folders. strIndex is the offset inside the current
	 * folder. position is the index in idList of the folder to load next.
	 */
	private int pageCount = 14, strIndex = 0,position =0;

	/**
	 * Every message first stops the progress dialog and the load-more footer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mp.stop();
			listView.stopLoadMore();
			switch (msg.what) {
			case 0:
				VedioSelectAdapter = new VideoSelectAdapter(nameList, outList, SelectVideoActivity.this, null);
				listView.setAdapter(VedioSelectAdapter);
				break;
			case 1:
				if (VedioSelectAdapter != null) {
					VedioSelectAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				listView.setPullLoadEnable(false, "");
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_select_video);
		init();
		setListener();
		getVideoId(0);
	}
	/**
	 * 初始化组件
	 */
	private void init() {
		listView = (LJListView) findViewById(R.id.lv);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		// The chained assignment gives both activities the same new instance.
		tvList = SelectVideoActivity2.tvList = new ArrayList<TextView>();
		mp = new MyProgress(this,0);
		videoMap = SelectVideoActivity2.videoMap = new HashMap<Integer, String>();
		selectMap = SelectVideoActivity2.selectMap = new HashMap<String, SelectFlag>();
		selectMap.put("select", new SelectFlag(0, 0));
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true, "");
		listView.setIsAnimation(false);

		listView.getHeader().getContainer().setBackgroundResource(R.color.draft_title);
		listView.getFooter().getContentView().setBackgroundResource(R.color.draft_title);
		Drawable divider = getResources().getDrawable(R.color.draft_title);
		listView.getListView().setDivider(divider);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		tvBack.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		listView.setXListViewListener(this);
	}

	/**
	 * n becomes the message code that prepare sends. It is 0 here, so the adapter is created once
	 * the first folders are read.
	 */
	private void getVideoId(final int n) {
		mp.start();
		final String[] mediaColumns = { "_id", "bucket_display_name", "_data",
				"bucket_id" };

		// After the closing parenthesis, the selection adds "group by bucket_id", and the trailing
		// "--" turns the rest of the built SQL into a comment. This gives one row per folder, with
		// a folder having at least one mp4 longer than 3000 ms.
		final String selection = MediaStore.Video.Media.MIME_TYPE
				+ "='video/mp4' and  duration >3000)" + "  group by bucket_id"
				+ " -- (";

		final String order = MediaStore.Video.Media._ID + " DESC";

		final Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				selection, null, order);

		// If no folder matches, the spinner stops and no message is sent, so the list stays empty.
		if (cursor.moveToFirst()) {
			final int fileNum = cursor.getCount();
			new Thread() {
				public void run() {
					for (int counter = 0; counter < fileNum; counter++) {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
						String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
						Bitmap bit = ThumbnailUtils.createVideoThumbnail(path,
								MediaStore.Video.Thumbnails.MICRO_KIND);
						VideoSelectObj video = new VideoSelectObj(bit,path,id,null);
						nameList.add(path);
						idList.add(video);
						cursor.moveToNext();
					}
					cursor.close();
					prepare(n);
				}
			}.start();
		} else {
			cursor.close();
			mp.stop();
		}
	}

	private void prepare(int n) {
		// Example with pageCount 14: a folder of 30 videos is paged through getFolderVideo, while
		// a folder of 10 goes to countSum.
		String id = idList.get(position).getId();
		Cursor c = getCursor(id);
		int size = c.getCount();
		if(size > pageCount){
			if(strIndex <= size){
				getFolderVideo(id,size);
			}
		}else{
			countSum(0);
		}

		Message msg = new Message();
		msg.what = n;
		handler.sendMessage(msg);


	}

	/**
	 * The "limit offset,count" text rides on the sort order. For a folder of 30: offsets 0 and 14
	 * load 14 videos each, then offset 28 loads 2. strIndex then becomes 42, which is above 30, so
	 * position moves to the next folder. For exactly 28 videos, offset 28 returns no rows before
	 * the move.
	 */
	private void getFolderVideo(String id, int size) {
		final String[] mediaColumns = { "_id", MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE };

		final String selection = MediaStore.Video.Media.MIME_TYPE
				+ "='video/mp4' and  "
				+ MediaStore.Video.Media.BUCKET_ID + " = " + id;

		final String order = MediaStore.Video.Media._ID
				+ " DESC" + "  limit " + strIndex+","+pageCount;

		final Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				selection, null, order);

		if (cursor.moveToFirst()) {
			final int fileNum = cursor.getCount();
			// The first page starts a new list. Later pages append to a copy of it, which then
			// replaces the last entry of outList, so the shown grid's list never grows unnotified.
			if(strIndex == 0|| gridViewList == null){
				gridViewList = new ArrayList<HashMap<String, VideoSelectObj>>();
			}else{
				gridViewList = new ArrayList<HashMap<String, VideoSelectObj>>(gridViewList);
			}
			for (int counter = 0; counter < fileNum; counter++) {
				HashMap<String, VideoSelectObj> hashMap = new HashMap<String, VideoSelectObj>();
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));
				String folder = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Video.Thumbnails.MICRO_KIND);
				VideoSelectObj video = new VideoSelectObj(bitmap,path,null,folder);
				hashMap.put("content", video);
				gridViewList.add(hashMap);
				folderList.add(video);
				cursor.moveToNext();
			}
			if(strIndex == 0){
				outList.add(gridViewList);
			}else{
				outList.set(outList.size()-1, gridViewList);
			}
		}
		cursor.close();
		strIndex += pageCount;
		// A strict comparison, so strIndex equal to size still queries one more page.
		if(strIndex > size){
			position++;
			strIndex = 0;
		}

		// Past the last folder, message 2 disables load-more.
		if(position >= idList.size()){
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Adds whole folders while the running total stays under 20. With folders of 5, 6 and 9
	 * videos: 0+5=5 loads the first, 5+6=11 loads the second, and 11+9=20 stops. When the last
	 * folder is in, further loading is turned off.
	 */
	private void countSum(int i){
		// Its count is added to the running sum. The loop stops at the first folder that would
		// bring the sum to 20 or more, leaving position on that folder for the next load.
		String id = idList.get(position).getId();
		Cursor c = getCursor(id);
		int size = c.getCount();
		int sum = i + size;
		if(sum < 20){
			getVideo(id);
			position ++;
			if(position < idList.size()){
				countSum(sum);
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	}
	/**
	 * 根据id获取指定文件下的视频
	 * @param id
	 */
	private void getVideo(String id) {
		// Appends one complete grid list for the folder and records each video in folderList.
		final Cursor cursor = getCursor(id);
		if (cursor.moveToFirst()) {
			int fileNum = cursor.getCount();
			final ArrayList<HashMap<String, VideoSelectObj>> arrayListForEveryGridView = new ArrayList<HashMap<String, VideoSelectObj>>();
			for (int counter = 0; counter < fileNum; counter++) {
				HashMap<String, VideoSelectObj> hashMap = new HashMap<String, VideoSelectObj>();
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA));
				String folder = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Video.Thumbnails.MICRO_KIND);
				VideoSelectObj video = new VideoSelectObj(bitmap,path,null,folder);
				hashMap.put("content", video);
				arrayListForEveryGridView.add(hashMap);
				folderList.add(video);
				cursor.moveToNext();
			}
			outList.add(arrayListForEveryGridView);
		}
		cursor.close();
	}

	/**
	 * Queries the mp4 videos of one folder, newest id first, with the id placed directly into the
	 * selection. Callers get the cursor in its unread state.
	 */
	private Cursor getCursor(String id){
		final String[] mediaColumns = { "_id", MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME };

		final String selection = MediaStore.Video.Media.MIME_TYPE
				+ "='video/mp4' and  "
				+ MediaStore.Video.Media.BUCKET_ID + " = " + id;

		final String order = MediaStore.Video.Media._ID
				+ " DESC";

		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				selection, null, order);
		return cursor;
	}

	/**
	 * Reads the duration with a temporary player. If no video is picked or preparing fails, the
	 * player is released and the screen stays.
	 */
	private void sure() {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(videoMap.get(0));
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			return;
		}
		// The duration is in ms and is passed on, along with the path, without an activity id.
		int time = player.getDuration();
		player.release();
		Intent i = new Intent(this, VideoGlipActivity.class);
		i.putExtra("path", videoMap.get(0));
		i.putExtra("duration", time);
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_sure:
			sure();
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Runs prepare off the main thread, and message 1 refreshes the existing adapter.
		mp.start();
		new Thread(){
			@Override
			public void run() {
				super.run();
				prepare(1);
			}
		}.start();
	}
}
