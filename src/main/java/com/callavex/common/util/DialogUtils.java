/*
 * Builds and shows the app's dialogs: a custom-layout dialog whose content is chosen by an id, and
 * platform AlertDialogs for no network, re-login after a sign-in on another device, save results,
 * non-Wi-Fi upload or playback, a missing topic and a generic confirm prompt. Each method shows
 * its dialog before returning. Callers get the user's choice through a click listener or one of
 * the small callback interfaces declared here. showReLogin maps a type code to private intent
 * helpers that open the login, main or publish screens.
 */
package com.callavex.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.manager.UiManager;
import com.callavex.video.VideoPublishYsszActivity;
import com.callavex.video1.VideoPublish1Activity;
import com.callavex.view.topic.TopicFragment;

/**
 * 创建dialog
 *
 */
public class DialogUtils {
    /**
     * Ids passed to creatDialog; only DIALOG_0 and DIALOG_2 have a case there, so any other id
     * shows an AlertDialog with no content set.
     */
    public static final int DIALOG_0=1;
    public static final int DIALOG_1=2;
    public static final int DIALOG_2=3;
    public static final int DIALOG_3=4;
    public static final int DIALOG_4=5;
    public static final int DIALOG_5=6;
    public static final int DIALOG_6=7;

    /**
     * Type codes for showReLogin's type argument. Codes with no case there (for example
     * FILM_RELOGIN) make the positive button do nothing, while cancel and the negative button only
     * clear the user id.
     */
    public static final int FILM_RELOGIN=1;
    public static final int MINE_RELOGIN=2;
    public static final int PUBLISH_RELOGIN=3;
    public static final int YSSZ_RELOGIN=4;
    public static final int COMMENT_RELOGIN=5;
    public static final int LIKE_RELOGIN=6;
    public static final int MINEVIDEO_RELOGIN=7;
    public static final int UPLOADMANAGER_CHOSSE = 8;
    public static final int UPLOADENTRY_CHOOSE = 9;
    /**
     * The static fields keep the callbacks of the most recent show call and are
     * overwritten by the next one. The click handlers use the final method parameters, not these
     * fields.
     */
    private AlertDialog chooseDialog;
    private static ChooseUpload chooseUpload;
    private static MChoose mChoose;

    /**
     * Used by showMyDialog; onCancel runs for the cancel button and also when the dialog is
     * cancelled by back or an outside touch.
     */
    public interface MyDialogCallback{
        void onCancel();
        void onConfirm();
    }
    /**
     * Called by showVideoSaveSuccess only when its button is pressed.
     */
    public interface OnVideoSaveSuccess{
        void onSuccess();
    }

    /**
     * Receives the answer from showGNetDialog; the dialog cannot be cancelled, so one of the two
     * methods runs for each button press.
     */
    public interface MChoose {
        void allowPlay();

        void forbid();
    }

    /**
     * Receives the answer from showChooseUpload; cancelling with back calls neither method.
     */
    public interface ChooseUpload {
        void allowUpload();

        void forbidUpload();
    }

