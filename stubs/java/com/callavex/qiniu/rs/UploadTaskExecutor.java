/*
 * Runs upload() on a new thread and turns any exception it throws into a failure with status -1.
 * The post method sends the body in 64 KiB chunks and reports progress after each chunk. Every
 * callback is queued on the main looper and is dropped if cancel has been called by the time it
 * runs. Cancel also disconnects the connection in flight.
 */
package com.callavex.qiniu.rs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.os.Handler;
import android.os.Looper;

import com.callavex.qiniu.resumableio.SliceUploadTask;

/**
 * Stand-in for the upload SDK's UploadTaskExecutor: one upload running on its own thread, which
 * can be cancelled. Subclasses do the requests in {@link #upload()}; the callbacks are posted to
 * the main thread. After {@link #cancel()} no callback is made any more.
 */
public abstract class UploadTaskExecutor {
    private static final int CHUNK = 64 * 1024;

    protected final CallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    protected UploadTaskExecutor(CallBack callBack) {
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isUpCancelled() {
        return cancelled;
    }

    /** Runs on the upload thread; reports through the post methods. */
    protected abstract void upload() throws Exception;

    protected void start() {
        new Thread("upload") {
            @Override
            public void run() {
                try {
                    upload();
                } catch (Exception e) {
                    postFailure(new CallRet(-1, e.toString()));
                }
            }
        }.start();
    }

    /**
     * POSTs body to url, reporting progress as done+sent of total. Returns the status code and the
     * reply text.
     */
    protected CallRet post(String url, byte[] body, long done, long total, boolean progress)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        try {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setFixedLengthStreamingMode(body.length);
            c.setConnectTimeout(15000);
            c.setReadTimeout(60000);
            OutputStream out = c.getOutputStream();
            for (int off = 0; off < body.length; off += CHUNK) {
                int n = Math.min(CHUNK, body.length - off);
                out.write(body, off, n);
                if (progress && total > 0) {
                    postProgress(done + off + n, total);
                }
            }
            out.close();
            int code = c.getResponseCode();
            InputStream in = code / 100 == 2 ? c.getInputStream() : c.getErrorStream();
            // HttpURLConnection keeps no error body for a 401 in streaming mode: the status line stands in
            String reply = in != null ? readAll(in) : "";
            return new CallRet(code, reply.length() > 0 || code == 200 ? reply : c.getResponseMessage());
        } finally {
            c.disconnect();
            connection = null;
        }
    }

    protected static String encode(String s) throws IOException {
        return URLEncoder.encode(s != null ? s : "", "UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    protected void postProgress(final long current, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onProcess(current, total);
            }
        });
    }

    protected void postBlock(final SliceUploadTask.Block blk) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onBlockSuccess(blk);
            }
        });
    }

    protected void postSuccess(final UploadCallRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(ret);
            }
        });
    }

    protected void postFailure(final CallRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(ret);
            }
        });
    }

    private void post(final Runnable r) {
        if (cancelled || callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
