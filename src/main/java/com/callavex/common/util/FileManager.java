/*
 * Works out where the app stores files and does small file jobs. Each folder getter calls
 * getRootFilePath, which uses external storage when it is mounted (creating the com.callavex
 * folder there) and otherwise the app's internal files folder. On external storage the getter adds
 * its subfolder and creates it with a single mkdir. Without a card they all return the same
 * internal root. The remaining static helpers copy streams or assets into files, delete folder
 * trees, measure free space and file size, and find the project and ad-cache folders.
 * GloablParams.CONTEXT must be set before the internal fallback or the ad path is used.
 */
package com.callavex.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.callavex.common.constants.GloablParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 项目工程管理
 * 负责管理项目工程相关
 */
public class FileManager {
    private static final String TAG = "FileManager";

    /**
     * These paths are relative. getRootFilePath ends with "/", so joining gives, for example,
     * "<external root>/com.callavex/images".
     */
    public static final String FILEDIR = "com.callavex/images";

    public static final String AUDIOFILEDIR = "com.callavex/audio";

    public static final String RECORDVIDEOFILEDIR = "com.callavex/video";

    public static final String LOGDIR = "com.callavex/logs";

    public static final String SERDIR = "com.callavex/serialize";

    public static final String ADDIR = "com.callavex/ad_cache";//广告图片处理


    public static final String SDROOT = "com.callavex";
    /**
     * 判断sdcard是的可用
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a card mounted read-only is treated as absent.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 取得图片保存根路径
     * 如果sdcard存在,返回sdcard路径 否则返回rom路径
     */
    public static String getImageFileDir() {
        // Without a card, the bare root path is returned with no subdirectory. mkdir creates one
        // level and relies on getRootFilePath having created com.callavex.
        String path = "";
        if(hasSDCard()) {
            path = getRootFilePath() + FILEDIR;
            File f = new File(path);

            if(!f.exists()) {
                f.mkdir();
            }
        } else {
            path = getRootFilePath();
        }

        return path;
    }

    /**
     * 取得项目工程存放根路径
     * 如果sdcard存在,返回sdcard路径 否则返回rom路径
     */
    public static String getRootFilePath() {
        String filepath = "";
        if(hasSDCard()) {
            // The trailing slash lets callers append a subfolder name directly.
            filepath = Environment.getExternalStorageDirectory() + "/";

            // com.callavex is created here so the single-level mkdir calls in the other getters
            // succeed.
            final String fileSdRoot = filepath + "/" + SDROOT;
            File f = new File(fileSdRoot);
            if(!f.exists()) {
                f.mkdir();
            }
        } else {
            // Without a card the internal files folder is returned, also ending in "/", and no
            // com.callavex subfolder is made.
            filepath = GloablParams.CONTEXT.getFilesDir().getAbsolutePath() + "/";
        }
        return filepath;
    }

    /**
     * 取得图片保存路径
     */
    public static String getSaveFilePath() {
        if(hasSDCard()) {
            // Unlike getImageFileDir, this neither creates the folder nor omits the slash. The
            // path ends in "/" so a file name can be appended.
            return getRootFilePath() + FILEDIR + "/";
        } else {
            return getRootFilePath();
        }
    }

    /**
     * Same pattern as getImageFileDir for the audio folder; getVideoFileDir, getLogDir and
     * getSerializePath differ only in the subfolder they add.
     */
    public static String getRecordFileRoot(){
        String dir = "";
        if(hasSDCard()) {
            dir = getRootFilePath() + AUDIOFILEDIR;
            File f = new File(dir);

            if(!f.exists()) {
                f.mkdir();
            }
        } else {
            dir = getRootFilePath();
        }

        return dir;
    }

    /**
     * 取得视频保存根路径
     */
    public static String getVideoFileDir(){
        String dir = "";
        if(hasSDCard()) {
            dir = getRootFilePath() + RECORDVIDEOFILEDIR;
            File f = new File(dir);

            if(!f.exists()) {
                f.mkdir();
            }
        } else {
            dir = getRootFilePath();
        }

        return dir;
    }

    public static String getLogDir() {
        String dir = "";
        if(hasSDCard()) {
            dir = getRootFilePath() + LOGDIR;
            File f = new File(dir);

            if(!f.exists()) {
                f.mkdir();
            }
        } else {
            dir = getRootFilePath();
        }

        return dir;
    }

