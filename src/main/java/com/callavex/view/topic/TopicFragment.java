/*
 * Shows the topic section in one WebView that is kept in a static field and reused by every
 * instance of this fragment, and turns taps on marked links in the page into native screens.
 * MyWebViewClient passes every navigation to doEverything, which picks a branch by marker text in
 * the URL, cuts parameters into fields with indexOf and substring, and then opens event details, a
 * profile, a player, login or the recorder. Steps that need a login go through
 * startActivityForResult and continue in onActivityResult. The shared preferences "fromSplash",
 * "fromLogin" and "Physical", plus the ifRefresh flag, decide which URL is loaded on create,
 * resume and back.
 */
package com.callavex.view.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseFragment;
import com.callavex.common.MainActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.TitleManager;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.video.VideoRecorderActivity;
import com.callavex.view.other.OtherActivity;
import com.callavex.view.topic.callback.OnBackPressListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题
 */
public class TopicFragment extends BaseFragment {

    /**
     * Serves as the log tag and also as the "activityFlag" extra sent to LoginActivity;
     * onActivityResult acts only on results whose action equals this value.
     */
    private String TAG = "TopicFragment";

    // 网址路径
    private String TOPIC_URL = null;
    // 加载失败路径
    private String NO_NETWORK = "file:///android_asset/404.html";
    // 视图
    private static WebView webView;
    // webView的配置
    private WebSettings webSettings;
    // 是否可以使用
    private static Boolean mIsWebViewAvailable;
    // 活动详细页地址
    private String topicDetail;
    // 活动详细地址的eventId的起始位置坐标
    private int eventIdStart;
    // 活动详细地址的eventId的终止位置坐标
    private int eventIdEnd;
    // 要关注的用户Id
    public static String followUid;
    // 视频点击的起始位置坐标
    private int videoUrlStart;
    // 视频点击的终止位置坐标
    private int videoUrlEnd;
    // 活动名称的起始位置坐标
    private int titleStart;
    // 活动名称的终止位置坐标
    private int titleEnd;
    // 活动状态起始位置坐标
    private int stateStart;
    // 活动状态终止位置坐标
    private int stateEnd;
    // 活动名称
    private String title = "";
    // 活动状态
    private String eventState = "";

    /**
     * Offsets found by subStringVid and subStringAuthorUid; they are only meaningful for the URL
     * just parsed.
     */
    private int vidStart;
    private int vidEnd;
    private int authorUidStart;
    private int uidStart;
    private int uidEnd;
    /**
     * Profile target taken from an "EShowTalentUser" link and read later by startToOtherAct,
     * possibly after a login round trip.
     */
    private String other_uid;
    /** 进度条 **/
    private MyProgress myProgress;
    // 按钮类
    private TitleManager titleManager;
    /**
     * Kept in a field by checkAdState; addAttention uses its own local reference instead.
     */
    private AsyncHttpClient asyncHttpClient;
    private String author_uid;
    private Parser paramsParser;
    // 拍摄活动的返回码
    private int FILM = 1;

    /**
     * Video id from an "EShowVideo" link; startVideoAct also builds the cover address from it.
     */
    private String vid;
    /**
     * Refreshed from the "fromLogin" preference on every onResume and read only there.
     */
    private Boolean fromLogin;
    /**
     * Read in onCreate and again in onPageStarted, because goBack, onDetach and onDestroyView can
     * reset the preference while this copy is stale.
     */
    private Boolean fromSplash = false;

