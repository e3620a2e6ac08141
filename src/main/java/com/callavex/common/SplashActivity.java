/*
 * Runs the app's launch screen: it starts a network location request, shows a five-page guide
 * pager on first launch, picks an already downloaded ad, asks AdManager to refresh ads, and checks
 * the app version. Control flows through the handler. Every version-check outcome except a forced
 * update posts DISMISS_LAUNCH, which fades out the launch image. On later launches that fade
 * starts showAd, which posts DISMISS_AD to reach MainActivity. A click on the ad instead sets
 * ifClick, cancels DISMISS_AD and routes by the ad's type. The isAdvertisement flag and adEntry
 * are set in onCreate and read by the click and show paths.
 */
package com.callavex.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.ColorAnimationView;
import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.app.MainApplication;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.util.CalendarUtil;
import com.callavex.common.util.FileManager;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.StringUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.ProvincesManager;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.other.OtherActivity;
import com.callavex.view.topic.ProbabilityUtil;
import com.callavex.view.topic.dao.AdvertisementDao;
import com.callavex.view.topic.manager.AdManager;
import com.callavex.view.topic.vo.AdEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app启动界面，创建缓存路径，判断是否开启广告页；
 *
 */
public class SplashActivity extends FragmentActivity implements AMapLocationListener{

    /**
     * Log tag passed to MLog.
     */
    private static final String TAG = "SplashActivity";

    /**
     * Handler message codes. DISMISS_LAUNCH is posted by the version-check paths; DISMISS_AD is
     * posted by showAd.
     */
    private static final int DISMISS_LAUNCH = 1;
    private static final int DISMISS_AD = 2;

    /**
     * Milliseconds. launchDuration is both the delay before the launch fade and the fade length,
     * so 600 + 600 = 1200 ms pass before the launch image is gone.
     */
    private static final int launchDuration = 600;
    /**
     * With an ad, the fade-in takes 2500 ms and the wait after it another 2500 ms, 5000 ms in all.
     * Without one, showAd waits 2500 * 2 = 5000 ms as well.
     */
    private static final int advertisementDuration = 2500;

    /**
     * Values compared with Integer.parseInt(adEntry.getType()) in the ad click listener. Any other
     * value matches no case, so nothing happens, yet the clicked view has already been made
     * unclickable.
     */
    private static final int AD_TOPIC = 1;      // 话题
    private static final int AD_VIDEO = 2;      // 视频

    private static final int AD_OTHER = 3;      // 达人主页


    // 引导界面
    private ViewPager viewPager;
    /**
     * Drives colorAnimationView as the guide pages are swiped.
     */
    private CirclePageIndicator circlePageIndicator;
    /**
     * Guide page drawables. Its length is the adapter's page count, and MyFragment indexes it by
     * position.
     */
    private int[] resource;
    /**
     * One background color per guide page, in the same order as resource.
     */
    private int[] color;
    private ColorAnimationView colorAnimationView;
    /**
     * Guide container; shown in initView on first launch and hidden by a click on the last guide
     * page.
     */
    private RelativeLayout viewpagerRoot;

    // 初始打开界面
    private ImageView launchImageView;

    // 广告默认加载界面
    private ImageView adDefaultImageView;

    // 广告加载界面背景
    private ImageView adImageView;

    // 广告加载界面root
    private RelativeLayout adRoot;

    // 广告路径
    private String advertisementUrl;

    // 异步请求
    private AsyncHttpClient asyncHttpClient;
    /**
     * Request description for the version-check call: action, method, empty parameter map and
     * context.
     */
    private Parser paramsParser;

    // 是否点击广告
    private Boolean ifClick = false;
    /**
     * Source of the finished, downloaded ads queried in checkoutAdEntity.
     */
    private AdvertisementDao advertisementDao;

    /**
     * Runs the delayed dismiss steps on the main thread. Each step method removes DISMISS_AD so
     * the auto-forward cannot start MainActivity after a click has already routed elsewhere.
     * DISMISS_LAUNCH is never removed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS_LAUNCH: {
                    dismissLaunch();
                    break;
                }
                case DISMISS_AD: {
                    stepToMainActivity();
                    break;
                }
            }
        }
    };

    // 上次弹出app更新对话框的时间
    private String nowDay ="";
    // app更新对话框
    private AlertDialog al;

    /**
     * Finished ads from the DAO; null or empty means no ad is shown this launch.
     */
    private ArrayList<AdEntry> adEntryArrayList = null;

