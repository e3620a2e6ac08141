/*
 * Fills rows of a drafts list from UploadEntry items and lets each row start, retry or preview an
 * upload. getView resets a recycled row with clearView, attaches click listeners bound to the
 * current position, and, when the entry has a state, shows the cover decoded from a local file,
 * the title, the time and the status area for that state. The upload and retry buttons follow a
 * wifi-only preference and ask through a dialog when off wifi. startUpload or reUpload then set
 * the entry's state, pass it to the UploadManager singleton, refresh the list and start
 * UploadService.
 */
package com.callavex.view.mine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.view.mine.PopVideoActivity;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;
import com.callavex.view.mine.service.UploadService;

import java.util.List;

/**
 * 草稿 adapter
 */
public class DraftAdapter extends BaseAdapter {
	private static String TAG = "DraftAdapter";
	private BaseActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * Kept as given, and indexed by the positions that click listeners captured when the row was
	 * bound.
	 */
	private List<UploadEntry> dataList;
	private final static int REUPLOAD_FAILURE = 5; //重新发布失败
	// 上传任务状态
	public static final int TASK_NONE = -1;
	/**
	 * Together with TASK_NONE, these are the numbers getView switches on, while entries hold them
	 * as strings such as "0" for waiting; a value outside the four, such as 2, leaves every status
	 * area hidden.
	 */
	public static final int TASK_WAITTING = 0;
	public static final int TASK_WORKING = 1;
	public static final int TASK_FAILURE = 4;

