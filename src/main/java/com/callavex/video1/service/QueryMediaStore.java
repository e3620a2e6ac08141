/*
 * Pages through MP4 videos in the MediaStore on a background looper thread and hands each page to
 * the main thread. run() loads page 1 at once. It then prepares a Looper and installs
 * childHandler, which reloads the page number given in arg1 whenever a QUERY message arrives. Each
 * query refills the static list and posts ENDGETVIDEO with the list and firstPath. getChildHandler
 * returns null until run() has reached the handler creation, so callers must wait for that before
 * sending page requests.
 */
package com.callavex.video1.service;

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
import android.provider.MediaStore.Video.Media;

import com.callavex.common.util.MLog;
import com.callavex.video.vo.VideoView;

import java.util.ArrayList;

/**
 * 视频检索
 *
 */
public class QueryMediaStore extends Thread {
	private Context context;
	private final String TAG="QueryMediaStore";
	private Uri uri;
	private Handler mainHandler;
	private Handler childHandler;
	public static final int QUERY=1;
	/**
	 * The page number is 1-based. Page 1 maps to offset 0.
	 */
	private int currentPage=1;
	/**
	 * The page size, used both as the multiplier for the offset and as the row limit.
	 */
	private int pageCount=10;
	/**
	 * Set only while reading the page at offset 0, so later pages resend whatever the first page
	 * found.
	 */
	private String firstPath=null;
	/**
	 * Returns null until run() has executed past Looper.prepare(). Messages cannot be queued
	 * before then.
	 */
	public Handler getChildHandler() {
		return childHandler;
	}
	/**
	 * @param context
	 * @param msgHandler 主线程的Handler
	 * @param uri
	 */
	public QueryMediaStore(Context context,Handler msgHandler,Uri uri)
	{
		this.context=context;
		this.mainHandler=msgHandler;
		this.uri=uri;
		
	}
	/**
	 * Static; emptied at the start of each query, so each message carries only the page just
	 * read.
	 */
	public static ArrayList<VideoView> list = new ArrayList<VideoView>();
	public static final int ENDGETVIDEO=400;
	@Override
	public void run() {
		
		currentPage=1;
		query();
		
		Looper.prepare();
		childHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case QUERY:
					currentPage=msg.arg1;
					query();
					break;
				
				}
			}
		};
		Looper.loop();
		
		
	}
	private void query()
	{
		// For example, page 3 gives strIndex 10*(3-1) = 20, so the query returns rows 20 to 29.
		int strIndex=pageCount*(currentPage-1);
		MLog.i(TAG, "query=strIndex:"+strIndex+" currentPag:"+currentPage);
		// The list is cleared before every query, so a message only ever carries the current page.
		list.clear();
		String[] mediaColumns = {Media._ID,//SQLite数据的id值
                 Media.DATA,//视频文件路径
                 Media.TITLE,//视频标题
                 Media.DURATION,//视频总时长
				Media.MIME_TYPE
				};
		//筛选满足条件的视频
		String where=MediaStore.MediaColumns.MIME_TYPE + "='video/mp4'  and  " + Media.DURATION + " >3000";
		
        //按修改时间降序分页
        String orderBy = Media.DATE_MODIFIED+" DESC "+" limit "+strIndex+","+pageCount;
        // The LIMIT clause rides at the end of the sort-order argument. It works only because the
        // provider appends that string to the SQL it builds.
        Cursor cursor = context.getContentResolver().query(uri, mediaColumns, where, null, orderBy);
        int i=0;
        
        if(cursor != null){
                while(cursor.moveToNext()){
                        VideoView videoInfo = new VideoView();
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(filePath, 3);//获得视频缩略图，MINI_KIND
						// If no thumbnail can be made, the entry is still added, but it has
						// neither a bitmap nor a file path.
						if(bitmap != null){
							videoInfo.setThumbitMap(bitmap);
							videoInfo.setFilePath(filePath);
						} 
                        list.add(videoInfo);
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        // The counter runs only on the first page. It keeps the newest-modified
                        // file's path in firstPath and ignores later rows.
                        if(strIndex==0)
                        {
                        	i++;
                        	if (i==1) {
                        		firstPath=filePath;
							}
                        }
                }
                // A message is posted only when the cursor was non-null. If the provider returns
                // null, the main thread gets no reply for that page.
                if (cursor != null) {
     				cursor.close();
     				sendMsgToHandle();
     			}
       }
	}
	public void sendMsgToHandle(){
		Message msg = mainHandler.obtainMessage();
		msg.what = ENDGETVIDEO;
		Bundle bundle=new Bundle();
		// The Bundle holds the static list that the next query clears and refills.
		bundle.putParcelableArrayList("list",list);
		bundle.putString("firstPath", firstPath);
		msg.setData(bundle);
		mainHandler.sendMessage(msg);
	}
}
