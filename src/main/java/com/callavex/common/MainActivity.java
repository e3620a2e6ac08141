/*
 * Runs the app's main screen: the four bottom buttons switch tabs through the shared UiManager,
 * and extras on the starting or re-delivered intent pick which tab to show. onCreate calls
 * preInit, initView, setListener and loadData in that order, because the listeners need the views
 * and handleIntent needs the managers already registered as UiManager observers. Every tab change
 * goes through showTab. showTab hides the go-top button and hands this activity to a Find or Rank
 * fragment, which can then call showGoTop back. The screen stores itself in GloablParams.ACTIVITY
 * on create and on resume. A back press goes either to the topic page's listener or toward a
 * two-press exit.
 */
package com.callavex.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.common.util.manager.BottomManager;
import com.callavex.common.util.manager.MineFragmentFactory;
import com.callavex.common.util.manager.TitleManager;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;
import com.callavex.view.mine.MineFragment;
import com.callavex.view.mine.MineUiManager;
import com.callavex.view.rank.RankFragment;
import com.callavex.view.topic.TopicFragment;
import com.callavex.view.topic.callback.OnBackPressListener;

/**
 * 主界面：标题栏、四个标签页（发现、排行、专题、我的）和底部导航。
 * Extras it acts on, in this order:
 * fromSplash (toTopicDetail, advertisementUrl, eventId, eventName) opens the topic tab, at the
 * event page when toTopicDetail is set; isLogout opens the find tab; isFromFilm opens the mine tab
 * at the drafts (find tab when logged out); retryLogin opens the mine tab when logged in again,
 * else the find tab. Anything else ("nothing", or no extra) keeps the current tab, leaving the
 * mine tab only after a logout. A new screen starts on the find tab.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        FindFragment.MyGoTopListener, RankFragment.MyGoTopListener {

    /** 点击“我的”时登录的请求码 */
    private static final int MINE_LOGIN = 4;
    /** 两次返回键的间隔，毫秒 */
    private static final long EXIT_INTERVAL = 2000;

    /**
     * Bottom tab buttons; onClick tells them apart by view id.
     */
    private TextView btnFind;
    private TextView btnRank;
    private TextView btnTopic;
    private TextView btnMine;
    /**
     * Floating go-top button, shown by showGoTop and hidden by hideGoTop, each with an animation.
     */
    private ImageView goTop;
    /**
     * List that the go-top button will scroll. At most one of goTopFind and goTopRank is non-null,
     * because each showGoTop clears the other and hideGoTop clears both.
     */
    private FindFragment goTopFind;
    private RankFragment goTopRank;

    /**
     * Set by the topic page; onBackPressed hands the key to it only while the topic tab is
     * current.
     */
    private OnBackPressListener onBackPressListener;
    /**
     * Time of the last back press that showed the exit hint, in milliseconds. It starts at 0, so
     * the first press always shows the hint.
     */
    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // MainApplication.exit finishes whatever screen this global holds.
        GloablParams.ACTIVITY = this;
        AppManager.getInstance().addActivity(this);
        preInit();
        initView();
        setListener();
        loadData();
    }

    @Override
    public void preInit() {
        BottomManager.getInstance().init(this);
        TitleManager.getInstance().init(this);
        // Both managers are registered as UiManager observers here, before loadData shows the
        // first tab.
        UiManager.getInstance().addObserver(BottomManager.getInstance());
        UiManager.getInstance().addObserver(TitleManager.getInstance());
    }

    @Override
    public void initView() {
        btnFind = (TextView) findViewById(R.id.btn_find);
        btnRank = (TextView) findViewById(R.id.btn_rank);
        btnTopic = (TextView) findViewById(R.id.btn_topic);
        btnMine = (TextView) findViewById(R.id.btn_mine);
        goTop = (ImageView) findViewById(R.id.main_go_top);
    }

    @Override
    public void setListener() {
        btnFind.setOnClickListener(this);
        btnRank.setOnClickListener(this);
        btnTopic.setOnClickListener(this);
        btnMine.setOnClickListener(this);
        goTop.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // A new screen has its own fragment manager, so UiManager starts over for it.
        PreferencesUtils.putBoolean(this, "firstOpen", true);
        // created is true here, so an intent with none of the handled extras opens the find tab.
        handleIntent(getIntent(), true);
        PreferencesUtils.putBoolean(this, "firstOpen", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the screen.
        setIntent(intent);
        // created is false, so an intent with no handled extra keeps the current tab unless the
        // logged-out mine case applies.
        handleIntent(intent, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so the global refers to this screen whenever it is in front.
        GloablParams.ACTIVITY = this;
    }

    /**
     * 按启动参数切换标签页
     *
     * @param created 本页面是否刚创建
     */
    private void handleIntent(Intent intent, boolean created) {
        // The checks are exclusive and run in order, so fromSplash wins when several flags are
        // set. For example, fromSplash and isLogout together open the topic tab and skip clearing
        // the mine cache.
        if (intent.getBooleanExtra("fromSplash", false)) {
            // Read by TopicFragment: the arguments are used and back returns to the topic list.
            PreferencesUtils.putBoolean(this, "fromSplash", true);
            // Without toTopicDetail the topic tab gets a null bundle.
            Bundle bundle = null;
            if (intent.getBooleanExtra("toTopicDetail", false)) {
                bundle = new Bundle();
                bundle.putBoolean("fromSplash", true);
                bundle.putString("advertisementUrl", intent.getStringExtra("advertisementUrl"));
                bundle.putString("eventId", intent.getStringExtra("eventId"));
                bundle.putString("eventName", intent.getStringExtra("eventName"));
            }
            showTab(TopicFragment.class, bundle);
        } else if (intent.getBooleanExtra("isLogout", false)) {
            // The next user's Mine tab builds its lists anew.
            MineFragmentFactory.CACHE_MAP.clear();
            MineUiManager.getInstance().setCurrentFragmentEmpty();
            showTab(FindFragment.class, null);
        } else if (intent.getBooleanExtra("isFromFilm", false)) {
            // The drafts need a logged-in user; when logged out, the film result lands on the find
            // tab instead.
            if (Utils.getLoginState()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("toDraft", true);
                showTab(MineFragment.class, bundle);
            } else {
                showTab(FindFragment.class, null);
            }
        } else if (intent.getBooleanExtra("retryLogin", false)) {
            // After a login retry, the login state decides between the mine tab and the find tab.
            showTab(Utils.getLoginState() ? MineFragment.class : FindFragment.class, null);
        } else if (created) {
            // Reached only on first creation with no handled extra.
            showTab(FindFragment.class, null);
        } else if (!Utils.getLoginState()
                && UiManager.getInstance().getCurrentFragment() instanceof MineFragment) {
            // On a re-delivered intent, the mine tab is left only when the user is no longer
            // logged in.
            showTab(FindFragment.class, null);
        }
    }

    /**
     * 切换到指定标签页；发现、排行页滚动后显示回到顶部按钮
     */
    private void showTab(Class<? extends BaseFragment> clazz, Bundle bundle) {
        // The current fragment is read from UiManager right after this call, so it is the one just
        // switched to.
        UiManager.getInstance().changeFragment(clazz, getSupportFragmentManager(), bundle);
        // Go-top state belongs to the previous tab, so it is cleared on every switch, even when
        // the same tab is picked again.
        hideGoTop();
        BaseFragment current = UiManager.getInstance().getCurrentFragment();
        // Only the Find and Rank pages can ask for the go-top button; each gets this activity as
        // its listener on every switch.
        if (current instanceof FindFragment) {
            ((FindFragment) current).setGoTopListener(this);
        } else if (current instanceof RankFragment) {
            ((RankFragment) current).setGoTopListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find:
                showTab(FindFragment.class, null);
                break;
            case R.id.btn_rank:
                showTab(RankFragment.class, null);
                break;
            case R.id.btn_topic:
                showTab(TopicFragment.class, null);
                break;
            case R.id.btn_mine:
                // The mine tab needs a login. When logged out, LoginActivity starts, and
                // onActivityResult opens the tab when it returns result code 1.
                if (Utils.getLoginState()) {
                    showTab(MineFragment.class, null);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("activityFlag", "MineFragment");
                    startActivityForResult(intent, MINE_LOGIN);
                }
                break;
            case R.id.main_go_top:
                // Scrolls whichever list last called showGoTop; if neither is set, the button is
                // only hidden.
                if (goTopFind != null) {
                    goTopFind.gotoTop();
                } else if (goTopRank != null) {
                    goTopRank.gotoTop();
                }
                hideGoTop();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1, not RESULT_OK, marks a successful login for both requests here.
        if (requestCode == MINE_LOGIN && resultCode == 1) {
            showTab(MineFragment.class, null);
        } else if (requestCode == TitleManager.FILM && resultCode == 1) {
            // Logged in from the topic title's join button: go on to filming.
            BaseFragment current = UiManager.getInstance().getCurrentFragment();
            // startToFilm runs only if the topic tab is still current when the login result comes
            // back.
            if (current instanceof TopicFragment) {
                ((TopicFragment) current).startToFilm();
            }
        }
    }

    /**
     * 专题页用来接管返回键（网页后退）
     */
    public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
        this.onBackPressListener = onBackPressListener;
    }

    @Override
    public void onBackPressed() {
        // The topic page takes the key only when all four conditions hold: a listener is set, the
        // topic tab is current, the web view exists, and it can go back or the fromSplash
        // preference set in handleIntent is true. Otherwise the exit logic below runs.
        if (onBackPressListener != null
                && UiManager.getInstance().getCurrentFragment() instanceof TopicFragment
                && TopicFragment.getWebView() != null
                && (TopicFragment.getWebView().canGoBack()
                || PreferencesUtils.getBoolean(this, "fromSplash", false))) {
            // The physical back key, as opposed to the title's back button.
            PreferencesUtils.putBoolean(this, "Physical", true);
            // Returning here skips the exit hint, so a back press used by the page never counts
            // toward exiting.
            onBackPressListener.onBackPress();
            return;
        }
        long now = System.currentTimeMillis();
        // Example: presses at 10000 and 11500 ms. The first shows the hint and stores 10000; the
        // second sees 1500, not over 2000, and finishes the screen. A second press at 12500 would
        // show the hint again instead.
        if (now - lastBackTime > EXIT_INTERVAL) {
            lastBackTime = now;
            ToastUtil.showToast(this, getString(R.string.ui_main_exit_hint));
        } else {
            AppManager.getInstance().finishActivity(this);
        }
    }

    @Override
    public void showGoTop(FindFragment mFindFragment) {
        // Remembering the fragment lets the go-top click scroll it; the other target is cleared so
        // only one list is scrolled.
        goTopFind = mFindFragment;
        goTopRank = null;
        showGoTopButton();
    }

    @Override
    public void showGoTop(RankFragment rankFragment) {
        goTopRank = rankFragment;
        goTopFind = null;
        showGoTopButton();
    }

    private void showGoTopButton() {
        // Checking visibility keeps repeated scroll callbacks from restarting the enter animation.
        if (goTop.getVisibility() != View.VISIBLE) {
            goTop.setVisibility(View.VISIBLE);
            goTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gotop_btn_enter));
        }
    }

    @Override
    public void hideGoTop() {
        if (goTop.getVisibility() == View.VISIBLE) {
            // The exit animation starts before GONE is set; running it only when visible keeps it
            // from replaying on every tab switch.
            goTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gotop_btn_exit));
            goTop.setVisibility(View.GONE);
        }
        // Targets are cleared even when the button was already hidden.
        goTopFind = null;
        goTopRank = null;
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, matching the addActivity call in onCreate.
        AppManager.getInstance().finishActivity(this);
        super.onDestroy();
    }
}
