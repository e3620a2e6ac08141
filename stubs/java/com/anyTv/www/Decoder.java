package com.anyTv.www;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Comparator;
import java.util.PriorityQueue;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.SeekableDemuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

/**
 * Stand-in for the anyTv media library's decoder handle. It holds what was selected on it and
 * decodes with org.jcodec: video through FrameGrab (H.264 in MP4) into YUV420P scaled to the
 * selected size, audio through jcodec's AACDecoder into s16le PCM resampled to the selected rate
 * and channel count (linear interpolation). Anything else (other codecs such as AMR, a bad file)
 * reads as end of stream (-1). jcodec's AAC decoder gives silence for frames coded with
 * perceptual noise substitution (PNS), which some encoders use; their length and times stay right.
 * <p>
 * The source is opened on the first read, so a caller that never calls startDecoding still gets
 * its data. Seeks are applied on the next read. The methods are synchronized, so one thread may
 * stop or close a decoder that another reads.
 */
public class Decoder {
    /** Frames held back to put streams with B-frames in presentation order. */
    private static final int REORDER_DEPTH = 4;

    private String path;
    private boolean stopped;
    private int outWidth, outHeight;
    private int outRate, outChannels;
    private long videoSeekMs = -1, audioSeekMs = -1;

    private SeekableByteChannel videoChannel;
    private FrameGrab grab;
    private boolean videoFailed;
    /** Set by a seek past the last frame, until the next seek. */
    private boolean videoAtEnd;
    private final PriorityQueue<MediaBuffer> frames = new PriorityQueue<MediaBuffer>(8,
            new Comparator<MediaBuffer>() {
                @Override
                public int compare(MediaBuffer a, MediaBuffer b) {
                    return a.timeStamp < b.timeStamp ? -1 : a.timeStamp > b.timeStamp ? 1 : 0;
                }
            });

    private SeekableByteChannel audioChannel;
    private DemuxerTrack audioTrack;
    private AACDecoder aac;
    private boolean audioFailed;
    private ByteBuffer pcmOut;
    /** Resampler state: position in input frames, counted from the last frame of the previous packet. */
    private double resPos = 1;
    private short[] lastFrame;

    Decoder() {
    }

    synchronized void setSource(String uri) {
        close();
        path = uri != null && uri.startsWith("file://") ? uri.substring(7) : uri;
        stopped = false;
        videoFailed = audioFailed = false;
    }

    synchronized void selectVideo(int width, int height) {
        outWidth = width;
        outHeight = height;
    }

    synchronized void selectAudio(int rate, int channels) {
        outRate = rate;
        outChannels = channels;
    }

    synchronized int start() {
        stopped = false;
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        return 0;
    }

    synchronized void stop() {
        close();
        stopped = true;
    }

    synchronized void seek(long ms) {
        videoSeekMs = audioSeekMs = ms < 0 ? 0 : ms;
    }

    synchronized MediaInfo mediaInfo() {
        MediaInfo info = new MediaInfo();
        if (path != null && openVideo()) {
            try {
                info.framecount = grab.getVideoTrack().getMeta().getTotalFrames();
                VideoCodecMeta meta = grab.getVideoTrack().getMeta().getVideoCodecMeta();
                if (meta != null && meta.getSize() != null) {
                    info.width = meta.getSize().getWidth();
                    info.height = meta.getSize().getHeight();
                }
            } catch (Exception e) {
                // leaves what was read
            }
        }
        return info;
    }

    synchronized MediaBuffer readVideo() {
        if (stopped || path == null || !openVideo()) {
            return new MediaBuffer();
        }
        try {
            if (videoSeekMs >= 0) {
                frames.clear();
                double seconds = videoSeekMs / 1000.0;
                videoSeekMs = -1;
                videoAtEnd = seconds >= grab.getVideoTrack().getMeta().getTotalDuration();
                if (!videoAtEnd) {
                    grab.seekToSecondPrecise(seconds);
                }
            }
            while (!videoAtEnd && frames.size() < REORDER_DEPTH) {
                PictureWithMetadata p = grab.getNativeFrameWithMetadata();
                if (p == null) {
                    break;
                }
                MediaBuffer b = toYuv(p.getPicture(), p.getTimestamp());
                if (b != null) {
                    frames.add(b);
                }
            }
        } catch (Throwable e) {
            // a bad or truncated stream ends here; frames already decoded are still handed out
            videoFailed = true;
            closeVideo();
        }
        MediaBuffer b = frames.poll();
        return b != null ? b : new MediaBuffer();
    }

