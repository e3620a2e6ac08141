/*
 * Holds mutable static fields shared across the app: the current context and activity, the
 * selected tab, paging cursors and refresh flags.
 */
package com.callavex.common.constants;

import android.content.Context;

import com.callavex.common.BaseActivity;

/**
 * 项目中所有全局变量保存
 */
public class GloablParams {
	public static Context CONTEXT;// 当前项目上下文
	public static BaseActivity ACTIVITY;
	public static int MAIN = 0;// 当前在哪个Tab,

	public static String LAST_ID;//我的关注
	public static String OTHER_LAST_ID;//他人主页我的作品 LastId
    public static String Mine_VIDEO_LAST_ID;//我的主页我的作品 LastId
	public static String MINEVIDEO_LAST_ID;//我的主页我的作品 LastId
    public static String MINE_COLLECT_LAST_ID;//收藏 LastId
    /**
     * Boxed Boolean flags start false; storing null in one makes any later unboxing read throw.
     */
    public static Boolean isDeleteCollection = false;
	public static Boolean isAddCollection = false;// 点击收藏按钮，用于个人信息页面返回时刷新数据
	public static Boolean isDeleteMineVideo = false;// 删除个人中心中的发布作品
    public static boolean ISUPLOAD = false;
    public static boolean SHOWDRAFT = false;
}
