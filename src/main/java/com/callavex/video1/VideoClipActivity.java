/*
 * Cuts a piece out of a fixed video file. The user types a start and an end value, and the submit
 * button starts a background thread that asks the converter to write that range to a new .mp4 in
 * the same directory. The result code and output path only go to the log, and nothing is shown to
 * the user. The BaseActivity hooks are empty, and the button has its own anonymous listener rather
 * than the activity's onClick.
 */
package com.callavex.video1;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.anyTv.www.anyTv;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.MLog;

/**
 *
 * 视频剪辑界面，分割视频文件
 *
 *
 */
public class VideoClipActivity extends BaseActivity implements OnClickListener {

    private final String TAG = "VideoPublish1Activity";

    private EditText etStartTime, etEndTime;
    private Button btnSubmit;

    /**
     * Each SplitThread run sets this to a new output path before splitting.
     */
    String splitUrl;
    /**
     * The source is path plus videoFileSuffix, and split outputs are written under the same path.
     */
    String path = "/storage/emulated/0/360Download",
            videoFileSuffix = "/VID_20141231_144547.mp4";

    @Override
    public void preInit() {}

    @Override
    public void initView() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MLog.i(TAG, ".......onCreate.......");
        setContentView(R.layout.video_publish_clip2);

        etStartTime = (EditText) this.findViewById(R.id.et_startTime);
        etEndTime = (EditText) this.findViewById(R.id.et_endTime);
        btnSubmit = (Button) this.findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = etStartTime.getText().toString().trim(),
                        end = etEndTime.getText().toString().trim();

                // Empty or non-numeric input is ignored, and no thread starts.
                SplitThread thread;
                try {
                    // Both values reach splitMedia as typed, with no check that end comes after
                    // start.
                    thread = new SplitThread(Long.valueOf(str), Long.valueOf(end));
                } catch (NumberFormatException e) {
                    return;
                }
                thread.start();
            }
        });

    }

    @Override
    public void setListener() {}

    @Override
    public void onClick(View v) {}

    class SplitThread extends Thread {
        private int what;
        private Handler mHandler;
        private anyTv convert;

        //片段的开始时间和结束时间
        long start;
        long end;

        public SplitThread(long start, long end) {
            // Runs on the UI thread and creates this thread's own converter, which run() later
            // sets to null.
            convert = new anyTv();
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            super.run();
            try {
                // The name comes from FileManager.getFileName(), so the output is path + "/" +
                // that name + ".mp4".
                splitUrl = path + "/" + FileManager.getFileName() + ".mp4";
                int ifSuccess = -1;

                //开始分割
                ifSuccess = convert.splitMedia(path + videoFileSuffix,
                        splitUrl,//保存在这里
                        start, end);
                MLog.i(TAG,"ISsuccess。。。。。。。。。。。"+ifSuccess+"   splitUrl:"+splitUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on both the success and the failure path, so each thread uses its converter for
            // one split only.
            convert = null;
        }
    }

    @Override
    protected void loadData() {

    }
}
