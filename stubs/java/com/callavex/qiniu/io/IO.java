package com.callavex.qiniu.io;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.net.Uri;

import com.callavex.qiniu.auth.Authorizer;
import com.callavex.qiniu.conf.Conf;
import com.callavex.qiniu.rs.CallBack;
import com.callavex.qiniu.rs.CallRet;
import com.callavex.qiniu.rs.PutExtra;
import com.callavex.qiniu.rs.UploadCallRet;
import com.callavex.qiniu.rs.UploadTaskExecutor;
import com.callavex.qiniu.utils.InputStreamAt;

/**
 * Stand-in for the upload SDK's IO: uploads a file or stream in one request to the stand-in
 * server at {@link Conf#UP_HOST}, on its own thread, with the callbacks on the main thread.
 * <p>
 * Protocol (simple put):
 * <pre>
 * POST {UP_HOST}/put?token=&lt;upload token&gt;&amp;key=&lt;urlencoded key&gt;
 * Content-Type: application/octet-stream, body = the raw bytes
 * 200 -> the JSON reply text, e.g. {"key":..,"hash":..} (for a video token also cover,url,vid,uid)
 *        -> CallBack.onSuccess(UploadCallRet)
 * else -> CallBack.onFailure(CallRet(status, body)); no reply at all -> status -1
 * </pre>
 */
public class IO {

    public static UploadTaskExecutor put(Authorizer auth, String key, InputStreamAt isa,
            PutExtra extra, CallBack callBack) {
        PutTask task = new PutTask(auth, key, isa, callBack);
        task.begin();
        return task;
    }

    /** uri: a file path, a file:// or a content:// Uri. */
    public static UploadTaskExecutor putFile(Context context, Authorizer auth, String key, Uri uri,
            PutExtra extra, CallBack callBack) {
        InputStreamAt isa = null;
        try {
            isa = open(context, uri);
        } catch (IOException e) {
            // reported as a failure by the task
        }
        return put(auth, key, isa, extra, callBack);
    }

    static InputStreamAt open(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no uri");
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return InputStreamAt.fromFile(new File(uri.getPath()));
        }
        return InputStreamAt.fromInputStream(context, context.getContentResolver().openInputStream(uri));
    }

    private static class PutTask extends UploadTaskExecutor {
        private final Authorizer auth;
        private final String key;
        private final InputStreamAt isa;

        PutTask(Authorizer auth, String key, InputStreamAt isa, CallBack callBack) {
            super(callBack);
            this.auth = auth;
            this.key = key;
            this.isa = isa;
        }

        private void begin() {
            start();
        }

        @Override
        protected void upload() throws Exception {
            if (isa == null) {
                postFailure(new CallRet(-1, "no data to upload"));
                return;
            }
            byte[] body = isa.read(0, (int) isa.length());
            String url = Conf.UP_HOST + "/put?token=" + encode(auth != null ? auth.getUploadToken() : null)
                    + "&key=" + encode(key);
            CallRet ret = post(url, body, 0, body.length, true);
            if (ret.getStatusCode() == 200) {
                postSuccess(new UploadCallRet(ret.getStatusCode(), ret.getResponse()));
            } else {
                postFailure(ret);
            }
        }
    }
}
