/*
 * Turns the user-profile JSON response into an Other object and reads the follow flag from the
 * follow/unfollow response. analysisBaseInfo reads counts and the user id from the nested
 * "user_info" object, but the two relation flags come from the top-level object. Any parse error
 * stops filling the object and the partly filled Other is returned, never null.
 */
package com.callavex.view.other.jsonProvider;

import com.callavex.view.other.vo.Other;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：用户基本信息页面json拆包操作类
 */
public class OtherJsonAnalysis {

    public static Other analysisBaseInfo(String jsonStr) {
        Other other = new Other();
        try {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getJSONObject throws when "user_info" is absent, so nothing at all is set on the
                // returned object in that case.
                JSONObject json = jsonObject.getJSONObject("user_info");
                other.setUid(json.optString("uid"));// 用户uid

                other.setUserName(json.optString("nick"));
                other.setFansCount(json.optString("fans"));// 粉丝数
                other.setAttentionCount(json.optString("follow"));// 关注数
                String publicVideoCount = json.optString("public_video");
                // Parsing to int and back only lets numeric strings through: a missing or
                // non-numeric "public_video" throws NumberFormatException, caught by the outer
                // Throwable catch, which leaves videoCount and attentionType unset.
                int videoCount = Integer.parseInt(publicVideoCount);
                other.setVideoCount(String.valueOf(videoCount));

                String isFans = jsonObject.optString("is_fans");
                String isFollow = jsonObject.optString("is_follow");
                // Maps the two flags to a code: fans and follow give 3, fans only gives 2, follow
                // only gives 1, neither gives 0. Any other combination, such as an absent flag
                // (optString gives ""), keeps the int default 0.
                if ("1".equals(isFans) && "1".equals(isFollow)) {
                    other.setAttentionType(3);
                } else if ("1".equals(isFans) && "0".equals(isFollow)) {
                    other.setAttentionType(2);
                } else if ("0".equals(isFans) && "0".equals(isFollow)) {
                    other.setAttentionType(0);
                } else if ("0".equals(isFans) && "1".equals(isFollow)) {
                    other.setAttentionType(1);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // 其他解析异常忽略，返回已解析的部分
        }
        return other;
    }

    /**
     * 解析关注和取消关注返回json数据
     */
    public static String analysisIsFans(String jsonStr) throws JSONException {
        String isFans;
        // The constructor throws JSONException on malformed input, which the caller must handle; a
        // missing "is_fans" key yields "".
        JSONObject jsonObject = new JSONObject(jsonStr);
        isFans = jsonObject.optString("is_fans");
        return isFans;
    }

}
