/*
 * Shows a bottom popup with a spinning image and a progress bar while a background thread joins
 * the release's media items into one watermarked MP4, then hands the result to the draft store or
 * the upload queue. showPopupWindow records the destination and starts a MergeVideo runnable; the
 * merge engine reports progress through mergeProgress, which posts messages to the main-thread
 * handler that drives the bar. At 100 percent the handler clears the saved release and merge flag,
 * closes the popup and calls doSaveLocal or doRelease according to the target. Closing the popup
 * or tapping delete routes through interruptMerge, which cancels the engine and flags the cancel
 * so the worker reports it on mHandler. The mergeing, ifCancel, convert and count fields are
 * shared between the worker thread, the engine callbacks and the UI thread.
 */
package com.callavex.video1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anyTv.www.FileUnit;
import com.anyTv.www.MergeOption;
import com.anyTv.www.anyTv;
import com.anyTv.www.anyTvEvent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.CalendarUtil;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.manager.ProvincesManager;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;
import com.callavex.view.mine.service.UploadService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MergePopWindow {
    /**
     * TAG
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Message codes for the local handler: a progress tick re-reads the shared count field, and
     * completion starts the save or upload step.
     */
    private static final int VIDEO_PROGRESS_COUNT = 7;
    private static final int VIDEO_PROGRESS_COMPLETE = 8;
    /**
     * view
     */
    private View contentView;
    private PopupWindow pop;
    private ImageView image;
    private MergerProgress pb;
    private RelativeLayout rlVideoDelete;
    private Animation anim;
    private TextView percent;
    private Context mContext;
    private BaseActivity activity;
    private Handler mHandler;
    /**
     * entity
     */
    volatile anyTv convert;
    /**
     * The runnable of the current merge; stopMerge and the completion message set it to null so a
     * finished or cancelled run is no longer reachable from here.
     */
    MergeVideo mergeVideo;
    private UploadEntry uploadEntry;
    private Release release;
    private UploadManager uploadManager;
    /**
     * Destination passed to showPopupWindow; only "local" and "release" lead to an action when the
     * merge completes.
     */
    private String target;
    private LinkedList<MovieMediaItem> mMediaItems;

    /**
     * Runs on the thread that built this object, so every view update and the save or upload step
     * happen there rather than on the merge thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PROGRESS_COUNT:
                    // count may have moved on since the message was posted, so the bar shows the
                    // latest value rather than the one that triggered the message.
                    percent.setText(count + "%");
                    pb.setProgress(count);
                    break;
                case VIDEO_PROGRESS_COMPLETE:
                    MLog.e(TAG, ".....handler VIDEO_PROGRESS_COMPLETE.....");
                    convert = null;
                    mergeVideo = null;
                    completeMerge();
                    //清除本地release对象
                    PreferencesUtils.putString(mContext, "release", "");
                    //清楚合成标记
                    PreferencesUtils.putString(mContext, "mergeFlag", "");
                    // Both doSaveLocal and doRelease use uploadManager, so it must be set before
                    // either branch below runs.
                    if (uploadManager == null) {
                        uploadManager = UploadManager.getInstance();
                    }

                    if (target.equals("local")) {
                        //保存到本地草稿箱
                        doSaveLocal();
                    }
                    if (target.equals("release")) {
                        //设置了仅wifi上传且当前不是wifi时让用户选择
                        if (PreferencesUtils.getBoolean(GloablParams.CONTEXT, "wifi", true) && !NetWorkUtil.isWIFIConnectivity(GloablParams.CONTEXT)) {
                            // With the wifi-only preference on (it defaults to true) and no wifi
                            // connection, the user chooses: allowing uploads now, refusing keeps
                            // the video as a local draft.
                            DialogUtils.showChooseUpload(activity, new DialogUtils.ChooseUpload() {
                                @Override
                                public void allowUpload() {
                                    doRelease();
                                }

                                @Override
                                public void forbidUpload() {
                                    doSaveLocal();
                                }
                            });
                        } else {
                            doRelease();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    int duration = 0;

    /**
     * Last percentage reported by the engine, written on the merge thread and read by the handler
     * on the UI thread.
     */
    int count = 0;
    /**
     * 待合成的路径
     */
    String url = "";
    /**
     * 合成后的路径
     */
    String margeUrl = "";
    /**
     * True from the start of a run until it completes or is cancelled; interruptMerge only cancels
     * while it is set.
     */
    volatile boolean mergeing = false;
    //存储用户中断信息
    volatile boolean ifCancel = false;

    public MergePopWindow(BaseActivity activity, Context context, Handler handler, Release release) {
        this.activity = activity;
        this.mContext = context;
        this.mHandler = handler;
        this.release = release;
        this.mMediaItems = release.getmMediaItems();
        initPop();
        url = release.getUrl();
        // Durations are in milliseconds and capped at 90 seconds, so a 120000 ms release is
        // treated as 90000; only the later media-scan check reads this value.
        duration = (int) release.getDuration();
        if (duration > 90 * 1000) {
            duration = 90 * 1000;
        }
    }

    /**
     * 初始化pop的布局
     */
    private void initPop() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.video_release_marge, null);
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        image = (ImageView) contentView.findViewById(R.id.iv_video_anim);

        rlVideoDelete = (RelativeLayout) contentView.findViewById(R.id.ll_video_release_delete);
        rlVideoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels first, then clears the saved release and merge flag so the interrupted
                // merge is not picked up again.
                interruptMerge();
                //删除合成记录
                PreferencesUtils.putString(mContext, "release", "");
                //删除合成标记
                PreferencesUtils.putString(mContext, "mergeFlag", "");
            }
        });
        LinearInterpolator lir = new LinearInterpolator();
        anim = AnimationUtils.loadAnimation(mContext, R.anim.my_rotate);
        anim.setInterpolator(lir);

        pb = (MergerProgress) contentView.findViewById(R.id.pb_video_release);
        percent = (TextView) contentView.findViewById(R.id.tv_video_marge_percent);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setAnimationStyle(R.style.WindowAnimation);
        //设置背景半透明
        ColorDrawable dw = new ColorDrawable(0xb0181e2c);
        pop.setBackgroundDrawable(dw);

        // Every way of closing the popup, including a back press or an outside dismiss, ends up
        // cancelling a merge that is still running.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //pop消失后停止合成操作
                interruptMerge();

            }
        });


    }

    /**
     * 显示popwindow
     */
    public void showPopupWindow(String target) {
        this.target = target;
        // Dismissing a showing popup fires the dismiss listener, which cancels any earlier merge
        // before the new one starts.
        if (pop.isShowing()) {
            pop.dismiss();
        }

        pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        image.startAnimation(anim);
        // Each call starts a new runnable on its own thread; the previous run stays reachable only
        // through the worker check in task.
        mergeVideo = new MergeVideo();
        new Thread(mergeVideo).start();
    }


    /**
     * Runs the merge on a background thread and receives the engine's progress callbacks as its
     * event sink.
     */
    class MergeVideo implements Runnable, anyTvEvent {
        private anyTv engine;
        private volatile Thread worker;

        @Override
        public void run() {

            // Saved so stopMerge can interrupt this thread, for example while it sleeps in task.
            worker = Thread.currentThread();
            // Creating the engine and publishing it as convert under the lock lets interruptMerge
            // and stopMerge see a consistent mergeing flag and engine.
            synchronized (MergePopWindow.this) {
                mergeing = true;
                engine = new anyTv();
                convert = engine;
                engine.setEventSink(this);
            }

            task();
        }

        @Override
        public void mergeProgress(double i) {
            // Progress arrives as a double and is truncated, so 99.7 shows as 99 and only an exact
            // 100 counts as completion.
            count = (int) i;
            if (mergeing) {
                // Reaching 100 posts the completion message instead of a progress tick; after a
                // cancel mergeing is false and the callback posts nothing.
                if (count == 100) {
                    if (mergeing) {
                        MLog.e(TAG, ".....处于合成中的，如果是中断的此忽略...count:.." + count);
                        handler.sendEmptyMessage(VIDEO_PROGRESS_COMPLETE);
                    }
                } else {
                    handler.sendEmptyMessage(VIDEO_PROGRESS_COUNT);
                }
            }
        }

        private void task() {
            List<FileUnit> listFile = new ArrayList<FileUnit>();
            // Each media item is used whole: start 0 and end -1 are passed for every file, in list
            // order.
            for (int i = 0; i < mMediaItems.size(); i++) {
                FileUnit unit1 = new FileUnit();
                unit1.fileName = mMediaItems.get(i).getmFilename();
                unit1.start = 0;
                unit1.end = -1;
                listFile.add(unit1);
            }
            // A fresh output path is generated on each run under the video directory, and the save
            // and upload steps later read it from margeUrl.
            margeUrl = FileManager.getVideoFileDir() + "/" + FileManager.getFileName() + ".mp4";
            //logo地址
            String path = mContext.getFilesDir().getAbsolutePath() + "/watermark.png";
            MergeOption option = new MergeOption();
            option.logoFile = path;
            option.logoXpos = 570;
            option.logoYpos = 15;
            option.logoAlpha = 0.5f;
            option.transitionInterval = 1000;
            // Merges the files into margeUrl with the watermark from the app files directory and
            // the fixed position, opacity and transition interval set above.
            engine.mergeMediaSequeceWithOption(listFile, margeUrl, option);
            try {
                // An interrupt from stopMerge ends this pause early; the exception is only logged
                // and the rest of task still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (margeUrl != null) {
                // The media scanner is only asked to index the output when the release lasts more
                // than 6 seconds, e.g. 7000 ms scans and 6000 ms does not.
                if (duration > 6 * 1000) {
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + margeUrl)));
                }
            }
            boolean cancelled;
            synchronized (MergePopWindow.this) {
                // A newer merge may already own the shared fields; leave them to it.
                if (convert == engine) {
                    convert = null;

                    mergeing = false;
                }

                MLog.i(TAG, "i am out...mergeing:" + mergeing + " ifCancel:...." + ifCancel);
                // The cancel flag is read and reset in the same locked block, so each interrupt is
                // reported once and never carries over to the next merge.
                cancelled = ifCancel;
                ifCancel = false;
            }
            //如果取消则中断合成
            if (cancelled) {
                // Tells the owning screen about the cancel through the handler it passed in.
                mHandler.sendEmptyMessage(100);
            }


        }
    }
    /**
     * Loads a bitmap from the app assets; on an IOException it logs the error and returns null.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }
    public void dismissPop(){
        interruptMerge();
    }
    /**
     * 中断合成
     */
    public void interruptMerge() {
        // ifCancel is only set while a merge runs, so closing the popup after completion is not
        // reported as a cancel.
        synchronized (this) {
            if (mergeing) {
                ifCancel = true;
            }
        }
        MLog.i(TAG, "....onBackPressed..interruptMerge..");
        // When the popup is showing, dismiss re-enters this method through the listener; the
        // mergeing check below keeps the engine from being stopped twice once the nested call has
        // done it.
        if (pop.isShowing()) {
            pop.dismiss();
        }

        if (mergeing) {
            stopMerge();
        }
    }

    /**
     * 取消合成
     */
    private void stopMerge() {
        // Local copies are taken before the fields are cleared, so the engine and worker can still
        // be reached afterwards.
        MergeVideo video = mergeVideo;
        anyTv engine = convert;
        if (engine != null) {
            // Detaching the sink before cancelling stops later callbacks from posting progress or
            // completion for a cancelled run.
            engine.setEventSink(null);
            engine.cancelMerging();
        }

        mergeing = false;
        count = 0;
        mergeVideo = null;
        // Interrupting the worker wakes it from its sleep in task so it can reach the cancel
        // report sooner.
        if (video != null && video.worker != null) {
            video.worker.interrupt();
        }

    }

    /**
     * 合成完成
     */
    private void completeMerge() {
        // Resets the shared state so that the dismiss below and any later showPopupWindow start
        // from zero.
        count = 0;
        mergeing = false;
        convert = null;
        // This dismiss also fires the dismiss listener; mergeing is already false then, so
        // interruptMerge does not cancel.
        if (pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Subtracts the merged file's size from the stored free-space value, e.g. 500000000 stored
     * minus a 20000000 byte file leaves 480000000.
     */
    private void valFileSize() {
        //本地视频保存，更新sd卡存储值，获取合成视频大小
        long margeSize = FileManager.fileSize(margeUrl);
        long sdSize = PreferencesUtils.getLong(mContext, "sdSize");
        MLog.i(TAG, "合成后的文件大小:" + margeSize + " sd大小:" + sdSize);
        //sd卡的空间更新
        PreferencesUtils.putLong(mContext, "sdSize", sdSize - margeSize);
    }

    /**
     * 保存到本地草稿箱
     */
    private void doSaveLocal() {
        //加入本地保存队列
        String provinceStr = "全国";
        // The stored location falls back to the national default when unset, and is then mapped to
        // a province id.
        if (PreferencesUtils.getString(mContext, "locationStr") != null) {
            provinceStr = PreferencesUtils.getString(mContext, "locationStr");
        }
        String provinceID = ProvincesManager.getInstance().checkoutProvinceID(provinceStr);
        uploadEntry = new UploadEntry();
        uploadEntry.setTitle(release.getTitle());
        uploadEntry.setPath(margeUrl);
        MLog.e(TAG, "margeUrl::::" + margeUrl);
        uploadEntry.setCover(release.getCover());
        MLog.e(TAG, "cover::::" + release.getCover());
        uploadEntry.setTime(CalendarUtil.convertToYYYYMMDD(new Date()));
        uploadEntry.setVideoTime(String.valueOf(release.getTime()));
        uploadEntry.setProvince(provinceID);

        uploadEntry.setDescription(release.getDescription());
        uploadEntry.setProgress(0);
        uploadEntry.setActor(release.getActor());
        uploadEntry.setMarkUser(release.getMarkUser());
        uploadEntry.setAllowUser(release.getAllowUser());
        uploadEntry.setType(String.valueOf(release.getType()));
        uploadEntry.setActivityId(release.getActivity_id());
        uploadEntry.setWidth(release.getWidth());
        uploadEntry.setHeight(release.getHeight());
        uploadEntry.setSina(release.getSina());
        uploadEntry.setTent(release.getTent());
        uploadEntry.setDouban(release.getDouban());
        uploadEntry.setState("-1");
        // The database work runs off the UI thread, and the result is reported to mHandler as 11
        // on insert, -11 on a failed insert, or 0 when an entry with the same path already exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uploadManager.getUploadDao().getUploadEntry(uploadEntry.getPath()) == null) {
                    if (uploadManager.getUploadDao().insertUploadTask(uploadEntry)) {
                        mHandler.sendEmptyMessage(11);
                    } else {
                        mHandler.sendEmptyMessage(-11);
                    }
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * 上传
     */
    private void doRelease() {
        // 拍摄地址, as for a draft saved locally
        String provinceID = ProvincesManager.getInstance().checkoutProvinceID(
                PreferencesUtils.getString(mContext, "locationStr", "全国"));
        uploadEntry = new UploadEntry();
        uploadEntry.setTitle(release.getTitle());
        uploadEntry.setPath(margeUrl);
        MLog.e(TAG, "margeUrl::::" + margeUrl);
        uploadEntry.setCover(release.getCover());
        MLog.e(TAG, "cover::::" + release.getCover());
        uploadEntry.setTime(CalendarUtil.convertToYYYYMMDD(new Date()));
        MLog.i(TAG, "...视频时长..." + release.getTime());
        uploadEntry.setVideoTime(String.valueOf(release.getTime()));
        uploadEntry.setProvince(provinceID);
        uploadEntry.setDescription(release.getDescription());
        uploadEntry.setProgress(0);
        uploadEntry.setActor(release.getActor());
        uploadEntry.setMarkUser(release.getMarkUser());
        uploadEntry.setAllowUser(release.getAllowUser());

        uploadEntry.setType(String.valueOf(release.getType()));

        uploadEntry.setActivityId(release.getActivity_id());
        uploadEntry.setWidth(release.getWidth());
        uploadEntry.setHeight(release.getHeight());
        uploadEntry.setSina(release.getSina());
        uploadEntry.setTent(release.getTent());
        uploadEntry.setDouban(release.getDouban());

        // An empty upload list gives state "1"; if other uploads are already queued the new entry
        // gets "0".
        if (uploadManager.getUploadEntryList().size() == 0) {
            uploadEntry.setState("1");
        } else {
            uploadEntry.setState("0");
        }
        // Queues the entry, starts the upload service in case it is not running, and then notifies
        // the owning screen with message 500.
        uploadManager.insertAndUploadTask(uploadEntry, true);
        //如果服务未启动则启动
        Intent uploadService = new Intent(mContext, UploadService.class);
        mContext.startService(uploadService);
        mHandler.sendEmptyMessage(500);
    }
}
