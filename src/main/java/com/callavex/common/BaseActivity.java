/*
 * Base class for every screen. It creates a NetWorkReceiver that calls back hasNetwork and
 * noNetwork on this activity, and it reports resume and pause to MobclickAgent. It owns
 * netWorkHandler, which BaseTask fetches through getNetWorkHandler when a BasePaser's context is a
 * BaseActivity, so request results arrive on the thread that built the activity and reach the
 * overridable handleMessage. Subclasses supply initView, preInit, setListener and loadData. The
 * class also carries an uncaught-exception handler that marks queued uploads as not uploading
 * before ending the process.
 */
package com.callavex.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.callavex.common.app.MainApplication;
import com.callavex.common.receiver.NetWorkReceiver;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends FragmentActivity implements NetWorkReceiver.NetWorkListener {
    /**
     * Uses the runtime subclass's simple name, so log tags name the concrete screen rather than
     * BaseActivity.
     */
    public final String TAG = this.getClass().getSimpleName();
    public static final boolean showError = false;
    /**
     * An error dialog that hasNetwork and dismissNoNetwork close; null means none has been set.
     */
    public Dialog errDialog;
    public MainApplication mApp;
    public BasePaser paser;
    /**
     * The progress dialog that netWorkHandler dismisses when a request fails with what -200.
     */
    public ProgressDialog dialog;
    protected NetWorkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is built with this activity as its listener, so whoever registers it routes
        // connectivity changes to hasNetwork and noNetwork here.
        receiver = new NetWorkReceiver();
        receiver.setNetWorkListener(this);
        // The activity is strongly reachable during onCreate, so context ends up referring to this
        // activity.
        mContext = new WeakReference<>(this);
        context = mContext.get();
        if (context == null) {
            context = this;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call is paired with the MobclickAgent.onPause call in onPause, so each visible
        // period of the screen is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化View
     */
    public abstract void initView();

    /**
     * 初始化前的相关操作
     */
    public abstract void preInit();

    /**
     * 设置全局的监听控件
     */
    public abstract void setListener();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * netWorkHandler calls this for every message a BaseTask sends. obj is the BasePaser, or null
     * when what is -200. The default does nothing, so subclasses override it to read results. A
     * JSONException thrown here is only printed by netWorkHandler.
     */
    protected void handleMessage(Message msg) throws JSONException {
        if (msg.obj == null) {

        }
    }

    /**
     * Keeps its activity in a WeakReference rather than holding it directly.
     */
    public static class BaseHandler extends Handler {

        WeakReference<Activity> mActivity;

        protected BaseHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

    }
    protected WeakReference<Context> mContext;
    protected Context context;

    /**
     * There is one handler per activity instance. Messages with what -200 come from
     * BaseTask.onErr. The codes -101 and 88888, and successful results, pass through with obj
     * unchanged.
     */
    private Handler netWorkHandler = new BaseHandler(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // 请求出错时关闭进度框
            if (msg.what == -200) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // For -200, obj held the failed paser, so subclass handlers see a null obj for any
                // request failure.
                msg.obj = null;
            }
            try {
                BaseActivity.this.handleMessage(msg);

            } catch (JSONException e) {
                // When JSON handling fails in a subclass, the message is dropped after the trace
                // is printed.
                e.printStackTrace();
            }
        }

    };

    /**
     * Wraps a click listener so that every click first records the event id with MobclickAgent and
     * then delegates. A null listener makes onClick throw after the event is logged.
     */
    public static class UMOnClickListener implements View.OnClickListener {

        private String id;
        private View.OnClickListener listener;

        public UMOnClickListener(final View.OnClickListener listener, final String id) {
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            MobclickAgent.onEvent(view.getContext(), id);
            listener.onClick(view);
        }
    }

    /**
     * BaseTask's constructors call this to pick the target for their result messages.
     */
    public Handler getNetWorkHandler() {
        return netWorkHandler;
    }

    /**
     * Null-checked before use, so dismissNoNetwork works whether or not it was ever created.
     */
    private PopupWindow no_net_pop;

    @Override
    public void hasNetwork() {
        dismissNoNetwork();
        if (errDialog != null) {
            errDialog.dismiss();
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to losing the connection.
     */
    @Override
    public void noNetwork() {

    }

    /**
     * @return true 表示本次关闭了页面 false表示不需要关闭
     */
    protected boolean dismissNoNetwork() {
        // Returns true if the popup or errDialog was showing and got closed. For example, with
        // only errDialog showing, the result is true; with neither showing, it is false.
        boolean dismiss = false;
        if (no_net_pop != null) {
            if (no_net_pop.isShowing()) {
                no_net_pop.dismiss();
                dismiss = true;
            }
        }
        if (errDialog != null && errDialog.isShowing()) {
            errDialog.dismiss();
            dismiss = true;
        }
        return dismiss;
    }

    /**
     * Before the process is killed, every entry in UploadManager's list gets isUploading set to
     * "false" and is written to the upload table, so no entry stays flagged as uploading. The
     * writes must come first, because nothing runs after killProcess.
     */
    protected Thread.UncaughtExceptionHandler err_handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            if (!UploadManager.getInstance().isEmpty()) {
                if (UploadManager.getInstance().getUploadListSize() > 0){
                    List<UploadEntry> entries = UploadManager.getInstance().getUploadEntryList();
                    for (UploadEntry entry:entries) {
                        entry.setIsUploading("false");
                        UploadManager.getInstance().getUploadDao().updateUploadTable(entry);
                    }
                }

            }
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    };

}
