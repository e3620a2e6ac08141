/*
 * Holds app-wide constants: activity request codes, tab and sub-tab ids, video processing results,
 * sharing keys and preference key names, broadcast action strings and recording limits. Values
 * repeat across groups, for example FOLLOW, RECORD and FG_FIND are all 1, so a code is only
 * distinct within the group it is compared against.
 */
package com.callavex.common.constants;

/**
 * 保存系统常量值
 * @ClassName: ConstantValue
 */
public interface ConstantValue {


    /**
     * activity标识码
     */
    int FRIEND = 0;// 在关注标识码
    int FOLLOW = 1;// 未关注标识码
    int FANS = 2;//粉丝
    int RECORD = 1;
    int GALLERY = 2;
    int INSERT_FAILURE = 3;
    int ACTORCODE = 8;
    int JGZDDR = 5;
    int INSERT_SUCCESS = 500;
    int PUBLISHADA = 4;
    int PUBLISH = 6;
    int SHARE = 7;
    int YSSZ = 10;
    int ATWHO = 9;
    int SAVELOCAL = 11;
    int FG_FIND = 1;
    int FG_RANK = 2; //排行榜
    int FG_MINE = 4;
    int FG_TOPIC= 3;
    /**
     * The four sub-tab ids are FG_MINE, which is 4, followed by one more digit, 1 to 4.
     */
    int FG_MINE_VIDEO = 41;
    int FG_MINE_DRAFT = 42;
    int FG_MINE_COLLECT = 43;
    int FG_MINE_TRENDS = 44;

    int VIDEO_PROECSS_END = 100;
    int VIDEO_SAVE_FAILURE = -11;
    int VIDEO_SAVE_SUCCESS = 11;
    int VIDEO_EXISTS = 0;
    int VIDEO_CLICK_FALSE =99;

    /**
     * 友盟分享用
     */
    String SINAKEY = "YOUR_SINA_APP_KEY";
    String TENCLIENTID = "YOUR_TENCENT_CLIENT_ID";

    /**
     * 手机号码
     */
    String TEL="tel";

    /**
     * 新浪微博uid
     */
    String SINA_UID = "sina_uid";

    /**
     * 腾讯微信uid
     */
    String TENCENT_UID = "tencent_uid";
    /**
     * 友盟分享用
     */
    String CLIENTSECRET = "YOUR_CLIENT_SECRET";
    String REDIRECTURI = "http://sns.whalecloud.com/app/1G0UED";
    /**
     * 新浪授权回调地址
     */
    String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";

	final String mergeLocal="local";
	final String mergeRelease="release";
	final String SHAREACTION = "com.callavex.share";
	final String WIFIACTION = "com.callavex.wifi";

    final int sdMiniSize = 100;
    /**
     * 640 by 360 is a 16:9 frame.
     */
    final int width = 640;
    final int height = 360;
    /**
     * Equals maxTime times 1000.
     */
    final int maxDuration = 90000;
    final int maxTime = 90;

    final String UPLOAD_SUCCESS_ACTION = "com.callavex.uploadSuccess_action";
    final String UPLOAD_FAILURE_ACTION = "com.callavex.uploadFailure_action";
    final String UPLOAD_CANCEL_ACTION = "com.callavex.uploadCancel_action";

    final int UPLOAD_SAVE = 1;
    final int UPLOAD_PUBLISH = 2;

}
