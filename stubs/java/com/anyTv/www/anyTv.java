package com.anyTv.www;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ChangeTimeScaleTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

/**
 * Stand-in for the anyTv media library (native cutting, joining and decoding of MP4 clips).
 * The work is handed on to the libraries on the classpath:
 * <ul>
 * <li>cutting and joining to org.mp4parser, which copies the samples without re-encoding: a cut
 * starts at the key frame at or before the asked start, and the logo and transition of
 * {@link MergeOption} are not drawn. Joined clips keep their own sample descriptions, so clips of
 * one camera join cleanly, while a decoder that reads only the first description (jcodec) stops
 * at the first clip of another encoder;</li>
 * <li>decoding to org.jcodec (see {@link Decoder}): H.264 video into YUV420P frames, AAC audio
 * into s16le PCM. Audio in another codec (e.g. AMR) reads as end of stream (-1);</li>
 * <li>{@link #yuv420torgba} is computed here (BT.601 video range).</li>
 * </ul>
 * Results follow the library's form: 0 is done, -1 is failure or end of stream; a file that can't
 * be read never throws to the caller. Decoding state lives in each {@link Decoder}, so a shared
 * instance may serve several threads; a merge and its event sink belong to one instance.
 */
public class anyTv {
    private volatile anyTvEvent eventSink;
    private volatile boolean cancelMerge;

    public anyTv() {
    }

    // ------------------------------------------------------------------ decoding

    public Decoder openDecoder() {
        return new Decoder();
    }

    public int setSourceUri(Decoder decoder, String uri) {
        if (decoder == null) {
            return -1;
        }
        decoder.setSource(uri);
        return uri != null ? 0 : -1;
    }

    /** Video frames come out as YUV420P scaled to width x height (0 keeps the source size). */
    public int selectVideo(Decoder decoder, int width, int height) {
        if (decoder == null) {
            return -1;
        }
        decoder.selectVideo(width, height);
        return 0;
    }

    /** Audio comes out as s16le PCM at sampleRate with the given channels (0 keeps the source's). */
    public int selectAudio(Decoder decoder, int sampleRate, int channels) {
        if (decoder == null) {
            return -1;
        }
        decoder.selectAudio(sampleRate, channels);
        return 0;
    }

    public int startDecoding(Decoder decoder) {
        return decoder != null ? decoder.start() : -1;
    }

    public int stopDecoding(Decoder decoder) {
        if (decoder != null) {
            decoder.stop();
        }
        return 0;
    }

    public void closeDecoder(Decoder decoder) {
        if (decoder != null) {
            decoder.close();
        }
    }

    public MediaBuffer readVideoData(Decoder decoder) {
        return decoder != null ? decoder.readVideo() : new MediaBuffer();
    }

    public MediaBuffer readAudioData(Decoder decoder) {
        return decoder != null ? decoder.readAudio() : new MediaBuffer();
    }

    /** Seeks to ms (negative counts as 0); the next read returns the data at that time. */
    public int setReadPosition2(Decoder decoder, long ms) {
        if (decoder == null) {
            return -1;
        }
        decoder.seek(ms);
        return 0;
    }

    /** The source's video track; all 0 before setSourceUri or when there is none. */
    public MediaInfo getMediaInfo(Decoder decoder) {
        return decoder != null ? decoder.mediaInfo() : new MediaInfo();
    }

