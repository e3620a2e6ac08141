/*
 * Extracts up to ten thumbnail bitmaps from a video file on a background thread and posts them to
 * a main-thread Handler. run calls showFrame, which samples by time in getYuv3. If that yields
 * fewer than ten frames, it samples again by frame index in getYuv2, which clears the list first.
 * Both samplers open a decoder from the AnyTvManager instance, seek, read a YUV420 frame, convert
 * it to an int pixel array and copy that into an ARGB_8888 bitmap of width by height. Call
 * setImageWidth before start, because both samplers read width and height.
 */
package com.callavex.video.service;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.anyTv.www.Decoder;
import com.anyTv.www.MediaBuffer;
import com.anyTv.www.MediaInfo;
import com.anyTv.www.anyTv;
import com.callavex.common.util.MLog;
import com.callavex.video.manager.AnyTvManager;

import java.util.ArrayList;

public class ClipThread  extends Thread{

	int width=73,height=80;
	 anyTv convert=null;
	private Handler mainHandler;
	String path;
	long duration;
	Decoder decoder = null;
	int rgbsize = width * height;
	int[] rgbbuf = new int[rgbsize];
	Bitmap bitmap = null;
	MediaBuffer buffer;
	private ArrayList<Bitmap> bitmaps=new ArrayList<Bitmap>();
	private final String TAG="ClipThread";
	int frameCount;//视频总帧数
	int increment1;//抽取视频帧数的张数
	 MediaInfo mediaInfo;
	 long increase;//时间增量
	 public static final int INIT = 0x01;
	public ClipThread(Handler Handle,String path,long duration) {
		mainHandler = Handle;
		this.path=path;
		this.duration=duration;
		this.convert=AnyTvManager.getInstance();
	}
	
	/**
	 * Height follows width by an aspect factor: 1.42 above 90, 0.80 below 55, otherwise 1.28, so
	 * 100 gives 142, 60 gives 76 and 50 gives 40.
	 */
	public void setImageWidth(int neibuWidth) {
		width = neibuWidth;
		float len;
		if( neibuWidth > 90 ) {
			len = 1.42f;
		} else {
			len = 1.28f;
		}
		
		if(neibuWidth< 55 ) {
			len = 0.80f;
		}
		
		height = ( int ) ( neibuWidth * len );
	}
	
	@Override
	public void run() {

		showFrame();
	}

	public void showFrame() {
		// The time step is one tenth of the duration: 30000 gives a step of 3000 and reads at 0
		// through 27000, while 30005 also reads at 30000, which gives eleven frames.
		increase=(int)duration/10;//每次增长的时间
		if(bitmaps.size()>0){
			bitmaps.clear();
			}
	    	getYuv3(duration,path);
	    	// Fewer than ten frames means some reads returned no data or the stream ended early,
	    	// so the frame-index pass replaces this result.
	    	if(bitmaps.size()<10){
	    		getYuv2(duration,path);
	    	}
	    //视频最多显示10张bitmap
	    while(bitmaps.size()>10){
			  // Frames are removed from the middle so the first and last stay; with eleven
			  // bitmaps, index 5 goes.
			  bitmaps.remove(bitmaps.size()/2);
		}

       // Nothing is posted when no frame was decoded.
       if(bitmaps.size()>0){
    	   sendMsgToHandle();//通知主线程生成缩略图
       }

    
		
	}
	
	public void sendMsgToHandle() {
		Message msg = mainHandler.obtainMessage();
		msg.what = INIT;

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("bitmaps", bitmaps);
		msg.setData(bundle);

		mainHandler.sendMessage(msg);
	}
    //按照时长抽取
	public void getYuv3(long duration,String path) {

		MLog.i(TAG, "视频的总时间 +duration ========" +duration);
		decoder= convert.openDecoder();
		convert.selectVideo(decoder, width, height);
		convert.setSourceUri(decoder, path);
		convert.startDecoding(decoder);
		mediaInfo=convert.getMediaInfo(decoder);
		frameCount = mediaInfo.framecount;
		MLog.i(TAG, "取帧总帧数 +position ========" + frameCount);
		// The pixel buffer is sized from the current width and height, matching the size passed to
		// selectVideo.
		int rgbsize = width * height;
		int[] rgbbuf = new int[rgbsize];

		for(int i=0;i<duration;i+=increase){//时间增量

	    		convert.setReadPosition2(decoder, i);
			   buffer = convert.readVideoData(decoder);
	    		MLog.i(TAG, "取帧的位置 +position ========" +i);
				// Status 0 carries a frame, -1 ends the loop, and any other status skips this
				// position.
				if (buffer.status == 0) { // data returned
					try {
						// yuv420torgba fills rgbbuf with width times height pixels, which
						// setPixels then copies row by row with a stride of width.
						convert.yuv420torgba(buffer.data0, buffer.data1, buffer.data2,width, height, rgbbuf, rgbsize);// rgbbuf is the return_value
						bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
						bitmap.setPixels(rgbbuf, 0, width, 0, 0, width, height);
						bitmaps.add(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (buffer.status == -1)// End of Stream or Error
				{
					break;
				}
		}
		
		// Decoding is stopped before the decoder is closed, both after a full loop and after an
		// early break.
		convert.stopDecoding(decoder);
		convert.closeDecoder(decoder);
	}
    //按照帧数抽取
	public void getYuv2(long duration, String path) {
		decoder = convert.openDecoder();
		convert.selectVideo(decoder, width, height);
		convert.setSourceUri(decoder, path);
		convert.startDecoding(decoder);

		MediaInfo mediaInfo = convert.getMediaInfo(decoder);
		int frameCount = mediaInfo.framecount;

		int rgbsize = width * height;
		int[] rgbbuf = new int[rgbsize];
		// Clearing drops the partial time-based result so that only index-sampled frames remain.
		bitmaps.clear();
        // The frame count is split into ten steps: 250 frames give a step of 25 and reads at 0,
        // 25, up to 225. With under ten frames the step becomes 1, so every frame is read.
        int increment1=frameCount/10;//分成10块
        if(increment1<1){
        	increment1=1;// 帧数不足10时逐帧读取
        }
		for (int i = 0; i < frameCount; i+=increment1) {

			convert.setReadPosition2(decoder, i);
			MediaBuffer buffer = convert.readVideoData(decoder);
			MLog.i(TAG, "======图片的位置" +  i );
			if (buffer.status == 0) { // data returned
				try {
					convert.yuv420torgba(buffer.data0, buffer.data1,
							buffer.data2, width, height, rgbbuf, rgbsize);// rgbbuf
																			// is
																			// the
																			// return_value
					Bitmap bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					bitmap.setPixels(rgbbuf, 0, width, 0, 0, width, height);
					String test=bitmap.toString(); 
					MLog.i(TAG, "======bitmap的二进制" +  test );
				
					bitmaps.add(bitmap);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (buffer.status == -1)// End of Stream or Error
			{
				break;
			}
		}

		convert.stopDecoding(decoder);
		convert.closeDecoder(decoder);

	}
}
