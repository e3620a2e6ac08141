/*
 * Parses personal-center replies: the "video" array into MineVideo items, and the "user_info"
 * object into a Mine or a plain total of public, private and protected videos. Video parsing
 * clones a blank MineVideo per entry and joins each actor array into a slash-separated string
 * built in the shared static buffer. The list and base-info parsers swallow failures and return
 * what they built, while the count parser lets JSONException and NumberFormatException reach the
 * caller. A private helper pulls nick values from raw actor text by string searching instead of
 * JSON parsing.
 */
package com.callavex.view.mine.jsonProvider;

import com.callavex.common.util.MLog;
import com.callavex.view.mine.vo.Mine;
import com.callavex.view.mine.vo.MineVideo;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：个人中心视频列表、基本数据json解析
 */
public class MineVideoJsonAnalysis {

    /**
     * Static, so it is shared by every call; each video with a non-empty actor value replaces it
     * with a new buffer before joining names.
     */
    private static StringBuffer stringBuffer;

    /**
     * 个人中心视频数据json解析
     */
    public static ArrayList<MineVideo> analysisVideoInfo(String jsonStr)
    {
        ArrayList<MineVideo> mineVideos = new ArrayList<>();

        MineVideo mineVideo = new MineVideo();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing or non-array "video" key throws here and the method returns an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("video");

            int strlen = jsonArray.length();

            for(int i = 0; i < strlen; i++){
                JSONObject json = jsonArray.optJSONObject(i);
                MineVideo mineVideoClone = mineVideo.clone();

                mineVideoClone.setId(json.optString("id"));
                mineVideoClone.setUid(json.optString("uid"));
                mineVideoClone.setPublishTime(json.optString("add_time"));
                mineVideoClone.setPlayTimes(json.optString("play_times"));
                mineVideoClone.setUrl(json.optString("url"));
                mineVideoClone.setCover(json.optString("cover"));
                mineVideoClone.setLast_id(json.optString("id"));
                mineVideoClone.setNick(json.optString("nick"));
                mineVideoClone.setTitle(json.optString("title"));
                mineVideoClone.setDescription(json.optString("description"));
                mineVideoClone.setAuthor(json.optString("author"));

                String actorString = json.optString("actor");

                if(!"".equals(actorString)) //actor为空字符串时不解析
                {
                    JSONArray actorJsonArray = new JSONArray(actorString);

                    stringBuffer = new StringBuffer();

                    int strlen2 = actorJsonArray.length();
                    // Non-object actor entries are skipped; a separator is added unless j is the
                    // last array index, so [{"nick":"A"},{"nick":"B"}] gives "A/B".
                    for (int j = 0; j < strlen2; j++) {
                        JSONObject actorJson = actorJsonArray.optJSONObject(j);

                        if (actorJson != null) {
                            String actor = actorJson.optString("nick", "");

                            if (j != actorJsonArray.length() - 1) {
                                stringBuffer.append(actor + "/");
                            } else {
                                stringBuffer.append(actor);
                            }
                        }
                    }
                    mineVideoClone.setActors(stringBuffer.toString());
                }
                else
                {
                    mineVideoClone.setActors("");
                }

                mineVideos.add(mineVideoClone);
            }

        } catch (JSONException e) {
            // JSONException and any other Throwable both stop the loop and return the videos added
            // so far.
            e.printStackTrace();
        } catch (Throwable e) {
            //其他异常忽略，返回已解析部分
        }

        return mineVideos;
    }

    /**
     * 个人中心基本数据json解析
     */
    public static Mine analysisBaseInfo(String jsonStr)
    {
        Mine mine = new Mine();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject json = jsonObject.getJSONObject("user_info");

            // The name is set before the sum, so if any of the three counts is missing (optString
            // gives "" and parseInt fails) the Mine keeps the name but gets no video count.
            // Example: 3, 1 and 2 give "6".
            mine.setUserName(json.optString("nick"));
            //视频数包括公开、私有、保护视频
            int videoCount = Integer.parseInt(json.optString("public_video"))
                    + Integer.parseInt(json.optString("private_video"))
                    + Integer.parseInt(json.optString("protected_video"));

            mine.setVideoCount(String.valueOf(videoCount));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            //其他异常（如数字格式错误）忽略
        }

        return mine;
    }

    /**
     * 计算视频总数（公开、私有、保护视频之和）
     */
    public static int analysisVideoCount(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONObject json = jsonObject.getJSONObject("user_info");

        // optString returns "" for a missing key, and Integer.parseInt then throws
        // NumberFormatException out of this method, as does any JSONException from the lines
        // above.
        String publicVideoCount = json.optString("public_video");
        String privateVideoCount = json.optString("private_video");
        String protectedVideoCount = json.optString("protected_video");

        //视频数包括公开、私有、保护视频
        int mineVideoCount = Integer.parseInt(publicVideoCount) + Integer.parseInt(privateVideoCount)
                + Integer.parseInt(protectedVideoCount);

        return mineVideoCount;
    }

    //按字符串截取演员nick列表
    private static Collection<? extends String> superSubString(String actorString) {

        // Takes the text between the first '[' and first ']' and cuts it at each ",{", keeping
        // from each piece the text after "nick":" up to the first "}, so nick must be the last key
        // of each actor object. Example: [{"nick":"A"},{"nick":"B"}] yields A, then the remainder
        // {"nick":"B"} has no ",{" and yields B, giving [A, B].
        ArrayList<String> arrayList = new ArrayList<>();

        String nick = "";
        int start = actorString.indexOf("[");
        int end = actorString.indexOf("]");

        String temp = actorString.substring(start + 1, end);

        while(true)
        {
            int j = temp.indexOf(",{");

            if(j < 0)//最后一个没有,{
            {
                start = temp.indexOf("\"nick\":\"") + "\"nick\":\"".length();
                end = temp.indexOf("\"}");
                String str = temp.substring(start, end);
                nick = str;

                arrayList.add(nick);

                MLog.e("最后的未截取", ""+temp);

                MLog.e("jsonAnalysis，解析演员结束: ", arrayList.toString());
                return arrayList;
            }
            else
            {
                String str = temp.substring(0, j);

                start = str.indexOf("\"nick\":\"") + "\"nick\":\"".length();
                end = str.indexOf("\"}");

                String substring = str.substring(start, end);
                nick = substring;
                arrayList.add(nick);

                // Dropping the comma keeps the next piece starting at its '{'.
                temp = temp.substring(j + 1);//截取从j+1开始，到字符串结尾的子字符串
            }
        }
    }
}