    /**
     * Ad chosen for this launch. checkAdState's onSuccess may replace it with fresh details before
     * routing.
     */
    private AdEntry adEntry = null;
    /**
     * Set together with adEntry in checkoutAdEntity; showAd uses it to pick the ad view or the
     * default image.
     */
    private Boolean isAdvertisement = false;

    /**
     * Created in init and released in removeLocation.
     */
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Last known location fields. Only onLocationChanged overwrites them and writes them to
     * preferences, so these defaults are never stored.
     */
    private String provinceStr = "0000";
    private String locationStr = "";
    private String latitude = "";
    private String longitude = "";




    /**
     * Order matters. initView must find the views before preInit's checkoutAdEntity and
     * setListener touch them. loadData comes last because its version check starts the dismiss
     * chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        init();
        initView();
        preInit();
        setListener();
        loadData();


        // Written as true on every launch, unlike firstLaunch.
        PreferencesUtils.putBoolean(SplashActivity.this, "firstOpen",true);

    }

    private void initView() {
        // firstLaunch defaults to true and is cleared only by a click on the last guide page, so
        // the guide shows until then.
        if(PreferencesUtils.getBoolean(this, "firstLaunch", true)) {
            resource = new int[] {R.drawable.splash_guide_1,R.drawable.splash_guide_2,R.drawable.splash_guide_3,
                    R.drawable.splash_guide_4,R.drawable.splash_guide_5};
            color =new int[] {
                    Color.parseColor("#b3d20a"),Color.parseColor("#00bebe"),Color.parseColor("#1e4177"),
                    Color.parseColor("#ffb400"),Color.parseColor("#ff3737")
            } ;
            viewpagerRoot = (RelativeLayout) findViewById(R.id.rl_splash_guide);
            colorAnimationView = (ColorAnimationView) findViewById(R.id.colorAnimationView);
            viewPager = (ViewPager) findViewById(R.id.splash_viewPager);
            circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);


            viewpagerRoot.setVisibility(View.VISIBLE);
            SplashActivity.MyFragmentPagerAdapter myFragmentPagerAdapter = new SplashActivity.MyFragmentPagerAdapter(this.getSupportFragmentManager());
            viewPager.setAdapter(myFragmentPagerAdapter);
            circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            // Ties the indicator to the pager and the color view for resource.length pages with
            // one color each.
            circlePageIndicator.setViewPager(colorAnimationView,viewPager, resource.length,color);
        }


        // 启动界面
        launchImageView = (ImageView) findViewById(R.id.splash_launch);

        // 默认广告界面
        adDefaultImageView = (ImageView) findViewById(R.id.splash_advertisement_default_iv);

        // 广告界面背景
        adRoot = (RelativeLayout) findViewById(R.id.rl_ad_default_background);

        // 广告界面
        adImageView = (ImageView) findViewById(R.id.splash_advertisement_iv);
    }

    /**
     * Reads the last update-dialog date. When none is stored, today's date is written to
     * preferences, but the nowDay field stays "" for this run, so compareVersion skips its
     * day-distance step on the first launch.
     */
    private void preInit() {

        // 上次弹出app更新对话框时间
        nowDay = PreferencesUtils.getString(this, "nowDay", "");
        if (nowDay.equals("")) {
            PreferencesUtils.putString(this, "nowDay", CalendarUtil.getYYYYMMddDate());
        }

        PreferencesUtils.putBoolean(SplashActivity.this, "splash", true);

        // Free SD space is read off the main thread and stored under "sdSize".
        new Thread() {
            @Override
            public void run() {
                super.run();
                // SD卡剩余空间大小
                long sdSize = FileManager.getSDFreeSize();
                MLog.i(TAG, "SD卡大小==" + sdSize);
                PreferencesUtils.putLong(SplashActivity.this, "sdSize", sdSize);
            }
        }.start();

        // The cache directory is created before the ad query that reads files from it.
        createAdCache();                    // 创建广告缓存目录
        checkoutAdEntity();                 // 查询已下载完成的广告，设置广告页面
    }

