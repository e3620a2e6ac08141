/*
 * Shows one-time full-window guide images for the mine, settings and search screens and two
 * publish steps, each as an AlertDialog. Each guide is gated by its own boolean preference, read
 * with a default of true and set to false when the user cancels the dialog or taps its close
 * button. All five show methods follow the same order: build and show the dialog, size its window
 * to DeviceInfo's width and height minus the status bar, then install guide_layout and wire up the
 * image and the close button.
 */
package com.callavex.common.util.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.PreferencesUtils;

import java.lang.reflect.Field;

public class GuideUtils {

    /**
     * The singleton keeps only the views of the most recently shown guide; each show method
     * overwrites these fields.
     */
    private ImageView guideImgView;
    private Button closeBtn;
    private OnClickCallBack onClickCallBack;

    /**
     * The holder class is initialised on the first getInstance call, which is when the single
     * instance is created.
     */
    public static class SingletonHolder {
        private static GuideUtils instance = new GuideUtils();
    }

    private GuideUtils() {
    }

    public static GuideUtils getInstance() {
        return SingletonHolder.instance;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Looks up the platform's internal status_bar_height resource id by reflection, then
            // converts it to pixels with this context's resources.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            // R$dimen fields are static, so this instance only serves as the argument to
            // Field.get.
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Lets showPublish1Guide's caller run code after the first publish guide is closed with its
     * button.
     */
    public interface OnClickCallBack {
        void onClick();
    }

    public void showMineGuide(final Activity activity) {
        // The guide shows until a cancel or the close button stores false for guide_mine.
        if (PreferencesUtils.getBoolean(GloablParams.CONTEXT, "guide_mine", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            // Being cancelable lets the back key cancel the dialog, which runs the listener below
            // and also marks the guide as seen.
            dialog.setCancelable(true);
            Window window;

            // 需要设置Window的宽度和高度
            window = dialog.getWindow();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    PreferencesUtils.putBoolean(activity, "guide_mine", false);
                }
            });


            dialog.show();
            // 在show的下面执行,在setContentView 之前
            // 需要获取system的activity的status栏的高度


            window.setLayout(DeviceInfo.WIDTH, DeviceInfo.HEIGHT - getStatusBarHeight(activity));
            // The window has already been sized by this point; for example, a DeviceInfo height of
            // 1920 and a 72 px status bar give a window 1920 - 72 = 1848 px tall.
            window.setContentView(R.layout.guide_layout);

            // findViewById on the window finds these views only once setContentView has installed
            // guide_layout.
            guideImgView = (ImageView) window.findViewById(R.id.guide_imageView);
            guideImgView.setBackgroundResource(R.drawable.guide_mine);

            closeBtn = (Button) window.findViewById(R.id.guide_close_btn_1);
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss does not fire the OnCancelListener, so the flag has to be stored
                    // here as well.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        PreferencesUtils.putBoolean(GloablParams.CONTEXT, "guide_mine", false);
                    }
                }
            });
        }

    }

    public void showSettingsGuide(final Activity activity) {
        // Same flow as showMineGuide, with the guide_settings key and image; here the activity is
        // used for the preference read.
        if (PreferencesUtils.getBoolean(activity, "guide_settings", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            Window window;

                // 需要设置Window的宽度和高度
                window = dialog.getWindow();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PreferencesUtils.putBoolean(activity, "guide_settings", false);
                }
            });

            dialog.show();
            // 在show的下面执行,在setContentView 之前
            // 需要获取system的activity的status栏的高度


            window.setLayout(DeviceInfo.WIDTH, DeviceInfo.HEIGHT - getStatusBarHeight(activity));
            window.setContentView(R.layout.guide_layout);

            guideImgView = (ImageView) window.findViewById(R.id.guide_imageView);
            guideImgView.setBackgroundResource(R.drawable.guide_settings);

            closeBtn = (Button) window.findViewById(R.id.guide_close_btn_1);
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        PreferencesUtils.putBoolean(v.getContext(), "guide_settings", false);
                    }
                }
            });
        }

    }

    public void showSearchGuide(final Activity activity) {
        // Same flow again, with the guide_search key and image.
        if (PreferencesUtils.getBoolean(activity, "guide_search", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            Window window;

                // 需要设置Window的宽度和高度
                window = dialog.getWindow();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PreferencesUtils.putBoolean(activity, "guide_search", false);
                }
            });

            dialog.show();
            // 在show的下面执行,在setContentView 之前
            // 需要获取system的activity的status栏的高度

            window.setLayout(DeviceInfo.WIDTH, DeviceInfo.HEIGHT - getStatusBarHeight(activity));
            window.setContentView(R.layout.guide_layout);

            guideImgView = (ImageView) window.findViewById(R.id.guide_imageView);
            guideImgView.setBackgroundResource(R.drawable.guide_search);

            closeBtn = (Button) window.findViewById(R.id.guide_close_btn_1);
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        PreferencesUtils.putBoolean(v.getContext(), "guide_search", false);
                    }
                }
            });
        }

    }

    public void showPublish1Guide(final Activity activity, OnClickCallBack _onClickCallBack) {
        // The callback is stored even when the guide was already seen, replacing any earlier one,
        // but it runs only from the close button.
        onClickCallBack = _onClickCallBack;

        if (PreferencesUtils.getBoolean(activity, "guide_publish_1", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            Window window;

                window = dialog.getWindow();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PreferencesUtils.putBoolean(activity, "guide_publish_1", false);
                }
            });

            dialog.show();
            // 在show的下面执行,在setContentView 之前
            // 需要获取system的activity的status栏的高度


            window.setLayout(DeviceInfo.WIDTH, DeviceInfo.HEIGHT - getStatusBarHeight(activity));
            window.setContentView(R.layout.guide_layout);

            guideImgView = (ImageView) window.findViewById(R.id.guide_imageView);
            guideImgView.setBackgroundResource(R.drawable.guide_publish_1);

            // This guide uses the second close button of guide_layout, while the other guides use
            // the first.
            closeBtn = (Button) window.findViewById(R.id.guide_close_btn_2);
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        PreferencesUtils.putBoolean(v.getContext(), "guide_publish_1", false);

                        // Runs only on the close-button path; cancelling with back marks the guide
                        // as seen without calling it, and _onClickCallBack must be non-null for
                        // this to succeed.
                        onClickCallBack.onClick();
                    }
                }
            });
        }

    }

    public void showPublish2Guide(final Activity activity) {
        // Same flow with the guide_publish_2 key and image, closed with the first button and with
        // no callback.
        if (PreferencesUtils.getBoolean(activity, "guide_publish_2", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            Window window;

                window = dialog.getWindow();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PreferencesUtils.putBoolean(activity, "guide_publish_2", false);
                }
            });

            dialog.show();
            // 在show的下面执行,在setContentView 之前
            // 需要获取system的activity的status栏的高度


            window.setLayout(DeviceInfo.WIDTH, DeviceInfo.HEIGHT - getStatusBarHeight(activity));
            window.setContentView(R.layout.guide_layout);

            guideImgView = (ImageView) window.findViewById(R.id.guide_imageView);
            guideImgView.setBackgroundResource(R.drawable.guide_publish_2);

            closeBtn = (Button) window.findViewById(R.id.guide_close_btn_1);
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        PreferencesUtils.putBoolean(GloablParams.CONTEXT, "guide_publish_2", false);
                    }
                }
            });
        }

    }

}
