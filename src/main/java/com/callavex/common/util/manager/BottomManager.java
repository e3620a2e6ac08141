/*
 * Highlights one of four bottom tab buttons and shows or hides the bottom bar of a BaseActivity.
 * It is a process-wide singleton Observer: init binds one activity's views, and each notification
 * carries a tab number from 1 to 4. That number resets all tabs to their normal backgrounds, then
 * marks the chosen tab as pressed. The mine tab has a dot variant, chosen whenever the stored
 * trendsCount preference is anything but 0.
 */
package com.callavex.common.util.manager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.StringUtils;

import java.util.Observable;
import java.util.Observer;

/**
 *bottom辅助类
 *
 */
public class BottomManager implements Observer {

    /**
     * The holder class is initialised on the first getInstance call, which is when the single
     * instance is created.
     */
    public static class SingletonHolder {
        private static BottomManager instance = new BottomManager();
    }

    private BottomManager() {
    }

    public static BottomManager getInstance() {
        return SingletonHolder.instance;
    }

    protected BaseActivity mActivity;

    private int id;

    private LinearLayout bottomBar;
    private TextView btn_find;
    private TextView btn_rank;
    private TextView btn_topic;
    private TextView btn_mine;

    /**
     * Must run before update or any show method, since those use the views found here; calling it
     * again rebinds the singleton to the new activity.
     */
    public void init(BaseActivity activity) {
        mActivity = activity;
        bottomBar = (LinearLayout) activity.findViewById(R.id.bottombar);

        btn_find = (TextView) activity.findViewById(R.id.btn_find);
        btn_rank = (TextView)activity.findViewById(R.id.btn_rank);
        btn_topic = (TextView) activity.findViewById(R.id.btn_topic);
        btn_mine = (TextView) activity.findViewById(R.id.btn_mine);


    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be non-null, and its string form must be blank or an integer, otherwise
        // parseInt throws. For example, 3 highlights the topic tab and 7 is ignored.
        if (StringUtils.isBlank(data.toString())) {
            return;
        }
        id = Integer.parseInt(data.toString());
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
                showCommonBottom(id);
                break;
            default:
                break;
        }

    }

    /**
     * 显示普通视频底部导航条
     *
     * @param id
     */
    public void showCommonBottom(int id) {
        // Resetting every tab first leaves exactly one tab pressed after the switch; an unknown id
        // leaves all four unpressed.
        this.clearBottomBar();
        switch (id) {
            case 1:
                showFindBottom();
                break;
            case 2:
                showRankBottom();
                break;
            case 3:
                showTopicBottom();
                break;
            case 4:
                showMineBottom();
                break;
            default:
                break;
        }
    }

    /**
     * 头条
     */
    private void showFindBottom() {
        changeBottomVisibility(View.VISIBLE);

        btn_find.setBackgroundResource(R.drawable.btn_tabbar_1_pressed);
    }

    /**
     * 排行
     */
    private void showRankBottom() {
        changeBottomVisibility(View.VISIBLE);

        btn_rank.setBackgroundResource(R.drawable.btn_tabbar_2_pressed);
    }


    /**
     * 话题
     */
    private void showTopicBottom() {
        changeBottomVisibility(View.VISIBLE);

        btn_topic.setBackgroundResource(R.drawable.btn_tabbar_4_pressed);

    }

    /**
     * Unlike showMineBottom, this method and showNormal2ReadMine set the mine icon unpressed
     * without resetting the other tabs.
     */
    public void showNormalMine(){
        changeBottomVisibility(View.VISIBLE);
        btn_mine.setBackgroundResource(R.drawable.btn_tabbar_5);
    }

    public void showNormal2ReadMine(){
        changeBottomVisibility(View.VISIBLE);
        btn_mine.setBackgroundResource(R.drawable.btn_tabbar_5_point);
    }


    /**
     * 我的
     */
    private void showMineBottom() {
        changeBottomVisibility(View.VISIBLE);

        // trendsCount is read with a default of 0; any other stored value, even 00, selects the
        // dot icon.
        if("0".equals(PreferencesUtils.getString(mActivity, "trendsCount","0"))) {
            btn_mine.setBackgroundResource(R.drawable.btn_tabbar_5_pressed);

        }else{
            btn_mine.setBackgroundResource(R.drawable.btn_tabbar_5_point_pressed);
        }

    }


    /**
     * 清除底部导航条选中的背景
     */
    private void clearBottomBar() {

        btn_find.setBackgroundResource(R.drawable.btn_tabbar_1);

        btn_rank.setBackgroundResource(R.drawable.btn_tabbar_2);

        btn_topic.setBackgroundResource(R.drawable.btn_tabbar_4);

        if("0".equals(PreferencesUtils.getString(mActivity, "trendsCount","0"))) {
            btn_mine.setBackgroundResource(R.drawable.btn_tabbar_5);

        }else{
            btn_mine.setBackgroundResource(R.drawable.btn_tabbar_5_point);
        }
    }

    /**
     * 显示、隐藏bottomBar
     *
     * @param type
     */
    public void changeBottomVisibility(int type) {
        // Calls setVisibility only on a change; type is a View visibility constant such as
        // VISIBLE.
        if (bottomBar.getVisibility() != type) {
            bottomBar.setVisibility(type);
        }

    }

    public int getBottomHigh() {
        // Returns 0 before init and until the bar has been laid out.
        return bottomBar != null ? bottomBar.getHeight() : 0;
    }

}
