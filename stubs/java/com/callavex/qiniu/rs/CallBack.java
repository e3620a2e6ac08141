package com.callavex.qiniu.rs;

import com.callavex.qiniu.resumableio.SliceUploadTask;

/**
 * Stand-in for the upload SDK's CallBack. Every method is called on the main thread.
 */
public abstract class CallBack {
    /** Bytes sent so far of total. */
    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);

    /** A block of a resumable upload is stored on the server; keep it to resume later. */
    public void onBlockSuccess(SliceUploadTask.Block blk) {
    }
}
