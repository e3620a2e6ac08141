/*
 * Static helpers for the app: saving bitmaps as JPEG files under FileManager's save path,
 * converting dip to pixels, reading screen size and EXIF rotation, reading and clearing the login
 * state kept in the private config preferences, returning from a login screen, opening profiles,
 * throttling clicks and formatting play counts. The preference helpers read GloablParams.CONTEXT,
 * so that context must be set before they run. back() ties several of these together: it checks
 * getLoginState, updates the upload records through UploadManager, then picks a destination by
 * flag and finishes the activity.
 */
package com.callavex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.TypedValue;
import android.view.WindowManager;

import com.callavex.common.MainActivity;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.player.LikeFragment;
import com.callavex.common.util.manager.UiManager;
import com.callavex.video.VideoPublishYsszActivity;
import com.callavex.video1.VideoPublish1Activity;
import com.callavex.view.find.FindFragment;
import com.callavex.view.mine.MineVideoActivity;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;
import com.callavex.view.other.OtherActivity;
import com.callavex.view.topic.TopicFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能： 常用方法类
 */
public class Utils {

    /**
     * Log tag for the login-state messages that getLoginState writes through MLog.
     */
    private final static String TAG = "Utils";

    // 保存上传记录
    private static UploadDao uploadDao;
    /**
     * This field and uploadDao are assigned only in startUploadService, each time it runs.
     */
    private static UploadManager uploadManager;

    private Utils() {
    }

