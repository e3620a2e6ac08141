package com.callavex.qiniu.resumableio;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.net.Uri;

import com.callavex.qiniu.auth.Authorizer;
import com.callavex.qiniu.conf.Conf;
import com.callavex.qiniu.rs.CallBack;
import com.callavex.qiniu.rs.PutExtra;
import com.callavex.qiniu.rs.UploadTaskExecutor;
import com.callavex.qiniu.utils.InputStreamAt;

/**
 * Stand-in for the upload SDK's ResumableIO: uploads a file block by block to the stand-in server
 * at {@link Conf#UP_HOST}, resuming from the blocks of an earlier run, on its own thread with the
 * callbacks on the main thread.
 * <p>
 * Protocol (resumable), blocks of 4 MB, the last one shorter:
 * <pre>
 * for each block not done yet:
 *   POST {UP_HOST}/mkblk?token=&lt;upload token&gt;&amp;size=&lt;block length&gt;, body = the block's bytes
 *   200 -> {"ctx":"..","checksum":"..","crc32":n,"offset":n,"host":"&lt;UP_HOST&gt;"}
 *          -> CallBack.onBlockSuccess(Block(idx, ctx, length, host)), onProcess(done, total)
 * then:
 *   POST {UP_HOST}/mkfile?token=&lt;upload token&gt;&amp;key=&lt;urlencoded key&gt;&amp;size=&lt;total length&gt;,
 *        body = the blocks' ctx values in order, joined by ","
 *   200 -> the JSON reply text as for a simple put -> CallBack.onSuccess(UploadCallRet)
 * any other status -> CallBack.onFailure(CallRet(status, body)); no reply -> status -1
 * </pre>
 * A block passed in is skipped when its index and length fit this file and it has a ctx.
 */
public class ResumableIO {
    public static final int BLOCK_SIZE = 4 * 1024 * 1024;

    public static UploadTaskExecutor putFile(Context context, Authorizer auth, String key, Uri uri,
            PutExtra extra, List<SliceUploadTask.Block> blocks, CallBack callBack) {
        InputStreamAt isa = null;
        try {
            if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
                isa = InputStreamAt.fromFile(new java.io.File(uri.getPath()));
            } else if (uri != null) {
                isa = InputStreamAt.fromInputStream(context, context.getContentResolver().openInputStream(uri));
            }
        } catch (IOException e) {
            // reported as a failure by the task
        }
        SliceUploadTask task = new SliceUploadTask(auth, key, isa, blocks, callBack);
        task.begin();
        return task;
    }
}
