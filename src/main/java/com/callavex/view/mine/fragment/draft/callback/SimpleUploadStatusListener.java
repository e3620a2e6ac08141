/*
 * Adapter that gives every upload status callback an empty body, so a listener can subclass it and
 * override only the events it needs instead of implementing all seven abstract methods.
 */
package com.callavex.view.mine.fragment.draft.callback;

import com.callavex.view.mine.fragment.draft.bean.UploadEntry;

/**
 * 上传状态接口适配类
 */
public class SimpleUploadStatusListener extends UploadStatusListener {

    @Override
    public void onWaiting(UploadEntry entry) {
    }

    @Override
    public void onCreate(UploadEntry entry, boolean initialized) {
    }

    @Override
    public void onStart(UploadEntry entry) {
    }

    @Override
    public void onProgress(UploadEntry entry, long current, long total) {
    }

    @Override
    public void onCancel(UploadEntry entry) {
    }

    @Override
    public void onSuccess(UploadEntry entry) {
    }

    @Override
    public void onFailed(UploadEntry entry) {
    }

}