    /**
     * 打开视频录制页面参加活动
     */
    private Handler handler = new Handler() {
        // The message content is ignored; any message opens the recorder for the current EVENT_ID.
        // checkAndUpdate sends it after the time-window check passes.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(mActivity,
                    VideoRecorderActivity.class);
            intent.putExtra("activity_id", EVENT_ID);
            // The "joinTopic" action, together with "activity_id", tells VideoRecorderActivity
            // which event the recording belongs to.
            intent.setAction("joinTopic");
            startActivity(intent);
        }

    };
    // 视频的链接
    private String videoUrl;
    // 个人主页的返回码
    private int OTHER = 2;
    /**
     * Set in onResume after a login return, and consumed by goBack, which then reloads TOPIC_URL
     * and clears the cache once.
     */
    private Boolean login = false;
    /**
     * Set before leaving for another screen. onResume checks it, clears it, and then either loads
     * the logged-in details page or reloads the current page.
     */
    public Boolean ifRefresh = false;
    /**
     * Filled from fragment arguments or by subStringEventId. checkAdState, the recorder intent and
     * the details URLs built in onResume and doEverything all read it.
     */
    public String EVENT_ID = "";
    private Bundle bundle = null;
    // 关注的返回码
    private int ATTENTION = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The "fromSplash" preference decides whether the fragment arguments may replace the
        // default topic address with an advertised event page.
        fromSplash = PreferencesUtils.getBoolean(GloablParams.CONTEXT,
                "fromSplash", false);
        if (fromSplash) {
            bundle = this.getArguments();
            if (bundle != null) {
                TOPIC_URL = bundle.getString("advertisementUrl");
                title = bundle.getString("eventName", "");
                EVENT_ID = bundle.getString("eventId", "");
                // Dropping the reference ensures the advertised URL is only read during this
                // creation.
                bundle = null;
            } else {
                TOPIC_URL = GloablParams.CONTEXT
                        .getString(R.string.topic_main_url);
            }
        } else {
            TOPIC_URL = GloablParams.CONTEXT.getString(R.string.topic_main_url);
        }
        MLog.e(TAG, "进入专题页TOPIC_URL::::" + TOPIC_URL);
        myProgress = new MyProgress(mActivity);
        titleManager = TitleManager.getInstance();
        // super.onCreate runs last, so TOPIC_URL, the progress indicator and the title manager are
        // already set when base-class code runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The WebView is static and survives view recreation. Settings and listeners are applied
        // only when a new one is built, which happens after onDetach has destroyed and cleared the
        // old one.
        if (webView == null) {
            webView = new WebView(mActivity);
            initWebView();
            setListener();
        }
        // Loads a page on every view creation, even for a reused WebView, so its content is
        // reloaded each time the fragment is shown.
        loadData();
        mIsWebViewAvailable = true;
        // A View can have only one parent. The reused WebView is detached from its old container
        // first; otherwise attaching the returned view throws IllegalStateException.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        return webView;
    }

    /**
     * 初始化webview相关设置
     */
    private void initWebView() {
        webSettings = webView.getSettings();
        // 支持缩放
        webSettings.setSupportZoom(true);
        // ZoomDensity.FAR sets the initial zoom to the far setting; zooming is allowed but
        // built-in on-screen controls are off.
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // 不显示缩放工具
        webSettings.setBuiltInZoomControls(false);
        // 增加可调用js方法
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setWebChromeClient(new WebChromeClient());
        // Every navigation now passes through MyWebViewClient.shouldOverrideUrlLoading and then
        // doEverything.
        webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no default
                // selection or context menu.
                return true;
            }
        });

        ((MainActivity) mActivity)
                .setOnBackPressListener(new OnBackPressListener() {

                    @Override
                    public void onBackPress() {
                        goBack();
                    }
                });
    }

    /**
     * 返回 方法
     */
    public void goBack() {
        // "Physical" is read here but written elsewhere. When true, it stops the post-login reload
        // below.
        Boolean physical = PreferencesUtils.getBoolean(GloablParams.CONTEXT,
                "Physical", false);

        if (getWebView() == null) {
            return;
        }

        // After returning from login, the first back press reloads TOPIC_URL and wipes history
        // instead of stepping back into the logged-out page. Execution then continues to the
        // splash check below.
        if (login && !physical) {
            login = false;
            getWebView().loadUrl(TOPIC_URL);
            clear();
        }
        // When entered from the splash advert, back reloads TOPIC_URL, clears cache and history,
        // and clears the preference so later backs use normal history. Otherwise it steps back
        // only if there is history.
        if (fromSplash) {
            getWebView().loadUrl(TOPIC_URL);
            webView.clearCache(true);
            webView.clearHistory();
            PreferencesUtils.putBoolean(GloablParams.CONTEXT, "fromSplash",
                    false);
        } else if (getWebView() != null && getWebView().canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onResume() {
        // Resumes the shared WebView's timers and rendering to match the fragment lifecycle.
        webView.onResume();
        fromLogin = PreferencesUtils.getBoolean(GloablParams.CONTEXT,
                "fromLogin", false);
        if (ifRefresh) {
            ifRefresh = false;
            if (fromLogin) {
                login = true;
                PreferencesUtils.putBoolean(GloablParams.CONTEXT, "fromLogin",
                        false);
                // Example: EVENT_ID "42" gives topic_url +
                // "?c=event&m=details&event_id=42&uid=<uid>&device_token=<uuid>&ver=<apk_version>",
                // so the details page reopens with the new login.
                TOPIC_URL = GloablParams.CONTEXT.getString(R.string.topic_url)
                        + "?c=event&m=details&event_id=" + EVENT_ID + "&uid="
                        + Utils.getUid() + "&device_token=" + DeviceInfo.UUID
                        + "&ver=" + GloablParams.CONTEXT.getString(R.string.apk_version);
                webView.loadUrl(TOPIC_URL);
                // Restored right away so that a later goBack or loadData uses the main topic page,
                // not the one-time details URL.
                TOPIC_URL = getString(R.string.topic_main_url);
            } else {
                webView.reload();
            }
            // Clears cache and history after a refresh, so back navigation cannot return to pages
            // loaded before the other screen opened.
            clear();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Destroying and nulling the static WebView makes the next onCreateView build a fresh one
        // with settings and listeners, instead of reusing a destroyed view.
        if (webView != null) {
            clear();
            webView.destroy();
            webView = null;
        }
        TOPIC_URL = getString(R.string.topic_main_url);
        // 切换为false
        PreferencesUtils.putBoolean(GloablParams.CONTEXT, "fromSplash", false);
        // The join button belongs to the shared TitleManager, so it must be hidden when this
        // fragment leaves.
        TitleManager.getInstance().hideJoinBtn();
        super.onDetach();
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // From here on getWebView returns null, so goBack does nothing while no view is shown.
        mIsWebViewAvailable = false;
        TOPIC_URL = getString(R.string.topic_main_url);
        // 切换为false
        PreferencesUtils.putBoolean(GloablParams.CONTEXT, "fromSplash", false);
        super.onDestroyView();
    }

    /**
     * 进行判断传送地址
     */
    private void loadData() {

        // With no network the bundled "404.html" asset is shown. onPageStarted and onPageFinished
        // recognise it by comparing with NO_NETWORK.
        if (!NetWorkUtil.checkNetWork(mActivity)) {
            webView.loadUrl(NO_NETWORK);
        } else {
            webView.loadUrl(TOPIC_URL);
        }
    }

    @Override
    public int getID() {
        return 3;
    }

    @Override
    public void clear() {
        // Passing true also removes disk cache files, not only the in-memory cache.
        webView.clearCache(true);
        webView.clearHistory();
    }

    /**
     * 获取当前webview
     *
     * @return 数据
     */
    public static WebView getWebView() {
        // Static, so other classes can reach the page; the view is returned only between
        // onCreateView and onDestroyView.
        return mIsWebViewAvailable ? webView : null;
    }

    /**
     * 跳转到用户主页
     */
    private void startToOtherAct() {
        Intent intent = new Intent(mActivity, OtherActivity.class);
        // other_uid is set by the "EShowTalentUser" branch and is still present when this runs
        // later from onActivityResult.
        intent.putExtra("other_uid", other_uid);
        mActivity.startActivity(intent);
    }

    /**
     * 对活动点击的url进行细化获取EventId
     */
    private void subStringEventId(String string) {
        // Both markers must be present, with "&event_id=" before "&event_name="; otherwise the
        // substring at the end throws. "&event_id=" is 10 characters, so +10 skips it.
        eventIdStart = string.indexOf("&event_id=");
        eventIdEnd = string.indexOf("&event_name=");
        if (string != null) {
            // Splits the query into key=value pairs and stops at the first key exactly "uid".
            // Example: "x?uid=7&event_id=42&event_name=a" sets followUid to "7", which
            // addAttention later sends as follow_uid.
            String[] getASD = string.split("\\?");
            if (getASD != null && getASD.length > 1) {
                String[] getUid = getASD[1].split("&");
                if (getUid != null && getUid.length > 1) {
                    for (String getInfo : getUid) {
                        String[] getResult = getInfo.split("=");
                        if (getResult != null && getResult[0] != null && getResult[0].equals("uid")) {
                            followUid = getResult[1];
                            MLog.d(TAG, "解析出了 uid=\t" + followUid);
                            break;
                        }
                    }
                }
            }
        }
        // With "...&event_id=42&event_name=Run&event_state=2", the text between the two markers
        // gives EVENT_ID "42".
        EVENT_ID = string.substring(eventIdStart + 10, eventIdEnd);
        MLog.e(TAG, "event_id:" + EVENT_ID);
    }

    /**
     * 对活动点击的url进行细化获取活动名称
     *
     * @param url 地址
     */
    private void subStringEventTitle(String url) {
        titleStart = url.indexOf("&event_name=");
        titleEnd = url.indexOf("&event_state");
        // "&event_name=" is 12 characters. The name runs up to "&event_state", so in the example
        // above title is "Run", and then it is URL-decoded for the join button.
        title = url.substring(titleStart + 12, titleEnd);
        try {
            title = new String(java.net.URLDecoder.decode(title, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 对活动点击的url进行细化获取活动状态
     */
    private void subStringEventState(String url) {
        stateStart = url.indexOf("&event_state=");
        // Takes everything after "&event_state=" (13 characters), so this parameter must come last
        // in the URL.
        eventState = url.substring(stateStart + 13);
    }

    /**
     * 对视频点击的url进行细化获取视频的URL
     */
    private void subStringVideoUrl(String url) {
        videoUrlStart = url.indexOf("videoUrl=");
        videoUrlEnd = url.indexOf("&vid=");
        // The value between "videoUrl=" (9 characters) and "&vid=" is URL-decoded, then
        // Base64-decoded and turned back into text with the platform default charset. The result
        // is the playable address.
        videoUrl = url.substring(videoUrlStart + 9, videoUrlEnd);
        try {
            videoUrl = java.net.URLDecoder.decode(videoUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] videoByte = Base64.decode(videoUrl.getBytes(), Base64.DEFAULT);
        videoUrl = new String(videoByte);
    }

    private void subStringVid(String url) {
        vidStart = url.indexOf("&vid=");
        vidEnd = url.indexOf("&author_uid=");
        // "&vid=" is 5 characters. The id must be followed by "&author_uid=", which is the last
        // parameter and is read by subStringAuthorUid.
        vid = url.substring(vidStart + 5, vidEnd);
    }

    private void subStringAuthorUid(String url) {
        authorUidStart = url.indexOf("&author_uid=");
        author_uid = url.substring(authorUidStart + 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 1 whose action equals TAG continues the flow.
        if (data != null) {
            // Request codes: OTHER (2) continues to the profile, ATTENTION (3) to following, and
            // FILM (1) to the event-state check before recording.
            if (resultCode == 1 && requestCode == OTHER
                    && TAG.equals(data.getAction())) {
                startToOtherAct();
            }
            if (resultCode == 1 && requestCode == ATTENTION
                    && TAG.equals(data.getAction())) {
                addAttention();
            }
            if (resultCode == 1 && requestCode == FILM
                    && TAG.equals(data.getAction())) {
                startToFilm();
            }
        }

        // The base class is called for every result, including ones this fragment ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开启视频页面
     */
    private void startVideoAct() {
        // The cover address is the qiniu_host string, then the vid, then "videoCover.jpg". For vid
        // "abc" it ends in "abcvideoCover.jpg".
        String cover = GloablParams.CONTEXT.getString(R.string.qiniu_host) + vid
                + "videoCover.jpg";
        Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
        intent.putExtra("uri", videoUrl);
        intent.putExtra("cover", cover);
        intent.putExtra("author_uid", author_uid);
        intent.putExtra("vid", vid);
        startActivity(intent);
    }

    /**
     * 进行活动上传
     */
    public void startToFilm() {
        // Recording is not opened directly; checkAdState first asks the server whether the event
        // is still open.
        checkAdState(EVENT_ID);
    }

    /**
     * 检查活动状态
     */
    private void checkAdState(String evenId) {
        paramsParser = new Parser();
        paramsParser.action = GloablParams.CONTEXT.getString(R.string.check_ad_url);
        paramsParser.request = "post";
        paramsParser.map = new HashMap<String, Object>();
        // The only parameter is the event id. Unlike addAttention, this request sets request to
        // "post".
        paramsParser.map.put("event_id", evenId);
        paramsParser.context = GloablParams.CONTEXT;
        asyncHttpClient = AsyncHttpClient
                .getInstance();
        asyncHttpClient.execute(paramsParser,
                new OnResultListenerAdapter() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public <T extends Parser> void onSuccess(T resultParser,
                                                             int resultCode) {
                        super.onSuccess(resultParser, resultCode);
                        try {
                            // 返回内容须为合法的JSON
                            new JSONObject(resultParser.back);
                            // Result code 1 means the event exists and moves on to the time check,
                            // and 50002 shows the "no topic" dialog. Any other code does nothing.
                            if (1 == resultParser.getResultCode()) {
                                checkAndUpdate(resultParser.back);
                            } else if (50002 == resultParser.getResultCode()) {
                                DialogUtils.showNoTopic(mActivity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public <T extends Parser> void onNoNetWork(
                            T paramParser, int statusCode) {
                        super.onNoNetWork(paramParser, statusCode);
                        // Both no-network and failure callbacks show the same "check network"
                        // toast.
                        ToastUtil.showToast(mActivity,
                                "请检查网络");
                    }

                    @Override
                    public <T extends Parser> void onFailure(
                            T parserResult, int statusCode) {
                        super.onFailure(parserResult, statusCode);
                        ToastUtil.showToast(mActivity,
                                "请检查网络");
                    }

                });
    }

    private void checkAndUpdate(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Both times are parsed in the device's default time zone. A missing or malformed
            // field makes parse throw, which the generic catch below absorbs.
            java.util.Date begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(jsonObject.optString("start_time"));
            java.util.Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(jsonObject.optString("end_time"));
            // Inside the open window the user follows the event's uid and the recorder opens
            // through the handler. After the end a toast appears. Before the start nothing
            // happens.
            if (begin.getTime() < System.currentTimeMillis()
                    && System.currentTimeMillis() < end.getTime()) {
                addAttention();
                handler.sendEmptyMessage(0);
            } else if (end.getTime() < System.currentTimeMillis()) {
                ToastUtil.showToast(mActivity,
                        "抱歉，活动已经结束");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注
     */
    public void addAttention() {
        Parser parser = new Parser();
        // 关注
        HashMap<String, Object> map = new HashMap<String, Object>();
        parser.action = GloablParams.CONTEXT.getString(R.string.action_attention);
        map.put("uid", Utils.getUid());
        map.put("device_token", DeviceInfo.UUID);
        // followUid is static and holds whatever uid subStringEventId last parsed from an event
        // link.
        map.put("follow_uid", followUid);
        parser.map = map;
        parser.context = mActivity;
        AsyncHttpClient asyncHttpClient = AsyncHttpClient
                .getInstance();
        // The default adapter ignores the response, so this follow request runs in the background
        // and gives no feedback.
        asyncHttpClient.execute(parser, new OnResultListenerAdapter());
    }

    /**
     * Called for every navigation. The URL is checked against marker strings in a fixed order and
     * the first match wins. Every branch sets true, so the WebView never loads a URL by itself;
     * the final branch loads it explicitly.
     */
    public Boolean doEverything(WebView view, String url) {
        MLog.e(TAG, "url:" + url);
        Boolean isTOPIC = false;
        // An analytics event is recorded before any check, so taps are counted even when the event
        // has not started or the device is offline.
        if (url.contains("EShowEvent")) {
            MobclickAgent.onEvent(view.getContext(), "activity_card_hits");
            // 进入活动页面
            if (url.contains("?uid=-1") && url.contains("event_state=1")) {
                ToastUtil.showToast(mActivity,
                        "抱歉，活动未开始");
                isTOPIC = true;
            } else if (!NetWorkUtil.checkNetWork(mActivity)) {
                webView.loadUrl(NO_NETWORK);
                isTOPIC = true;
            } else {
                subStringEventId(url);
                subStringEventTitle(url);
                subStringEventState(url);

                // Logged-out users get the details URL without uid and device_token; logged-in
                // users get them so the page can show their state.
                if (!Utils.getLoginState()) {
                    topicDetail = mActivity.getString(R.string.topic_url)
                            + "?c=event&m=details&event_id=" + EVENT_ID
                            + "&ver=" + GloablParams.CONTEXT.getString(R.string.apk_version);
                } else {
                    topicDetail = mActivity.getString(R.string.topic_url)
                            + "?c=event&m=details&event_id=" + EVENT_ID
                            + "&uid=" + Utils.getUid() + "&device_token="
                            + DeviceInfo.UUID + "&ver=" + GloablParams.CONTEXT.getString(R.string.apk_version);
                }
                view.loadUrl(topicDetail);
                isTOPIC = true;
            }
        } else if (url.contains("EShowTalentUser")) {
            // 点击头像
            MobclickAgent.onEvent(view.getContext(),
                    "activitydetails_topersonal_pages");
            // "?uid" plus "=" is 5 characters. The id runs to "&nick" if present, otherwise to the
            // end: "p?uid=9&nick=a" gives "9".
            uidStart = url.indexOf("?uid");
            if (url.contains("&nick")) {
                uidEnd = url.indexOf("&nick");
                other_uid = url.substring(uidStart + 5, uidEnd);
            } else {
                other_uid = url.substring(uidStart + 5);
            }
            if (!Utils.getLoginState()) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("activityFlag", TAG);
                // Logged-out users go to login first; a result of 1 with the TAG action then
                // reaches startToOtherAct through request code OTHER.
                startActivityForResult(intent, OTHER);
            } else {
                ifRefresh = true;
                startToOtherAct();
            }
            isTOPIC = true;
        } else if (url.contains("EventVideo")) {
            // The video and cover addresses are decoded into fields first, because
            // startFullVideoAct reads those fields later and may run from the dialog callback.
            subStringFullUrl(url);
            subStringFullCoverUrl(url);
            // On Wi-Fi the video plays at once, and on mobile data only after the user allows it.
            // With neither connection nothing happens.
            if (NetWorkUtil.isWIFIConnectivity(GloablParams.ACTIVITY)) {
                startFullVideoAct();
            } else if (NetWorkUtil.isMOBILEConnectivity(GloablParams.ACTIVITY)) {
                DialogUtils.showGNetDialog(GloablParams.ACTIVITY,
                        new DialogUtils.MChoose() {

                            @Override
                            public void allowPlay() {
                                startFullVideoAct();
                            }

                            @Override
                            public void forbid() {
                            }
                        });
            }
            isTOPIC = true;
        } else if (url.contains("EShowVideo")) {
            // 进入视频页面
            // 返回时刷新页面
            ifRefresh = true;
            MobclickAgent.onEvent(view.getContext(),
                    "activitydetails_hotvideocard_hits");
            subStringVideoUrl(url);
            subStringVid(url);
            subStringAuthorUid(url);
            startVideoAct();
            isTOPIC = true;
        } else if (url.contains("EFollow")) {
            // 点击关注
            MobclickAgent.onEvent(view.getContext(),
                    "activitydetails_follow_hits");
            // This branch always goes through login, even when the user is already logged in.
            // Following happens only when the result reaches onActivityResult with request code
            // ATTENTION.
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("activityFlag", TAG);
            startActivityForResult(intent, ATTENTION);
            isTOPIC = true;
        } else if (url.contains("EJoinActive")) {
            // 参加活动
            MobclickAgent.onEvent(view.getContext(),
                    "activitydetails_follow_hits");
            if (!Utils.getLoginState()) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("activityFlag", TAG);
                // Logged-out users log in first, and FILM leads back to startToFilm. Logged-in
                // users go straight to the state check.
                startActivityForResult(intent, FILM);
            } else {
                ifRefresh = true;
                startToFilm();
            }
            isTOPIC = true;
        } else {
            // 其他地址跳
            view.loadUrl(url);
            isTOPIC = true;
        }
        return isTOPIC;
    }

    private void startFullVideoAct() {
        // Uses fullVideoUrl and fullVideoCoverUrl, so subStringFullUrl and subStringFullCoverUrl
        // must run first.
        Intent intent = new Intent(mActivity, FullVideoPlayerActivity.class);
        intent.putExtra("url", fullVideoUrl);
        intent.putExtra("cover", fullVideoCoverUrl);
        startActivity(intent);

    }

    private String fullVideoUrl;
    private int fullVideoUrlStart;
    private int fullVideoUrlEnd;
    private String fullVideoCoverUrl;
    private int fullVideoCoverUrlStart;

    private void subStringFullUrl(String url) {
        // Expects "?videoUrl=" (10 characters) before "&url="; the piece between them is
        // URL-decoded and then Base64-decoded.
        fullVideoUrlStart = url.indexOf("?videoUrl=") + 10;
        fullVideoUrlEnd = url.indexOf("&url=");
        fullVideoUrl = url.substring(fullVideoUrlStart, fullVideoUrlEnd);
        try {
            fullVideoUrl = java.net.URLDecoder.decode(fullVideoUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] videoByte = Base64.decode(fullVideoUrl.getBytes(),
                Base64.DEFAULT);
        fullVideoUrl = new String(videoByte);

    }

    private void subStringFullCoverUrl(String url) {
        // The cover is everything after "&url=" (5 characters), decoded the same way as the video
        // address, so it must be the last parameter.
        fullVideoCoverUrlStart = url.indexOf("&url=") + 5;
        fullVideoCoverUrl = url.substring(fullVideoCoverUrlStart);
        try {
            fullVideoCoverUrl = java.net.URLDecoder.decode(fullVideoCoverUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] videoCoverByte = Base64.decode(fullVideoCoverUrl.getBytes(), Base64
                .DEFAULT);
        fullVideoCoverUrl = new String(videoCoverByte);
    }


    class MyWebViewClient extends WebViewClient {

        /**
         * 重写是否有跳转链接
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns doEverything's result, which is true on every path, so all link handling
            // stays with this fragment.
            Boolean isTOPIC = doEverything(view, url);
            return isTOPIC;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The offline page neither starts the progress indicator nor shows the join button.
            if (NO_NETWORK.equals(url)) {
                titleManager.hideJoinBtn();
            } else {
                myProgress.start();

                // The join button shows the current title on any page other than the main topic
                // page, and also whenever the splash preference is still set.
                if (getString(R.string.topic_main_url).equals(url)) {
                    titleManager.hideJoinBtn();
                } else if (!getString(R.string.topic_main_url).equals(url) && title != null) {
                    titleManager.showJoinBtn(title);
                }
                fromSplash = PreferencesUtils.getBoolean(
                        GloablParams.CONTEXT, "fromSplash",
                        false);

                if (fromSplash) {
                    titleManager.showJoinBtn(title);
                }
            }
            // Resetting after each start means a one-time URL, from the splash arguments or a
            // login return, is used for a single load. Later reloads and back presses use the main
            // page.
            TOPIC_URL = getString(R.string.topic_main_url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // For the offline page a no-network dialog is shown. The progress indicator was never
            // started for it, so it is stopped only for other pages.
            if (NO_NETWORK.equals(url)) {
                DialogUtils.showNoNetWork(mActivity);
            } else {
                myProgress.stop();
            }

            TOPIC_URL = getString(R.string.topic_main_url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Stops the indicator on a load error, because onPageFinished may not be the only
            // callback reached.
            myProgress.stop();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

}
