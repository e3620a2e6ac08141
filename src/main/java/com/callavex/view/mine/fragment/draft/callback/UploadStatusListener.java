/*
 * Abstract set of callbacks for an upload entry's lifecycle; in the task shown, UploadAsyncTask
 * calls onProgress, onCancel and onSuccess on every listener that UploadManager returns.
 */
package com.callavex.view.mine.fragment.draft.callback;

import com.callavex.view.mine.fragment.draft.bean.UploadEntry;

/**
 * 上传状态接口
 */
public abstract class UploadStatusListener {

    public abstract void onWaiting(UploadEntry entry);

    public abstract void onCreate(UploadEntry entry, boolean initialized);

    public abstract void onStart(UploadEntry entry);

    public abstract void onProgress(UploadEntry entry, long current, long total);

    public abstract void onCancel(UploadEntry entry);

    public abstract void onSuccess(UploadEntry entry);

    public abstract void onFailed(UploadEntry entry);

}
