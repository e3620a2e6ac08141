/*
 * Lets the user pick a local MP4 video. A media-store query groups videos by bucket (folder), and
 * a background thread builds the per-folder lists, then fills in thumbnails one file at a time.
 * The main-thread handler binds the lists to a VideoSelectAdapter and patches each image as it
 * arrives. The thumbnail loop stops when onPause clears threadFlag, and later resumes from
 * forOutFlag and forInFlag under thumbLock. Confirming checks the path held in videoMap under key
 * 0 and opens VideoGlipActivity; going back opens VideoRecorderActivity.
 */
package com.callavex.video.local;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anyTv.www.Decoder;
import com.anyTv.www.MediaBuffer;
import com.anyTv.www.anyTv;
import com.callavex.R;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.video.VideoGlipActivity;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.video.manager.MovieItemManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectVideoActivity2 extends Activity implements View.OnClickListener {
    private LJListView listView;
    private TextView tvBack;
    private TextView tvSure;

    /**
     * Created when message 0 is handled; message 1 relies on it, which holds because prepare posts
     * message 0 before any thumbnail message.
     */
    private VideoSelectAdapter VedioSelectAdapter;
    /**
     * nameList, idList and outList hold one entry per folder at the same index. prepare removes a
     * folder from the first two when it has no .mp4 file, so outList never gets an entry for it.
     */
    private List<String> nameList = new ArrayList<String>();
    private List<VideoSelectObj> folderList = new ArrayList<VideoSelectObj>();
    private List<VideoSelectObj> idList = new ArrayList<VideoSelectObj>();
    /**
     * For each folder, a list of single-entry maps whose "content" key holds one video; entries
     * are replaced in place once their thumbnail is made.
     */
    private ArrayList<ArrayList<HashMap<String, VideoSelectObj>>> outList = new ArrayList<ArrayList<HashMap<String, VideoSelectObj>>>();
    /**
     * Points at the folder list currently being built or filled; prepare and getThumbnailUtils
     * both write it, which is why both run under thumbLock.
     */
    private ArrayList<HashMap<String, VideoSelectObj>> gridViewList;
    private String activityId;
    private Drawable drawable;
    /**
     * Static, so they outlive this instance; init replaces tvList, videoMap and selectMap on each
     * onCreate.
     */
    public static List<TextView> tvList;
    public static Map<String, SelectFlag> selectMap;
    /**
     * Volatile because the main thread clears it in onPause while the thumbnail thread reads it
     * before each folder and each file.
     */
    private volatile boolean threadFlag = true;
    private final Object thumbLock = new Object();
    /**
     * Resume point: the folder index and cursor row where the thumbnail loop stopped. Example: a
     * pause at folder 2, row 5 gives forOutFlag 2 and forInFlag 5, so the next run skips five rows
     * of folder 2 and continues from there.
     */
    private int forOutFlag = 0;
    private int forInFlag = 0;
    // 进度框
    private MyProgress mp;
    // 没有视频标记
    private boolean noVideoFlag = true;

    /**
     * Key 0 holds the path that sure() opens; prepare seeds it.
     */
    public static Map<Integer, String> videoMap;
    /**
     * Used only by getVideoTime, which replaces it on each call.
     */
    private MediaPlayer player;
    private Bitmap defaultBackGround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.layout_select_video);
        // init must run first: setListener needs the views, and getVideoId uses mp, activityId and
        // the static maps init creates.
        this.init();
        this.setListener();
        this.getVideoId();
    }

    private void init() {
        listView = (LJListView) findViewById(R.id.lv);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvList = new ArrayList<TextView>();
        videoMap = new HashMap<Integer, String>();
        selectMap = new HashMap<String, SelectFlag>();
        selectMap.put("select", new SelectFlag(0, 0));
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false, "");
        listView.setIsAnimation(false);
        // Header, footer and row dividers all take the draft_title colour; pull refresh and pull
        // load are switched off above.
        listView.getHeader().getContainer().setBackgroundResource(R.color.draft_title);
        listView.getFooter().getContentView().setBackgroundResource(R.color.draft_title);
        Drawable drawable = getResources().getDrawable(R.color.draft_title);
        listView.getListView().setDivider(drawable);
        // activity_id is passed on unchanged to every activity this screen opens.
        activityId = this.getIntent().getStringExtra("activity_id");
        mp = new MyProgress(this, 1);
        mp.start();
    }

    private void setListener() {
        tvBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    /**
     * 获取视频id
     */
    private void getVideoId() {
        // 要查询的结果列
        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.VideoColumns.BUCKET_ID};
        // 查询条件，借助 SQL 注释实现按 bucket_id 分组
        String selection = MediaStore.Video.Media.MIME_TYPE + "='video/mp4' and  " + MediaStore.Video.Media.DURATION + " >" + "1000)" + "  group by "
                + MediaStore.Video.VideoColumns.BUCKET_ID + " -- (";
        // The selection keeps only video/mp4 rows longer than 1000 ms, with one row per bucket;
        // _ID DESC orders the result.
        String sortOrder = MediaStore.Video.Media._ID + " DESC";
        // 查询序列
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection, null, sortOrder);
        // Nothing matched: close the cursor at once, show the toast, and let noVideo return to the
        // recorder a second later.
        if (cursor.moveToFirst()) {
            // The row count is read here; the thread below then owns the cursor, walks it row by
            // row and closes it.
            final int fileNum = cursor.getCount();
            // 加载线程
            new Thread() {
                public void run() {
                    for (int i = 0; i < fileNum; i++) {
                        String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                        nameList.add(folderName);
                        String folderId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                        // Only the display name and bucket id are known at this point; prepare
                        // fills in the file lists later.
                        VideoSelectObj videoObj = new VideoSelectObj(null, folderName, folderId, null);
                        idList.add(videoObj);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Locked so that a resume thread started by onResume or onActivityResult
                    // cannot run getThumbnailUtils while prepare is still filling the lists.
                    synchronized (thumbLock) {
                        prepare();
                    }
                }
            }.start();
        } else {

            cursor.close();
            Toast.makeText(SelectVideoActivity2.this, "本地没有视频可以选取", Toast.LENGTH_SHORT).show();
            mp.stop();
            noVideoFlag = false;

            noVideo();
        }

    }

    /**
     * 判断图片视频
     */
    private void prepare() {
        // Builds bitmap-less placeholder entries for every .mp4 file in each folder, so the list
        // can be shown before any thumbnail exists.
        List<Integer> idl = new ArrayList<Integer>();
        for (int j = 0; j < idList.size(); j++) {
            int n = 0;
            String id = idList.get(j).getId();
            // Same query and sort as getThumbnailUtils uses, so row i here is row i there.
            Cursor cursor = getCursor(id);
            int size = cursor.getCount();
            cursor.moveToFirst();
            gridViewList = new ArrayList<HashMap<String, VideoSelectObj>>();
            for (int i = 0; i < size; i++) {
                HashMap<String, VideoSelectObj> map = new HashMap<String, VideoSelectObj>();
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                VideoSelectObj videoObj = new VideoSelectObj(null, filePath, null, folderName);
                File file = new File(filePath);
                if (!file.getName().toLowerCase().endsWith(".mp4")) {
                    n++;
                    cursor.moveToNext();
                } else {
                    map.put("content", videoObj);
                    // Only an .mp4 row at i 0 of the folder at index 0 sets the default path that
                    // sure() uses.
                    if (j == 0 && i == 0) {
                        videoMap.put(0, filePath);
                    }
                    gridViewList.add(map);
                    folderList.add(videoObj);
                    cursor.moveToNext();
                }
            }
            // n counts skipped rows, so n == size means nothing usable, including an empty cursor.
            // Removing at j and stepping j back keeps the lists aligned: with folders A, B, C and
            // B unusable, B is removed, j returns to 0, the loop moves to 1 and reaches C.
            if (n != size) {
                outList.add(gridViewList);
            } else {
                idList.remove(j);
                nameList.remove(j);
                idl.add(j);
                j--;
            }
            cursor.close();
        }
        // Message 0 goes out before thumbnail work begins, and the handler's queue keeps that
        // order for the message 1 posts that follow.
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        // Continues on this same thread from the saved resume point, which is 0, 0 on the first
        // run.
        getThumbnailUtils(forOutFlag, forInFlag);
    }

    /**
     * 生成缩略图
     */
    private void getThumbnailUtils(int outConditions, int startFlag) {
        // Walks folders from outConditions and rows from startFlag, making a thumbnail for each
        // .mp4 row and posting it as message 1. threadFlag is checked before each folder and each
        // row; when it is clear, the position is saved in forOutFlag and forInFlag for the next
        // call.
        for (int j = outConditions; j < outList.size(); j++) {
            if (threadFlag) {
                String id = idList.get(j).getId();
                Cursor cursor = getCursor(id);

                int size = cursor.getCount();
                cursor.moveToFirst();
                gridViewList = outList.get(j);
                // Skips rows already done in this folder. forInFlag is reset so that, after the
                // row loop, a non-zero value means this pass stopped early.
                if (forInFlag > 0) {
                    for (int h = 0; h < forInFlag; h++) {
                        cursor.moveToNext();
                    }
                    forInFlag = 0;
                }
                for (int i = startFlag; i < size; i++) {
                    if (threadFlag) {
                        HashMap<String, VideoSelectObj> map = new HashMap<String, VideoSelectObj>();
                        SoftReference<Bitmap> srf = null;
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                        File file = new File(filePath);
                        if (file.getName().toLowerCase().endsWith(".mp4")) {
                            Bitmap bitmap = null;

                            try {
                                // The platform MICRO_KIND thumbnail comes first. A null result
                                // falls back to the decoder path in getCustomThum; otherwise the
                                // bitmap is scaled and centre-cropped to 348 by 348.
                                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                                if (bitmap == null) {
                                    // 使用自定义方法生成缩略图
                                    bitmap = getCustomThum(1000, filePath);
                                } else {
                                    // 设置图片的大小（品质）
                                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 348, 348);
                                }
                                // Past this point only the soft reference is kept; the local is
                                // cleared before a collection is requested.
                                srf = new SoftReference<Bitmap>(bitmap);
                                bitmap = null;
                                System.gc();
                            } catch (Exception ex) {
                                // 出错时用自定义方法重新截图
                                bitmap = getCustomThum(10, filePath);

                                srf = new SoftReference<Bitmap>(bitmap);
                                bitmap = null;

                                System.gc();
                                MLog.e("", "内存溢出了啊");
                            }
                            // srf.get() can be null if the bitmap was already reclaimed, and
                            // getCustomThum can itself return null; the entry is then stored and
                            // posted with a null bitmap.
                            VideoSelectObj videoSelectObj = new VideoSelectObj(srf.get(), filePath, null, folderName);
                            map.put("content", videoSelectObj);
                            // Replaces the placeholder that prepare() put for the same path.
                            for (int k = 0; k < gridViewList.size(); k++) {
                                if (filePath.equals(gridViewList.get(k).get("content").getName())) {
                                    gridViewList.set(k, map);
                                }
                            }
                            // The cursor advances before posting so the row position stays in step
                            // with i.
                            cursor.moveToNext();
                            // Message.obtain reuses pooled messages; the main thread sets the
                            // image on the view tagged with this path.
                            Message msg = Message.obtain();
                            msg.obj = videoSelectObj;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            cursor.moveToNext();
                            continue;
                        }
                    } else {
                        // 记录中断位置，恢复时从这里继续
                        forOutFlag = j;
                        forInFlag = i;
                        break;
                    }
                }
                // A pause inside the folder leaves forInFlag above zero: close the cursor and
                // leave the outer loop with forOutFlag unchanged. Otherwise the folder is done,
                // the next one starts at row 0 and forOutFlag moves past this folder.
                if (forInFlag > 0) {
                    cursor.close();
                    break;
                } else {
                    outList.set(j, gridViewList);
                    cursor.close();
                    startFlag = 0;
                    forOutFlag = j + 1;
                }
            } else {
                // Paused before this folder began: the next call resumes here, at the row held in
                // forInFlag.
                forOutFlag = j;
                break;

            }
        }
    }

    /**
     * Returns a frame near the given time, decoded at 320 by 320. A MediaPlayer prepare tests the
     * file first: zero duration gives null, an IOException gives the bundled select_def bitmap,
     * and the player is released on every path. Otherwise the anyTv decoder reads one buffer.
     * Status 0 is converted from YUV 4:2:0 into a 102,400-pixel (320 × 320) ARGB array and copied
     * into a new bitmap; any other status returns null. The decoder is stopped and closed before
     * returning.
     */
    public Bitmap getCustomThum(long time, String videoPath) {

        MediaPlayer player = new MediaPlayer();
        // 捕捉异常，程序不闪退
        try {
            // 设置媒体文件
            player.setDataSource(videoPath);
            // 准备播放器
            player.prepare();

            // 当视频时间为零时，返回空值 因为下面请求视频截图会崩
            if (player.getDuration() == 0) {
                return null;
            }
        } catch (IOException e) {
            // 添加默认截图

            Drawable db = getResources().getDrawable(R.drawable.select_def);
            BitmapDrawable bd = (BitmapDrawable) db;
            return bd.getBitmap();
        } finally {
            player.release();
        }
        Bitmap b = null;
        int width = 320;
        int height = 320;
        anyTv avc = new anyTv();
        // 打开解码器
        Decoder decoder = avc.openDecoder();
        int sizeRGB = width * height;
        int[] rgbBuffer = new int[sizeRGB];

        // 选择视频
        avc.selectVideo(decoder, width, height);
        // 设置数据源
        avc.setSourceUri(decoder, videoPath);
        // 启动解码器
        avc.startDecoding(decoder);

        // 设置读取位置
        avc.setReadPosition2(decoder, time);

        MediaBuffer buf = avc.readVideoData(decoder);

        if (buf.status == 0) {
            // 原始 YUV 数据转换成 bitmap
            try {
                avc.yuv420torgba(buf.data0, buf.data1, buf.data2, width, height, rgbBuffer, sizeRGB);
                b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                b.setPixels(rgbBuffer, 0, width, 0, 0, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (buf.status == -1) {
            b = null;
        }

        // 停止解码
        avc.stopDecoding(decoder);

        // 关闭解码器
        avc.closeDecoder(decoder);

        return b;

    }

    /**
     * 是否有合适时长的文件
     */
    private boolean getVideoTime(String path) {
        // Prepares a player on the path and returns true when its duration is 1000 ms or less; a
        // prepare IOException returns false.
        int duration = 0;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
            if (duration <= 1000) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取cursor
     */
    private Cursor getCursor(String id) {
        // Per-folder query: .mp4 MIME rows of one bucket, newest _ID first. The bucket id from the
        // first query is written into the selection text as it is.
        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        String selection = MediaStore.Video.Media.MIME_TYPE + "='video/mp4' and  " + MediaStore.Video.VideoColumns.BUCKET_ID + " = " + id;
        String sortOrder = MediaStore.Video.Media._ID + " DESC";
        Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection, null, sortOrder);
        return cursor;
    }

    /**
     * Created with the activity on the main thread, so its messages run there: 0 binds the folder
     * lists, 1 shows one new thumbnail, 2 disables pull load, and 3 opens VideoRecorderActivity
     * and finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // prepare dropped every folder; the adapter is still built, with empty lists,
                    // while noVideo schedules the exit.
                    if (nameList.size() == 0) {
                        Toast.makeText(SelectVideoActivity2.this, "本地没有视频可以选取", Toast.LENGTH_SHORT).show();
                        noVideoFlag = false;

                        noVideo();

                    }
                    mp.stop();
                    VedioSelectAdapter = new VideoSelectAdapter(nameList, outList, SelectVideoActivity2.this, activityId);
                    listView.setAdapter(VedioSelectAdapter);
                    break;
                case 1:
                    mp.stop();
                    VideoSelectObj obj = (VideoSelectObj) msg.obj;
                    // Looks up the ImageView tagged with the file path; if the adapter finds none,
                    // a data refresh is requested instead.
                    if (VedioSelectAdapter.findViewWithTag(obj.getName()) != null) {
                        ImageView imageView = (ImageView) VedioSelectAdapter.findViewWithTag(obj.getName());
                        imageView.setImageBitmap(obj.getBitmap());
                    } else {
                        VedioSelectAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    listView.setPullLoadEnable(false, "");
                    break;
                case 3:
                    // Reached from noVideo after its one-second delay.
                    Intent intent = new Intent(SelectVideoActivity2.this, VideoRecorderActivity.class);
                    intent.putExtra("activity_id", activityId);
                    startActivity(intent);
                    finish();
                default:
                    break;
            }
        }

    };

    /**
     * 确认
     */
    private void sure() {
        // Runs only while a video can be picked. Each rejection re-enables tvSure, which onClick
        // disabled to block double taps; on success it stays disabled until onActivityResult.
        if (noVideoFlag) {
            mp.start();
            String videoPath = videoMap.get(0);
            File file = new File(videoPath);
            if (!file.exists()) {

                Toast.makeText(this, getResources().getString(R.string.video_delete), Toast.LENGTH_SHORT).show();
                mp.stop();
                tvSure.setEnabled(true);
            } else {
                // 获取视频源
                MediaPlayer meP = new MediaPlayer();
                try {
                    meP.setDataSource(videoMap.get(0));
                    meP.prepare();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    meP.release();
                    mp.stop();
                    tvSure.setEnabled(true);
                    return;
                }
                // Duration is in milliseconds. While MovieItemManager's list is empty, a clip
                // under 3000 ms is refused; once items exist, any length passes.
                int time = meP.getDuration();
                meP.release();
                int moveItemSize = MovieItemManager.getInstance().itemLinkedList.size();
                if (moveItemSize == 0 && time < 3000) {
                    Toast.makeText(this, R.string.toast_video_three, Toast.LENGTH_SHORT).show();
                    mp.stop();
                    tvSure.setEnabled(true);
                } else {
                    // Request code 0. The result is not inspected, but its arrival restarts
                    // thumbnail loading.
                    Intent intent = new Intent(this, VideoGlipActivity.class);
                    intent.putExtra("path", videoPath);
                    intent.putExtra("duration", time);
                    intent.putExtra("activity_id", activityId);
                    startActivityForResult(intent, 0);
                    mp.stop();

                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Disabled before leaving so a second tap cannot open the recorder twice.
                tvBack.setEnabled(false);
                tvBack.setClickable(false);
                Intent intentBack = new Intent(this, VideoRecorderActivity.class);
                intentBack.putExtra("activity_id", activityId);
                startActivity(intentBack);
                finish();
                break;
            case R.id.tv_sure:
                tvSure.setEnabled(false);
                sure();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On return this runs before onResume, so setting threadFlag here makes onResume skip its
        // own restart, and only one resume thread starts.
        tvSure.setEnabled(true);
        threadFlag = true;
        // 继续生成之前中断的缩略图
        new Thread() {
            @Override
            public void run() {
                synchronized (thumbLock) {
                    getThumbnailUtils(forOutFlag, forInFlag);
                }
                super.run();
            }
        }.start();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens VideoRecorderActivity with the same activity_id and finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, VideoRecorderActivity.class);
            intent.putExtra("activity_id", activityId);
            startActivity(intent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onPause() {

        // Stops the thumbnail loop at its next check of threadFlag. onActivityResult or onResume
        // starts it again.
        threadFlag = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 继续生成之前中断的缩略图
        if (!threadFlag) {
            // A restart thread waits on thumbLock, so it cannot overlap a loop that has not yet
            // seen the cleared flag.
            threadFlag = true;
            new Thread() {
                @Override
                public void run() {
                    synchronized (thumbLock) {
                        getThumbnailUtils(forOutFlag, forInFlag);
                    }
                }
            }.start();
        }
    }

    /**
     * 没有视频
     */
    private void noVideo() {

        // Waits one second off the main thread so the toast can be seen, then posts message 3; the
        // finally block sends it even if the sleep is interrupted.
        new Thread() {
            public void run() {

                super.run();
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Message msg = handler.obtainMessage();

                    msg.what = 3;
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

}