    /**
     * 创建广告缓存目录
     */
    private void createAdCache() {
        FileManager.createAdCacheDir();
    }

    /**
     * 查询已下载完成的广告, 选出一条并设置广告页面
     */
    private void checkoutAdEntity() {
        // Both branches hide adRoot and the default image; showAd later decides which to reveal.
        // ProbabilityUtil picks the ad; if it returns null, a uniform pick is used. For example,
        // with 3 ads nextInt(3) gives index 0, 1 or 2. The chosen ad's image file is decoded into
        // adImageView's background.
        advertisementDao = AdManager.getInstance().getAdvertisementDao();
        adEntryArrayList = (ArrayList<AdEntry>) advertisementDao.getAllFinishedAd();
        if(!ListUtils.isEmpty(adEntryArrayList)) {
            isAdvertisement = true;
            adDefaultImageView.setVisibility(View.GONE);
            adRoot.setVisibility(View.GONE);
            adEntry = ProbabilityUtil.getInstance().checkoutEntry(adEntryArrayList);
            if(adEntry == null) {
                Random random = new Random();
                int i = random.nextInt(adEntryArrayList.size());
                adEntry = adEntryArrayList.get(i);
            }
            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(adEntry.getFilePath()));
            adImageView.setBackgroundDrawable(drawable);
        }else{
            adEntry = null;
            isAdvertisement = false;
            adRoot.setVisibility(View.GONE);
            adDefaultImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Each listener makes its own view unclickable before acting, so a second tap cannot start a
     * second activity.
     */
    private void setListener() {

        adDefaultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                stepToMainTopic();
            }
        });

        // 设置广告界面跳转逻辑
        adRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                // adRoot is made visible only by showAd when isAdvertisement is true, and
                // checkoutAdEntity sets that flag only with a non-null adEntry.
                if (adEntry == null) {
                    throw new RuntimeException("error:广告页加载错误");
                }
                // A type string that is not a number throws NumberFormatException here.
                int type = Integer.parseInt(adEntry.getType());
                switch (type) {

                    case AD_TOPIC: {

                        // Asynchronous state check of the topic ad. Failure code 0 goes straight
                        // to the main topic screen, code 1 also shows a toast, and any other code
                        // does nothing.
                        AdManager.getInstance().checkAdState(adEntry, new AdManager.IAdCallback() {

                            @Override
                            public void onFailure(int errorMessage) {
                                switch(errorMessage) {
                                    case 0:
                                        stepToMainTopic();
                                        break;
                                    case 1:
                                        stepToMainTopic();
                                        ToastUtil.showToast(SplashActivity.this,"抱歉，活动已经不存在");
                                        break;
                                }
                            }

                            @Override
                            public void onSuccess(AdEntry advertisementDetails) {
                                adEntry = advertisementDetails;
                                // An event uid of "-1" or an event state of "1" is treated as not
                                // started, so the main topic screen opens instead of the detail
                                // page.
                                if("-1".equals(adEntry.getEventUid()) || "1".equals(adEntry.getEventState())){
                                    stepToMainTopic();
                                    ToastUtil.showToast(SplashActivity.this,"抱歉，活动未开始");
                                }else{
                                    stepToTopicDetail();
                                }
                            }
                        });
                        break;
                    }
                    case AD_VIDEO: {
                        stepToVideoActivity();
                        break;
                    }
                    case AD_OTHER : {
                        stepToOtherActivity();
                        break;
                    }
                }
            }
        });
    }

    /**
     * 跳转到达人主页
     */
    private void stepToOtherActivity(){
        // Cancels the auto-forward first. Without a login state, LoginActivity starts with request
        // code 3 and the splash stays open until onActivityResult.
        ifClick = true;
        handler.removeMessages(DISMISS_AD);

        if(Utils.getLoginState()){
            Intent intent = new Intent(this, OtherActivity.class);
            intent.putExtra("other_uid", adEntry.getOtherUid());
            intent.putExtra("fromAd", true);

            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 3);

        }


    }

    /**
     * Handles only request code 3 from stepToOtherActivity. Result 1 opens the profile screen with
     * the ad's uid, leaving this activity unfinished. Result 0, the platform's cancel value, goes
     * to MainActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(3 == requestCode && 1 == resultCode){

            Intent intent = new Intent(this, OtherActivity.class);
            intent.putExtra("other_uid", adEntry.getOtherUid());
            intent.putExtra("fromAd", true);
            startActivity(intent);
        }else if(3 == requestCode && resultCode == 0){
            stepToMainActivity();
        }
    }

    /**
     * 跳转到视频详情
     */
    private void stepToVideoActivity() {
        ifClick = true;
        handler.removeMessages(DISMISS_AD);

        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // Cover URL is the host string resource followed by the video id and "videoCover.jpg"; for
        // vid "abc" it ends in "abcvideoCover.jpg".
        String cover = getString(R.string.qiniu_host) + adEntry.getVid() + "videoCover.jpg";
        intent.putExtra("vid", adEntry.getVid());
        intent.putExtra("cover", cover);
        intent.putExtra("author_uid", adEntry.getvUid());
        intent.putExtra("fromAd", true);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到话题
     */
    private void stepToMainTopic() {
        // Opens MainActivity without topic detail; used by the default-image click and by the ad
        // paths that cannot show the event.
        ifClick = true;
        handler.removeMessages(DISMISS_AD);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromSplash", true);
        intent.putExtra("toTopicDetail", false);
        startActivity(intent);
        finish();
    }

    /**
     * The URL is built first because it is passed as the advertisementUrl extra.
     */
    private void stepToTopicDetail() {
        packageAdvertisementUrl();
        ifClick = true;
        handler.removeMessages(DISMISS_AD);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromSplash", true);
        intent.putExtra("toTopicDetail", true);
        intent.putExtra("advertisementUrl", advertisementUrl);
        intent.putExtra("eventId", adEntry.getEventId());
        intent.putExtra("eventName", adEntry.getEventName());
        startActivity(intent);
        finish();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Starts an ad refresh through AdManager; this launch still uses the ad chosen earlier in
        // checkoutAdEntity.
        AdManager.getInstance().request();
        // 判断版本信息，弹出对话框
        versionCheck();
    }

    /**
     * Logged out, the URL holds event_id and ver. For event id 12 it is topic_url +
     * "?c=event&m=details&event_id=12&ver=" + apk_version. Logged in, uid and device_token are
     * inserted before ver.
     */
    private void packageAdvertisementUrl() {
        if(!Utils.getLoginState()){
            advertisementUrl = getString(R.string.topic_url) + "?c=event&m=details&event_id="+ adEntry.getEventId()
                    + "&ver=" + GloablParams.CONTEXT.getString(R.string.apk_version);
        }else {
            advertisementUrl = getString(R.string.topic_url) + "?c=event&m=details&event_id="+ adEntry.getEventId() + "&uid=" + Utils.getUid() + "&device_token=" + DeviceInfo.UUID
                    + "&ver=" + GloablParams.CONTEXT.getString(R.string.apk_version);
        }
    }

    /**
     * 进入app主界面
     */
    private void stepToMainActivity() {
        // Reached from DISMISS_AD or a cancelled login. The transition override runs after
        // startActivity and finish so the enter and exit animations apply to this switch.
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();

        overridePendingTransition(R.anim.main_activity_enter, R.anim.splash_exit);
    }

    /**
     * 渐变为透明
     */
    private void dismissLaunch() {
        // Fades the launch image from opaque to clear over 600 ms and keeps it clear. On later
        // launches showAd runs when the fade starts, so the ad fades in underneath it. On first
        // launch showAd is left to the last guide page.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(launchDuration);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(!PreferencesUtils.getBoolean(SplashActivity.this, "firstLaunch", true)) {
                    showAd();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                launchImageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        launchImageView.startAnimation(alphaAnimation);
    }


    /**
     * 加载广告页
     */
    private void showAd() {
        // Ad path: adRoot appears while adImageView fades in over 2500 ms, then DISMISS_AD is
        // posted for another 2500 ms.
        if (isAdvertisement) {
            adRoot.setVisibility(View.VISIBLE);
            adDefaultImageView.setVisibility(View.GONE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(advertisementDuration);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adImageView.setVisibility(View.VISIBLE);
                    // Skips the auto-forward when the ad was clicked during the fade-in.
                    if(!ifClick) {
                        handler.sendEmptyMessageDelayed(DISMISS_AD, advertisementDuration);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            adImageView.startAnimation(alphaAnimation);
        } else {
            // No ad: the default image stays up for 5000 ms, and a click on it leaves earlier
            // through stepToMainTopic.
            adDefaultImageView.setVisibility(View.VISIBLE);
            adRoot.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(DISMISS_AD, advertisementDuration * 2);
        }
    }

    /**
     * 检查版本更新
     * 确定本地版本和服务器版本
     * 看最低版本是否大于本地版本，如果大于，版本过低，需要强制更新
     * 否则继续进入启动流程
     */
    private void versionCheck() {
        // Posts with an empty parameter map. Success is handed to compareVersion; failure and no
        // network post DISMISS_LAUNCH, so startup continues without a version result.
        paramsParser = new Parser();
        paramsParser.action = getString(R.string.version_check);
        paramsParser.request = "post";
        paramsParser.map = new HashMap<String, Object>();
        paramsParser.context = this;

        asyncHttpClient = AsyncHttpClient.getInstance();
        asyncHttpClient.execute(paramsParser, new OnResultListenerAdapter() {

            @Override
            public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
                super.onSuccess(resultParser, resultCode);
                compareVersion(resultParser.back);
            }

            @Override
            public <T extends Parser> void onFailure(T parserResult, int statusCode) {
                super.onFailure(parserResult, statusCode);
                handler.sendEmptyMessageDelayed(DISMISS_LAUNCH, launchDuration);
            }

            @Override
            public <T extends Parser> void onNoNetWork(T paramParser,
                                                       int statusCode) {
                super.onNoNetWork(paramParser, statusCode);
                handler.sendEmptyMessageDelayed(DISMISS_LAUNCH, launchDuration);
            }
        });
    }

    // 比较版本
    private void compareVersion(String resultStr) {

        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            // Only a success value of 1 is checked. version_android holds a JSON string, so it is
            // parsed a second time.
            int resCode = jsonObject.optInt("success");
            if (resCode == 1) {
                String version = jsonObject.optString("version_android");
                JSONObject jsonObject2 = new JSONObject(version);
                    String last_versionStr = jsonObject2.optString("last_version");
                    String min_versionStr = jsonObject2.optString("min_version");

                    String localVersionStr = getString(R.string.apk_version);
                    // Versions are compared part by part (StringUtils.versionNumber), so 2.1.10
                    // is below 2.2.0. A part that is not a number ends the check as a JSON error
                    // does.
                    long min_version = StringUtils.versionNumber(min_versionStr);
                    long last_version = StringUtils.versionNumber(last_versionStr);
                    long localVersion = StringUtils.versionNumber(localVersionStr);
                    String content = jsonObject2.optString("content");

                    // 当前日期
                    String currentDate = CalendarUtil.getYYYYMMddDate();


                // The day distance is computed only for the log; it does not change what is shown.
                if (!nowDay.equals("")) {
                    try {
                        int nowDayint = (int) CalendarUtil.getDistanceDays(currentDate,nowDay);
                        MLog.i(TAG, "currentDate:" + currentDate + "nowDayint:" + nowDayint + " nowDay:" + nowDay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                    // 本地版本低于最低版本，强制更新
                    if (localVersion < min_version) {
                        int flag = 2;
                        showUpdateLoading(flag,last_versionStr,content);
                    }else {
                        handler.sendEmptyMessageDelayed(DISMISS_LAUNCH, launchDuration);
                    }
            } else {
                handler.sendEmptyMessageDelayed(DISMISS_LAUNCH, launchDuration);
            }
        } catch (JSONException | NumberFormatException e) {
            handler.sendEmptyMessageDelayed(DISMISS_LAUNCH, launchDuration);
            e.printStackTrace();
        }
    }
    /**
     * Flag 1 offers "later", which dismisses the dialog and stores today's date as nowDay; flag 2
     * turns that button into an exit through MainApplication.exit. compareVersion passes only 2.
     * The other button opens the download URL resource in a viewer.
     */
    public void showUpdateLoading(final int flag, String currentVersion, String updateContent){
        MLog.i(TAG,"=======showUpdateLoading======");
        String title = "影客Android客户端 ";
        String positiveContent = "";
        String exitStr ="";
        if (flag == 1) {
            positiveContent = "有空再说";
            exitStr = "立即更新";
        }
        if(flag == 2) {
            positiveContent = "退出程序";
            exitStr = "更新";
        }
        al = new AlertDialog.Builder(this)
                .setTitle(title +currentVersion +"版")
                .setMessage(updateContent)
                .setPositiveButton(positiveContent,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 2) {
                            MainApplication amp = (MainApplication) al.getContext().getApplicationContext();
                            amp.exit();
                        }else {
                            al.dismiss();
                            PreferencesUtils.putString(SplashActivity.this, "nowDay", CalendarUtil.getYYYYMMddDate());
                        }
                    }
                })
                .setNegativeButton(exitStr,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(getString(R.string.apk_download));
                        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(downloadIntent);
                    }
                }).create();
        al.show();
    }


    /**
     * Static, with a no-argument constructor, so the framework can rebuild it when the activity is
     * recreated; the position is kept in its saved state, and it reads the activity's resource
     * array. The position indexes resource, so it must stay below resource.length.
     */
    @SuppressLint("ValidFragment")
    public static class MyFragment extends Fragment  {
        /**
         * Index into the activity's resource array; restored from saved state in onCreateView.
         */
        private int position;

        /**
         * Needed by the framework to rebuild the fragment.
         */
        public MyFragment() {
        }

        public MyFragment(int position) {
            this.position = position;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("position", position);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // After recreation the saved position replaces the default 0 set by the no-argument
            // constructor.
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt("position");
            }
            final SplashActivity activity = (SplashActivity) getActivity();
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundResource(activity.resource[position]);
            // Position 4 is the last of the five guide pages. Its click clears firstLaunch, hides
            // the pager and calls showAd; on first launch this is the only path to the ad or
            // default screen, since dismissLaunch skips showAd while firstLaunch is true.
            if(position == 4){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesUtils.putBoolean(activity, "firstLaunch", false);
                        activity.viewpagerRoot.setVisibility(View.GONE);
                        activity.showAd();
                    }
                });
            }
            return imageView;
        }
    }

    /**
     * Not static because getCount reads the activity's resource array. FragmentPagerAdapter calls
     * getItem only for positions whose fragment is not already held by the fragment manager.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new MyFragment(position);
        }

        @Override
        public int getCount() {
            return resource.length;
        }
    }

    /**
     * Province and city are joined to look up the province ID; province, city and district are
     * joined for the display string, each passed through isNull2 first. All four values are saved
     * to preferences in one putMaps call.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();

            provinceStr = ProvincesManager.getInstance().checkoutProvinceID(StringUtils.isNull2(location.getProvince()) + StringUtils.isNull2(location.getCity()));
            locationStr = StringUtils.isNull2(location.getProvince()) + StringUtils.isNull2(location.getCity()) + StringUtils.isNull2(location.getDistrict());
            latitude = String.valueOf(geoLat);
            longitude = String.valueOf(geoLng);

            Map<String, String> map = new HashMap<String, String>();
            map.put("provinceStr", String.valueOf(provinceStr));
            map.put("locationStr", locationStr);
            map.put("latitude", latitude);
            map.put("longitude", longitude);

            PreferencesUtils.putMaps(this, map);
        }
    }

    /**
     * Platform LocationListener callbacks; updates arrive through the AMapLocation overload above.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * GPS is disabled and updates are requested from the "lbs" provider with 20 * 1000 = 20000 ms
     * and 15 as the interval and distance arguments, with this activity as the listener.
     */
    private void init() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.setGpsEnable(false);
        mLocationManagerProxy.requestLocationData(
                "lbs", 20 * 1000, 15, this);
    }

    /**
     * Location is released at the first pause, and init runs only from onCreate, so updates do not
     * resume when the activity returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        removeLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLocation();
    }

    /**
     * Called from both onPause and onDestroy, so it runs twice when the activity closes.
     */
    private void removeLocation() {
        mLocationManagerProxy.removeUpdates(this);
        mLocationManagerProxy.destroy();
    }
}
