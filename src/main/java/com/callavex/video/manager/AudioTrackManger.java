/*
 * Plays the audio of a list of movie items, one after another, on its own looper thread. After
 * start, a caller gets the handler through getAudioHandler, which waits until run has built it,
 * and sends ASTART. doStart then opens an AudioTrack, decodes each item's file in list order
 * through a fresh anyTv decoder, writes the PCM chunks to the track and finally releases
 * everything. startPlay and stopPlay flip the volatile isPlaying flag from other threads. The
 * decode loop checks that flag before every read, so stopPlay ends the current file and skips the
 * rest.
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
import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.LinkedList;

public class AudioTrackManger extends Thread {
    /**
     * Message codes handled on the looper thread: ASTART runs doStart and AEND runs doRelease.
     */
    public static final int ASTART = 108;
    public static final int AEND = 109;

    /**
     * Written by startPlay, stopPlay and doRelease and read by the decode loop on the looper
     * thread, hence volatile.
     */
    volatile boolean isPlaying = false;
    AudioTrack audioTrack;
    private Handler audioHandler;
    /**
     * The same sample rate and channel count go to the decoder and to the stereo 16-bit track, so
     * the decoded PCM matches the track's format.
     */
    int frequency = 44100;
    int channels = 2;
    anyTv converAudio;
    Decoder decoderAudio;
    LinkedList<MovieMediaItem> items;

    public AudioTrackManger(LinkedList<MovieMediaItem> items) {
        this.items = items;
    }

    /**
     * If creating the track throws, the error is only printed and audioTrack is not assigned (null
     * on a first call), so playAudio then skips every write.
     */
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

    @Override
    public void run() {
        // The looper must be prepared before the Handler is built so the handler binds to this
        // thread; building it under mSync and then calling notifyAll wakes any getAudioHandler
        // call that is waiting for it.
        Looper.prepare();
        synchronized (mSync) {
            audioHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    MLog.i("AudioTrackManger", "-----------------msg----------" + msg.what + "     isplaying------------------" + isPlaying);
                    switch (msg.what) {
                        case ASTART:
                            doStart();
                            break;
                        case AEND:
                            doRelease();
                            break;
                    }
                }
            };
            mSync.notifyAll();
        }
        Looper.loop();
    }

    /**
     * Runs synchronously on the looper thread, so an AEND message queued meanwhile is handled only
     * after every item has played or stopPlay has cleared the flag.
     */
    private void doStart() {
        isPlaying = true;
        init();
        MLog.i("AudioTrackManger", "。。。。。。。。AudioTrackManger。start............");
        if (isPlaying) {
            for (MovieMediaItem movieMediaItem : items) {
                getAudioData(movieMediaItem.getmFilename());
            }
        }
        doRelease();
    }

    /**
     * Opens a new decoder for every file, closing the previous one first. converAudio and
     * decoderAudio hold only the latest one, and that is the one doRelease closes.
     */
    private void getAudioData(String uri) {
        if (converAudio != null) {
            converAudio.stopDecoding(decoderAudio);
            converAudio.closeDecoder(decoderAudio);
        }
        converAudio = new anyTv();
        decoderAudio = converAudio.openDecoder();
        converAudio.setSourceUri(decoderAudio, uri);
        converAudio.selectAudio(decoderAudio, frequency, channels);
        converAudio.startDecoding(decoderAudio);
        if (audioTrack != null) {
            audioTrack.play();
        }
        while (true) {
            MLog.i("AudioTrackManger", "====================getAudioData=======" + isPlaying + "   uri======" + uri);

            if (!isPlaying) {
                break;
            }
            if (!isPlaying) {
                continue;
            }

            MediaBuffer audioBuffer = converAudio.readAudioData(decoderAudio);

            // Status -1 ends this file. isPlaying is left as it is so that doStart moves on to the
            // next item unless stopPlay cleared it.
            if (audioBuffer.status == -1) {
                MLog.i("AudioTrackManger", "====================getAudioData==== -1 error===" + isPlaying);
                break;
            }

            // Only status 0 chunks that carry data are played; any status other than -1 or 0 loops
            // back for another read without writing.
            if (audioBuffer.status == 0) {
                MLog.i("AudioTrackManger", "====================getAudioData==== -1 no error===" + isPlaying);
                if (audioBuffer.data0 != null) {
                    playAudio(audioBuffer.data0);
                }
            }
        }

    }

    private void playAudio(byte[] data) {
        try {
            if (data != null && audioTrack != null) {
                // In streaming mode this write blocks until the track has taken the bytes, which
                // holds the decode loop to playback speed.
                audioTrack.write(data, 0, data.length);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void startPlay() {
        synchronized (mSync) {
            isPlaying = true;
        }
    }

    public void stopPlay() {
        synchronized (mSync) {
            isPlaying = false;
        }
    }

    /**
     * 停止且释放
     */
    public void doRelease() {
        // Clearing the flag first makes any later decode loop stop at its first check; the null
        // checks and the nulling of both fields make a second call do nothing but sleep.
        isPlaying = false;

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (audioTrack != null) {
            MLog.i("AudioTrackManger", "。。。。。。。。AudioTrackManger。end............");
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        if (converAudio != null) {
            converAudio.setEventSink(null);
            converAudio.cancelMerging();
            converAudio.stopDecoding(decoderAudio);
            converAudio.closeDecoder(decoderAudio);
            converAudio = null;
        }

    }

    /**
     * Blocks until run has created the handler; if the wait is interrupted, the handler may still
     * be null and is returned as it is.
     */
    public Handler getAudioHandler() {
        synchronized (mSync) {
            if (audioHandler == null)
                try {
                    mSync.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            return audioHandler;
        }
    }

    private final Object mSync = new Object();

    /**
     * The quit runs on the looper thread itself, after any messages already queued, so
     * Looper.myLooper there is this thread's looper.
     */
    public void exit() {
        getAudioHandler().post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        });
    }
}
