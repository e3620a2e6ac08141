/*
 * Decodes the video of each movie item in turn at 640x360 on its own looper thread and pushes YUV
 * frames to a GLRender, pacing them by frame timestamps. Callers get the handler through
 * getYuvHandler and send YSTART; doStart sets isPlaying, plays every item, and then doRelease
 * closes the decoder. The same codes go back out on the caller's handler: YSTART when the first
 * frame is shown and YEND from every doRelease. stopPlay clears the volatile flag, so the current
 * loop breaks and each remaining item opens a decoder and breaks on its first check.
 */
package com.callavex.video.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.anyTv.www.Decoder;
import com.anyTv.www.MediaBuffer;
import com.anyTv.www.anyTv;
import com.callavex.common.util.MLog;
import com.callavex.video.ui.GLRender;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class YuvManager extends Thread{
	
	private static final String TAG = "YuvManager";
	public final static int YSTART = 0X65;
	public final static int YEND = 0X66;
	public static final int YCOM = 0x69;

	private Decoder decoder;

	private GLRender mRenderer = null;
	private LinkedList<MovieMediaItem> items;
	/**
	 * Holds decoded frames until the next one arrives, so the head frame is shown only once its
	 * successor's timestamp is known. It is cleared only in doRelease, so a file's last frame
	 * waits for the next file's first frame.
	 */
	private LinkedList<MediaBuffer> videoQueue = new LinkedList<MediaBuffer>();

	private anyTv convert;
    public Handler yuvHandler;
	private Handler mhandler;

	private volatile boolean isPlaying;
	
	public YuvManager (LinkedList<MovieMediaItem> items, GLRender mRenderer, Handler mhandler) {
        this.items = items;
        this.mRenderer = mRenderer;
		this.mhandler = mhandler;
    }
	/**
	 * 打开播放
	 */
	public void run() {
		Looper.prepare();
		synchronized (mSync1) {
			yuvHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MLog.i("yuvManger", "-----------------msg----------" + msg.what + "     isplaying------------------" + isPlaying);
					switch (msg.what) {
						case YSTART:
							doStart();
							break;
						case YEND:
							doRelease();
							break;
					}
				}
			};
			mSync1.notifyAll();
		}
		Looper.loop();
	}

	/**
	 * Sets the flag itself, so startPlay need not be called first; it holds the looper thread
	 * until all items end or stopPlay is called.
	 */
	private void doStart() {
		isPlaying = true;
		if (isPlaying) {
				for (MovieMediaItem item : items) {
					getYuv(item.getmFilename());
				}
		}
		doRelease();
	}
	
	private void getYuv(String uri) {
		MLog.i(TAG, "..............uri.............." + uri);
		if (convert != null) {
			convert.stopDecoding(decoder);
			convert.closeDecoder(decoder);
		}
		convert = new anyTv();
		decoder = convert.openDecoder();
		convert.setSourceUri(decoder, uri);
		convert.selectVideo(decoder, 640, 360);
		convert.startDecoding(decoder);

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		while (true) {
			if (!isPlaying) {
				break;
			}
			if (!isPlaying) {
				continue;
			}
			Message message;
			MLog.i("yuvManger", "..........while............." + isPlaying);
			lt1 = System.currentTimeMillis();
			MediaBuffer videoBuffer = convert.readVideoData(decoder);
			if (videoBuffer.status == -1) {
				break;
			}
			if (videoBuffer.status == 0) {
				videoQueue.offer(videoBuffer);
			}
			// count is reset only in doRelease, so the outgoing YSTART is sent once per run, not
			// once per file.
			if (videoQueue.size() > 1) {
				count++;
				if (count == 1) {
					message = new Message();
					message.what = YSTART;
					mhandler.sendMessage(message);
				}
				if (mRenderer != null) {
						vt1 = videoQueue.get(1).timeStamp;
						vt2 = videoQueue.get(0).timeStamp;
					// Example: frames whose timestamps differ by 400000 give vt0 = 40. If the read
					// and upload took lt0 = 15 ms, the thread sleeps 25 ms; a remaining gap of 13
					// or less is not slept.
					vt0 = (vt1 - vt2) / 10000;
					uploadGPU(videoQueue.get(0));
					videoQueue.remove(0);
					lt2 = System.currentTimeMillis();
					lt0 = lt2 - lt1;
					if (vt0 - lt0 > 13) {
						try {
							Thread.sleep(vt0 - lt0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private void uploadGPU(MediaBuffer out) {
		try {
			mRenderer.setYUVBuffer(ByteBuffer.wrap(out.data0),
					ByteBuffer.wrap(out.data1), ByteBuffer.wrap(out.data2));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止且释放
	 */
	private void doRelease() {
		MLog.i("yuvManger", "...............doRelease...............");
		// Also reached through an incoming YEND, and it sends YEND to the caller's handler every
		// time, even when no decoder was open.
		isPlaying = false;
		try {
			Thread.sleep(100L * 2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (convert != null) {
			convert.setEventSink(null);
			convert.cancelMerging();
			convert.stopDecoding(decoder);
			convert.closeDecoder(decoder);
			convert = null;
			videoQueue.clear();
		}
		count = 0;
		Message message = new Message();
		message.what = YEND;
		mhandler.sendMessage(message);
	}

	public void startPlay() {
		synchronized (mSync1) {
			isPlaying = true;
		}
	}

	public void stopPlay() {
		synchronized (mSync1) {
			isPlaying = false;
		}
	}
	
	/**
	 * Waits until run has built the handler; an interrupted wait returns whatever is set, possibly
	 * null.
	 */
	public Handler getYuvHandler() {
        synchronized (mSync1) {
            if (yuvHandler == null)
                try {
                    mSync1.wait();
                } catch (InterruptedException e) {
                }
            return yuvHandler;
        }
    }

    private final Object mSync1 = new Object();

    public void exit() {
        getYuvHandler().post(new Runnable() {
            @Override
			public void run() {
				Looper.myLooper().quit();
            }
        });
    }
    long vt0 = 0;
    long vt1 = 0;
    long vt2 = 0;
    long lt0 = 0;
    long lt1 = 0;
    long lt2 = 0;
    int count = 0;
}
