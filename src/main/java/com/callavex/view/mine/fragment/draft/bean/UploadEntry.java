/*
 * UploadEntry holds one draft video's metadata and drives its upload as a chain of asynchronous
 * callbacks. startUpload registers receivers and, if paused, starts the chain: request a video
 * token (which also yields the vid and server file name), request a cover token, put the cover
 * file, then hand off to an UploadAsyncTask that is recorded in UploadManager. The isPause and
 * isUploading flags are shared by every entry point: the network and WiFi-setting receivers
 * restart a paused, idle entry or pause a running task, and each start path checks isPause before
 * starting the chain. Success, failure and cancel broadcasts for this path end the run and clear
 * its receivers. MyBlockRecord keeps completed slice blocks per file and uid in one static map,
 * loaded from a per-uid file and written back through SerializeService.
 */
package com.callavex.view.mine.fragment.draft.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.util.BroadcastHelper;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.SerializeUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.qiniu.auth.Authorizer;
import com.callavex.qiniu.io.IO;
import com.callavex.qiniu.resumableio.SliceUploadTask;
import com.callavex.qiniu.rs.CallBack;
import com.callavex.qiniu.rs.CallRet;
import com.callavex.qiniu.rs.PutExtra;
import com.callavex.qiniu.rs.UploadCallRet;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.engine.UploadAsyncTask;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;
import com.callavex.view.mine.jsonProvider.UploadJsonAnalysis;
import com.callavex.view.mine.service.SerializeService;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Entries are equal when path and time match, so the same file saved to drafts at two different
 * times gives two distinct entries.
 */
public class UploadEntry implements Serializable {
    private static final String TAG = "UploadEntry";
    /**
     * Static, so every entry shares one context and each startUpload call replaces it; the static
     * serializeRecords also sends its intent through this context.
     */
    private static Context mContext;
    public String cover;// 视频第一帧截图
    public String title;// 视频标题
    public String time;// 进入草稿箱时间
    public int progress = 0;// 上传进度
    public String state = "-1";// 上传状态 ： -1 未开始上传 ，2 ：关闭上传 0 : 正在上传 ，1 ：上传成功 ，3 ：上传失败
    public String path;// 视频路径
    /**
     * vid and videoName start empty and are filled from the video token response.
     * setVideoTokenParam sends them back only when both are non-empty, so a retry reuses the
     * identifiers the server gave the first time.
     */
    public String videoName = "";// 视频文件名
    public String vid = "";// vid
    public boolean isCancel = false;// 操作上传是否被取消
    public int id;// 本地唯一标识
    /**
     * Kept as the strings "true" or "false" and compared with equals. In this class it becomes
     * "true" only in beginVideoUpload, after uploadAsyncTask has been created.
     */
    public String isUploading = "false";// 标识上传数据是否正在上传
    private ConnectivityManager connectivityManager;
    private Boolean hasNetwork;// 标识网络是否连接
    private String GET_UPLOADTOKEN;// 获取上传凭证
    private Authorizer videoAuthorizer;// 视频上传凭证
    private Authorizer coverAuthorizer;// 封面上传凭证

    private Timer timer;
    private TimerTask timerTask;

    public String coverName;// 封面文件名
    public String videoTime;// 视频时长
    public String province;// 拍摄地址
    public String description;// 视频的内容
    private String actor;// 标签
    private String markUser;
    private String allowUser;// 允许的用户看
    public int sina;// 是否同步到新浪微博
    public int tent;// 是否同步到腾讯微博
    public int douban;// 是否同步到豆瓣微博
    private int width;// 视频的宽
    private int height;// 视频的高
    private Parser videoParser;// 视频上传凭证参数
    private PutExtra videoPutExtra;
    private Parser coverParser;// 封面上传凭证参数
    private MyBlockRecord myBlockRecord;
    private UploadAsyncTask uploadAsyncTask;
    // 各种状态
    private Boolean isCreated = false;// 本地记录生成
    private Boolean isWaiting = false;// 进入等待上传队列
    private Boolean isSuccess = false;// 上传成功
    private Boolean isDelete = false;// 草稿是否已被删去
    private Boolean isProgress = true;// 进度条是否还存在草稿箱
    /**
     * Starts true so the first startUpload goes on to request tokens. Every start path requires it
     * to be true and sets it to false, so a second trigger cannot start a second token chain while
     * one is running.
     */
    public Boolean isPause = true;// 上传是否已暂停
    private PutExtra coverPutExtra;
    // 数据库操作对象
    private UploadDao uploadDao = UploadManager.getInstance().getUploadDao();

