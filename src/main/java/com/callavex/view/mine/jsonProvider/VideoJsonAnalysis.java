/*
 * Parses the "feed" array of a video-list reply into Video items, each a clone of one blank Video,
 * with the play count formatted through Utils.playCount and the actor array joined by "/".
 * Failures end the loop and the videos parsed so far are returned. A private helper pulls nick
 * values out of raw actor text by string searching.
 */
package com.callavex.view.mine.jsonProvider;

import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;
import com.callavex.view.mine.vo.Video;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：视频列表json解析
 */
public class VideoJsonAnalysis {

    public static ArrayList<Video> analysis(String jsonStr){

        ArrayList<Video> videos = new ArrayList<>();

        Video video = new Video();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // A missing "feed" array throws here and the result is empty.
            JSONArray jsonArray = jsonObject.getJSONArray("feed");

            int strlen = jsonArray.length();

            for(int i = 0; i < strlen; i++){
                JSONObject json = jsonArray.optJSONObject(i);
                Video videoClone = video.clone();

                // Unlike the other fields, id uses getString, which throws when the key is
                // missing; that entry and all later ones are dropped and the earlier ones
                // returned.
                String id = json.getString("id");

                videoClone.setId(id);
                videoClone.setUid(json.optString("uid"));
                videoClone.setPublishTime(json.optString("add_time"));
                videoClone.setPlayTimes(Utils.playCount(json.optString("play_times")));//播放次数需要格式转化
                videoClone.setUrl(json.optString("url"));
                videoClone.setCover(json.optString("cover"));
                videoClone.setNick(json.optString("nick"));
                videoClone.setTitle(json.optString("title"));
                videoClone.setAuthor(json.optString("author"));

                videoClone.setLast_id(id);

                String actorString = json.optString("actor");

                if(!"".equals(actorString)) //actor为空字符串时不解析
                {
                    JSONArray actorJsonArray = new JSONArray(actorString);

                    StringBuffer stringBuffer = new StringBuffer();

                    int strlen2 = actorJsonArray.length();
                    for (int j = 0; j < strlen2; j++) {
                        JSONObject actorJson = actorJsonArray.optJSONObject(j);

                        if (actorJson != null) {
                            String actor = actorJson.optString("nick", "");

                            // The separator goes after every entry but the one at the last array
                            // index: [{"nick":"A"},{"nick":"B"}] gives "A/B".
                            if (j != actorJsonArray.length() - 1) {
                                stringBuffer.append(actor + "/");
                            } else {
                                stringBuffer.append(actor);
                            }
                        }
                    }
                    videoClone.setActors(stringBuffer.toString());
                }
                else
                {
                    videoClone.setActors("");
                }

                videos.add(videoClone);
            }

        } catch (JSONException e) {
            // Any other Throwable, such as a null json for a non-object entry, also returns the
            // videos added so far.
            e.printStackTrace();
        } catch (Throwable e) {
            //其他异常忽略，返回已解析部分
        }

        return videos;
    }

    //按字符串截取演员nick列表
    private static Collection<? extends String> superSubString(String actorString) {

        // Cuts the text between the first '[' and ']' at each ",{" and takes from each piece the
        // text between "nick":" and the first "}, so nick must be the last key of every actor
        // object; a single actor, with no ",{", returns a one-element list.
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

                temp = temp.substring(j + 1);//截取从j+1开始，到字符串结尾的子字符串
            }
        }
    }
}
