/*
 * Groups YUV helpers around a worker thread whose run() only starts a looper with a handler that
 * ignores every message. readVideoData walks a video file's decoded buffers, yuvToBitmap turns one
 * NV21 frame into a bitmap through a JPEG round trip and saves it, and DecodeYuvToRgb converts
 * NV21 to packed ARGB ints in plain Java. The surface, holder, handler and list view passed to the
 * constructor are only stored; none of these helpers read them. myThread is a separate timing loop
 * that sleeps 40 ms per step.
 */
package com.callavex.video.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.anyTv.www.Decoder;
import com.anyTv.www.MediaBuffer;
import com.anyTv.www.MediaInfo;
import com.anyTv.www.anyTv;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;
import com.callavex.video.ui.HorizontalListView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class YuvThread extends Thread
{
	private SurfaceView surfaceview;
	private SurfaceHolder surfaceHolder;
	private Handler child_msgHandler;
    private Handler msgHandler;
	private final String TAG = "YuvThread";
	// 进行压缩的宽高参数
	private int prevX = 640 ;
	private int prevY = 360 ;
    private HorizontalListView horizontalListView;

	// JPEG质量
	public static final int JPEG_QUALITY = 80;

	public YuvThread(SurfaceView surfaceview,SurfaceHolder surfaceHolder,Handler msgHandler ,HorizontalListView hl){
		this.surfaceview = surfaceview;
		this.surfaceHolder =surfaceHolder;
		this.msgHandler = msgHandler;
        this.horizontalListView = hl;

	}
	
	@Override
	public void run()
	{
		Looper.prepare();
        child_msgHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                int nId = msg.what;
                switch (nId)
                {
                    default:
                        break;
                }
            }
        };
        Looper.loop();
	}

	private void readVideoData(String mp4Path)
	{    
		FileOutputStream fos = null;
		// 本地存储路径
		String proPath = "/storage/sdcard0/com.callavex/video/";
        // 创建解码接口
        anyTv convert = new anyTv();
        // 打开解码器   
        Decoder decoder = convert.openDecoder();
        // 获取媒体信息
        MediaInfo mediaInfo = convert.getMediaInfo(decoder);
		MLog.i(TAG, "width="+mediaInfo.width+",height="+mediaInfo.height+"frameCount="+mediaInfo.framecount);

        convert.selectVideo(decoder, 640, 360);
        // 设定视频源
        convert.setSourceUri(decoder, mp4Path);
      
        // 循环读取视频数据
        int  frameindex = 0 ;
        // Only status 0 buffers reach the counter below; status -1 ends the loop and any other
        // status retries the read straight away.
        while (true)
        {
            MediaBuffer buffer = convert.readVideoData(decoder);
            MLog.i(TAG, "视频信息 已经成功读取状态======"+buffer.status);
            if (buffer.status == 0)
            {
            	MLog.i(TAG, "视频信息 已经成功读取  数据，准备输出-======");
            	try{
            		String localPath = proPath+System.currentTimeMillis()+".yuv";
            		MLog.i(TAG, "视频信息 已经成功读取yuv数据:======"+localPath);
                	 fos = new FileOutputStream(localPath);
            	}catch(IOException e){
            		e.printStackTrace();
            	}
            }
            else if (buffer.status == -1)
            {
                break;
            }
            else
            {
                continue;
            }
            // The post-increment compares the old count, so the loop stops on the 152nd status 0
            // buffer (old value 151 > 150).
            if (frameindex++ > 150) {
            	break;
			}
        }
        
        // 关闭解码器
        convert.closeDecoder(decoder);
	}


	private void yuvToBitmap(byte[]data)
	{
		ByteArrayOutputStream baos = null;
		try
		{
			YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, prevX, prevY, null);
			baos = new ByteArrayOutputStream();
			// 采用compressToJpeg将图像压缩,保存为文件流bitmap
			yuvimage.compressToJpeg(new Rect(0, 0, prevX, prevY), 80, baos);
			// 通过解码压缩文件流生成bitmap
			final Bitmap bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
			// 保存bitmap截图
			boolean flag = Utils.saveScreenShotBitMap(bmp);
			MLog.i(TAG, "是否保存成功=="+flag);
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
	}

    public static final void DecodeYuvToRgb(int[] rgb, byte[] yuv420sp,int width, int height)
	{
        // Input layout is NV21: frameSize luma bytes, then one row of interleaved V,U pairs for
        // every two luma rows. rgb needs width * height entries and yuv420sp at least frameSize *
        // 3 / 2 bytes.
        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++)
        {
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++)
            {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                if (y < 0)
                {
                    y = 0;
                }
                // A V,U pair is read on each even column and reused for the odd column beside it.
                if ((i & 1) == 0)
                {
                	v = (0xff & yuv420sp[uvp++]) - 128;
                	u = (0xff & yuv420sp[uvp++]) - 128;
                }

                // Fixed-point YCbCr to RGB with coefficients scaled by 1024. Results are clamped
                // to 0..262143 (18 bits), so each channel's 8 bits sit at bits 10 to 17. Example:
                // luma byte 235 with neutral chroma gives y = 219, 1192 * 219 = 261048 and 261048
                // >> 10 = 254, so the pixel is 0xFFFEFEFE.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                // r << 6 moves bits 10 to 17 into 16 to 23, g >> 2 into 8 to 15 and b >> 10 into 0
                // to 7, with alpha forced to 0xff.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

	class myThread extends Thread{
		@Override
		public void run() {
			long sumTimeTmp = 0l;
			int i =0 ;
			// Runs forever; an interrupt during sleep is only logged and the loop goes on.
			while (true) {
				Date dateTmp1 = new Date();
			// sleep方法计算时间
			try{
				Thread.sleep(40);
			}catch(InterruptedException ex) {
					MLog.i(TAG, "ex"+ex.getMessage());
			}

			Date dateTmp2 = new Date();
			long time = dateTmp2.getTime() - dateTmp1.getTime();
			System.out.println("当前任务时间【" + time + "毫秒】");
			sumTimeTmp = sumTimeTmp + time;
			i++;
			// Every 25 steps the summed time is printed and reset; at 40 ms per sleep that is
			// about 1000 ms, one second at 25 frames per second.
			if (i==25) {
				i=0;
				System.out.println("执行25帧用时【" + sumTimeTmp + "毫秒】");
				sumTimeTmp = 0l;
			}

		}
		}
	}
}
