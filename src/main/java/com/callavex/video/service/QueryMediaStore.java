/*
 * Loads one page of MP4 videos at a time from a MediaStore video URI on a background Looper thread
 * and posts each page to mainHandler. run queries page 1 at once, then creates childHandler; a
 * QUERY message loads the page given in arg1. Every query clears and refills the static list, so
 * the same list object, holding only the latest page, goes out as "list" with "firstPath" under
 * ENDGETVIDEO. firstPath comes from the first row of page 1 only.
 */
package com.callavex.video.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.callavex.common.util.MLog;
import com.callavex.video.vo.VideoView;

import java.util.ArrayList;

public class QueryMediaStore extends Thread {
	/**
	 * 查询视频;
	 */
	public static final int QUERY = 0x01;
	/**
	 * 查询结束;
	 */
	public static final int ENDGETVIDEO = 0x190;
	private Handler mainHandler;
	private Context context;
	private Uri uri;// 查询视频的路径
	private final String TAG = "QueryMediaStore";
	private Handler childHandler;
	/**
	 * Pages are numbered from 1 and hold pageCount rows each.
	 */
	private int currentPage = 1;
	private int pageCount = 10;
	private String firstPath = null;
	// 视频列表
	public static ArrayList<VideoView> list = new ArrayList<VideoView>();

	public QueryMediaStore(Context context, Handler handler, Uri uri) {
		this.context = context;
		mainHandler = handler;
		this.uri = uri;

	}

	/**
	 * Null until run has finished the first page and created the handler.
	 */
	public Handler getChildHandler() {
		return childHandler;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		currentPage = 1;
		query();//主要查询第一页的数据
		// 创建消息队列
		Looper.prepare();
		childHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case QUERY:
					currentPage = msg.arg1;
					query();//查询滑动的下一页数据
					break;

				}
			}
		};

		// loop方法将无限循环以处理消息队列中的消息
		// Handler通过有序的查询消息队列去处理消息。
		Looper.loop();

	}

	private void query() {
		// This is the row offset of the page, so page 3 starts at 20.
		int strIndex = pageCount * (currentPage - 1);
		MLog.i(TAG, "query=strIndex:" + strIndex + " currentPag:" + currentPage);
		list.clear();
		String[] mediaColumns = { 
				MediaStore.Video.Media._ID, 
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.TITLE, 
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.MIME_TYPE };// 包含_data字段
		String selection = MediaStore.Video.Media.MIME_TYPE+"='video/mp4' ";// 限制条件,为null表示不限制
		// The limit clause rides in the sort-order argument, newest ID first; page 3 gives "_id
		// DESC  limit 20,10".
		String orderBy = MediaStore.Video.Media._ID + " DESC  limit " + strIndex
				+ "," + pageCount;

		// 对limit进行了自定义
		Cursor c = context.getContentResolver().query(uri, mediaColumns,
				selection, null, orderBy);// 需要读取权限
	
		if (c != null) {
			int i=0;
			while (c.moveToNext()) {
				VideoView videoView = new VideoView();
				String path = c.getString(c
						.getColumnIndex(MediaStore.Video.Media.DATA));// 获取路径字段
				int type = MediaStore.Video.Thumbnails.MICRO_KIND;
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, type);
				String duration=c.getString(c
						.getColumnIndex(MediaStore.Video.Media.DURATION));
	          // A file without a thumbnail is still added to the list, but with no path, duration
	          // or bitmap set.
	          if(bitmap!=null){
	        	  videoView.setThumbitMap(bitmap);
	  			videoView.setFilePath(path);
	  			videoView.setDuration(duration);
	          }
	       
				list.add(videoView);
				long id = c.getLong(c
						.getColumnIndex(MediaStore.Video.Media._ID));// 获取视频的ID
				MLog.i(TAG, "query=ID:" + id + " path:" + path + "时长 :"+duration);
		
				// Only a query at offset 0 records firstPath, from its first row; later pages keep
				// the earlier value.
				if(strIndex==0){
				i++;
				if(i==1){
				firstPath=path;

				}
				}
			}
			if (c != null) {
				
				c.close();
				// No message is sent when the query returns a null cursor.
				sendMsgToHandle();
			}
		}

		
	}

	public void sendMsgToHandle() {
		Message msg = mainHandler.obtainMessage();
		msg.what = ENDGETVIDEO;

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("list", list);
		bundle.putString("firstPath", firstPath); 
		msg.setData(bundle);

		mainHandler.sendMessage(msg);
	}
}
