package com.anyTv.www;

/**
 * Stand-in for the anyTv media library's MediaBuffer: one unit of decoded data handed out by
 * {@link anyTv#readVideoData(Decoder)} and {@link anyTv#readAudioData(Decoder)}.
 */
public class MediaBuffer {
    /** 0 data, -1 end of stream or error. */
    public int status = -1;
    /** Video: the Y, U and V planes (YUV420P at the selected size). Audio: s16le interleaved PCM in data0. */
    public byte[] data0;
    public byte[] data1;
    public byte[] data2;
    /** Presentation time in 100-ns units. */
    public long timeStamp;
}