    synchronized MediaBuffer readAudio() {
        if (stopped || path == null || !openAudio()) {
            return new MediaBuffer();
        }
        try {
            if (audioSeekMs >= 0) {
                ((SeekableDemuxerTrack) audioTrack).seek(audioSeekMs / 1000.0);
                audioSeekMs = -1;
                resPos = 1;
                lastFrame = null;
            }
            Packet packet;
            while ((packet = audioTrack.nextFrame()) != null) {
                byte[] pcm;
                try {
                    pcmOut.clear();
                    AudioBuffer ab = aac.decodeFrame(packet.getData(), pcmOut);
                    pcm = toPcm(ab);
                } catch (Exception e) {
                    continue; // skips a packet that doesn't decode
                }
                if (pcm != null && pcm.length > 0) {
                    MediaBuffer b = new MediaBuffer();
                    b.status = 0;
                    b.data0 = pcm;
                    b.timeStamp = Math.round(packet.getPtsD() * 1e7);
                    return b;
                }
            }
        } catch (Throwable e) {
            audioFailed = true;
            closeAudio();
        }
        return new MediaBuffer();
    }

    synchronized void close() {
        closeVideo();
        closeAudio();
        videoSeekMs = audioSeekMs = -1;
    }

    private boolean openVideo() {
        if (grab != null) {
            return true;
        }
        if (videoFailed) {
            return false;
        }
        try {
            videoChannel = NIOUtils.readableChannel(new File(path));
            grab = FrameGrab.createFrameGrab(videoChannel);
            return true;
        } catch (Throwable e) {
            videoFailed = true;
            closeVideo();
            return false;
        }
    }

    private boolean openAudio() {
        if (audioTrack != null) {
            return true;
        }
        if (audioFailed) {
            return false;
        }
        try {
            audioChannel = NIOUtils.readableChannel(new File(path));
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(audioChannel);
            for (DemuxerTrack t : demuxer.getAudioTracks()) {
                if (t.getMeta().getCodec() == Codec.AAC && t instanceof SeekableDemuxerTrack) {
                    aac = new AACDecoder(t.getMeta().getCodecPrivate());
                    audioTrack = t;
                    pcmOut = ByteBuffer.allocate(2048 * 8 * 4);
                    resPos = 1;
                    lastFrame = null;
                    return true;
                }
            }
        } catch (Throwable e) {
            // no AAC track, or not an MP4
        }
        audioFailed = true;
        closeAudio();
        return false;
    }

    private void closeVideo() {
        NIOUtils.closeQuietly(videoChannel);
        videoChannel = null;
        grab = null;
        videoAtEnd = false;
        frames.clear();
    }

    private void closeAudio() {
        NIOUtils.closeQuietly(audioChannel);
        audioChannel = null;
        audioTrack = null;
        aac = null;
    }

    // ------------------------------------------------------------------ video

    /** Copies a decoded picture into YUV420P planes of the selected size (nearest sample). */
    private MediaBuffer toYuv(Picture pic, double seconds) {
        ColorSpace cs = pic.getColor();
        if (!cs.planar) {
            Transform tr = ColorUtil.getTransform(cs, ColorSpace.YUV420);
            if (tr == null) {
                return null;
            }
            Picture yuv = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.YUV420);
            tr.transform(pic, yuv);
            yuv.setCrop(pic.getCrop());
            pic = yuv;
            cs = ColorSpace.YUV420;
        }
        Rect crop = pic.getCrop();
        int sx = crop != null ? crop.getX() : 0;
        int sy = crop != null ? crop.getY() : 0;
        int sw = crop != null ? crop.getWidth() : pic.getWidth();
        int sh = crop != null ? crop.getHeight() : pic.getHeight();
        int w = outWidth > 0 ? outWidth : sw;
        int h = outHeight > 0 ? outHeight : sh;
        int cw = (w + 1) / 2, ch = (h + 1) / 2;
        // full-range ("J") sources are brought to the BT.601 video range that yuv420torgba reads
        boolean full = cs == ColorSpace.YUV420J || cs == ColorSpace.YUV422J || cs == ColorSpace.YUV444J;