    private String type;

    private String activityId;

    /**
     * 开始上传
     */
    public void startUpload(Context context) {
        mContext = context;
        if (!isCancel) {
            registerBroadcast();
            if (isPause) {
                isPause = false;
                getVToken();
            }
        }
    }

    // 定时检查网络，满足上传条件时重新获取上传凭证并开始上传
    private void scheduleGetAndUPV() {
        // A new timer is created only when none is held, so repeated calls do not stack pollers.
        if (timer == null || timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    if (NetUtil.hasNetwork(mContext)) {
                        if (!PreferencesUtils.getBoolean(mContext, "wifi", true)) {
                            // The timer is stopped and cleared before the upload restarts, so
                            // later ticks cannot start the chain again. Nulling the fields lets a
                            // later call create a fresh timer.
                            timer.cancel();
                            timer = null;
                            timerTask.cancel();
                            timerTask = null;
                            ToastUtil.showToast(mContext, "在非WIFI网络下使用影客，会产生一定流量费用");
                            // 获取上传凭证,开始上传操作
                            if (isPause) {
                                isPause = false;
                                getVToken();
                            }
                        } else if (PreferencesUtils.getBoolean(mContext, "wifi", true) && NetWorkUtil.isWIFIConnectivity(mContext)) {
                            timer.cancel();
                            timer = null;
                            timerTask.cancel();
                            timerTask = null;
                            // 获取上传凭证,开始上传操作
                            if (isPause) {
                                getVToken();
                                isPause = false;
                            }
                        }
                    }
                }
            };
            timer.schedule(timerTask, 2000, 2000);
        }
    }

    /**
     * 上传流程 ： 1.获取视频token，2.获取封面token，3.上传封面，4.上传视频
     */

    // 1.获取视频token
    private void getVToken() {
        setVideoTokenParam();
        getVideoToken();
    }

    // 2.获取封面token
    private void getCToken() {
        setCoverTokenParam();
        getCoverToken();
    }

    // 参数设置
    private void setCoverTokenParam() {
        // Must run after the video token succeeds, because the cover name is built from the vid.
        // For example, vid "abc" gives "abcvideoCover.jpg". A fresh Authorizer and PutExtra are
        // made on each attempt.
        coverParser = new Parser();
        coverParser.request = "post";
        coverParser.context = mContext;
        coverParser.action = GET_UPLOADTOKEN = mContext.getString(R.string.action_get_token);
        coverParser.map = new HashMap<>();
        coverParser.map.put("uid", Utils.getUid());
        coverParser.map.put("device_token", DeviceInfo.UUID);
        coverName = getVid() +"videoCover.jpg";
        coverParser.map.put("fileName", coverName);
        coverAuthorizer = new Authorizer();
        coverPutExtra = new PutExtra();
    }

    /**
     * 2.获取封面上传凭证
     */
    private void getCoverToken() {
        // A JSONException while reading the token is only printed. No flag changes, so the chain
        // stops there with isPause still false.
        AsyncHttpClient client = AsyncHttpClient.getInstance();
        client.execute(coverParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T analysis, int statusCode) {
                super.onSuccess(analysis, statusCode);
                try {
                    String coverUploadToken = UploadJsonAnalysis.analysisCoverToken(analysis.back);
                    coverAuthorizer.setUploadToken(coverUploadToken);
                    startUploadCover();// 获取成功获取封面上传凭证，开始封面上传操作。
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public <T extends Parser> void onNoNetWork(T analysis, int statusCode) {
                super.onNoNetWork(analysis, statusCode);
                // Setting isPause back to true lets a later connectivity broadcast or startUpload
                // call begin again from step 1.
                isPause = true;
                DialogUtils.showNoNetWork(mContext);
            }

            @Override
            public <T extends Parser> void onErrLogin() {
                MLog.e(TAG, "获取视频Token，异地登陆");
                isPause = true;
                setIsUploading("false");
                unregisterBroadcast();
                super.onErrLogin();
            }

        });
    }

    /**
     * 封面上传
     */
    private void startUploadCover() {
        // The cover string is parsed as a URI for the local file, and progress callbacks are
        // ignored. Only a successful cover put moves on to the video upload. A failure hands this
        // entry to UploadManager.uploadRetry.
        IO.putFile(mContext, coverAuthorizer, coverName, Uri.parse(cover), coverPutExtra, new CallBack() {
            @Override
            public void onProcess(long current, long total) {
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                MLog.e(TAG, "封面上传成功! ret: " + ret.toString() + "  \r\n");
                // 3.封面上传成功，开始视频上传
                beginVideoUpload();
            }

            @Override
            public void onFailure(CallRet ret) {
                MLog.e(TAG, "封面上传失败，错误信息::::" + ret.toString());
                UploadManager.getInstance().uploadRetry(UploadEntry.this, 6);// 封面上传失败，重新尝试上传。
            }
        });
    }

    // 参数设置
    private void setVideoTokenParam() {
        // Step 1 sends the draft's metadata with the token request. The vid and file name are
        // included only on a retry, when both are already known.
        videoParser = new Parser();
        videoParser.request = "post";
        videoParser.context = mContext;
        videoParser.action = GET_UPLOADTOKEN = mContext.getString(R.string.action_video_upload);
        videoParser.map = new HashMap<>();
        videoParser.map.put("uid", Utils.getUid());
        // 重试时，之前已经获取到则使用之前的vid和videoname
        if (!"".equals(getVid()) && !"".equals(getVideoName())) {
            MLog.e(TAG, "重试：vid：" + getVid());
            MLog.e(TAG, "重试：videoName：" + getVideoName());
            videoParser.map.put("vid", getVid());
            videoParser.map.put("filename", getVideoName());
        }
        videoParser.map.put("device_token", DeviceInfo.UUID);
        videoParser.map.put("url", getPath());
        videoParser.map.put("title", getTitle());
        videoParser.map.put("cover", getCover());
        videoParser.map.put("time", getVideoTime());
        videoParser.map.put("description", getDescription());
        videoParser.map.put("province", getProvince());
        videoParser.map.put("actor", getActor());
        videoParser.map.put("mark_user", getMarkUser());
        videoParser.map.put("allow_user", getAllowUser());
        videoParser.map.put("type", getType());
        videoParser.map.put("activity_id", getActivityId());
        videoAuthorizer = new Authorizer();
        videoPutExtra = new PutExtra();
        // The record key includes the file path and the uid.
        myBlockRecord = MyBlockRecord.genFromUri(mContext, Uri.parse(getPath()));// 上传路径保存、设置，用于断点续传
    }

    /**
     * 1.获取视频上传凭证
     */
    private void getVideoToken() {
        // On success the token, file name and vid are stored before getCToken runs. The order
        // matters because the cover name depends on the vid.
        AsyncHttpClient client = AsyncHttpClient.getInstance();
        client.execute(videoParser, new OnResultListenerAdapter() {
            @Override
            public <T extends Parser> void onSuccess(T analysis, int statusCode) {
                super.onSuccess(analysis, statusCode);
                try {
                    UploadInfo uploadInfo = UploadJsonAnalysis.analysisVideoToken(analysis.back);
                    videoAuthorizer.setUploadToken(uploadInfo.getVideoUploadToken());
                    setVideoName(uploadInfo.getFileName());
                    MLog.e(TAG, "成功获取到fileName::::" + uploadInfo.getFileName());
                    setVid(uploadInfo.getVid());
                    MLog.e(TAG, "成功获取到vid::::" + uploadInfo.getVid());
                    getCToken();// 获取成功获取视频上传凭证，开始获取封面上传凭证操作。
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public <T extends Parser> void onNoNetWork(T analysis, int statusCode) {
                super.onNoNetWork(analysis, statusCode);
                isPause = true;
                DialogUtils.showNoNetWork(mContext);
            }

            @Override
            public <T extends Parser> void onErrLogin() {
                MLog.e(TAG, "获取封面Token，异地登陆");
                isPause = true;
                setIsUploading("false");
                unregisterBroadcast();
                super.onErrLogin();
            }

        });
    }

    /**
     * 4.开始视频上传操作
     */
    private synchronized void beginVideoUpload() {
        // If the entry was paused while the tokens or cover were in flight, for example by a
        // network loss, a setting change or cancel, the video task is not created.
        if (isPause) {
            return;
        }
        setVideoAuthorizer(videoAuthorizer);
        setMyBlockRecord(myBlockRecord);
        uploadAsyncTask = new UploadAsyncTask(mContext, this, uploadDao);
        // The task is listed in UploadManager before it runs, so the success, failure and cancel
        // receivers can remove it again.
        UploadManager.getInstance().addUploadAsyncTaskList(uploadAsyncTask);// 保存当前的上传任务
        uploadAsyncTask.execute(new Object[][]{{null}});
        setIsUploading("true");
        isPause = false;
    }

    /**
     * 视频取消上传
     */
    public void cancel() {
        if (uploadAsyncTask != null) {
            uploadAsyncTask.cancelTask(true);
            isCancel = true;
        } else {
            isCancel = false;
            isPause = true;
            unregisterBroadcast();
        }
    }

    /**
     * 接收仅在WIFI下上传设置变化的广播接收者
     */
    private BroadcastReceiver settingWifiReceive = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean ONLYWIFI = PreferencesUtils.getBoolean(mContext, "wifi", true);
            if (NetWorkUtil.checkNetWork(mContext)) {
                if (isUploading.equals("false") && isPause&&!ONLYWIFI) {
                    isPause=false;
                    getVToken();
                } else if (isUploading.equals("true") && !isPause && ONLYWIFI && !NetWorkUtil.isWIFIConnectivity(mContext)) {
                    isUploading = "false";
                    isPause = true;
                    uploadAsyncTask.cancelTask(false);
                }
            }
        }
    };
    /**
     * 接收网络状态的广播接收者
     */
    private BroadcastReceiver netReceive = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            MLog.e(TAG, "netReceive");
            NetworkInfo netinfo = null;
            boolean isAvailable = false;
            boolean isConnectivity = false;
            boolean currentWifi = PreferencesUtils.getBoolean(mContext, "wifi", true);
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                netinfo = connectivityManager.getActiveNetworkInfo();
                if (netinfo != null) {
                    isAvailable = netinfo.isAvailable();
                    isConnectivity = netinfo.isConnected();
                    String typeName = netinfo.getTypeName();
                }
                if (netinfo != null && isAvailable & isConnectivity) {
                    hasNetwork = true;
                    if ("false".equals(isUploading) && isPause && (!currentWifi || NetWorkUtil.isWIFIConnectivity(mContext))) {
                        isPause = false;
                        getVToken();
                    }
                } else {
                    hasNetwork = false;
                    if (isUploading.equals("true") && !isPause) {
                        isUploading = "false";
                        isPause = true;
                        uploadAsyncTask.cancelTask(false);
                        MLog.e(TAG, "网络连接断开");
                    }
                }
            }
        }
    };
    /**
     * 上传成功广播
     */
    private BroadcastReceiver uploadSuccessReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The success, failure and cancel receivers all drop the task and its saved blocks. A
            // new start therefore begins without resumable blocks for this key. Each broadcast
            // names the path of the entry that it is for.
            if (!getPath().equals(intent.getStringExtra("path"))) return;
            // After cleanup the entry is idle and paused. Unregistering stops later network
            // changes from restarting a finished upload.
            UploadManager.getInstance().removeUploadAsyncTaskList(uploadAsyncTask);// 上传成功，将上传队列中该任务删除
            myBlockRecord.removeBlocks();// 上传成功，上传路径移除，保证保存数据的精简
            isUploading = "false";
            isPause = true;
            unregisterBroadcast();
        }
    };
    /**
     * 上传失败广播
     */
    private BroadcastReceiver uploadFailureReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getPath().equals(intent.getStringExtra("path"))) return;
            // The vid and videoName are kept, so a later startUpload sends them again with the new
            // token request.
            UploadManager.getInstance().removeUploadAsyncTaskList(uploadAsyncTask);// 上传失败，将上传队列中该任务删除
            myBlockRecord.removeBlocks();// 上传失败，上传路径移除，保证保存数据的精简
            isUploading = "false";
            isPause = true;
            MLog.d(TAG, "上传失败：title:" + UploadEntry.this.getTitle());
            unregisterBroadcast();
        }
    };
    /**
     * 上传取消广播
     */
    private BroadcastReceiver uploadCancelReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getPath().equals(intent.getStringExtra("path"))) return;
            // The entry is reset to the same idle, paused state that the success and failure
            // receivers leave.
            UploadManager.getInstance().removeUploadAsyncTaskList(uploadAsyncTask);// 取消上传时，将上传队列中该任务删除
            myBlockRecord.removeBlocks();// 取消上传时，上传路径移除，保证保存数据的精简
            isUploading = "false";
            isPause = true;
            MLog.d(TAG, "已取消上传：title:" + UploadEntry.this.getTitle());

            unregisterBroadcast();
        }
    };

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // 注册网络监听
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        itFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.registerReceiver(netReceive, itFilter);
        // 注册只在wifi情况下上传监听
        BroadcastHelper.registerLocalReceiver("com.callavex.wifi", settingWifiReceive);
        // 注册上传成功监听
        BroadcastHelper.registerLocalReceiver("com.callavex.uploadSuccess_action", uploadSuccessReceive);
        // 注册上传失败监听
        BroadcastHelper.registerLocalReceiver("com.callavex.uploadFailure_action", uploadFailureReceive);
        // 注册取消上传监听
        BroadcastHelper.registerLocalReceiver("com.callavex.uploadCancel_action", uploadCancelReceive);
    }

    /**
     * 注销广播
     */
    public void unregisterBroadcast() {
        try {
            BroadcastHelper.unregisterLocalReceiver(settingWifiReceive);
            BroadcastHelper.unregisterLocalReceiver(uploadSuccessReceive);
            BroadcastHelper.unregisterLocalReceiver(uploadFailureReceive);
            BroadcastHelper.unregisterLocalReceiver(uploadCancelReceive);
            mContext.unregisterReceiver(netReceive);
        } catch (Exception e) {
            MLog.e(TAG, "注销了已经注销的广播");
        }
    }

    @Override
    public int hashCode() {
        return (path + time).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || path == null || time == null || !(o instanceof UploadEntry)) {
            return false;
        }
        UploadEntry entry = (UploadEntry) o;
        return path.equals(entry.path) && time.equals(entry.time);
    }

    // getter / setter
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public PutExtra getVideoPutExtra() {
        return videoPutExtra;
    }

    public void setVideoPutExtra(PutExtra videoPutExtra) {
        this.videoPutExtra = videoPutExtra;
    }

    public PutExtra getCoverPutExtra() {
        return coverPutExtra;
    }

    public void setCoverPutExtra(PutExtra coverPutExtra) {
        this.coverPutExtra = coverPutExtra;
    }

    public MyBlockRecord getMyBlockRecord() {
        return myBlockRecord;
    }

    public void setMyBlockRecord(MyBlockRecord myBlockRecord) {
        this.myBlockRecord = myBlockRecord;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public static String getTag() {
        return TAG;
    }

    public int getSina() {
        return sina;
    }

    public void setSina(int sina) {
        this.sina = sina;
    }

    public int getTent() {
        return tent;
    }

    public void setTent(int tent) {
        this.tent = tent;
    }

    public int getDouban() {
        return douban;
    }

    public void setDouban(int douban) {
        this.douban = douban;
    }

    public String getMarkUser() {
        return markUser;
    }

    public void setMarkUser(String markUser) {
        this.markUser = markUser;
    }

    public String getAllowUser() {
        return allowUser;
    }

    public void setAllowUser(String allowUser) {
        this.allowUser = allowUser;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public Authorizer getCoverAuthorizer() {
        return coverAuthorizer;
    }

    public void setCoverAuthorizer(Authorizer coverAuthorizer) {
        this.coverAuthorizer = coverAuthorizer;
    }

    public Authorizer getVideoAuthorizer() {
        return videoAuthorizer;
    }

    public void setVideoAuthorizer(Authorizer videoAuthorizer) {
        this.videoAuthorizer = videoAuthorizer;
    }

    public Boolean getIsCreated() {
        return isCreated;
    }

    public void setIsCreated(Boolean isCreated) {
        this.isCreated = isCreated;
    }

    public Boolean getIsWaiting() {
        return isWaiting;
    }

    public void setIsWaiting(Boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public Boolean getIsProgress() {
        return isProgress;
    }

    public void setIsProgress(Boolean isProgress) {
        this.isProgress = isProgress;
    }

    /**
     * Returns "true" or "false" as a string, not a boolean.
     */
    public String getIsUploading() {
        return isUploading;
    }

    public void setIsUploading(String isUploading) {
        this.isUploading = isUploading;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////上传路径序列化与反序列化///////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static class MyBlockRecord {
        public static Context mmContext;
        // 保存上传进度，数据转移，删除上传成功
        private static HashMap<String, List<SliceUploadTask.Block>> records;
        private static String recordsPath = FileManager.getSerializePath() + "/" + Utils.getUid() + "records.txt";

        /**
         * Stores the context in the static mmContext. For example, a URI path "/sdcard/v.mp4" with
         * uid "42" gives the key "/sdcard/v.mp442".
         */
        public static MyBlockRecord genFromUri(Context c, Uri uri) {
            mmContext = c;
            // The record key is the URI path, then the uid, joined with no separator.
            String tag = uri.getPath() + Utils.getUid();
            return new MyBlockRecord(tag);
        }

        private final String id;
        private List<SliceUploadTask.Block> lastUploadBlocks;

        public MyBlockRecord(String id) {
            this.id = id;
            // The shared static map is read from the file only when no map is held yet.
            if (records == null) {
                getSerMap();
            }
        }

        // 获取上传路径
        public synchronized List<SliceUploadTask.Block> loadBlocks() {
            if (lastUploadBlocks == null) {
                List<SliceUploadTask.Block> t = records.get(id);
                if (t == null) {
                    t = new ArrayList<SliceUploadTask.Block>();
                    records.put(id, t);
                }
                lastUploadBlocks = t;
            }
            return lastUploadBlocks;
        }

        // 保存上传路径
        public synchronized void saveBlock(SliceUploadTask.Block blk) {
            if (lastUploadBlocks != null) {
                lastUploadBlocks.add(blk);
                serializeRecords(records);
            }
        }

        // 上传路径移除
        public synchronized void removeBlocks() {
            records.remove(id);
            serializeRecords(records);
        }

        // 获取
        @SuppressWarnings("unchecked")
        public synchronized void getSerMap() {
            File file = new File(recordsPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            long length = file.length();
            if (length != 0) { // 文件有数据
                try {
                    records = (HashMap<String, List<SliceUploadTask.Block>>) SerializeUtils
                            .deserialization(recordsPath);
                } catch (Exception e) {
                    MLog.e(TAG, e.toString());
                }
            }
            if (records == null) {
                records = new HashMap<String, List<SliceUploadTask.Block>>();
            }
        }
    }

    // 上传路径序列化
    public static void serializeRecords(HashMap<String, List<SliceUploadTask.Block>> records) {
        Intent intent = new Intent(mContext, SerializeService.class);
        intent.setAction("records");
        intent.putExtra("records", records);
        mContext.startService(intent);
    }

    // 获取本次上传操作
    public UploadAsyncTask getUploadAsyncTask() {
        return uploadAsyncTask;
    }

    // 打印视频信息
    @Override
    public String toString() {
        return "UploadEntry{" +
                "cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", progress=" + progress +
                ", state='" + state + '\'' +
                ", path='" + path + '\'' +
                ", videoTime='" + videoTime + '\'' +
                ", province=" + province +
                ", id=" + id +
                '}';
    }
}
