/*
 * Plays a list of movie items as video and audio at once. On YSTART the looper thread decodes each
 * file's video at 640x360 into YUV frames for a GLRender, while a separate thread decodes the same
 * files' audio at 48000 Hz into an AudioTrack. Both loops read the one volatile isPlaying flag, so
 * startPlay must be called before YSTART and stopPlay ends both. Video is paced by sleeping on
 * timestamp gaps and audio by the track's blocking writes; the two are not otherwise tied
 * together. The caller's handler gets YSTART at the first shown frame and YEND when doRelease
 * closes an open decoder.
 */
package com.callavex.video.manager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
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

public class YuvManager2 extends Thread{

	public final static int YSTART = 0X65;
	public final static int YEND = 0X66;
	public static final int YCOM = 0x69;

	private Decoder decoder;

	private GLRender mRenderer = null;
	private LinkedList<MovieMediaItem> items;
	private LinkedList<MediaBuffer> videoQueue = new LinkedList<MediaBuffer>();

	private anyTv convert;
    public Handler yuvHandler;
	private Handler mhandler;
	private AudioTrackManger audionManger;

	private volatile boolean isPlaying;
	
	public YuvManager2 (LinkedList<MovieMediaItem> items,GLRender mRenderer,Handler mhandler) {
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
	 * Does nothing unless startPlay ran first; unlike YuvManager it neither sets the flag nor
	 * calls doRelease, so the last decoder stays open until a YEND message arrives.
	 */
	private void doStart() {
		if (isPlaying) {
			doStartAudio();
			if(items!=null&&items.size()>0){
				for (MovieMediaItem item : items) {
					getYuv(item.getmFilename());
				}
			}
		}
	}
	
	private void getYuv(String uri) {
		if (convert != null) {
			convert.stopDecoding(decoder);
			convert.closeDecoder(decoder);
		}
		convert = new anyTv();
		decoder = convert.openDecoder();
		convert.setSourceUri(decoder, uri);
		convert.selectVideo(decoder, 640, 360);
		convert.startDecoding(decoder);
		while (true) {
			// a stop ends this file's loop
			if (!isPlaying)
				break;
			lt1 = System.currentTimeMillis();
			// Ends the file if openDecoder gave no decoder.
			if(convert==null||decoder==null) break;
			MediaBuffer videoBuffer = convert.readVideoData(decoder);
			if(videoBuffer.status == -1) break;
			if (videoBuffer.status == 0) {
				videoQueue.offer(videoBuffer);
			}
			// The head frame waits until a successor arrives so that its display time can be taken
			// from the timestamp gap.
			if (videoQueue.size() > 1) {
				    if (isPlaying) {
						Message message;
						count++;
						// Reset only by doRelease, so the caller hears YSTART once per run rather
						// than once per file.
						if (count == 1) {
							message = new Message();
							message.what = YSTART;
							mhandler.sendMessage(message);
						}
						if (mRenderer != null) {
							vt1 = videoQueue.get(1).timeStamp;
							vt2 = videoQueue.get(0).timeStamp;
							vt0 = (vt1 - vt2) / 10000;
							uploadGPU(videoQueue.get(0));
							videoQueue.remove(0);
							lt2 = System.currentTimeMillis();
							lt0 = lt2 - lt1;
							// Sleeps only when the gap exceeds the elapsed time by more than 13;
							// for example, vt0 = 40 with lt0 = 15 sleeps 25 ms, while lt0 = 50
							// does not sleep.
							if (vt0 >= lt0) {
								if (vt0-lt0 > 13){
									try {
										Thread.sleep(vt0 - lt0);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						break;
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
		// Sends YEND to the caller only when a decoder was open, so a repeated YEND is not echoed
		// back.
		if (convert != null) {
			convert.stopDecoding(decoder);
			convert.closeDecoder(decoder);
			convert = null;
			videoQueue.clear();
			count = 0;
			Message message = new Message();
			message.what = YEND;
			mhandler.sendMessage(message);
		}
	}
	
	/**
	 * Unlike in YuvManager these are not synchronized; the volatile field alone makes the new
	 * value visible to both decoding threads.
	 */
	public void startPlay() {
		isPlaying = true;
	}

	public void stopPlay() {
		isPlaying = false;
	}
	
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


	///////////// doplayAduio
	anyTv convertAudio;
	Decoder decoderAudio;
	AudioTrack audioTrack;
	/**
	 * The rate and channel count go to both the track and selectAudio, so the decoded PCM fits the
	 * track.
	 */
	int frequency = 48000;
	int channels = 2;

	public void init() {
		try {
			int m_out_buf_size = AudioTrack.getMinBufferSize(frequency,
					AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
					AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doStartAudio() {
		// A new thread is started for each doStart, so audio decoding runs alongside the blocking
		// video loop on the looper thread; when it ends, it releases the track and the decoder.
		new Thread(new Runnable() {
			public void run() {
				MLog.i("AudioTrackManger", "。。。。。。。。AudioTrackManger。start............");
				if (isPlaying) {
					init();
					for (MovieMediaItem movieMediaItem : items) {
						getAudioData(movieMediaItem.getmFilename());
					}
				} else {
					doReleaseAudio();
				}
				doReleaseAudio();
			}
		}).start();
	}

	/**
	 * Each file gets a fresh decoder, while the track created by init is reused and play is called
	 * again for each file.
	 */
	private void getAudioData(String uri) {
		if (convertAudio != null) {
			convertAudio.stopDecoding(decoderAudio);
			convertAudio.closeDecoder(decoderAudio);
		}
		convertAudio = new anyTv();
		decoderAudio = convertAudio.openDecoder();
		convertAudio.setSourceUri(decoderAudio, uri);
		convertAudio.selectAudio(decoderAudio, frequency, channels);
		convertAudio.startDecoding(decoderAudio);
		if (audioTrack != null) {
			audioTrack.play();
		}
		while (true) {
			if (!isPlaying)
				break;
			if (!isPlaying)
				continue;
			MediaBuffer audioBuffer = convertAudio.readAudioData(decoderAudio);
			// End of data closes this file's decoder. The track stays open for the next item.
			if (audioBuffer.status == -1 || audioBuffer == null) {
				convertAudio.stopDecoding(decoderAudio);
				convertAudio.closeDecoder(decoderAudio);
				convertAudio = null;
				break;
			}
			// Chunks with status 0 and data are written; the blocking write holds this loop to
			// playback speed.
			if (audioBuffer.status == 0) {
				if (audioBuffer.data0 != null) {
					playAudio(audioBuffer.data0);
				}

			}
		}
	}

	private void playAudio(byte[] data) {
		try {
			if(data != null && audioTrack != null)
				audioTrack.write(data, 0, data.length);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null checks let this run when nothing was opened. convertAudio and audioTrack are cleared.
	 */
	public void doReleaseAudio() {
		if (convertAudio != null) {
			convertAudio.stopDecoding(decoderAudio);
			convertAudio.closeDecoder(decoderAudio);
			convertAudio = null;
		}
		if (audioTrack != null) {
			MLog.i("AudioTrackManger", "。。。。。。。。AudioTrackManger。end............");
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
}
