package com.callavex.qiniu.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import android.content.Context;

/**
 * Stand-in for the upload SDK's InputStreamAt: the data of one upload, read at any offset. A
 * stream is read whole into memory (the app hands in small images); a file is read where asked.
 */
public class InputStreamAt {
    private final byte[] data;
    private final File file;

    private InputStreamAt(byte[] data, File file) {
        this.data = data;
        this.file = file;
    }

    /** Reads the stream to its end and closes it. */
    public static InputStreamAt fromInputStream(Context context, InputStream is) throws IOException {
        if (is == null) {
            throw new IOException("no stream");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new InputStreamAt(out.toByteArray(), null);
        } finally {
            is.close();
        }
    }

    public static InputStreamAt fromFile(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("no such file: " + file);
        }
        return new InputStreamAt(null, file);
    }

    public long length() {
        return data != null ? data.length : file.length();
    }

    /** length bytes from offset (fewer at the end). */
    public byte[] read(long offset, int length) throws IOException {
        int n = (int) Math.max(0, Math.min(length, length() - offset));
        if (data != null) {
            return Arrays.copyOfRange(data, (int) offset, (int) offset + n);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] b = new byte[n];
            raf.seek(offset);
            raf.readFully(b);
            return b;
        } finally {
            raf.close();
        }
    }
}