    /**
     * 将一个InputStream里面的数据写入到File中
     * @param ins 　流
     * @param file 　文件路径
     */
    public static void inputstreamToFile(InputStream ins, File file) {
        // Both streams, including the caller's input stream, are closed whether or not the copy
        // completes.
        // Errors are printed, not thrown, so the caller cannot tell a failed copy.
        OutputStream os = null;
        try {
            // The output file is opened without append, so an existing file is overwritten, and a
            // copy that fails partway leaves the bytes written so far.
            os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // Each read returns up to 8192 bytes, and only that count is written; -1 marks end of
            // stream.
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try { os.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            try { ins.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public static String getFileName() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        // The quoted VID is literal, giving "VID_" followed by year-month-day as 8 digits, "_",
        // and a 24-hour time as 6 digits in the default time zone. Two calls within the same
        // second return the same name.
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss");
        String str = dateFormat.format(date);
        return str;
    }

    public static String getSerializePath(){
        String dir = "";
        if(hasSDCard()) {
            dir = getRootFilePath() + SERDIR;
            File f = new File(dir);

            if(!f.exists()) {
                f.mkdir();
            }
        } else {
            dir = getRootFilePath();
        }

        return dir;
    }

    /**
     * 用于追加广告或者主页上的消息中，所有的相关文件存储的文件夹
     */
    public static String getAdvertisementPath() {
        // The path is built here but not created; createAdCacheDir does that. It lies in the app's
        // own data folder (/data/data/com.callavex on a device).
        return  GloablParams.CONTEXT.getApplicationInfo().dataDir +"/"+"ad_cache";
    }
    /**
     * 创建文件夹的目录
     * @return 返回true表示文件夹创建成功，false表示文件夹已存在或创建不成功。
     */
    public static Boolean createAdCacheDir() {
        // Returns false both when the folder already exists and when mkdirs fails; mkdirs also
        // creates any missing parents.
        String path = getAdvertisementPath();
        File f = new File(path);
        if (f.exists()) {
            return false;
        } else {
            return f.mkdirs();
        }
    }

    /**
     * Returns the root folder of the local storage for the projects.
     * Creates it if it is not present yet.
     * @param c
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static File getProjectsRootDir(Context c) throws FileNotFoundException, IOException {
        // getExternalFilesDir can return null when external storage is unavailable, and that null
        // is returned to the caller as is.
        File projects = c.getExternalFilesDir(null);
        if(projects!=null) {
            if(!projects.exists()) {
                boolean created = projects.mkdirs();
                if(!created)
                    throw new FileNotFoundException("Cannot create folder: "+projects.getAbsolutePath());
                else {
                    // .nomedia is written only when the folder is created by this call, so a
                    // folder that already exists is left unchanged.
                    File nomedia = new File(projects,".nomedia");
                    if(!nomedia.createNewFile())
                        throw new FileNotFoundException("Cannot create file .nomedia");
                }
            }
        }
        return projects;
    }

    /**
     * Returns the full path for a new project.
     * @param context
     * @param slug The object model slug
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String createNewProjectPath(Context context,String slug) throws FileNotFoundException, IOException{
        // The slug is joined onto the root as one child name, and the folder is not created. The
        // path is logged only when the TAG is loggable at DEBUG.
        File path = new File(FileManager.getProjectsRootDir(context),slug);
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "New project: "+path.getAbsolutePath());
        }
        return path.getAbsolutePath();
    }



    /**
     * Deletes recursively a file or a folder.
     * @param dir
     */
    public static boolean deleteDir(File dir) {
        // Children are deleted depth first before the folder itself, and the first failure stops
        // the walk, so some files may already be gone. A plain file skips straight to delete(),
        // and a missing path returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                Log.e(TAG, "Folder cannot be listed: "+dir.getAbsolutePath());
                return false;
            }
            for (int i=0; i<children.length; i++) {
                File f = new File(dir, children[i]);
                if(!deleteDir(f)) {
                    Log.e(TAG, "File cannot be deleted: "+f.getAbsolutePath());
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean fileIsExists(String filePath) {
        try {
            // A null path makes the File constructor throw, which is caught and reported as not
            // existing.
            File f = new File(filePath);
            if (!f.exists())
                return false;

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 获取SD卡的可用空间
     */
    public static long getSDFreeSize(){
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // Free MB is available blocks times block size, divided down with integer division; for
        // example, 262144 blocks of 4096 bytes give 1073741824 bytes, or 1024 MB. A fraction of a
        // MB is dropped.
        StatFs sf = new StatFs(path.getPath());
        //获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        //空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        //返回SD卡空闲大小
        return (freeBlocks * blockSize)/1024 /1024; //单位MB
    }

    /**
     * 获取文件大小
     * @param filePath
     */
    public static long fileSize(String filePath) {
        long filesize = 0;
        File f = new File(filePath);
        if (f.exists() && f.isFile()) {
            BigDecimal filesize2 = new BigDecimal(f.length());
            BigDecimal megabyte = new BigDecimal(1024 * 1024);
            // Rounding mode 0 is ROUND_UP at two decimals, so 1048577 bytes gives 1.01 MB.
            float returnValue = filesize2.divide(megabyte, 2, 0).floatValue();
            // Only sizes above 1 MB are kept, and they are cut to whole MB: 1.5 MB gives 1, while
            // exactly 1.00 MB or less, or a missing file, gives 0.
            if (returnValue > 1) filesize=(long)returnValue ;
            MLog.i(TAG, "合成后的文件大小"+filesize);
        } else {
            MLog.i(TAG, "file doesn't exist or is not a file");
        }
        return filesize;
    }

    public static void copy(Context myContext, String ASSETS_NAME,String savePath,String saveName) {
        // mkdir makes only the last level, so savePath's parent must already exist.
        String filename = savePath + "/" + saveName;
        File dir = new File(savePath);
        // 如果目录不中存在，创建这个目录
        if (!dir.exists()) dir.mkdir();
        try {
            // An existing target is never overwritten, so a file already in place stays even if
            // the asset has changed.
            if (!(new File(filename)).exists()) {
                InputStream is = null;
                FileOutputStream fos = null;
                boolean done = false;
                try {
                    is = myContext.getResources().getAssets().open(ASSETS_NAME);
                    fos = new FileOutputStream(filename);
                    byte[] buffer = new byte[7168];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    // done is set only after close succeeds, so a failed close also counts as a
                    // failed copy.
                    fos.close();
                    done = true;
                } finally {
                    if (is != null) {
                        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                    // On any failure the stream is closed and the partly written file is deleted,
                    // so a later call sees no file and tries again.
                    if (!done) {
                        if (fos != null) {
                            try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
                        }
                        new File(filename).delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
