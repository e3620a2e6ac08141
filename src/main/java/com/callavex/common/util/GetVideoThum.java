/*
 * Builds `count` thumbnails spread evenly across a timeline made of several media items played
 * back to back. getVideoThum splits the total time into equal points and maps each point to the
 * item whose running duration covers it and to the offset inside that item. It then decodes one
 * frame at that offset with a fresh decoder. When a decode gives no bitmap, the last good frame is
 * added instead, so each call adds `count` entries. Results pile up in the public bitmaps field,
 * so a second call appends another set.
 */
package com.callavex.common.util;

import android.graphics.Bitmap;

import com.anyTv.www.Decoder;
import com.anyTv.www.MediaBuffer;
import com.anyTv.www.anyTv;
import com.callavex.video.manager.AnyTvManager;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetVideoThum {
	private int width;
	private int height;
	private int count;
	private LinkedList<MovieMediaItem> mMediaItems;
	public ArrayList<Bitmap> bitmaps;
	/**
	 * Total timeline length that getTimeList divides into count equal steps.
	 */
	private long time;
	/**
	 * Last frame that decoded, used when a later decode fails; it stays null until the first
	 * success.
	 */
	private Bitmap bitmapPre;
	private anyTv convert;

	public GetVideoThum(int width, int height, int count,
			LinkedList<MovieMediaItem> mMediaItems, long time) {
		this.width = width;
		this.height = height;
		this.count = count;
		this.mMediaItems = mMediaItems;
		this.time = time;
		this.bitmaps = new ArrayList<Bitmap>();
		convert = AnyTvManager.getInstance();
	}

	public ArrayList<Bitmap> getVideoThum() {
		List<Long> timeList = getTimeList();
		List<Long> list;
		MovieMediaItem obj;
		long timeInFileBlock;
		Bitmap bitmap;
		for (int i = 0; i < count; i++) {
			// getPar returns [start of covering item, point]; with item durations 3000 and 5000
			// and point 4000 it gives [3000, 4000].
			list = getPar(timeList.get(i), i + 1);
			// Offset inside the item is point minus item start, 1000 in that example.
			timeInFileBlock = getTime(list.get(1), list.get(0));//得到文件所对应的时间戳
			// getObj repeats the same running-sum search as getPar, so it picks the same item.
			obj = getObj(timeList.get(i));//一个长视频包含好几个小视频文件//文件选择
			bitmap = getCustomThum(timeInFileBlock, obj.getmFilename());
			
			MLog.e("", "---mmmm------bitmap--"+bitmap);
			if (bitmap != null) {
				bitmapPre = bitmap;
				bitmaps.add(bitmap);
			}else{
				bitmaps.add(bitmapPre);
			}
			MLog.e("", "---mmmm------size--"+bitmaps.size());
			MLog.e("", "---mmmm------i--"+i);
		}
		return bitmaps;
	}

	private MovieMediaItem getObj(long time) {
		MLog.e("", "---mmmm------time--"+time);
		long sumTime = 0;
		MovieMediaItem item = null;
		for (int i = 0; i < mMediaItems.size(); i++) {
			MLog.e("", "---mmmm------ii--"+mMediaItems.get(i).getDuration());
			MLog.e("", "---mmmm------ii--"+i);
			sumTime += mMediaItems.get(i).getDuration();
			// Because of >=, a point exactly on a boundary goes to the earlier item at its end,
			// e.g. point 3000 with a first item of 3000.
			if (sumTime >= time) {
				item = mMediaItems.get(i);
				break;
			}
		}
		return item;
	}

	/*
	 * string----视频文件路径 long----要获得预览图时间戳,参数大小不要太大，否则时间太长 返回值---Bitmap格式的图像
	 */
	public Bitmap getCustomThum(long position, String videoPath) {
		// Seeks 400 units before the requested offset; an offset below 400 gives a negative seek
		// position.
		position = position - 400;
		MLog.e("", "---mmmm------position--"+position);
		Decoder decoder = convert.openDecoder();
		MediaBuffer buffer1;
		int[] rgbbuf;// 返回图像为ARGB
		Bitmap bitmap = null;
		int rgbsize;
		rgbsize = width * height;
		// One int per ARGB pixel at the target size.
		rgbbuf = new int[rgbsize];
		// Setup order on the decoder: output size, source, start, then seek and read one frame.
		convert.selectVideo(decoder,width, height);
		convert.setSourceUri(decoder, videoPath);
		convert.startDecoding(decoder);
		convert.setReadPosition2(decoder, position);
		buffer1 = convert.readVideoData(decoder);
		MLog.e("", "---mmmm------buffer1.status--"+buffer1.status);
		// Only status 0 is converted to a bitmap; any other status returns null.
		if (buffer1.status==0) {
			try {
				convert.yuv420torgba(buffer1.data0, buffer1.data1,
						buffer1.data2, width, height, rgbbuf,
						rgbsize);
				bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(rgbbuf, 0, width, 0, 0, width,
						height);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(buffer1.status==-1){
			bitmap = null;
		}
		// Each thumbnail opens and then releases its own decoder.
		convert.stopDecoding(decoder);
		convert.closeDecoder(decoder);
		return bitmap;
	}

	private List<Long> getPar(long time, int n) {
		List<Long> list = null;
		long sumTime = 0;
		int i = 0;
		while (i < mMediaItems.size()) {
			sumTime += mMediaItems.get(i).getDuration();
			if (sumTime < time) {
				i++;
				continue;
			} else {
				long beforeTime = sumTime - mMediaItems.get(i).getDuration();
				list = new ArrayList<Long>();
				list.add(beforeTime);
				list.add(time);
				break;
			}
		}
		return list;
	}

	private List<Long> getTimeList() {
		List<Long> timeList = new ArrayList<Long>();
		long allTime = time;
		// Integer division: time 10000 and count 3 give step 3333 and points 3333, 6666 and 9999,
		// so the last point can fall short of the end; count 0 throws ArithmeticException.
		long time = allTime / count;
		for (int j = 1; j < count + 1; j++) {
			timeList.add(j * time);
		}
		return timeList;
	}

	private long getTime(long allTime, long beforeTime) {
		long time = allTime - beforeTime;
		return time;
	}

}