    /**
     * YUV420P (chroma planes of (w+1)/2 x (h+1)/2) to 0xAARRGGBB pixels, BT.601 video range.
     * Fills at most size pixels; returns -1 when the planes are too short for w x h.
     */
    public int yuv420torgba(byte[] y, byte[] u, byte[] v, int w, int h, int[] argb, int size) {
        int cw = (w + 1) / 2;
        int n = Math.min(Math.min(size, w * h), argb != null ? argb.length : 0);
        if (y == null || u == null || v == null || w <= 0 || h <= 0
                || y.length < w * h || u.length < cw * ((h + 1) / 2) || v.length < cw * ((h + 1) / 2)) {
            return -1;
        }
        for (int i = 0; i < n; i++) {
            int row = i / w, col = i % w;
            int c = (row >> 1) * cw + (col >> 1);
            int yy = 298 * ((y[i] & 0xff) - 16);
            int d = (u[c] & 0xff) - 128;
            int e = (v[c] & 0xff) - 128;
            int r = clip((yy + 409 * e + 128) >> 8);
            int g = clip((yy - 100 * d - 208 * e + 128) >> 8);
            int b = clip((yy + 516 * d + 128) >> 8);
            argb[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return 0;
    }

    private static int clip(int x) {
        return x < 0 ? 0 : x > 255 ? 255 : x;
    }

    // ------------------------------------------------------------------ files

    /** Length of the longest track in ms; 0 when unknown. */
    public long getMediaDuration(String path) {
        SeekableByteChannel ch = null;
        try {
            ch = NIOUtils.readableChannel(new File(path));
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(ch);
            double seconds = 0;
            for (DemuxerTrack t : demuxer.getTracks()) {
                seconds = Math.max(seconds, t.getMeta().getTotalDuration());
            }
            return Math.round(seconds * 1000);
        } catch (Throwable e) {
            return 0;
        } finally {
            NIOUtils.closeQuietly(ch);
        }
    }

    /** Copies startMs..endMs of src into dst (an endMs of 0 or less means to the end). */
    public int splitMedia(String src, String dst, long startMs, long endMs) {
        Movie in = null;
        try {
            in = MovieCreator.build(src);
            Movie out = new Movie();
            for (Track t : clip(in.getTracks(), startMs, endMs)) {
                out.addTrack(t);
            }
            if (out.getTracks().isEmpty()) {
                return -1;
            }
            write(new DefaultMp4Builder().build(out), dst, 0, 0);
            return 0;
        } catch (Throwable e) {
            new File(dst).delete();
            return -1;
        } finally {
            if (in != null) {
                closeTracks(in.getTracks());
            }
        }
    }

    public int mergeMediaSequece(List<FileUnit> files, String out) {
        return mergeMediaSequeceWithOption(files, out, null);
    }

    /**
     * Joins the units in order into out. The video and the sound tracks are each appended; a kind
     * of track that some input lacks is left out. Progress goes to the event sink, exactly 100
     * once the file is complete; a failed or cancelled merge sends no 100 and returns -1.
     * The option's logo and transition are not drawn (no re-encoding here).
     */
    public int mergeMediaSequeceWithOption(List<FileUnit> files, String out, MergeOption option) {
        List<Movie> movies = new ArrayList<Movie>();
        List<Track> opened = new ArrayList<Track>();
        try {
            if (files == null || files.isEmpty()) {
                return -1;
            }
            int progress = 0;
            for (FileUnit unit : files) {
                checkCancel();
                Movie m = MovieCreator.build(unit.fileName);
                movies.add(m);
                opened.addAll(m.getTracks());
                if (unit.start > 0 || unit.end > 0) {
                    m.setTracks(clip(m.getTracks(), unit.start, unit.end));
                }
                progress = report(progress, 10.0 * movies.size() / files.size());
            }
            Movie joined = new Movie();
            for (String handler : new String[] {"vide", "soun"}) {
                List<Track> parts = new ArrayList<Track>();
                for (Movie m : movies) {
                    for (Track t : m.getTracks()) {
                        if (handler.equals(t.getHandler())) {
                            parts.add(t);
                            break;
                        }
                    }
                }
                // parts in another timescale are brought to the finest one, so durations add up
                long timescale = 1;
                for (Track t : parts) {
                    timescale = Math.max(timescale, t.getTrackMetaData().getTimescale());
                }
                for (int i = 0; i < parts.size(); i++) {
                    Track t = parts.get(i);
                    if (t.getTrackMetaData().getTimescale() != timescale) {
                        long[] sync = t.getSyncSamples();
                        parts.set(i, new ChangeTimeScaleTrack(t, timescale,
                                sync != null && sync.length > 0 ? sync : new long[] {1}));
                    }
                }
                if (parts.size() == movies.size()) {
                    joined.addTrack(parts.size() == 1 ? parts.get(0)
                            : new AppendTrack(parts.toArray(new Track[parts.size()])));
                }
            }
            if (joined.getTracks().isEmpty()) {
                return -1;
            }
            write(new DefaultMp4Builder().build(joined), out, 10, 99);
            checkCancel();
            anyTvEvent sink = eventSink;
            if (sink != null) {
                sink.mergeProgress(100);
            }
            return 0;
        } catch (Throwable e) {
            if (out != null) {
                new File(out).delete();
            }
            return -1;
        } finally {
            closeTracks(opened);
            cancelMerge = false;
        }
    }

    public void setEventSink(anyTvEvent sink) {
        eventSink = sink;
    }

    /** Stops the merge running on this instance; its partial output is deleted. */
    public void cancelMerging() {
        cancelMerge = true;
    }

    private void checkCancel() throws IOException {
        if (cancelMerge) {
            throw new InterruptedIOException("merge cancelled");
        }
    }

    /** Sends progress when its whole part has grown; returns the part sent last. */
    private int report(int last, double progress) {
        anyTvEvent sink = eventSink;
        if (sink != null && (int) progress > last) {
            sink.mergeProgress((int) progress);
            return (int) progress;
        }
        return last;
    }

    /**
     * The tracks cut to startMs..endMs. The start moves back to the key frame at or before it in
     * the first track that has key frames, so the cut decodes without re-encoding.
     */
    private static List<Track> clip(List<Track> tracks, long startMs, long endMs) {
        double start = Math.max(0, startMs) / 1000.0;
        double end = endMs > 0 ? endMs / 1000.0 : Double.MAX_VALUE;
        for (Track t : tracks) {
            long[] sync = t.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double[] times = sampleTimes(t);
                if (start >= t.getDuration() / (double) t.getTrackMetaData().getTimescale()) {
                    break; // starts past the end: nothing to cut
                }
                double keyTime = 0;
                for (long s : sync) {
                    if (s - 1 < times.length && times[(int) (s - 1)] <= start) {
                        keyTime = times[(int) (s - 1)];
                    }
                }
                start = keyTime;
                break;
            }
        }
        List<Track> result = new ArrayList<Track>();
        for (Track t : tracks) {
            double[] times = sampleTimes(t);
            int from = times.length, to = times.length;
            for (int i = 0; i < times.length; i++) {
                if (from == times.length && times[i] >= start - 1e-6) {
                    from = i;
                }
                if (times[i] >= end) {
                    to = i;
                    break;
                }
            }
            if (from < to) {
                result.add(from == 0 && to == times.length ? t : new ClippedTrack(t, from, to));
            }
        }
        return result;
    }

    /** Start time in seconds of each sample of a track. */
    private static double[] sampleTimes(Track t) {
        long[] durations = t.getSampleDurations();
        double scale = t.getTrackMetaData().getTimescale();
        double[] times = new double[durations.length];
        long sum = 0;
        for (int i = 0; i < durations.length; i++) {
            times[i] = sum / scale;
            sum += durations[i];
        }
        return times;
    }

    /** Writes the container to path, sending progress from..to as the bytes go out. */
    private void write(Container container, String path, final double from, final double to)
            throws IOException {
        long total = 0;
        for (Box b : container.getBoxes()) {
            total += b.getSize();
        }
        final long size = Math.max(1, total);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(file);
        final FileChannel fc = fos.getChannel();
        try {
            container.writeContainer(new WritableByteChannel() {
                long written;
                int sent = (int) from;

                @Override
                public int write(ByteBuffer src) throws IOException {
                    checkCancel();
                    int n = fc.write(src);
                    written += n;
                    if (to > from) {
                        sent = report(sent, Math.min(to, from + (to - from) * written / size));
                    }
                    return n;
                }

                @Override
                public boolean isOpen() {
                    return fc.isOpen();
                }

                @Override
                public void close() throws IOException {
                    fc.close();
                }
            });
        } finally {
            fos.close();
        }
    }

    private static void closeTracks(List<Track> tracks) {
        for (Track t : tracks) {
            try {
                t.close();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }
}
