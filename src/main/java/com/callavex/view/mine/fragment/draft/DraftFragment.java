/*
 * Lists the user's pending uploads and lets them delete one by long-pressing it. The list is
 * reloaded through DataEngine, and the result lands in handleServiceResult, which fills dataList;
 * the adapter shares that same list. A registered upload observer moves progress bars and
 * refreshes or trims the list as uploads change state. Deletion removes the entry from the list
 * and from the UploadManager queue, then deletes its database record on a worker thread. The
 * outcome goes back through a Handler, which shows a toast and tells the OnUploadChangeListener.
 */
package com.callavex.view.mine.fragment.draft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.MLog;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.adapter.DraftAdapter;
import com.callavex.view.mine.callback.OnUploadChangeListener;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.callback.IDataCallBack;
import com.callavex.view.mine.fragment.draft.callback.SimpleUploadStatusListener;
import com.callavex.view.mine.fragment.draft.engine.DataEngine;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DraftFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, IDataCallBack {
    /**
     * Request code passed to DataEngine and matched again in handleServiceResult.
     */
    public static final int REQUEST_GET_UPLOAD_LIST = 0;

    /**
     * Message codes that the delete worker threads post to the handler.
     */
    private static final int DELETE_SUCCESS = 1;
    private static final int DELETE_FAILURE = 2;
    private LJListView listView;
    private String TAG = "DraftFragment";
    private DraftAdapter draftAdapter;
    private AlertDialog alertDialog;

    private UploadDao uploadDao;
    private Activity mActivity;
    private OnUploadChangeListener uploadChangeListener;


    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        MLog.e(TAG, "onAttach");
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.e(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The root view is kept across view recreations and is inflated and wired only once, so
	    // the upload observer is registered once per fragment instance.
	    if (rootView == null) {
	    	rootView = inflater.inflate(R.layout.fragment_mine_draft, container,
					false);
	    	initView();
	    	setListener();
	    }
		// A reused root view may still be attached to its old container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initView() {
        listView = (LJListView) rootView.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // Pull refresh and load-more are off, so the list changes only through initAllUploadList
        // and the observer callbacks.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false, "");
        listView.setIsAnimation(false);
        listView.setLLTimeGone();
	}
	
	
	private void setListener() {
        listView.setOnItemLongClickListener(this);
        // Registered here and removed in clear(); until then UploadManager keeps a reference to
        // this fragment.
        UploadManager.getInstance().registerUploadObserver(mSimpleUploadStatusListener);
    }
	
	private void deleteItem() {
		// The upload runs on the instance queued in UploadManager, not on this list's copy from the
		// database, so a queued entry is cancelled and dequeued through that instance.
		int queued = UploadManager.getInstance().getUploadEntryList().indexOf(dataList.get(deleteIndex));
		// indexOf matches by equals, so a database copy finds its queued counterpart; when nothing
		// is queued, the list's own entry is used.
		final UploadEntry deleteEntry = queued < 0 ? dataList.get(deleteIndex)
				: UploadManager.getInstance().getUploadEntry(queued);
		boolean isWorking = false;
		String state = deleteEntry.getState();
		// "1" is TaskInfo.TASK_WORKING, a running upload.
		if("1".equals(state)) {
			isWorking = true;
		}
		if(isWorking) {
			// When cancel() leaves isCancel false, the row is removed and the record deleted here;
			// when it sets isCancel, this method does nothing more.
			deleteEntry.cancel();
			if(!deleteEntry.isCancel) {
				dataList.remove(deleteEntry);
				// The database delete runs off the calling thread, and its result is posted to the
				// handler, so the toast and the adapter refresh run on the thread that created the
				// fragment.
				new Thread(new Runnable() {
					public void run() {
						if(uploadDao.deleteUploadEntry(deleteEntry)) {
							Message message = Message.obtain();
							message.obj = deleteEntry;
							message.what = DELETE_SUCCESS;
				    		handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = deleteEntry;
							message.what = DELETE_FAILURE;
				    		handler.sendMessage(message);
						}
					}
				}).start();
			}
		} else {
			if(!isWorking && deleteEntry != null) {
				if(dataList.contains(deleteEntry)) {
					dataList.remove(deleteEntry);
				}
				// Dropping a non-running entry from the manager's list keeps it from being
				// uploaded later.
				if(UploadManager.getInstance().getUploadEntryList().contains(deleteEntry)) {
					UploadManager.getInstance().removeUploadEntryList(deleteEntry);
				}
				new Thread(new Runnable() {
					public void run() {
						if(uploadDao.deleteUploadEntry(deleteEntry)) {
							Message message = Message.obtain();
							message.obj = deleteEntry;
							message.what = DELETE_SUCCESS;
				    		handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = deleteEntry;
							message.what = DELETE_FAILURE;
				    		handler.sendMessage(message);
						}
					}
				}).start();
			}
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must come after onCreateView, because initData binds the adapter to listView.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        // The DAO is shared with UploadManager, so deletes here hit the same store the uploads
        // use.
        uploadDao = UploadManager.getInstance().getUploadDao();
        // The adapter holds dataList itself, so clearing, filling or trimming that list followed
        // by notifyDataSetChanged updates the screen.
        draftAdapter = new DraftAdapter(mActivity, dataList);
        listView.setAdapter(draftAdapter);
    }
    
    private void initAllUploadList() {
		// Asynchronous; the list comes back to handleServiceResult under REQUEST_GET_UPLOAD_LIST,
		// with no session Bundle.
		DataEngine.getInstance(mActivity).getAllUploadList(this,
				REQUEST_GET_UPLOAD_LIST, null);
    }

    @Override
	public int getID() {
		return 42;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// List positions are one ahead of dataList indices, so position 3 maps to index 2;
		// position 0 is clamped to 0.
		if(position == 0) {
			deleteIndex = 0;
		} else {
			deleteIndex = position - 1;
		}
		Context context = view.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog content is built in code: a white layout with centred red text, sized to
		// R.integer.dialog_height. A tap anywhere on the layout deletes the entry and closes the
		// dialog.
		RelativeLayout mLayout = new RelativeLayout(context);
		mLayout.setBackgroundColor(0xffffffff);
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText("删除");
		textView.setTextColor(0xffff0000);
		Integer dialog_height = context.getResources().getInteger(R.integer.dialog_height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, dialog_height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLayout.addView(textView, layoutParams);
		builder.setView(mLayout);
		alertDialog = builder.create();
		mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteItem();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
		// Returning false leaves the long-press unconsumed.
		return false;
	}

	/**
	 * Set by onItemLongClick and read by deleteItem when the dialog is tapped; -1 until the first
	 * long-press.
	 */
	private int deleteIndex = -1;
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case DELETE_FAILURE:
				UploadEntry entryFailure = (UploadEntry) message.obj;
				ToastUtil.showToast(mActivity, "《"+entryFailure.getTitle()+"》"+" 删除失败，请重试");
				break;
				
			case DELETE_SUCCESS:
				// Reports an analytics event for each successful delete.
				MobclickAgent.onEvent(getActivity(), "personal_draftvideo_deletes");
				UploadEntry entry = (UploadEntry) message.obj;
				ToastUtil.showToast(mActivity, "《"+entry.getTitle()+"》"+" 删除成功");
				// The listener must be set through setUploadSuccessListener before any delete can
				// succeed.
				uploadChangeListener.onDelete();
				// The entry was already taken out of dataList before the thread started, so this
				// only redraws the list.
				draftAdapter.notifyDataSetChanged();
				
				break;

			default:
				break;
			}
			super.handleMessage(message);
		}
	};
	
	
	
	private ArrayList<UploadEntry> dataList = new ArrayList<UploadEntry>();
	
	@Override
	public void handleServiceResult(int requestCode, int errCode, Object result,
			Bundle session) {
		switch (requestCode) {
		case REQUEST_GET_UPLOAD_LIST:
			// An errCode of 0 means success; the new list then replaces the old contents entirely.
			if(errCode == 0) {
				List<UploadEntry> list = (List<UploadEntry>) result;
	        	dataList.clear();
	        	dataList.addAll(list);
	        	draftAdapter.notifyDataSetChanged();
			} else {
				MLog.e(TAG, "" + errCode);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Gets upload state changes from UploadManager and turns them into list reloads, progress
	 * updates and row removals.
	 */
	private SimpleUploadStatusListener mSimpleUploadStatusListener = new SimpleUploadStatusListener() {
    	
    	@Override
    	public void onCreate(UploadEntry uploadEntry, boolean isSuccess) {
    		// The list is reloaded only when the entry reports it was created.
    		if(uploadEntry.getIsCreated()) {
    			initAllUploadList();
    		}
    		super.onCreate(uploadEntry, isSuccess);
    	}
        
    	@Override
    	public void onWaiting(UploadEntry uploadEntry) {
    		if(uploadEntry.getIsWaiting()) {
    			initAllUploadList();
    		}
    	}
    	
        @Override
        public void onProgress(UploadEntry uploadEntry, long uploadSize, long totalSize) {
        	// The percentage is integer arithmetic, so 30 of 120 bytes gives 3000 / 120 = 25.
        	int progress = (int)(uploadSize * 100 / totalSize);
        	// Rows are found by tag, the bar by path and the label by cover. A row that is not
        	// currently shown is skipped.
        	ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(uploadEntry.getPath());
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}
			TextView scheduleView = (TextView) listView.findViewWithTag(uploadEntry.getCover());
			if (scheduleView != null) {
				scheduleView.setText(String.valueOf(progress) + " %");
			}
        	super.onProgress(uploadEntry, uploadSize, totalSize);
        }
        
        @Override
        public void onSuccess(UploadEntry uploadEntry) {
        	if(uploadEntry.getIsSuccess()) {
        		MobclickAgent.onEvent(DraftFragment.this.getActivity(), "personal_drafupload_success");
        		// Closes any open delete dialog, since its deleteIndex could point at a row that
        		// shifts once this entry is removed.
        		if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
        		ToastUtil.showToast(mActivity, "《 " + uploadEntry.getTitle() + " 》"+" 上传成功");
        		uploadChangeListener.onSuccess();
        		// Removal matches by equals, so the callback's instance can remove the list's
        		// copy.
        		dataList.remove(uploadEntry);
        		draftAdapter.notifyDataSetChanged();
        		
        		//上传回调服务器
        		uploadCallback(uploadEntry);
        		uploadEntry = null;
        		System.gc();
        	}
        	super.onSuccess(uploadEntry);
        }
        
        @Override
        public void onCancel(UploadEntry uploadEntry) {
        	// Only cancels flagged as deletes remove the row; other cancels leave it listed.
        	if(uploadEntry.getIsDelete()) {
        		uploadChangeListener.onDelete();
        		dataList.remove(uploadEntry);
        		draftAdapter.notifyDataSetChanged();
        	}
        	super.onCancel(uploadEntry);
        }
        
        @Override
        public void onFailed(UploadEntry uploadEntry) {
    		// On a failure the whole list is reloaded, so the row shows its stored state.
    		initAllUploadList();
    		super.onFailed(uploadEntry);
    	}
    };

	@Override
	public void clear() {
		// Must be called when the fragment is done, or the manager keeps calling into it.
		UploadManager.getInstance().unregisterUploadObserver(mSimpleUploadStatusListener);
	}
	
	private void uploadCallback(UploadEntry entry) {
		// 上传成功回调
        Parser paramsParser = new Parser();
        // Posts the user id, device token, vid and file name to the endpoint named by the
        // upload_success string; the reply body is only logged.
        paramsParser.action = GloablParams.CONTEXT.getString(R.string.upload_success);
        paramsParser.map = new HashMap<String, Object>();
        paramsParser.map.put("uid",Utils.getUid());
        paramsParser.map.put("device_token",DeviceInfo.UUID);
        paramsParser.map.put("vid",entry.getVid());
        paramsParser.map.put("filename",entry.getVideoName());
        paramsParser.request = "post";
        paramsParser.context = mActivity;
        AsyncHttpClient client = AsyncHttpClient.getInstance();
        client.execute(paramsParser,new OnResultListenerAdapter(){

            @Override
            public <T extends Parser> void onSuccess(T resultParser, int statusCode) {
                super.onSuccess(resultParser, statusCode);
                MLog.e(TAG, resultParser.back);
            }
        });
	}
	
	/**
	 * The listener is told when an upload succeeds and when an entry is deleted.
	 */
	public void setUploadSuccessListener(OnUploadChangeListener listener) {
		uploadChangeListener = listener;
	}
	
	@Override
	public void onStart() {
		// Reloads on every start, so changes made while the fragment was hidden show up.
		initAllUploadList();
		super.onStart();
	}

}
