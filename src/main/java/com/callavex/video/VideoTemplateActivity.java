/*
 * Shows video templates in a grid. loadData starts a progress indicator and asks TemplateParser to
 * load templates, passing it this screen's handler. When a message arrives, the handler takes the
 * template list from msg.obj, gives it to the adapter, attaches the adapter and stops the
 * indicator. One text button leaves for VideoEditActivity and closes this screen.
 */
package com.callavex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.MyProgress;
import com.callavex.video.adapter.TemplateAdapter;
import com.callavex.video.jsonProvider.TemplateParser;
import com.callavex.video.vo.Template;

import java.util.List;

public class VideoTemplateActivity extends BaseActivity implements View.OnClickListener {
    private GridView gv;
    private TextView wc;
    private Context mContext;
    private TemplateAdapter adapter;
    private List<Template> templates;
    MyProgress myProgress;
    /**
     * Every message is treated as a List of Template in obj, whatever its what code. The adapter
     * is created in initView, which runs before loadData starts the parse.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            templates = (List<Template>) msg.obj;
            adapter.setData(templates);
            gv.setAdapter(adapter);
            myProgress.stop();
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * initView must precede loadData, because the handler uses the adapter and grid that initView
     * sets up.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_template);
        preInit();
        initView();
        loadData();
        setListener();
    }

    ;

    @Override
    public void preInit() {
        mContext = context;
    }

    @Override
    public void initView() {
        wc = (TextView) findViewById(R.id.tv_video_tem_wc);
        gv = (GridView) findViewById(R.id.gv_video_template);
        adapter = new TemplateAdapter(mContext, 2);
    }

    @Override
    public void setListener() {
        wc.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_video_tem_wc:
                Intent intent = new Intent(this, VideoEditActivity.class);
                startActivity(intent);
                // finish() removes this screen, so back from the editor does not return here.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void loadData() {
        myProgress = new MyProgress(this, 10);
        myProgress.start();
        TemplateParser templateParser = new TemplateParser(context, handler);
        templateParser.sendMsg();
    }
}
