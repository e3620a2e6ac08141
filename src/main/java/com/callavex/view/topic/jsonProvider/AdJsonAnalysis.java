/*
 * Turns a JSON ad response into a list of AdEntry objects, one for each element of its "list"
 * array and in the same order. Each entry is cloned from one template AdEntry and given the common
 * fields. It then gets extra fields, chosen by its numeric "type", from the element's "content"
 * value.
 */
package com.callavex.view.topic.jsonProvider;

import com.callavex.view.topic.vo.AdEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdJsonAnalysis
{

    public static ArrayList<AdEntry> analysis(String jsonStr) throws JSONException {
        ArrayList<AdEntry> list = new ArrayList<AdEntry>();
        // Template for every entry: when an element has no "weight", its getWeight() value becomes
        // the default.
        AdEntry adEntry = new AdEntry();
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        int strLen = jsonArray.length();
        for (int i = 0; i < strLen; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            AdEntry cloneAdEntry = adEntry.clone();
            // A missing or non-numeric "type" throws NumberFormatException, not JSONException, and
            // ends the whole parse.
            int type = Integer.parseInt(json.optString("type"));
            cloneAdEntry.setId(json.optString("id"));
            cloneAdEntry.setImgUrl(json.optString("img"));
            cloneAdEntry.setType(json.optString("type"));
            cloneAdEntry.setExpireTime(json.optString("expire_time"));
            cloneAdEntry.setWeight(json.optString("weight", cloneAdEntry.getWeight()));
            // optString also returns the text of a nested object, so "content" may be either an
            // object or a JSON-encoded string. If it is absent, this constructor throws and the
            // parse fails.
            JSONObject contentJson = new JSONObject(json.optString("content"));
            // Any type other than 1, 2 or 3 keeps only the common fields.
            switch (type) {
                case 1:
                    // event
                    cloneAdEntry.setEventId(contentJson.optString("event_id"));
                    cloneAdEntry.setEventName(contentJson.optString("event_name"));
                    cloneAdEntry.setEventState(contentJson.optString("event_state"));
                    cloneAdEntry.setEventUid(contentJson.optString("event_uid"));
                    break;
                case 2:
                    // video
                    cloneAdEntry.setVid(contentJson.optString("vid"));
                    cloneAdEntry.setvUid(contentJson.optString("vuid"));
                    break;
                case 3:
                    // user
                    cloneAdEntry.setOtherUid(contentJson.optString("uid"));
                    break;
            }

            list.add(cloneAdEntry);
        }

        return list;
    }
}