	/**
	 * Shows the same re-publish toast for any message, whatever its what value.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtil.showToast(mActivity, "请重新发布");
			super.handleMessage(msg);
		}
	};

	public DraftAdapter(Activity activity, List<UploadEntry> dataList) {
		super();
		this.mActivity = (BaseActivity) activity;
		this.dataList = dataList;
		this.inflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_mine_draft,
					parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.cover_iv);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.uploadView = (TextView) convertView.findViewById(R.id.upload);
			holder.waitingView = (LinearLayout) convertView.findViewById(R.id.waiting);
			holder.workingView = (LinearLayout) convertView.findViewById(R.id.working);
			holder.scheduleTextView = (TextView) convertView.findViewById(R.id.scheduleTextView);
			holder.failureView = (LinearLayout) convertView.findViewById(R.id.failure);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		// Hides every status area first, because a recycled row may still show the area of the
		// entry it held before.
		clearView(holder);
		// Listeners are set again on every bind because they capture position; without this, a
		// recycled row would act on its earlier entry.
		holder.uploadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "personal_drafupload_hits"); //友盟统计
				// The "wifi" preference defaults to true: when true, the upload goes ahead on wifi
				// and asks first off wifi; when false, it starts at once.
				if (PreferencesUtils.getBoolean(GloablParams.CONTEXT, "wifi", true)) {
					if (NetWorkUtil.isWIFIConnectivity(GloablParams.CONTEXT)) {
						startUpload(position);
					} else {
						DialogUtils.showChooseUpload(GloablParams.ACTIVITY, new DialogUtils.ChooseUpload() {
							@Override
							public void allowUpload() {
								startUpload(position);
							}

							@Override
							public void forbidUpload() {
								ToastUtil.showToastTest(GloablParams.ACTIVITY, "取消成功");
							}
						});
					}
				}else{
					startUpload(position);
				}
			}
		});
		// Same wifi check as the upload button, but it leads to reUpload.
		holder.failureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(v.getContext(), "personal_drafupload_hits"); //友盟统计
				if (PreferencesUtils.getBoolean(GloablParams.CONTEXT, "wifi", true)) {
					if (NetWorkUtil.isWIFIConnectivity(GloablParams.CONTEXT)) {
						reUpload(position);
					} else {
						DialogUtils.showChooseUpload(GloablParams.ACTIVITY, new DialogUtils.ChooseUpload() {
							@Override
							public void allowUpload() {
								reUpload(position);
							}
							@Override
							public void forbidUpload() {
								ToastUtil.showToastTest(GloablParams.ACTIVITY, "取消成功");
							}
						});
					}
				}else{
					reUpload(position);
				}
			}
		});
		holder.cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset is the title's screen top minus the status bar height; for example,
				// 75 - 25 gives 50, which places the preview's video level with this screen's
				// title, and a negative result is clamped to 0 there.
				View title = mActivity.findViewById(R.id.mine_fragment_title);
				Rect visibleRect = new Rect();
				Rect r = new Rect();
				mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int statusBarHeight = r.top;
				title.getGlobalVisibleRect(visibleRect);
				int topValue = visibleRect.top-statusBarHeight;
				UploadEntry entry = dataList.get(position);
				Intent intent = new Intent(mActivity, PopVideoActivity.class);
				intent.putExtra("videoUri", entry.getPath());
				intent.putExtra("topOffsize",topValue);
				mActivity.startActivity(intent);
			}
		});
		// 绑定数据
		final UploadEntry entry = dataList.get(position);
		// Tags are written on every bind so that a recycled row carries the current entry's path,
		// cover, title and video time.
		holder.progressBar.setTag(entry.getPath());
		holder.scheduleTextView.setTag(entry.getCover());
		holder.uploadView.setTag(entry.getTitle());
		holder.waitingView.setTag(entry.getVideoTime());
		// A null state skips all binding below, leaving cover, title and time as the recycled row
		// had them and every status area hidden.
		if(entry.getState()!=null) {
			// Integer.valueOf throws NumberFormatException when the state string is not a number.
			final int state = Integer.valueOf(entry.getState());
			// The file is decoded on the main thread at every bind, and decodeFile returns null
			// when it can't be decoded.
			Bitmap bitmap = BitmapFactory.decodeFile(entry.getCover());
			holder.cover.setBackgroundDrawable(new BitmapDrawable(bitmap));
			holder.title.setText(entry.getTitle());
			holder.time.setText(entry.getTime());
			switch (state) {
				case TASK_NONE:
					holder.uploadView.setVisibility(View.VISIBLE);
					break;
				case TASK_WAITTING:
					holder.waitingView.setVisibility(View.VISIBLE);
					break;
				// A failed entry shows its last progress with the retry area; a working entry
				// shows the bar, the working area and the percentage, so 40 shows as 40%.
				case TASK_FAILURE:
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(entry.getProgress());
					holder.failureView.setVisibility(View.VISIBLE);
					break;
				case TASK_WORKING:
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(entry.getProgress());
					holder.workingView.setVisibility(View.VISIBLE);
					holder.scheduleTextView.setText(entry.getProgress() + "%");
					break;
				default:
					break;
			}
		}
		return convertView;
	}


	/*发布数据*/
	private void startUpload(int position) {
		// Only an entry in state "-1" is started, so clicks after it moved on do nothing; with an
		// empty manager list it becomes "1" (working), otherwise "0" (waiting).
		UploadEntry entry = dataList.get(position);
		if ("-1".equals(entry.getState())) {  //状态：未发布
			UploadManager manager = UploadManager.getInstance();
			if(manager.getUploadEntryList().size()==0){  //任务列表中没有任何发布任务时，状态设置为进行中
				entry.setState("1");
			}else{
				entry.setState("0"); //状态设置为等待中
			}
			manager.upDataUploadTask(entry);
			this.notifyDataSetChanged();
			Intent intent = new Intent(mActivity, UploadService.class);
			// Started after the manager has the entry; calling startService on a running service
			// delivers another start rather than a second instance.
			mActivity.startService(intent);
		}
	}
	/*重新发布*/
	private void reUpload(int position) {
		// Unlike startUpload, no state check is made here, and before the entry is handed to the
		// manager, progress is reset to 0, the uploading flag to "false" and isPause to true.
		UploadEntry entry = dataList.get(position);
		UploadManager manager = UploadManager.getInstance();
		if(manager.getUploadEntryList().size()==0){  //任务列表中没有任何发布任务时
			entry.setState("1");
		}else{
			entry.setState("0"); //状态设置为等待中
		}
		entry.setProgress(0);
		entry.setIsUploading("false");
		entry.isPause=true;
		manager.upDataUploadTask(entry);
		this.notifyDataSetChanged();
		Intent intent = new Intent(mActivity, UploadService.class);
		mActivity.startService(intent);
	}

	/**
	 * Hides all five status views; getView then shows at most one status area, plus the progress
	 * bar for failed or working entries.
	 */
	private void clearView(ViewHolder holder) {
		holder.progressBar.setVisibility(View.GONE);
		holder.uploadView.setVisibility(View.GONE);
		holder.waitingView.setVisibility(View.GONE);
		holder.workingView.setVisibility(View.GONE);
		holder.failureView.setVisibility(View.GONE);
	}
	
	/**
	 * There is one per inflated row, kept in the row's tag; being static, it holds no adapter
	 * reference.
	 */
	static class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView time;
		public ProgressBar progressBar;
		public TextView uploadView;//直接点击上传
		public LinearLayout waitingView;//等待上传
		public LinearLayout workingView;//上传
		public TextView scheduleTextView;  //进度
		public LinearLayout failureView;//上传失败

	}
}
