/*
 * Shows the page named by the about_url string resource in a WebView with no title bar. The
 * MyProgress instance is started as loading begins and stopped when a page finishes, and tapping
 * the back image closes the screen.
 */
package com.callavex.common.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.callavex.R;
import com.callavex.common.util.MyProgress;

/**
 * @ClassName: AboutUsActivity
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
    private WebView wvAbout;
    private MyProgress mp;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_layout);
        
        // init must run before setListener, because it assigns the WebView and back image that
        // setListener attaches handlers to.
        init();
        setListener();
    }

    private void init()
    {
        // 等待加载界面
        mp = new MyProgress(this, 0);
        wvAbout = (WebView) findViewById(R.id.wv_about);
        ivBack = (ImageView) findViewById(R.id.about_title_back);
        wvAbout.loadUrl(getString(R.string.about_url));
        wvAbout.setWebChromeClient(new WebChromeClient());
        mp.start();
    }

    private void setListener()
    {
        ivBack.setOnClickListener(this);
        // 加载web时处理方式
        wvAbout.setWebViewClient(new WebViewClient() {

            // 网页加载完成结束界面
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished page, including pages reached through links,
                // while start is called only once in init.
                mp.stop();
            }

            // 点击浏览器中的超链接跳转执行实时请求
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps tapped links inside this WebView rather than leaving the activity.
                wvAbout.loadUrl(url);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_title_back:
                finish();
                break;
        }
    }
}
