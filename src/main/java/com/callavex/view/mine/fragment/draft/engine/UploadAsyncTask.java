/*
 * Uploads one video entry in resumable blocks and drives that entry's lifecycle. doInBackground
 * reads the saved blocks, authorizer, key, URI and extra from the entry and starts the upload. The
 * uploader's callbacks save each finished block, persist progress and notify UploadManager's
 * listeners, and on completion they route through doInMainThread to success or failure handling.
 * After a success the JSON in the reply supplies cover, url, vid and uid, which build the share
 * text for each platform the entry flags. cancelTask either pauses the entry or deletes it, and a
 * deletion finishes through the Handler, which moves UploadManager on to the next upload.
 */
package com.callavex.view.mine.fragment.draft.engine;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.callavex.R;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.share.ShareUtils;
import com.callavex.common.util.BroadcastHelper;
import com.callavex.common.util.MLog;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.qiniu.auth.Authorizer;
import com.callavex.qiniu.resumableio.ResumableIO;
import com.callavex.qiniu.resumableio.SliceUploadTask;
import com.callavex.qiniu.rs.CallBack;
import com.callavex.qiniu.rs.CallRet;
import com.callavex.qiniu.rs.PutExtra;
import com.callavex.qiniu.rs.UploadCallRet;
import com.callavex.qiniu.rs.UploadTaskExecutor;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.callback.UploadStatusListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAsyncTask extends AsyncTask<Object[], Long, Integer> {

	private static final String TAG = "UploadAsyncTask";

	/** 取消成功 */
	private static final int CANCEL_SUCCESS = 2;

	/** 上传成功 */
	private static final int UPLOAD_SUCCESS = 3;

	/** 上传失败 */
	private static final int UPLOAD_FAILED = 4;

	/** 上传取消 */
	private static final int UPLOAD_CANCEL = 5;

	private UploadEntry uploadEntry;
	private Context mContext;
	private UploadDao uploadDao;

	/**
	 * 5 means no network was available when the upload failed and 6 means any other upload error;
	 * uploadFailed branches on these two values.
	 */
	private int mErrorMsg;

	/**
	 * Blocks saved by onBlockSuccess during an earlier run, read back in doInBackground and handed
	 * to the uploader.
	 */
	private List<SliceUploadTask.Block> blks;
	private Authorizer authorizer;
	private String key;
	private Uri videoUri;
	private PutExtra videoPutExtra;
	/**
	 * Handle returned by putFile; cancelTask uses it to stop the transfer, and clean sets it to
	 * null so that a later cancel leaves a finished upload alone.
	 */
	private UploadTaskExecutor executor;

	private UMSocialService mController = null;


	public UploadAsyncTask(Context context, UploadEntry uploadEntry, UploadDao uploadDao) {
		mContext = context;
		this.uploadEntry = uploadEntry;
		this.uploadDao = uploadDao;
	}

	/**
	 * Bound to the looper of the thread that constructs the task; uploadCanceled's worker thread
	 * posts CANCEL_SUCCESS here so the listener and queue calls run off that worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CANCEL_SUCCESS:
					// The isDelete flag makes the cancel notification fire once per entry even if
					// this message arrives twice, while the move to the next upload happens every
					// time.
					if (!uploadEntry.getIsDelete()) {
						uploadEntry.setIsDelete(true);
						for (UploadStatusListener l : UploadManager.getInstance().getUploadStatusListeners()) {
							l.onCancel(uploadEntry);
						}
					}
					UploadManager.getInstance().startNextUpload(uploadEntry);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 开始上传视屏
	 */
	private void startUploadVideo() {
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		
		executor = ResumableIO.putFile(mContext, authorizer, key, videoUri, videoPutExtra, blks, new CallBack() {

			@Override
			public void onProcess(long current, long total) {
				// Long arithmetic before the int cast keeps 100 * current from overflowing; for
				// example 30,000,000 of 120,000,000 gives 3,000,000,000 / 120,000,000 = 25.
				int percent = (int) (100L * current / total);
				MLog.e(TAG, "当前上传百分比:" + percent + "%");
				uploadEntry.setProgress(percent);
                uploadEntry.setIsUploading("true");
				// Written to the database on every progress callback, so the stored row always
				// holds the latest percentage.
				uploadDao.updateUploadTable(uploadEntry);
				for (UploadStatusListener l : UploadManager.getInstance().getUploadStatusListeners()) {
					l.onProgress(uploadEntry, current, total);
				}
			}

			@Override
			public void onSuccess(UploadCallRet ret) {
				PreferencesUtils.putString(mContext, "release", "");
				PreferencesUtils.putString(mContext, "mergeFlag", "");
				MLog.e(TAG, "视频，key::::" + ret.getKey());
				MLog.e(TAG, "视频，hash::::" + ret.getHash());
				MLog.e(TAG, "视频上传成功! ret: " + ret.toString() + "  \r\n");
				MLog.e(TAG, "uploadEntry :SINA :" + uploadEntry.getSina() + "  tent:" + uploadEntry.getTent() + " douban:" + uploadEntry.getDouban());
				// Block records are cleared and UploadManager is told of the success before the
				// reply is parsed, so sharing can never delay or prevent that step.
				doInMainThread(UPLOAD_SUCCESS);
				String cover = "";
				String url = "";
				
				if (ret.toString() != null) {
					// The reply text is cut from its first { to its first }, so only a flat JSON
					// object parses; a text containing {"url":"a","vid":"7"} yields exactly that
					// object.
					int resStr = ret.toString().indexOf("{");
					int resEnd = ret.toString().indexOf("}");
					MLog.e(TAG, "resStr: "+resStr+"  resEnd:"+resEnd);
					String str = ret.toString().substring(resStr, resEnd+1);
					MLog.e(TAG, "视频上传成功  getResponse : " + str + "  \r\n");
					try {
						JSONObject json = new JSONObject(str);
						cover = json.optString("cover");
						// These fields are read later by the share methods and by
						// pingShareVideoUrl, so they have to be set before any share call below.
						videourl = json.optString("url");
						retVid = json.optString("vid");
						retUid = json.optString("uid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				MLog.i(TAG, "URL==========" + url + "  cover=======" + cover);
				// Sharing happens only when both cover and video URL came back non-empty, and then
				// only for each platform whose flag on the entry equals 1.
				if (!"".equals(cover) && !"".equals(videourl)) {
					if (uploadEntry.getSina() == 1) {
						sinaShare(cover, videourl);
					}

					if (uploadEntry.getTent() == 1) {
						tencentShare(cover, videourl);
					}

					if (uploadEntry.getDouban() == 1) {
						doubanShare(cover, videourl);
					}

				}

			}

			@Override
			public void onFailure(CallRet ret) {
				// The network is checked at the moment of failure to choose between pausing the
				// entry (5, no network) and retrying it through UploadManager (6).
				if (!NetWorkUtil.checkNetWork(mContext)) {// 失败需要判断是否是网络异常
					mErrorMsg = 5;
					MLog.e(TAG, "mErrorMsg::::" + "NO_NETWORK");
				} else {
					mErrorMsg = 6;
					MLog.e(TAG, "mErrorMsg::::" + "UPLOAD_ERROR");
				}
				MLog.e(TAG, "视频上传失败，错误信息::::" + ret.toString());
				doInMainThread(UPLOAD_FAILED);
			}

			@Override
			public void onBlockSuccess(SliceUploadTask.Block blk) {
				MLog.e(TAG, "context分片信息::::" + blk.getCtx());
				MLog.e(TAG, "idx::::" + String.valueOf(blk.getIdx()));
				MLog.e(TAG, "length::::" + String.valueOf(blk.getLength()));
				MLog.e(TAG, "host::::" + blk.getHost());
				// Each finished block is added to the entry's block record; doInBackground reloads
				// these blocks and clean removes them.
				uploadEntry.getMyBlockRecord().saveBlock(blk);
			}

		});
	}

	/**
	 * Set from the upload reply in onSuccess and read by the share methods; url is also
	 * overwritten by pingShareVideoUrl.
	 */
	String videourl = "";
	String retVid = "";
	String retUid = "";
	String url = "";

	/**
	 * 新浪微博分享
	 * 
	 * @param covertUrl
	 * @param videoUrl
	 */
	private void sinaShare(String covertUrl, String videoUrl) {

		MLog.i(TAG, "  新浪分享 tencentShare ===");
		String shareContent = getShareContent(mContext.getString(R.string.sina_share_content));
		ShareUtils.setShareContent(GloablParams.ACTIVITY,
				SHARE_MEDIA.SINA, covertUrl, videoUrl,
				shareContent, retVid, retUid);
	}

	/**
	 * 腾讯微博分享
	 * 
	 * @param covertUrl
	 * @param videoUrl
	 */
	private void tencentShare(String covertUrl, String videoUrl) {
		MLog.i(TAG, "腾讯 分享  tencentShare ===");
		String shareContent = getShareContent(mContext.getString(R.string.tencent_share_content));
		ShareUtils.setShareContent(GloablParams.ACTIVITY,
				SHARE_MEDIA.TENCENT, covertUrl, videoUrl,
				shareContent, retVid, retUid);
	}

	/**
	 * 豆瓣分享
	 * 
	 * @param covertUrl
	 * @param videoUrl
	 */
	private void doubanShare(String covertUrl, String videoUrl) {

		MLog.i(TAG, "  豆瓣 分享 tencentShare ===");
		String shareContent = getShareContent(mContext.getString(R.string.douban_share_content));
		ShareUtils.setShareContent(GloablParams.ACTIVITY,
				SHARE_MEDIA.DOUBAN, covertUrl, videoUrl,
				shareContent, retVid, retUid);
	}

	private String content;

	// 设置分享内容
	private String getShareContent(String shareContent) {

		MLog.i(TAG, "分享:title:" + uploadEntry.getTitle() + " videourl:"
				+ videourl + "  description: " + uploadEntry.getDescription());
		// Placeholders in the resource template are replaced as literal text: username with the
		// nickname, video_title and video_description with the entry's text passed through
		// StringUtils.isNull2, and video_link with the share page URL.
		content = shareContent;
		content = content.replace("username", Utils.getNick());
		content = content.replace("video_title", StringUtils.isNull2(uploadEntry.getTitle()));
		content = content.replace("video_link", pingShareVideoUrl());
		content = content.replace("video_description", StringUtils.isNull2(uploadEntry.getDescription()) );
		return content;
	}

	private String pingShareVideoUrl() {
		String host = mContext.getString(R.string.app_host);

		// 视频分享访问页面地址

		url = host + "/share/uid/" + retUid + "/vid/" + retVid;

		return url;
	}

	@Override
	protected synchronized Integer doInBackground(Object[]... params) {
		blks = uploadEntry.getMyBlockRecord().loadBlocks();
		authorizer = uploadEntry.getVideoAuthorizer();
		key = uploadEntry.getVideoName();
		videoUri = Uri.parse(uploadEntry.getPath());
		videoPutExtra = uploadEntry.getVideoPutExtra();
		startUploadVideo();
		return null;
	}

	/**
	 * Switches no thread itself; it dispatches on the result code to the matching handler in
	 * whatever thread calls it.
	 */
	private void doInMainThread(Integer result) {
		switch (result) {
			case UPLOAD_SUCCESS:
				uploadSuccess();
				break;
			case UPLOAD_FAILED:
				uploadFailed();
				break;
			case UPLOAD_CANCEL:
				uploadCanceled();
				break;
			default:
				MLog.e(TAG, "当前线程名称::::" + Thread.currentThread().getName());
				break;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private void uploadSuccess() {
		clean();
		// UploadManager decides the outcome. Only its onSuccess path marks the entry successful,
		// notifies the listeners once, broadcasts the path and starts the next upload; onFailure
		// does nothing.
		UploadManager.getInstance().uploadCallback(uploadEntry, UPLOAD_SUCCESS, new UploadManager.OnUploadCallback() {
			@Override
			public void onSuccess() {
				if (!uploadEntry.getIsSuccess()) {
					uploadEntry.setIsSuccess(true);
					for (UploadStatusListener l : UploadManager.getInstance().getUploadStatusListeners()) {
						l.onSuccess(uploadEntry);
					}
				}
				BroadcastHelper.sendLocalBroadCast("com.callavex.uploadSuccess_action", "path", uploadEntry.getPath());
				UploadManager.getInstance().startNextUpload(uploadEntry);
			}

			@Override
			public void onFailure() {
			}
		});
	}

	private void uploadFailed() {
		// Code 6 drops this task, its block records and its broadcast registration and hands the
		// entry to UploadManager for a retry; code 5 only marks an entry that is still uploading
		// as paused.
		if (mErrorMsg == 6) {
			clean();
			uploadEntry.unregisterBroadcast();
			UploadManager.getInstance().removeUploadAsyncTaskList(this);
			UploadManager.getInstance().uploadRetry(uploadEntry, mErrorMsg);
		} else if (mErrorMsg == 5) {
			if ("true".equals(uploadEntry.getIsUploading())) {
				uploadEntry.setIsUploading("false");
				uploadEntry.isPause = true;
				uploadDao.updateUploadTable(uploadEntry);
			}
			MLog.e(TAG, "网络连接中断导致上传中断");
		}
	}

	private void uploadCanceled() {
		clean();
		// The database delete runs on a new thread, and only a successful delete posts
		// CANCEL_SUCCESS, which notifies the listeners and advances the queue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean deleteResult = uploadDao.deleteUploadEntry(uploadEntry);
				if (deleteResult) {
					handler.sendEmptyMessage(CANCEL_SUCCESS);
				}
			}
		}).start();
	}

	private void clean() {
		// With its saved blocks removed, a later upload of this entry starts with no saved blocks;
		// the null executor makes a following cancelTask skip the uploader.
		uploadEntry.getMyBlockRecord().removeBlocks();
		executor = null;
	}

	/**
	 * ifDelete must not be null. With false the transfer stops and the entry is saved as paused;
	 * with true the task is cancelled, the entry is deleted asynchronously through uploadCanceled,
	 * and a cancel broadcast carrying the path is sent.
	 */
	public void cancelTask(Boolean ifDelete) {
		if (executor != null) {
			// The isUpCancelled check keeps the executor from being cancelled twice.
			if(!executor.isUpCancelled()){
				executor.cancel();
			}
		}
		if(!ifDelete){
			uploadEntry.isPause = true;
			uploadDao.updateUploadTable(uploadEntry);
		}else{
			cancel(true);
			doInMainThread(UPLOAD_CANCEL);
			BroadcastHelper.sendLocalBroadCast("com.callavex.uploadCancel_action", "path", uploadEntry.getPath());
		}
		
	}
}
