/*
 * Turns a server JSON reply into a list of Collect items: each entry of the "collection_list"
 * array becomes a clone of one blank Collect filled from that entry's fields, with its actor array
 * joined into one slash-separated string. Failures are logged or swallowed, so callers get a list
 * holding only the entries read before any failure.
 */
package com.callavex.view.mine.jsonProvider;

import com.callavex.view.mine.vo.Collect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：收藏json解析
 */
public class CollectJsonAnalysis {

    public static ArrayList<Collect> analysis(String jsonStr){

        ArrayList<Collect> collects = new ArrayList<>();

        // Blank template; every list entry is a fresh clone of it, not a shared object.
        Collect collect = new Collect();
        
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getJSONArray throws when the key is missing or not an array, which lands in the
            // catch below and yields an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("collection_list");

            int strlen = jsonArray.length();

            for(int i = 0; i < strlen; i++){
                JSONObject json = jsonArray.optJSONObject(i);
                Collect collectClone = collect.clone();

                collectClone.setId(json.optString("id"));
                collectClone.setUid(json.optString("uid"));
                collectClone.setVid(json.optString("vid"));
                collectClone.setPublishTime(json.optString("add_time"));
                collectClone.setUrl(json.optString("url"));
                collectClone.setCover(json.optString("cover"));
                collectClone.setLast_id(json.optString("id"));
                collectClone.setAuthorUid(json.optString("author_uid"));
                collectClone.setTitle(json.optString("title"));
                collectClone.setNick(json.optString("author_nick"));
                collectClone.setAuthor(json.optString("author"));

                String actorString = json.optString("actor");

                if(!"".equals(actorString)) //actor为空字符串时不解析
                {
                    JSONArray actorJsonArray = new JSONArray(actorString);

                    StringBuffer stringBuffer = new StringBuffer();

                    // The bound is the text's length, not the array's; optJSONObject returns null
                    // past the array's end or for a non-object entry, and the null check skips
                    // those. Example: [{"nick":"A"},{"nick":"B"}] gives "A/B".
                    int strlen2 = actorString.length();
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
                    collectClone.setActors(stringBuffer.toString());
                }
                else
                {
                    collectClone.setActors("");
                }
                
                collects.add(collectClone);
            }

        } catch (JSONException e) {
            // Other failures, such as a non-object entry leaving json null, reach the Throwable
            // catch; both paths return the entries added so far.
            e.printStackTrace();
        } catch (Throwable e) {
            //其他异常忽略，返回已解析部分
        }

        return collects;
    }
}
