/*
 * Builds thumbnails for a list of media items on a background thread and tells the main thread
 * when they are ready. run() hands the items and the time value to GetVideoThum at 640x360. If the
 * call returns at least one bitmap, run() posts a message with what 9 and an empty Bundle. The
 * receiver reads the public bitmaps field itself, so it should read it only after that message
 * arrives.
 */
package com.callavex.video1.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.callavex.common.util.GetVideoThum;
import com.callavex.common.util.MLog;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClipThread extends Thread{
	private Context context;
	private final String TAG="ClipThread";
	private String url;
	private Handler mainHandler;
	private long time;
	
	private LinkedList<MovieMediaItem> mMediaItems;
	/**
	 * Replaced as a whole by the list from GetVideoThum. If that call throws, it stays the empty
	 * list made here.
	 */
	public ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();
	
	/**
	 * @param context
	 * @param msgHandler handler that receives the result
	 * @param mMediaItems 
	 * @param time
	 */
	public ClipThread(Context context,Handler msgHandler,LinkedList<MovieMediaItem> mMediaItems,long time)
	{
		this.context=context;
		this.mainHandler=msgHandler;
		this.mMediaItems=mMediaItems;
		this.time=time;
	}

	/* 
	 *	Extracts the thumbnails and notifies the main thread when there are any
	 */
	@Override
	public void run() {
		
		getYuv();
		
			// No message is posted when extraction failed or produced nothing, so the main thread
			// hears nothing in that case.
			if(bitmaps.size()>0)
			sendMsgToHandle();
	}
	
	public void sendMsgToHandle(){
		Message msg = mainHandler.obtainMessage();
		// The message carries only this code. The results travel through the bitmaps field, not
		// through the Bundle.
		msg.what = 9;
		Bundle bundle=new Bundle();
		
		msg.setData(bundle);
		mainHandler.sendMessage(msg);
	}
	
	List<Integer> listN=null;
	List<Integer> listM=null;
	
	
	private void getYuv() {
		MLog.i(TAG, "...time\uff1a"+time);
		if (mMediaItems.size() > 1) {
			listN = new ArrayList<Integer>();
			listM = new ArrayList<Integer>();
		}
		try {
			GetVideoThum getVideoThum=new GetVideoThum(640,360, 5, mMediaItems, time);
			bitmaps=getVideoThum.getVideoThum();
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}

}
