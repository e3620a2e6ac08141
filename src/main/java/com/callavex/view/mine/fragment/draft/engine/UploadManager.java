/*
 * Keeps a single shared queue of recorded videos to upload, saves each one through the upload Dao,
 * and uploads them one at a time. insertAndUploadTask saves an entry and appends it to the queue.
 * uploadFile starts the entry at the head of the queue and marks any later entry as waiting;
 * startUpload then hands the head entry its own startUpload. Results come back through uploadRetry
 * and uploadCallback, which update the database on a worker thread and post to a Handler that
 * calls the supplied OnUploadCallback; startNextUpload then drops the finished entry and starts
 * the next. While there is no network, a Timer polls every two seconds and resumes the head upload
 * when the network returns.
 */
package com.callavex.view.mine.fragment.draft.engine;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.callavex.common.app.MainApplication;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.greendao.DaoSession;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.callback.UploadStatusListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UploadManager {
    private static final String TAG = "UploadManager";
    /**
     * Both paths are built once, when the class loads, from the serialize directory and the user
     * id current at that moment.
     */
    public static String serUploadEntryListPath=FileManager.getSerializePath()+"/"+ Utils.getUid()+"uploadEntryList.txt";
    public static String recordsPath=FileManager.getSerializePath()+"/"+Utils.getUid()+"records.txt";
    /**
     * Volatile, so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UploadManager uploadManager = null;//上传管理器实列
    private static final int UPLOAD_RETRY_DELAY = 2000;//无网络时检测网络的间隔（毫秒）
    private static final int UPLOAD_RETRY_MAX_TIMES = 3;//录制上传失败，上传重试次数
    /**
     * Counts retries of the current head entry after UPLOAD_ERROR; it is reset to zero by
     * startNextUpload and when the retry limit is reached.
     */
    private int uploadRetryTimes = 0;
    public static final int UPLOAD_SUCCESS = 3;//上传成功
    public static final int UPLOAD_FAILED = 4;//上传失败
    public static final int NO_NETWORK = 5;//无网络
    public static final int UPLOAD_ERROR = 6;
    /**
     * Message codes that worker threads post to handler, which turns them into OnUploadCallback
     * calls.
     */
    private final static int UPLOADCALLBACK_SUCCESS = 1;//上传成功【录制管理界面回调】
    private final static int UPLOADCALLBACK_FAILURE = 0;//上传失败【录制管理界面回调】

    private TimerTask timerTask;
    private Timer timer;

    private static UploadDao uploadDao;//本地上传数据操作的Dao
    private static Context mContext;
    private static DaoSession daoSession;
    /**
     * Holds the callback from the most recent uploadCallback call; handler calls whichever
     * callback is stored when the message arrives, so a later call replaces an earlier one.
     */
    private OnUploadCallback onUploadCallback;
    /**
     * The no-argument Handler binds to the Looper of the thread that first creates the manager, so
     * onSuccess and onFailure run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOADCALLBACK_FAILURE://录制管理界面回调【失败处理】
                    onUploadCallback.onFailure();
                    break;
                case UPLOADCALLBACK_SUCCESS://录制管理界面回调【成功处理】
                    onUploadCallback.onSuccess();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Copy-on-write: register and unregister swap in a new list, so a loop over a list already
     * returned by getUploadStatusListeners is not disturbed by concurrent changes.
     */
    private volatile ArrayList<UploadStatusListener> uploadStatusListeners;//上传状态的观察者

    /**要上传的视频队列**/
    private ArrayList<UploadEntry> uploadEntryList;
    /**上传的AsyncTask队列**/
    private ArrayList<UploadAsyncTask> uploadAsyncTaskList;

    /**
     * Private so that getInstance is the only way to build the manager; the Dao comes from the
     * application-wide DaoSession.
     */
    private UploadManager() {
        uploadStatusListeners = new ArrayList<>();
        uploadEntryList = new ArrayList<>();
        uploadAsyncTaskList = new ArrayList<>();
        mContext = GloablParams.CONTEXT;
        daoSession = MainApplication.getDaoSession(mContext);
        uploadDao = daoSession.getUploadDao();//获取已上传的Dao
    }

    public interface OnUploadCallback {
        void onSuccess();
        void onFailure();
    }

    public static UploadManager getInstance() {
        if (uploadManager == null) {
            synchronized (UploadManager.class) {
                if (uploadManager == null) {
                    uploadManager = new UploadManager();
                }
            }
        }
        return uploadManager;
    }

    /**
     * 处理一条录制后的视频上传工作：写入数据库并加入上传队列
     * @param uploadEntry
     * @param ifAdd
     * @return
     */
    public synchronized boolean insertAndUploadTask(UploadEntry uploadEntry,Boolean ifAdd) {

        // The entry is queued only if the insert succeeds; otherwise the method returns false and
        // the queue is untouched.
        if (getUploadDao().insertUploadTask(uploadEntry)) {
            MLog.e(TAG, uploadEntry.getTitle() + "插入数据库成功");
            Cursor cursor = null;
            // If the latest-entry query throws, id keeps 0 and the entry is still queued with that
            // id.
            int id = 0;
            try {
                //获取最新一次插入的记录
                cursor = getUploadDao().queryLatestEntry();
                id = cursor.getInt(cursor.getPosition());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {

                    cursor.close();
                }
            }
            uploadEntry.setId(id);
            // addUploadEntryList ignores an entry that is already queued, so a repeated call does
            // not duplicate it.
            addUploadEntryList(uploadEntry);     //加入到上传队列中
            return true;
        }
        return false;

    }

    /**
     * 队首的视频立即上传，其余的进入等待
     *
     * @param uploadEntry
     */
    public void uploadFile(UploadEntry uploadEntry) {
        MLog.e(TAG, uploadEntry.getTitle() + "已经加入到UploadEntryList队列中，队列长度为"
                + getInstance().getUploadEntryList().size());
        // The entry starts at once when it is alone or at the head of the queue; for example, with
        // queue [A, B], uploadFile(B) takes the other branch and only marks B as waiting.
        if (uploadEntryList.size() == 1 || uploadEntryList.get(0) == uploadEntry) {
            if(NetWorkUtil.checkNetWork(mContext)){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startUpload();
                    }
                }).start();

            }else{
                // Without a network the dialog is shown and the poller is started, and the poller
                // starts the head upload later.
                DialogUtils.showNoNetWork(mContext);
                startScheduleUploadTask();
            }

        } else if (uploadEntryList.size() > 1 || uploadEntryList.get(0) != uploadEntry) {
            // The isWaiting flag ensures listeners get onWaiting only once per entry, even if
            // uploadFile is called again.
            if (!uploadEntry.getIsWaiting()) {
                uploadEntry.setIsWaiting(true);
                for (UploadStatusListener l : getUploadStatusListeners()) {
                    //发送【上传等待】的消息
                    l.onWaiting(uploadEntry);
                }
            }
            MLog.e(TAG, uploadEntry.getTitle() + "等待其他上传完毕后再上传");
        }
    }

    private synchronized void startScheduleUploadTask() {
        // If a timer and task already exist, the call does nothing, so repeated offline calls
        // never stack several pollers.
        if(timer==null || timerTask==null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // On the first tick that finds a network, the timer fields are cleared under
                    // the lock so that a later startScheduleUploadTask can create a new poller;
                    // the upload itself starts outside the lock.
                    if (NetWorkUtil.checkNetWork(mContext)){
                        synchronized (UploadManager.this) {
                            timer.cancel();
                            timer=null;
                            timerTask.cancel();
                            timerTask=null;
                        }
                        startUpload();
                    }
                }
            };
            // The first check comes after 2000 ms and then every 2000 ms until the network is
            // back.
            timer.schedule(timerTask, UPLOAD_RETRY_DELAY, UPLOAD_RETRY_DELAY);
        }
    }

    /**
     * 开始上传队首的视频
     */
    public void startUpload() {
        // Works only on the head of the queue and does nothing when the queue is empty.
        if (uploadEntryList != null && !ListUtils.isEmpty(uploadEntryList)) {
            UploadEntry uploadEntry = uploadEntryList.get(0);
            MLog.e(TAG, "即将上传::::" + uploadEntry.getTitle());
            if (uploadEntry != null) {
                // When the head entry is cancelled, nothing is started and the entry stays at the
                // head.
                if (uploadEntry.getCancel()) {//发布取消
                } else {
                    //修改UploadEntry的状态为1，表示正在上传中
                    if (!"1".equals(uploadEntry.getState())) {
                        uploadEntry.setState("1");
                        uploadDao.updateUploadTable(uploadEntry);
                    }
                    // isCreated limits onCreate to once per entry across retries.
                    if (!uploadEntry.getIsCreated()) {
                        uploadEntry.setIsCreated(true);
                        for (UploadStatusListener l : getUploadStatusListeners()) {
                            //发送【上传创建】的消息
                            l.onCreate(uploadEntry,false);
                        }
                    }
                    //上传流程
                    uploadEntry.startUpload(mContext);
                }
            }
        }
    }

    /**
     * 开始下一个上传
     */
    public void startNextUpload(UploadEntry uploadEntry) {

        // The next entry starts with the full retry allowance.
        uploadRetryTimes = 0;
        if (uploadEntryList != null && !uploadEntryList.isEmpty()) {
            // The finished entry is removed first, so that the following startUpload picks up the
            // next entry as the new head.
            removeUploadEntryList(uploadEntry);
        }
        if (uploadEntryList != null && !uploadEntryList.isEmpty()) {
            if (NetUtil.hasNetwork(mContext)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startUpload();
                    }
                }).start();
            } else {
                //网络异常直接try去监测网络吧
                startScheduleUploadTask();
            }
        } else {
            // Reached when no entries remain after the removal.
            uploadManager.clearUploadList();
            MLog.e(TAG, "所有视频上传完毕");
        }

    }

    /**
     * 上传重试
     *
     * @param errorMsg
     */
    public void uploadRetry(final UploadEntry uploadEntry,int errorMsg) {
        switch (errorMsg) {
            case UPLOAD_ERROR:
                // Post-increment compares the old value: errors seen at counts 0, 1 and 2 each
                // retry, and the fourth UPLOAD_ERROR sees 3 >= 3 and fails for good, giving four
                // attempts in all.
                if (uploadRetryTimes++ >= UPLOAD_RETRY_MAX_TIMES) {//如果最大次数已到
                    uploadRetryTimes = 0;
                    // The failure callback runs on handler's thread after the row is updated; it
                    // tells every listener onFailed and then moves the queue on through
                    // startNextUpload.
                    uploadCallback(uploadEntry, UPLOAD_FAILED, new OnUploadCallback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onFailure() {
                            for (UploadStatusListener l : getUploadStatusListeners()) {
                                //发送【上传失败】的消息
                                l.onFailed(uploadEntry);
                            }
                            startNextUpload(uploadEntry);
                        }
                    });
                } else {//如果次数还未到
                    // A retry resets progress and the pause flags, saves them, and then starts the
                    // head upload at once on a new thread, or through the poller when offline.
                    if (uploadEntryList != null && !uploadEntryList.isEmpty()) {
                        uploadEntry.setProgress(0);
                        uploadEntry.setIsUploading("false");//上传控制器当前未在上传状态
                        uploadEntry.isPause = true;
                        uploadDao.updateUploadTable(uploadEntry);
                        if (NetWorkUtil.checkNetWork(mContext)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startUpload();
                                }
                            }).start();
                        } else {
                            startScheduleUploadTask();
                        }
                    }
                }
                break;
            // NO_NETWORK leaves everything unchanged.
            case NO_NETWORK:
                break;
        }
    }


    /**
     * 上传回调
     *
     * @param uploadEntry
     * @param uploadStatus
     * @param onUploadCallback
     */
    public void uploadCallback(final UploadEntry uploadEntry, int uploadStatus, final OnUploadCallback onUploadCallback) {
        // Stored before any worker thread starts, so handler finds this callback when the message
        // is handled.
        this.onUploadCallback = onUploadCallback;
        switch (uploadStatus) {
            case UPLOAD_SUCCESS:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The success message is posted only if the row is deleted; if the delete
                        // returns false, no callback runs.
                        if (uploadDao.deleteUploadEntry(uploadEntry)) {
                            handler.sendEmptyMessage(UPLOADCALLBACK_SUCCESS);
                        }
                    }
                }).start();
                break;
            case UPLOAD_FAILED://上传失败【无重试】
                // State "4" marks the entry as failed; the row is updated and the failure message
                // is always posted.
                uploadEntry.setState("4");
                uploadEntry.setProgress(0);
                uploadEntry.isPause = true;
                uploadEntry.setIsUploading("false");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDao.updateUploadTable(uploadEntry);
                        handler.sendEmptyMessage(UPLOADCALLBACK_FAILURE);
                    }
                }).start();
                break;
        }
    }

    /**
     * 获取上传记录的Dao
     *
     * @return
     */
    public synchronized UploadDao getUploadDao() {
        // If the Dao is null, it is rebuilt from GloablParams.ACTIVITY rather than from the stored
        // context.
        if (uploadDao == null) {
            daoSession = MainApplication.getDaoSession(GloablParams.ACTIVITY);
            uploadDao = daoSession.getUploadDao();
        }
        return uploadDao;
    }

    /**
     * A listener that is already registered is not added again.
     */
    public synchronized void registerUploadObserver(UploadStatusListener listener) {
        if (!uploadStatusListeners.contains(listener)) {
            ArrayList<UploadStatusListener> copy = new ArrayList<>(uploadStatusListeners);
            copy.add(listener);
            uploadStatusListeners = copy;
        }
    }

    public synchronized void unregisterUploadObserver(UploadStatusListener listener) {
        if (uploadStatusListeners.contains(listener)) {
            ArrayList<UploadStatusListener> copy = new ArrayList<>(uploadStatusListeners);
            copy.remove(listener);
            uploadStatusListeners = copy;
        }
    }

    /**
     * Returns the current list without locking; because of copy-on-write, callers can iterate it
     * while listeners are added or removed.
     */
    public ArrayList<UploadStatusListener> getUploadStatusListeners() {
        return uploadStatusListeners;
    }

    //上传队列的Add,Get,isEmpty和Remove,Size操作
    public synchronized void addUploadEntryList(UploadEntry uploadEntry) {
        if (!uploadEntryList.contains(uploadEntry)) {
            uploadEntryList.add(uploadEntry);
        }
    }

    /**
     * Removal goes through the list's equals, so it removes the first matching entry.
     */
    public synchronized void removeUploadEntryList(UploadEntry uploadEntry) {
        if (uploadEntryList.contains(uploadEntry)) {
            uploadEntryList.remove(uploadEntry);
        }
    }
    /**
     * Returns the queue itself, not a copy, so changes made through the result change the queue
     * directly.
     */
    public synchronized ArrayList<UploadEntry> getUploadEntryList() {
        return uploadEntryList;
    }

    public synchronized boolean isEmpty() {
        return getUploadEntryList().isEmpty();
    }

    public int getUploadListSize() {
        return getUploadEntryList().size();
    }

    public synchronized void clearUploadList() {
        getUploadEntryList().clear();
    }

    public UploadEntry getUploadEntry(int index) {
        return getUploadEntryList().get(index);
    }

    public synchronized void addUploadAsyncTaskList(UploadAsyncTask uploadAsyncTask) {
        if (!uploadAsyncTaskList.contains(uploadAsyncTask)) {
            uploadAsyncTaskList.add(uploadAsyncTask);
        }
    }

    public synchronized ArrayList<UploadAsyncTask> getUploadAsyncTaskList() {
        return uploadAsyncTaskList;
    }

    /**
     * Returns true when no UploadAsyncTask is held.
     */
    public synchronized boolean isBlock() {
        return getUploadAsyncTaskList().isEmpty();
    }

    public void removeUploadAsyncTaskList(UploadAsyncTask uploadAsyncTask) {
        if (getUploadAsyncTaskList().contains(uploadAsyncTask)) {
            getUploadAsyncTaskList().remove(uploadAsyncTask);
        }
    }

    public int getuploadAsyncTaskListSize() {
        return getUploadAsyncTaskList().size();
    }

    /**
     * Clears the UploadAsyncTask list.
     */
    public void uploadAsyncTaskList() {
        getUploadAsyncTaskList().clear();
    }

    /**
     * Saves the entry's current fields, then queues it unless it is already queued; always returns
     * true.
     */
    public Boolean upDataUploadTask(UploadEntry uploadEntry){
        uploadDao.updateUploadTable(uploadEntry);
        addUploadEntryList(uploadEntry);
        return true;
    }

}