    /**
     * @param context
     *            上下文
     * @param dialogId
     *            dialog的ID
     * @param onClick
     *            dialog上的按钮点击事件
     */
    public static AlertDialog creatDialog(Activity context, int dialogId, Bundle bundle,
                                          View.OnClickListener onClick) {
        AlertDialog chooseDialog=null;
        Window window=null;
        // show() runs before setContentView so the custom layout replaces the one AlertDialog
        // installs when it is first shown; setting it earlier would be overwritten.
        chooseDialog = new AlertDialog.Builder(context).create();
        chooseDialog.show();
        window = chooseDialog.getWindow();
        switch (dialogId) {
            case DIALOG_0:
                window.setContentView(R.layout.dialog_common);
                TextView tvtitle= (TextView) window.findViewById(R.id.tv_dialog_title);
                Button cancel=(Button)window.findViewById(R.id.dialog_button_cancel);
                Button ok=(Button)window.findViewById(R.id.dialog_button_ok);
                // bundle must be non-null for both cases, since it is read without a check.
                tvtitle.setText(bundle.getString("title"));
                String okStr="确定";
                String cancelStr="取消";
                // Labels fall back to the defaults when the "ok" or "cancel" key is missing or
                // StringUtils.isNull judges it empty; for example, a bundle holding only "title"
                // gets both default labels.
                if(!StringUtils.isNull(bundle.getString("ok"))){
                    okStr=bundle.getString("ok");
                }
                if(!StringUtils.isNull(bundle.getString("cancel"))){
                    cancelStr=bundle.getString("cancel");
                }
                ok.setText(okStr);
                cancel.setText(cancelStr);
                // Both buttons share one listener, which has to tell them apart by view id.
                // Neither click dismisses the dialog, so the caller must dismiss the returned
                // instance.
                cancel.setOnClickListener(onClick);
                ok.setOnClickListener(onClick);
                break;
            // Reuses the common layout as a three-line picker: the button bar is hidden, the
            // divider and the second and third lines are shown, and each of the three text lines
            // is clickable through the same listener.
            case DIALOG_2:
                window.setContentView(R.layout.dialog_common);
                TextView tv1= (TextView) window.findViewById(R.id.tv_dialog_title);
                TextView tv2= (TextView) window.findViewById(R.id.tv_dialog_title2);
                TextView tv3= (TextView) window.findViewById(R.id.tv_dialog_title3);
                LinearLayout lin= (LinearLayout) window.findViewById(R.id.bottom_btn);
                ImageView image= (ImageView) window.findViewById(R.id.diver_line);
                tv1.setText(bundle.getString("title"));
                tv2.setText(bundle.getString("title2"));
                tv3.setText(bundle.getString("title3"));
                image.setVisibility(View.VISIBLE);
                lin.setVisibility(View.GONE);
                tv2.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.VISIBLE);
                tv1.setOnClickListener(onClick);
                tv2.setOnClickListener(onClick);
                tv3.setOnClickListener(onClick);
                break;
            default:
                break;
        }
        return chooseDialog;
    }

    /**
     * 如果无网络，去开启网络的对话框  说明：只有传进来的是DialogActivity时才显示
     * @param context
     */
    public static void showNoNetWork(final Context context){
        // For any other kind of context nothing is shown. Every way out of this dialog finishes
        // the DialogActivity, which acts only as its host.
        if(context instanceof DialogActivity){
            Builder dialogBuilder = new Builder(context);
            dialogBuilder.setCancelable(true)
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ((DialogActivity)context).finish();
                        }
                    });
            dialogBuilder.setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage("当前无网络")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((DialogActivity)context).finish();
                            String action = Settings.ACTION_WIFI_SETTINGS;
                            Intent intent = new Intent(action);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((DialogActivity)context).finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * 如果账号在其他设备登录，需要提示重新登录
     * @param mActivity
     */
    public static void showReLogin(final BaseActivity mActivity,final int type){
        Builder dialogBuilder = new Builder(mActivity);
        dialogBuilder.setCancelable(true);
        // Back or an outside touch acts like "下次再说" for MINE, PUBLISH and MINEVIDEO, but for
        // COMMENT_RELOGIN it opens login as the positive button does. The user id is cleared in
        // every case, after any navigation has started.
        dialogBuilder.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                switch (type) {
                    case MINE_RELOGIN:
                        stepOverPer(mActivity);
                        break;
                    case PUBLISH_RELOGIN:
                        forwardPublish1(mActivity);
                        break;
                    case COMMENT_RELOGIN:
                        backComment(mActivity);
                        break;
                    case MINEVIDEO_RELOGIN:
                        stepOverFind(mActivity);
                        break;
                    default:
                        break;
                }
                Utils.setUserUidNull();
            }
        });
        dialogBuilder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                .setMessage("账号已在其他设备登录")
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // MINE, PUBLISH and MINEVIDEO open login flagged "retryLogin"; COMMENT and
                        // LIKE open login for a result. Unlike the other two exits, this path
                        // leaves the user id in place.
                        switch (type) {
                            case MINE_RELOGIN:
                                stepOverLogin(mActivity, "retryLogin");
                                break;
                            case PUBLISH_RELOGIN:
                                stepOverLogin(mActivity,"retryLogin");
                                break;
                            case COMMENT_RELOGIN:
                                backComment(mActivity);
                                break;
                            case LIKE_RELOGIN:
                                backLike(mActivity);
                                break;
                            case MINEVIDEO_RELOGIN:
                                stepOverLogin(mActivity,"retryLogin");
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, MINEVIDEO_RELOGIN goes through stepOverFind to MainActivity
                        // with retryLogin true, and then the user id is cleared. COMMENT and LIKE
                        // only clear the id.
                        switch (type) {
                            case MINE_RELOGIN:
                                stepOverPer(mActivity);
                                break;
                            case PUBLISH_RELOGIN:
                                forwardPublish1(mActivity);
                                break;
                            case MINEVIDEO_RELOGIN:
                                stepOverFind(mActivity);
                                break;
                            default:
                                break;
                        }
                        Utils.setUserUidNull();
                    }
                })
                .show();
    }

    /**
     * stepOverFind and stepOverPer differ only in the retryLogin extra: true here, false in
     * stepOverPer.
     */
    private static void stepOverFind(BaseActivity mActivity) {
        Intent i=new Intent(mActivity, MainActivity.class);
        i.putExtra("isFromFilm", false);
        i.putExtra("retryLogin", true);
        mActivity.startActivity(i);
    }

    /**
     * activityFlag tells LoginActivity which caller path it was opened from.
     */
    private static void stepOverLogin(BaseActivity mActivity,String activityFlag) {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("activityFlag", activityFlag);
        mActivity.startActivity(intent);
    }

    private static void stepOverPer(BaseActivity mActivity) {
        Intent i=new Intent(mActivity, MainActivity.class);
        i.putExtra("isFromFilm", false);
        i.putExtra("retryLogin", false);
        mActivity.startActivity(i);
    }

    private static void forwardPublish1(BaseActivity mActivity) {
        Intent i=new Intent(mActivity, VideoPublish1Activity.class);
        mActivity.startActivity(i);
    }

    /**
     * Request code 1 delivers the login result to mActivity's onActivityResult. backLike sends the
     * same request without the activityFlag extra.
     */
    private static void backComment(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("activityFlag", "comment");
        intent.putExtra("flag", true);
        mActivity.startActivityForResult(intent, 1);
    }
    private static void backLike(BaseActivity mActivity) {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("flag", true);
        mActivity.startActivityForResult(intent, 1);
    }
    /**
     * Opens VideoPublishYsszActivity with no extras.
     */
    private static void forwardYssz(BaseActivity mActivity) {
        Intent i=new Intent(mActivity, VideoPublishYsszActivity.class);
        mActivity.startActivity(i);
    }

    public static void showVideoSaveSuccess(Context mContext, final OnVideoSaveSuccess onVideoSaveSuccess){
        Builder dialogBuilder = new Builder(mContext);
        // The dialog can be cancelled, and cancelling skips onSuccess; only the button runs the
        // callback.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                .setMessage("保存成功")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onVideoSaveSuccess.onSuccess();
                    }
                })
                .show();
    }
    public static void showVideoSaveFailure(Context mContext){
        Builder dialogBuilder = new Builder(mContext);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                .setMessage("保存失败，请重试")
                .setPositiveButton("确认", null)
                .show();
    }

    /**
     * 接口回调，取消和确定
     */
    public static void showChooseUpload(final Context context, final ChooseUpload chooseUpload){
        DialogUtils.chooseUpload = chooseUpload;
        Builder dialogBuilder = new Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                .setMessage("在非WIFI网络下使用影客，会产生一定流量费用")
                .setPositiveButton("继续上传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "wifi" preference is set to false before the local broadcast is sent
                        // and before allowUpload runs, so anything reacting to the broadcast reads
                        // the updated value.
                        PreferencesUtils.putBoolean(context, "wifi", false);
                        BroadcastHelper.sendLocalBroadCast("com.callavex.wifi", null, null);
                        chooseUpload.allowUpload();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseUpload.forbidUpload();
                    }
                })
                .show();
    }

    /**
     * 活动不存在后的处理
     */
    public static void showNoTopic(final Activity activity) {
        Builder dialogBuilder = new Builder(activity);
        dialogBuilder
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage("该活动已经不存在")
                .setCancelable(false)
                .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesUtils.putBoolean(activity, "Physical", false);
                        ((TopicFragment)UiManager.getInstance().getCurrentFragment()).goBack();
                    }
                }).show();
    }

    /**
     * 非wifi播放
     */
    public static void showGNetDialog(BaseActivity activity, final MChoose mChoose) {
        DialogUtils.mChoose=mChoose;

        // Not cancelable, so the dialog closes only through a button, which runs exactly one of
        // allowPlay or forbid.
        new Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage("是否在非Wifi环境下播放")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mChoose.allowPlay();
                    }
                })
                .setNegativeButton("取消",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mChoose.forbid();
                    }
                }).show();

    }

    /**
     * The labels are used as given, with no default like creatDialog applies. The dialog views
     * are held only in local variables.
     */
    public static void showMyDialog(final Activity activity,String msg,String confirm,String cancel,final MyDialogCallback myDialogCallback){
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Shown before setContentView for the same reason as in creatDialog.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_common);
        TextView promptView= (TextView) window.findViewById(R.id.tv_dialog_title);
        Button confirmButton=(Button)window.findViewById(R.id.dialog_button_ok);
        Button cancelButton=(Button)window.findViewById(R.id.dialog_button_cancel);
        promptView.setText(msg);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
        // Covers back and outside touches. Calling dismiss() in the button handlers does not fire
        // this listener, so onCancel runs once per close.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                myDialogCallback.onCancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dismiss, while the dialog is still on screen.
                myDialogCallback.onConfirm();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogCallback.onCancel();
                dialog.dismiss();
            }
        });
    }
}
