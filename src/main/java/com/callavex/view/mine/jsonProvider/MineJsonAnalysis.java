/*
 * Reads the "user_info" object of a JSON reply into a new Mine, copying nick and the fans, follow,
 * collection and public_video counts as strings; missing keys become empty strings, and a missing
 * or malformed "user_info" throws JSONException to the caller.
 */
package com.callavex.view.mine.jsonProvider;

import com.callavex.view.mine.vo.Mine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料项json解析。
 */

public class MineJsonAnalysis {

    public static Mine analysis(String jsonStr) throws JSONException {
        Mine mine = new Mine();

        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONObject json = jsonObject.getJSONObject("user_info");

        //json解析
        mine.setUserName(json.optString("nick")); //用户名
        mine.setFansCount(json.optString("fans")); //粉丝数
        mine.setAttentionCount(json.optString("follow")); //关注数
        mine.setCollectionCount(json.optString("collection")); //收藏数
        mine.setVideoCount(json.optString("public_video")); //视频数

        return mine;
    }
}
