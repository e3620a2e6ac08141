/*
 * Decodes video files with the anyTv decoder into 640x360 ARGB bitmaps on a worker thread. run()
 * first makes the thread a looper thread whose handler ignores every message. The per-item
 * decoding after Looper.loop() starts only once that looper quits. For each media item, getYuv
 * opens a decoder on the AnyTvManager converter, reads one buffer, converts its three YUV planes
 * to pixels and closes the decoder. Every decode path keeps the same call order: open, select the
 * 640x360 stream, set the source, read, close.
 */
package com.callavex.video.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.anyTv.www.Decoder;
import com.anyTv.www.MediaBuffer;
import com.anyTv.www.anyTv;
import com.callavex.common.util.MLog;
import com.callavex.video.manager.AnyTvManager;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>解码视频帧的线程</h1>
 */
public class VideoFrameThread extends Thread 
{
	private static final String TAG = "VideoFrameThread";
	/**
	 * The constructor replaces this list with the caller's list object itself, so changes made
	 * here are visible through the caller's reference.
	 */
	List<MovieMediaItem> mMediaItems = new ArrayList<MovieMediaItem>();
	private Handler child_msgHandler;
	/**
	 * Set by getYuv to the AnyTvManager instance; getFrame(String) builds its own local converter
	 * instead.
	 */
	private anyTv convert;	
	public static final int RECORD_START = 1;

	public VideoFrameThread(List<MovieMediaItem> mMediaItem) {
		mMediaItems = mMediaItem;
	}
	@Override
	public void run() {
		Looper.prepare();
		// The switch has no cases, so every message sent to this handler is ignored.
		child_msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				int nId = msg.what;
				switch (nId) {
				 
				}
			}
		};
		// Start a message cycle
		Looper.loop();

		// Reached only after Looper.loop() returns, which happens only once this thread's looper
		// is quit.
		if (mMediaItems.isEmpty() == false) {
			for (MovieMediaItem item : mMediaItems) {
				MLog.i(TAG, "item id:"+item.getId()+" filePath:"+item.getmFilename()+"  timelineDuration:"+item.getDuration());
				getYuv(item.getmFilename());
				mMediaItems.add(item);
			}
			MLog.i(TAG, "imMediaItems2  size =====:"+mMediaItems.size());
		}
	}
	
	private void getFrame(String uri){
		
		anyTv convert = new anyTv();
		// 打开解码器
		Decoder decoder = convert.openDecoder();
		// 选定视频流(640x360)
		convert.selectVideo(decoder, 640, 360);
		// 设定视频源
		convert.setSourceUri(decoder, uri);
		// 读取视频数据
		MediaBuffer buffer = convert.readVideoData(decoder);
		// With more than three items only the one buffer is converted; otherwise the loop below
		// makes up to six passes (frameindex 0 through 5) over that same buffer, stopping early on
		// status -1.
		if (mMediaItems.size()>3) {
			// 若读取到视频数据为状态０的话，那表示已经成功读取到了数据
			if (buffer.status == 0) {	
				getFrame(convert,buffer);
			}
			// 那么-1，就代表了视频文件已经都读取完成
			else if (buffer.status == -1) {
				return;
			}
		}else {
			int frameindex = 0;
			do {
				// 若读取到视频数据为状态０的话，那表示已经成功读取到了数据
				if (buffer.status == 0) {	
					getFrame(convert,buffer);
				}
				// 那么-1，就代表了视频文件已经都读取完成
				else if (buffer.status == -1) {
					break;
				}
				frameindex ++;
			} while (frameindex<=5);
		}
		
		// 关闭解码器
		convert.closeDecoder(decoder);
	}

	private void getFrame(anyTv convert,MediaBuffer buffer) {
		try {
			// yuv420p转rgba数组
			int rgbsize = 640 * 360;
			// One int per pixel, 640 * 360 = 230400 entries, filled by yuv420torgba and then
			// copied into the bitmap with a row stride of 640.
			int rgbbuf[] = new int[rgbsize];
			// yuv420p的视频帧数据转rgb的函数接口
			convert.yuv420torgba(buffer.data0, buffer.data1, buffer.data2, 640,
					360, rgbbuf, rgbsize);
			Bitmap bm = Bitmap.createBitmap(640, 360,
					Bitmap.Config.ARGB_8888);
			bm.setPixels(rgbbuf, 0, 640, 0, 0, 640, 360);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/// Decodes the first video frame of the file into a bitmap.
	private Bitmap getYuv(String uri) {
		// Returned as null when the first buffer's status is not 0 or the conversion throws.
		Bitmap bm = null;
		convert = AnyTvManager.getInstance();
		// 打开解码器
		Decoder decoder = convert.openDecoder();
		// 选定视频流(640x360)
		convert.selectVideo(decoder, 640, 360);
		// 设定视频源
		convert.setSourceUri(decoder, uri);
		// 读取视频数据
		MediaBuffer buffer = convert.readVideoData(decoder);
		// 倘若读取到视频数据为状态０的话，那表示已经成功读取到了数据
		if (buffer.status == 0) {
			// yuv420p转rgba数组
			int rgbsize = 640 * 360;
			try {
				int rgbbuf[] = new int[rgbsize];
				// yuv420p的视频帧数据转rgb的函数接口
				convert.yuv420torgba(buffer.data0, buffer.data1, buffer.data2,
						640, 360, rgbbuf, rgbsize);
				
				bm = Bitmap.createBitmap(640, 360,
						Bitmap.Config.ARGB_8888);
				bm.setPixels(rgbbuf, 0, 640, 0, 0, 640, 360);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 关闭解码器
		convert.closeDecoder(decoder);
		return bm;
	}
}