    /**
     * 功能：保存bitMap到本地的方法
     *
     * @param bitMap
     * @return 是否保存成功
     */
    @SuppressWarnings("deprecation")
    public static boolean saveScreenShotBitMap(Bitmap bitMap) {
        // Starts false and becomes true only after compress, flush and close all finish without an
        // exception; a null bitmap returns false without touching storage.
        boolean flag = false;
        if (bitMap != null) {
            try {
                String sFileDir = FileManager.getSaveFilePath();
                // The current time in milliseconds plus .jpg is appended straight onto the
                // directory string, so that string must end with a path separator, and two saves
                // in the same millisecond target the same file.
                String sFileName = sFileDir + System.currentTimeMillis() + ".jpg";
                File fileDir = new File(sFileDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                File fileName = new File(sFileName);
                // Any file that already has this name is deleted first, so createNewFile starts
                // from an empty file.
                if (fileName.exists()) {
                    fileName.delete();
                }
                fileName.createNewFile();
                FileOutputStream out = new FileOutputStream(fileName);
                // The finally block closes the stream even when compress or flush throws; the
                // exception still reaches the outer catch, and the method returns false.
                try {
                    bitMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                flag = true;
            } catch (Exception e) {
            }
        }
        return flag;
    }

    /**
     * 功能：将bitMap缩放为640x360后保存到本地
     *
     * @param bitMap
     * @return 保存的文件路径，失败时为空串
     */
    @SuppressWarnings("deprecation")
    public static String saveScreenShotBitMap1(Bitmap bitMap) {

        // Stays empty for a null bitmap or any failure; otherwise it holds the full path of the
        // written file.
        String sFileName = "";

        if (bitMap != null) {
            // The copy is always exactly 640 by 360, scaled with filtering whatever the source
            // aspect ratio, so a 1080 by 1920 portrait bitmap is stretched wide and squashed flat.
            Bitmap bitmap = Bitmap.createScaledBitmap(bitMap, 640, 360, true);
            try {
                String sFileDir = FileManager.getSaveFilePath();
                // The path is assigned before the file is written so it can be returned, which is
                // why the catch block must reset it.
                sFileName = sFileDir + System.currentTimeMillis() + ".jpg";
                File fileDir = new File(sFileDir);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                File fileName = new File(sFileName);
                if (fileName.exists()) {
                    fileName.delete();
                }

                fileName.createNewFile();

                FileOutputStream out = new FileOutputStream(fileName);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }

            } catch (Exception e) {
                sFileName = "";
            }
        }
        return sFileName;
    }

    /**
     * 功能：根据手机density来调整dip的方法
     *
     * @param context 上下文
     * @param dip     要调整的尺寸
     * @return 返回调整后的尺寸
     */
    public static int getPxForDip(Context context, float dip) {
        // applyDimension multiplies dip by the display density and the cast truncates: 10.5 dip at
        // density 3.0 gives 31.5, returned as 31.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to degrees. Normal, flipped, transposed and
            // missing orientations fall through and return 0, as does an unreadable file once its
            // IOException is printed.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * 获取手机屏幕的宽度px
     */
    @SuppressWarnings("deprecation")
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses the deprecated Display.getWidth, which follows the current rotation, so width and
        // height swap when the device turns.
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    /**
     * 获取手机屏幕的高度px
     */
    @SuppressWarnings("deprecation")
    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * 判断是否是登录状态
     *
     * @return
     */
    public static boolean getLoginState() {
        boolean flag = false;
        SharedPreferences sp = GloablParams.CONTEXT.getSharedPreferences(
                "config", Activity.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        String nick = sp.getString("nick", "");
        // Both uid and nick must be non-empty, and a missing key reads as empty, so clearing only
        // uid with setUserUidNull is enough to report logged out.
        if (uid.equals("") || nick.equals("")) {
            MLog.i(TAG, "getLoginState  false ");
        } else {
            MLog.i(TAG, "getLoginState  true ");
            flag = true;
        }

        return flag;
    }

    /**
     * uid置空
     */
    public static void setUserUidNull() {
        SharedPreferences sp = GloablParams.CONTEXT.getSharedPreferences("config",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uid", "");
        // commit writes synchronously, so a getLoginState or getUid call made right after this
        // already sees the empty uid.
        editor.commit();
    }

    /**
     * 获取自己的uid
     *
     * @return
     */
    public static String getUid() {
        String uid = "";
        SharedPreferences sp = GloablParams.CONTEXT.getSharedPreferences("config",
                Activity.MODE_PRIVATE);
        // Returns an empty string when no uid is stored.
        uid = sp.getString("uid", "");
        return uid;
    }

    /**
     * 获取自己昵称
     *
     * @return
     */
    public static String getNick() {
        String nick = "";
        SharedPreferences sp = GloablParams.CONTEXT.getSharedPreferences("config",
                Activity.MODE_PRIVATE);
        nick = sp.getString("nick", "");
        return nick;
    }


    /**
     * 返回页面以及传递参数
     */
    public static void back(Activity activity, String code, String activityFlag) {
        // Drafts saved while logged out (uid "-1") belong to the user who has just signed in.
        if (getLoginState()) {
            startUploadService(activity);
        }

        Intent intent = new Intent();
        // activityFlag must not be null, because this first test calls equals on it; the checks
        // run in order and the first match wins.
        if (activityFlag.equals("like")) {
            intent.setClass(activity, LikeFragment.class);

        } else if (activityFlag.equals("VideoPublishActivity")) {
            intent.setClass(activity, VideoPublish1Activity.class);
        } else if ("FindFragment".equals(activityFlag)) {
            // This branch and the MineFragment branch set only an action and no target class; the
            // intent reaches the caller through setResult below.
            intent.setAction("FindFragment");
        } else if ("MineFragment".equals(activityFlag)) {
            intent.setAction("MineFragment");
        } else if (activityFlag.equals("VideoPublishYsszActivity")) {
            intent.setClass(activity, VideoPublishYsszActivity.class);
        } else if (activityFlag.equals("FindFragment")) {
            intent.setClass(activity, FindFragment.class);
        } else if (activityFlag.equals("TopicFragment")) {
            // Only a code of 1 counts as a successful login here; any other code still finishes
            // the activity below, with an empty intent.
            if ("1".equals(code)) {//登录成功
                PreferencesUtils.putBoolean(GloablParams.CONTEXT, "fromLogin", true);
                // The cast requires UiManager's current fragment to be a TopicFragment, and its
                // ifRefresh flag is set to true.
                TopicFragment tf = (TopicFragment) UiManager.getInstance().getCurrentFragment();
                tf.ifRefresh = true;
                intent.setAction("TopicFragment");
            }
        } else if (activityFlag.equals("TitleManager")) {
            if ("1".equals(code)) {//登录成功
                PreferencesUtils.putBoolean(GloablParams.CONTEXT, "fromLogin", true);
                TopicFragment tf = (TopicFragment) UiManager.getInstance().getCurrentFragment();
                tf.ifRefresh = true;
                intent.setAction("TitleManager");
            }
        } else {
            if (activityFlag.equals("retryLogin")) {

                // For retryLogin, MainActivity is opened with isFromFilm false and retryLogin
                // true, and the method returns at once, so this activity is neither finished nor
                // given a result.
                Intent intent2 = new Intent(activity, MainActivity.class);
                intent2.putExtra("isFromFilm", false);
                intent2.putExtra("retryLogin", true);
                activity.startActivity(intent2);
                return;
            }
            activity.setResult(Integer.valueOf(code), intent);
            activity.finish();
        }

        // code must parse as an int, or Integer.valueOf throws NumberFormatException; for example,
        // 1 becomes result code 1.
        activity.setResult(Integer.valueOf(code), intent);
        activity.finish();

    }

    // 更新上传数据库中的登录记录
    private static void startUploadService(Activity activity) {
        uploadManager = UploadManager.getInstance();
        uploadDao = uploadManager.getUploadDao();
        uploadDao.upDataLoginEntry();
    }

    /**
     * 头像的 跳转
     *
     * @param author_uid
     * @param context
     */
    public static void headStart(String author_uid, Context context) {
        Intent intent = null;
        // If the stored uid matches, the user's own video page opens. Any other uid, including any
        // author when getUid returns empty while logged out, opens OtherActivity with that uid as
        // other_uid.
        if (Utils.getUid().equals(author_uid)) {
            intent = new Intent(context, MineVideoActivity.class);
        } else {
            intent = new Intent(context, OtherActivity.class);
            intent.putExtra("other_uid", author_uid);
        }

        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in is expected to be an
        // Activity.
        context.startActivity(intent);
    }

    /**
     * 判断应用是否已安装（是否有启动入口）
     *
     * @param packageName
     * @param context
     * @return
     */
    public static boolean pkgIsInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // A package counts as installed only if it has a launch entry. A package without a
            // launcher activity gives a null intent and returns false, as does any exception.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Time of the last accepted click in milliseconds, shared by both continuousClick overloads.
     * It starts at 0, so the first click is always accepted.
     */
    private static long lastClickTime;

    /**
     * 防止按钮连续过快点击
     */
    public static boolean continuousClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A return of true means the click came too fast. Rejected clicks leave lastClickTime
        // alone, so the window runs from the last accepted click: if a click is accepted at 1000,
        // a click at 1300 has a gap of 300 and is rejected. A click at 1600 has a gap of 600, so
        // it is accepted and becomes the new mark. A gap of 0 or a negative gap also counts as
        // accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 自定义时间点击事件
     *
     * @param parTime 自定义点击时间
     */
    public static boolean continuousClick(int parTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // This uses the same rule with a caller-chosen window; a parTime of 1 or less never
        // rejects, since no whole-millisecond gap lies strictly between 0 and 1.
        if (0 < timeD && timeD < parTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 播放量处理
     */
    public static String playCount(String count) {
        // count must be non-null. Under four characters it comes back unchanged; otherwise the
        // result is the leading digits, ".", the next digit and a unit: "1234" gives "1.2k",
        // "12345" gives "1.2w" and "123456" gives "12.3w".
        if (count.length() >= 4) {
            String aunit = "k";
            if (count.length() == 4) {
                aunit = "k";
            }
            if (count.length() >= 5) {
                aunit = "w";
            }
            int intLen = count.length() >= 5 ? count.length() - 4 : 1;
            String oneChar = count.substring(0, intLen);
            // The digit after the point is copied, not rounded, so 1299 gives 1.2k and 19999 gives
            // 1.9w.
            String twoChar = count.substring(intLen, intLen + 1);

            count = oneChar + "." + twoChar + aunit;
        }

        return count;
    }

    /**
     * @param context
     * @return
     * @descb: 获取版本号
     */
    public static String getVersion(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.versionName;
    }


}