        MediaBuffer b = new MediaBuffer();
        b.status = 0;
        b.timeStamp = Math.round(seconds * 1e7);
        b.data0 = scalePlane(pic, 0, sx, sy, sw, sh, w, h, full ? LUMA_TO_VIDEO : null);
        if (cs.nComp >= 3) {
            int xs = cs.compWidth[1], ys = cs.compHeight[1];
            int csx = sx >> xs, csy = sy >> ys;
            int csw = (sw + (1 << xs) - 1) >> xs, csh = (sh + (1 << ys) - 1) >> ys;
            b.data1 = scalePlane(pic, 1, csx, csy, csw, csh, cw, ch, full ? CHROMA_TO_VIDEO : null);
            b.data2 = scalePlane(pic, 2, csx, csy, csw, csh, cw, ch, full ? CHROMA_TO_VIDEO : null);
        } else {
            b.data1 = grey(cw * ch);
            b.data2 = grey(cw * ch);
        }
        return b;
    }

    private static byte[] scalePlane(Picture pic, int plane, int x0, int y0, int sw, int sh,
            int dw, int dh, byte[] lut) {
        byte[] src = pic.getPlaneData(plane);
        int stride = pic.getPlaneWidth(plane);
        int rows = pic.getPlaneHeight(plane);
        sw = Math.max(1, Math.min(sw, stride - x0));
        sh = Math.max(1, Math.min(sh, rows - y0));
        int[] xs = new int[dw];
        for (int x = 0; x < dw; x++) {
            xs[x] = x0 + (int) ((2L * x + 1) * sw / (2L * dw));
        }
        byte[] dst = new byte[dw * dh];
        for (int y = 0, o = 0; y < dh; y++) {
            int row = (y0 + (int) ((2L * y + 1) * sh / (2L * dh))) * stride;
            for (int x = 0; x < dw; x++, o++) {
                int v = src[row + xs[x]] + 128; // jcodec keeps 8-bit samples minus 128
                dst[o] = lut != null ? lut[v] : (byte) v;
            }
        }
        return dst;
    }

    private static byte[] grey(int n) {
        byte[] a = new byte[n];
        java.util.Arrays.fill(a, (byte) 128);
        return a;
    }

    private static final byte[] LUMA_TO_VIDEO = new byte[256];
    private static final byte[] CHROMA_TO_VIDEO = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            LUMA_TO_VIDEO[i] = (byte) (16 + (i * 219 + 127) / 255);
            CHROMA_TO_VIDEO[i] = (byte) (128 + Math.round((i - 128) * 224 / 255f));
        }
    }

    // ------------------------------------------------------------------ audio

    /** s16 PCM of one decoded packet, mixed and linearly resampled to the selected format, as s16le. */
    private byte[] toPcm(AudioBuffer ab) {
        org.jcodec.common.AudioFormat f = ab.getFormat();
        if (f.getSampleSizeInBits() != 16 || f.getChannels() < 1) {
            return null;
        }
        int inCh = f.getChannels(), inRate = f.getSampleRate();
        int outCh = outChannels > 0 ? outChannels : inCh;
        int rate = outRate > 0 ? outRate : inRate;
        ByteBuffer data = ab.getData().duplicate().order(f.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        int n = data.remaining() / (2 * inCh);
        if (n == 0) {
            return null;
        }
        short[] in = new short[n * inCh];
        data.asShortBuffer().get(in);
        if (lastFrame == null || lastFrame.length != inCh) {
            lastFrame = new short[inCh];
            System.arraycopy(in, 0, lastFrame, 0, inCh);
            resPos = 1;
        }
        double step = inRate / (double) rate;
        short[] out = new short[((int) ((n + 1 - resPos) / step) + 2) * outCh];
        int count = 0;
        // index 0 is the last frame of the previous packet, index k >= 1 is frame k-1 of this one
        while (resPos <= n) {
            int i = (int) resPos;
            double frac = resPos - i;
            for (int c = 0; c < outCh; c++) {
                double a = sample(in, inCh, i - 1, c, outCh);
                double v = i < n ? a + (sample(in, inCh, i, c, outCh) - a) * frac : a;
                out[count++] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
            }
            resPos += step;
        }
        resPos -= n;
        System.arraycopy(in, (n - 1) * inCh, lastFrame, 0, inCh);
        ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(out, 0, count);
        return bytes.array();
    }

    /** Input frame k (k = -1 is the last frame of the previous packet), for output channel c. */
    private double sample(short[] in, int inCh, int k, int c, int outCh) {
        if (outCh == 1 && inCh > 1) {
            double sum = 0;
            for (int j = 0; j < inCh; j++) {
                sum += k < 0 ? lastFrame[j] : in[k * inCh + j];
            }
            return sum / inCh;
        }
        int j = Math.min(c, inCh - 1);
        return k < 0 ? lastFrame[j] : in[k * inCh + j];
    }
}
